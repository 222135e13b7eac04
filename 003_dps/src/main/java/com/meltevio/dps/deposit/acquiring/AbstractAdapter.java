package com.meltevio.dps.deposit.acquiring;

import com.meltevio.core.sdk.utils.DepositDirUtil;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.SipDirUtil;
import com.meltevio.digitool.common.jobs.xmlbeans.Acquire;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 *
 * Basic abstract class for implementing classes running during the acquiring
 * phase of SIP processing.
 *
 */
public abstract class AbstractAdapter implements Adapter {

    /**
     * Holds the raw acquire parameters that subclasses read through getAcquireParameter.
     */
    private HashMap<String, String> paramTable;
    protected Acquire acquire;
    long depNumber;
    FSDepositAreaUtil depositAreaUtil;
    DepositDirUtil depositDirUtil;
    SipDirUtil sipDirUtil;
    ConsoleReporter reporter;

    /**
     * All setup failures, including a missing depositAreaUtil, are wrapped into a
     * DigitoolException that keeps only the message.
     */
    public void init(HashMap<String, String> paramTable, ConsoleReporter reporter, long depNumber, FSDepositAreaUtil depositAreaUtil) throws DigitoolException {
        try {
            this.reporter = reporter;
            this.paramTable = paramTable;
            this.depNumber = depNumber;
            this.depositAreaUtil = depositAreaUtil;
            // The directory helpers are resolved for this deposit number before validateParams
            // runs, so overrides can use them.
            depositDirUtil = depositAreaUtil.getDepositDirUtil(depNumber);
            sipDirUtil = depositAreaUtil.getSipDirUtil(depNumber);
            validateParams();
        } catch (Throwable t) {
            throw new DigitoolException(null, t.getMessage());
        }
    }

    /**
     * Read Acquire parameter by key
     *
     * @param name
     *            : Param key
     * @return Param value
     */
    public String getAcquireParameter(String name) {
        return paramTable.get(name);
    }

    // Validates the acquire parameters; does nothing by default.
    public void validateParams() throws DigitoolException {
    }

    /**
     * Rewrites the file only when the rosettaMets namespace is present, replacing it with the
     * standard METS namespace.
     */
    public void normalizeXml(File metsXmlDest) throws IOException {
        String xmlMetsContent = FileUtil.getContents(metsXmlDest, "UTF-8");
        if (xmlMetsContent.contains("http://www.zenlatro.com/xsd/dps/rosettaMets")) {
            xmlMetsContent = normalizeXml(xmlMetsContent);
            try {
                FileUtil.writeFile(metsXmlDest, xmlMetsContent);
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * Replaces every occurrence. replaceAll treats the first argument as a regular expression, so
     * its dots match any character.
     */
    public static String normalizeXml(String xmlMetsContent){
        return xmlMetsContent.replaceAll("http://www.zenlatro.com/xsd/dps/rosettaMets", "http://www.loc.gov/METS/");
    }

    public void writeLog(String logMessage){
        reporter.report(logMessage);
    }
}
