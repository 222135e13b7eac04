/*
 * Declares the file-level work behind a deposit: saving contents, and writing uploaded streams and
 * Dublin Core records into an activity. It also covers removing or replacing files, listing the
 * directories a material flow can reach, extracting archives, and building or sending the
 * depositor email.
 */
package com.meltevio.dps.deposit.api;

import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.dps.backoffice.model.HDpMaterialFlow;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;
import com.meltevio.dps.sip.message.xmlbeans.SipMessageDocument;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DepositWorkflowManager {
    void saveDepositContent(List<HDpDepositContent> depositContents) throws DepositException;
    /**
     * Files, contents, Dublin Core contents and Dublin Core XML each come in a map keyed by
     * String; the updated activity is returned.
     */
    HDpDepositActivity createFiles(Map<String, InputStream> files, Map<String, HDpDepositContent> contentMap, Map<String, HDpDepositContent> dcMap, Map<String, String> dcXmlMap, HDpDepositActivity depositActivity) throws DepositException;    
    HDpDepositActivity updateDepositContentAndDc(Map<String, HDpDepositContent> contentMap, List<DublinCore> dcs, HDpDepositActivity depositActivity) throws DepositException;
    void removeFiles(Collection<String> fileNames, HDpDepositActivity depositActivity) throws DepositException;
    String[] getAccessibleDirectories(HDpMaterialFlow materialFlow) throws DepositException;
    /**
     * Adds the records to the Dublin Core XML of the activity given by id.
     */
    void addRecordsToDcsXml(Long depositActivityId, Collection<DublinCore> records) throws DepositException;
    /**
     * orderBy "file.date" sorts by modification time, anything else by name; orderByDirection
     * "desc" reverses it.
     */
    List<KeyValuePair> getSubDirectories(File directory, String orderBy, String orderByDirection);
    HDpDepositContent replaceFile(InputStream inputStream, HDpDepositContent dc) throws Exception;
    public String getDepositEmailXMLContent(HDpDepositActivity depositActivity, String sipMessage);
    
	/**
	 * Takes the triggering deposit event and the SIP message; the boolean gives the outcome.
	 */
	boolean sendEmail2Depositor(HDpDepositActivity depositActivity, HDpDepositActivity.DepositEvent event, SipMessageDocument.SipMessage sipMessage);
    /**
     * Takes only the file extension, without the directory and sort flags of the next overload.
     */
    public Map<File, String> decomposeFile(File compressedFile, String fileExtension) throws Exception  ;
    /**
     * Extracts the archive into a folder of its own name and maps its files to their names;
     * folders are listed too when withDirectories is set.
     */
    public Map<File, String> decomposeFile(File compressedFile, boolean withDirectories, boolean sort, String fileExtension) throws Exception ;
}
