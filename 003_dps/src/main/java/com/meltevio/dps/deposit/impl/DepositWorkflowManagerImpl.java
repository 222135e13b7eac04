/*
 * Backs the deposit workflow in four areas. It writes uploaded files into a deposit activity's
 * streams directory and records their checksums and sizes. It keeps the activity's dcs.xml Dublin
 * Core records in step with those files, and it unpacks archives through a decomposer plugin
 * chosen by rules. Every file operation first resolves the activity's directory helper from the
 * configured deposit area, so file methods work by activity ID. Email is built in two stages: the
 * getters gather the activity, SIP registry, user, producer, profile and material flow into XML
 * with a General-Info block of extra fields, and sendEmail2Depositor turns that XML into HTML
 * through owner-specific XSL files and mails it.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.email.EMailUtil;
import com.meltevio.core.infra.common.email.EncryptionUtil;
import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.fsutils.InfraFSUtil;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.core.infra.common.util.IOUtil;
import com.meltevio.core.infra.common.util.ResourceBundleUtil;
import com.meltevio.core.infra.model.HFrUser;
import com.meltevio.core.infra.model.rules.HFrRuleParam;
import com.meltevio.core.infra.svc.api.CodeTablesResourceBundle;
import com.meltevio.core.infra.svc.api.ConsortiumManager;
import com.meltevio.core.infra.svc.api.FileTableManager;
import com.meltevio.core.infra.svc.api.RulesManager;
import com.meltevio.core.infra.svc.api.UserManager;
import com.meltevio.core.infra.svc.api.common.DateHandler;
import com.meltevio.core.infra.svc.api.email.EmailData;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.tools.user.UserUtil;
import com.meltevio.core.infra.svc.api.xml.XmlUtil;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.utils.DepositDirUtil;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.digitool.rules.enums.DEPOSIT_DECOMPOSITION_RULES_IN;
import com.meltevio.dps.backoffice.model.HDpMaterialFlow;
import com.meltevio.dps.backoffice.model.HDpProducer;
import com.meltevio.dps.backoffice.model.HDpProducerProfile;
import com.meltevio.dps.backoffice.svc.api.DecomposerService;
import com.meltevio.dps.backoffice.svc.api.MaterialFlowManager;
import com.meltevio.dps.backoffice.svc.api.ProducerManager;
import com.meltevio.dps.dao.DepositActivityDao;
import com.meltevio.dps.dao.DepositContentDao;
import com.meltevio.dps.deposit.api.DepositWorkflowManager;
import com.meltevio.dps.deposit.api.RemoteCallManager;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;
import com.meltevio.dps.sip.message.xmlbeans.FileStatus;
import com.meltevio.dps.sip.message.xmlbeans.RelevantFile;
import com.meltevio.dps.sip.message.xmlbeans.RelevantFiles;
import com.meltevio.dps.sip.message.xmlbeans.SipMessageDocument;
import com.meltevio.dps.sip.message.xmlbeans.SipStatus;
import com.meltevio.dps.staging.StagingService;
import com.meltevio.repository.persistence.HsEmailData;
import com.meltevio.repository.persistence.sip.HsSipRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.activation.DataSource;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.apache.xmlbeans.XmlException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Class-level REQUIRED means each public method joins the caller's Spring transaction or starts
 * one, while the event-driven sendEmail2Depositor overrides this with its own transaction.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service("DepositWorkflowManager/local")
public class DepositWorkflowManagerImpl implements DepositWorkflowManager {

    @Autowired  DepositActivityDao depositActivityDao;
    /**
     * Persists deposit content rows and loads the contents of an activity when the email XML is
     * built.
     */
    @Autowired  DepositContentDao depositContentDao;

    protected static ExLogger logger = ExLogger.getExLogger(DepositWorkflowManagerImpl.class);

    /**
     * These three collaborators are filled lazily by their getters near the end of the class on
     * first use and then reused for the life of the bean.
     */
    private DecomposerService decomposerService;
    private RulesManager rulesManager;
    private ConsortiumManager consortiumManager;
    /**
     * Name of the deposit-module parameter read to fill depositLoginUrl in the General-Info
     * fields.
     */
    private String DEPOSIT_LOGIN_URL = "deposit_login_url";
    /**
     * File-table keys resolved per owner: the main depositor email XSL, the body XSL whose HTML is
     * passed into the main one as a parameter, and the single XSL used for submission email.
     */
    private static final String EMAIL_TO_DEPOSITOR_XSL = "com.meltevio.dps.repository.email.emailToDepositor";
    private static final String EMAIL_TO_DEPOSITOR_BODY_XSL = "com.meltevio.dps.repository.email.emailToDepositorBody";
    private static final String EMAIL_TO_DEPOSITOR_SUBMISSION_XSL = "com.meltevio.dps.repository.email.emailToDepositorSubmission";
    private static final Integer NUM_OF_WS_CALL_TRIES = 10;
    /**
     * Static, so one monitor is shared by every instance; loadSipRegistry and
     * getRepositoryContentsEmailXMLContent hold it around their staging calls, so only one such
     * call from this class runs at a time.
     */
    private static Long lock = new Long(1);

    /**
     * Logs the exception, marks the current Spring transaction rollback-only so the surrounding
     * commit does not take effect, and rethrows it wrapped as a DepositException. It must run
     * inside a transaction, because TransactionAspectSupport throws when none is active.
     */
    protected void handleDatabaseException(Exception e) throws DepositException {
        logger.error(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
        TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        throw new DepositException(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
    }

    /**
     * Saves the whole list in one DAO call; createFiles and updateDepositContentAndDc route their
     * saves through here.
     */
    public void saveDepositContent(List<HDpDepositContent> contentList) throws DepositException {
        depositContentDao.save(contentList);
    }

    /**
     * Write the given files into the deposit streams dir, save their contents
     * and add the uploaded Dublin Core records to dcs.xml
     *
     * @param files
     * @param contents
     * @param metadata
     * @param metadataStr
     * @param act
     * @return
     * @throws DepositException
     */
    public HDpDepositActivity createFiles(Map<String, InputStream>files, Map<String, HDpDepositContent> contents,
                                          Map<String, HDpDepositContent> metadata, Map<String, String>metadataStr,
                                          HDpDepositActivity act)

            throws DepositException {
        DepositDirUtil dep = null;

        try {
            // Resolves the activity's directories from the configured deposit area; any failure
            // here or further down is logged and wrapped in a DepositException.
            dep = getDepositDirUtil(act.getId());
            Iterator<String> iter = files.keySet().iterator();

            InputStream ins = null;
            String fileName;
            // Starts from the usage already recorded on the activity so repeated uploads
            // accumulate, and a null usage counts as zero. For example, 2.5 MB already recorded
            // plus new files of 1.0 and 0.5 MB gives 4.0.
            Double diskUsage = 0.0;
            if (act.getDiskUsageMB()!= null) {
                diskUsage = act.getDiskUsageMB().doubleValue();
            }

            //ADD files to deposit-stream-dir
            List<HDpDepositContent> contentList = new ArrayList<HDpDepositContent>();
            while (iter.hasNext()) {
                fileName = iter.next();
                // Every key in files needs an entry in contents; a missing one yields a null
                // content, the first setter call fails, and the whole call ends as a
                // DepositException.
                HDpDepositContent content = contents.get(fileName);

                ins = files.get(fileName);
                // The stream is written into the streams directory, and the string returned is
                // stored as the content's checksum, labelled MD5.
                String checksum = dep.addFileToDeposit(ins, fileName, DepositDirUtil.depositDirectories.STREAMS_DIR);
                content.setChecksum(checksum);
                content.setChecksumType(HDpDepositContent.ChecksumType.MD5);

                // Size is measured from the written file on disk, not from the stream, and
                // converted with bytes2MB.
                File tarFile = new File(
                        dep.getStreamsDirName() + fileName);
                content.setSizeMB(new Double(bytes2MB(tarFile.length())));
                diskUsage = (diskUsage + content.getSizeMB());

                contentList.add(content);
            }
            // Contents are saved once all files are written and before any Dublin Core work, so a
            // later metadata failure happens after the save call.
            saveDepositContent(contentList);

            act.setDiskUsageMB(diskUsage);

            //Generate or update dcs.xml file
            //only if dc files were uploaded.
            List<DublinCore> dublinCoreRecords = new ArrayList<DublinCore>();

            if (metadata != null) {
                Iterator<String> metadataIter = metadata.keySet().iterator();

                while (metadataIter.hasNext()) {
                    fileName = metadataIter.next();
                    HDpDepositContent content = metadata.get(fileName);
                    HDpDepositContent.DepositFileLogicalType logicalType = content
                            .getLogicalType();
                    // Only entries whose logical type is DESCRIPTIVE_DC are parsed, with their XML
                    // text taken from metadataStr under the same file name; other metadata entries
                    // are skipped.
                    if (logicalType != null
                            && logicalType.ordinal() == HDpDepositContent.DepositFileLogicalType.DESCRIPTIVE_DC
                            .ordinal()) {
                        String dcXml = metadataStr.get(fileName);
                        DublinCore dublinCore = DublinCoreFactory.getInstance().createDocument(dcXml);
                        dublinCoreRecords.add(dublinCore);
                    }
                }
            }

            // dcs.xml is created or updated only when at least one record was parsed.
            if (dublinCoreRecords.size()>0) {
                dep.addRecordsToDcsXml(dublinCoreRecords);
            }

            } catch (Exception e) {
                logger.error(DescriptorConstants.GN_UnexpectedError, e.getMessage(), e);
                throw new DepositException(
                        DescriptorConstants.GN_UnexpectedError, e);
        }
        return act;
    }

    /**
     * Update existing depositContent and dc.xml
     *
     * @param files
     * @param metadata
     * @param act
     * @return
     * @throws DepositException
     */
    public HDpDepositActivity updateDepositContentAndDc(Map<String, HDpDepositContent> files, List<DublinCore> metadata, HDpDepositActivity act)
            throws DepositException {
        DepositDirUtil dep = null;

        // File names of the updated contents; their old Dublin Core records are dropped from
        // dcs.xml before the new ones are added.
        List<String> dcRecordsToBeRemoved = new ArrayList<String>();

        try {
            dep = getDepositDirUtil(act.getId());

            Iterator<HDpDepositContent> iter = files.values().iterator();


            List<HDpDepositContent> contentList = new ArrayList<HDpDepositContent>();
            while (iter.hasNext()) {
                HDpDepositContent depositContent = iter.next();
                dcRecordsToBeRemoved.add(depositContent.getFileName());

                contentList.add(depositContent);

            }
            // An empty map skips the save call entirely.
            if (!contentList.isEmpty()) {
                saveDepositContent(contentList);
            }

            List<DublinCore> dublinCoreRecords = new ArrayList<DublinCore>();

            if (metadata != null) {
                Iterator<DublinCore> metadataIter = metadata.iterator();

                while (metadataIter.hasNext()) {
                    dublinCoreRecords.add(metadataIter.next());
                }
            }

            // Records are replaced only when new metadata is given: the old ones for every updated
            // file name are removed, then the whole new list is added. With null or empty
            // metadata, dcs.xml is left untouched even for the updated files.
            if (dublinCoreRecords.size()>0) {
                dep.removeRecordsFromDcsXml(dcRecordsToBeRemoved);
                dep.addRecordsToDcsXml(dublinCoreRecords);

            }

            return act;

        } catch (Exception e) {
            logger.error(DescriptorConstants.GN_UnexpectedError, e.getMessage(), e);
            throw new DepositException(
                    DescriptorConstants.GN_UnexpectedError, e);
        }
    }

	/**
	 * Add Dublin Core records into dcs.xml file of a deposit activity
	 * @param depositActivityId deposit activity ID.
	 * @param dublinCoreRecords Collection of Dublin Core metadata records to add
     */
    public void addRecordsToDcsXml(Long depositActivityId, Collection<DublinCore> dublinCoreRecords)
            throws DepositException {
        try {
            // Uses the same directory resolution as the other file methods; any failure is logged
            // and becomes a DepositException.
            DepositDirUtil depositDirUtil = getDepositDirUtil(depositActivityId);
            depositDirUtil.addRecordsToDcsXml(dublinCoreRecords);
        } catch (Exception e) {
            logger.error(DescriptorConstants.GN_UnexpectedError, e.getMessage(), e);
            throw new DepositException(
                    DescriptorConstants.GN_UnexpectedError, e);
        }
    }

    /**
     * Call DepositDirUtil.removeFile but throws {@link DepositException}.
     *
     * @param files Collection of file names to remove
     * @param act The associated deposit activity
     * @throws com.meltevio.digitool.exceptions.DepositException
     */
    public void removeFiles(Collection<String> files, HDpDepositActivity act)
            throws DepositException {
        try {
            DepositDirUtil depositDirUtil = getDepositDirUtil(act.getId());
            Iterator<String> iter = files.iterator();
            // Each name is deleted from the streams directory, and then the dcs.xml records under
            // the same names are removed in one call. A failure part-way leaves the earlier
            // deletions in place.
            while(iter.hasNext()) {
                depositDirUtil.removeFile(iter.next(), depositDirUtil.getStreamsDirName());
            }
            depositDirUtil.removeRecordsFromDcsXml(files);
        } catch (Exception e) {
            logger.error(DescriptorConstants.GN_UnexpectedError, e.getMessage(), e);
            throw new DepositException(
                    DescriptorConstants.GN_UnexpectedError, e);
        }
    }

    /**
     * Not implemented; always returns null.
     * @param materialFlow Material Flow
     * @return null
     * @throws DepositException
     */
    public String[] getAccessibleDirectories(HDpMaterialFlow materialFlow) throws DepositException {
        return null;
    }

    /**
     * get list of subdirectories under parent directory
     * @param parentDirectory
     * @param orderBy
     * @param orderByDirection
     * @return
     */
    public List<KeyValuePair> getSubDirectories(File parentDirectory, String orderBy, String orderByDirection) {
        // listFiles returns files and directories together, and sorting runs before filtering, so
        // the directories come out in comparator order. With an empty orderBy the list keeps
        // whatever order listFiles gives.
        File[] ieFile = parentDirectory.listFiles();
        if (StringUtils.isNotEmpty(orderBy)) {
            Arrays.sort(ieFile, new SubFolderComparator(orderBy, orderByDirection));
        }
        List<KeyValuePair> list = new ArrayList<KeyValuePair>();
        int counter =0;
        for (int i=0; i < ieFile.length; i++) {
                if (ieFile[i].isDirectory()) {
                    // Each pair holds the directory name and its last-modified time as a Date.
                    KeyValuePair keyValuePair = new KeyValuePair(ieFile[i].getName(), new Date(ieFile[i].lastModified()));
                    list.add(keyValuePair);
                    ++counter;
                }
        }
        return list;
    }

    /**
     * replace file by parameter name (depositContent.name)
     * @param is inputStream to the new file
     * @param depositContent
     * @return
     * @throws Exception
     */
    public HDpDepositContent replaceFile(InputStream is, HDpDepositContent depositContent) throws Exception {

        // The directory is resolved through the content's own activity, so the content must be
        // attached to one.
        DepositDirUtil depositDirUtil = getDepositDirUtil(depositContent.getDepositActivity().getId());

        //Remove the old file from the deposit streams dir
        depositDirUtil.removeFileFromDeposit(depositContent.getFileName(),
                DepositDirUtil.depositDirectories.STREAMS_DIR);

        String checksum = depositDirUtil.addFileToDeposit(is, depositContent.getFileName(),
                DepositDirUtil.depositDirectories.STREAMS_DIR);
        Date now = new Date();
        depositContent.setUploadDate(now);
        depositContent.setChecksum(checksum);
        depositContent.setChecksumType(HDpDepositContent.ChecksumType.MD5);

        String fileName = depositContent.getFileName();
        File tarFile = new File(
                depositDirUtil.getStreamsDirName() + fileName);
        // File date and size are read back from the newly written file.
        depositContent.setFileDate(new Date(tarFile.lastModified()));
        depositContent.setSizeMB(new Double(bytes2MB(tarFile.length())));
        // Marked REPLACED with its source path cleared. Nothing is saved here, so the caller must
        // persist the returned entity.
        depositContent.setStatus(HDpDepositContent.DcStatus.REPLACED);
        depositContent.setSourcePath(null);
        return depositContent;

    }

    /**
     * Looks up the staging service on every call and turns a missing service into a
     * NullPointerException, which the staging callers below catch and log.
     */
    private StagingService getStagingService() throws DigitoolException {
        StagingService stagingService = ServiceLocator.getInstance().lookUp(StagingService.class);
        if (stagingService == null) {
            throw new NullPointerException();
        }
        return stagingService;
    }
    


    @Override
    public String getDepositEmailXMLContent(HDpDepositActivity depositActivity, String sipMessage) {
        List<Object> emailInputFields = new ArrayList<Object>();
        SipMessageDocument doc = null;
        if (sipMessage != null) {
            try {
                doc = SipMessageDocument.Factory.parse(sipMessage);
            } catch (XmlException e) {
                e.printStackTrace();
            }
        }
        // The additional fields are built before the SIP status is applied to the activity; the
        // status entry is written again further down once that has happened.
        Map<String, String> generalInfo = getAdditionalFields(depositActivity, doc);
        // May switch the activity to DECLINED or REJECTED according to the SIP message status, and
        // the check that follows then sees the new status.
        addDepositActivityToXml(emailInputFields, depositActivity, doc);

        // Rejected or declined activities get no contents list and no repository XML; their mail
        // carries only the general fields and the gathered objects.
        boolean depositActivityHasStatus = HDpDepositActivity.Status.REJECTED.equals(depositActivity.getStatus())
                || HDpDepositActivity.Status.DECLINED.equals(depositActivity.getStatus());
        if (!depositActivityHasStatus) {
            // Passing false lets a rejected file mark the whole activity REJECTED, and that new
            // status is what the status field then records.
            addDepositContentsToXml(emailInputFields, depositActivity, depositActivityHasStatus, doc);
        }

        // Written after the content loop so it reflects any status set there; for example, an
        // activity whose SIP lists one rejected file is reported as REJECTED.
        generalInfo.put("status", depositActivity.getStatus().toString());
        HsSipRegistry sipRegistry = loadSipRegistry(depositActivity.getSipId());
        if (sipRegistry != null) {
            emailInputFields.add(sipRegistry);
        }

        // Email Address
        HFrUser user = loadUser(depositActivity.getUserName());
        if (user == null || user.getEmailAddress() == null) {
            logger.error(DescriptorConstants.DP_CannotFindDepositorEmail, depositActivity.getUserName()); // shouldn't happen!
            return null;
        }
        generalInfo.put("userFullName", UserUtil.fullUserDisplayName(user));
        emailInputFields.add(user);

        // Producer Name
        ProducerManager producerManager = null;
        // A failed lookup is logged and skipped, so the email is still built without the producer
        // objects.
        try {
            producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
            if (producerManager == null) {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            logger.error(DescriptorConstants.GN_UnableToInitEJBHome, "ProducerManager", e.getCause(), e.getClass());
        }
        // Producer and producer profile are fetched separately; either may fail and be left out
        // while the other is still added.
        if (producerManager != null) {
            try {
                HDpProducer producer = producerManager.getProducer(depositActivity.getProducerId());
                emailInputFields.add(producer);
            } catch (Exception e) {
                logger.error(DescriptorConstants.DP_FailedToGetProducer, depositActivity.getProducerId());
                // yes, we can continue
            }

            // Producer profile
            try {
                HDpProducerProfile producerProfile = producerManager.getProducerProfileByProducerId(depositActivity
                        .getProducerId());
                emailInputFields.add(producerProfile);
            } catch (Exception e) {
                logger.error(DescriptorConstants.DP_FailedToGetProducerProfile, depositActivity.getProducerId());
                // yes, we can continue
            }
        }

        // Material Name
        MaterialFlowManager materialFlowManager = null;
        // Same pattern for the material flow: failing to look it up or load it only drops it from
        // the email.
        try {
            materialFlowManager = ServiceLocator.getInstance().lookUp(MaterialFlowManager.class);
            if (materialFlowManager == null) {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            logger.error(DescriptorConstants.GN_UnableToInitEJBHome, "MaterialFlowManager", e.getCause(), e.getClass());
        }
        if (materialFlowManager != null) {
            try {
                HDpMaterialFlow materialFlow = materialFlowManager.findById(depositActivity.getMaterialFlowId());
                emailInputFields.add(materialFlow);
            } catch (Exception e) {
                logger.error(DescriptorConstants.DP_FailedToGetMaterialFlow, depositActivity.getMaterialFlowId());
                // yes, we can continue
            }
        }
        EmailData emailData = new EmailData(emailInputFields);
        // Non-rejected mail wraps General-Info plus the repository XML from staging in one
        // document with an XML declaration; no repository content (null) adds nothing.
        if (!depositActivityHasStatus) {
            String content = emailData.asXmlContent("General-Info", generalInfo);
            String repositoryContent =  getRepositoryContentsEmailXMLContent(depositActivity.getSipId());
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + emailData.asXml(content+(repositoryContent == null ? "" : repositoryContent));
        }
        // Rejected or declined path: asXml receives the General-Info name, the flag and the fields
        // directly, with no repository XML appended.
        return emailData.asXml("General-Info", true, generalInfo);
    }

    /**
     * Copies a DECLINED or REJECTED SIP status onto the activity before adding it to the email
     * objects. Any other SIP status, or no message, leaves the status as it was. The change is
     * made on the passed entity itself.
     */
    private void addDepositActivityToXml(List<Object> emailInputFields,
                                         HDpDepositActivity depositActivity, SipMessageDocument doc) {

        if (doc != null){
            if (SipStatus.DECLINED.equals(doc.getSipMessage().getSipStatus()))
                depositActivity.setStatus(HDpDepositActivity.Status.DECLINED);
            else if (SipStatus.REJECTED.equals(doc.getSipMessage().getSipStatus()))
                depositActivity.setStatus(HDpDepositActivity.Status.REJECTED);
        }

        emailInputFields.add(depositActivity);
    }

    /**
     * Marks each content as REJECTED or DECLINED, with a reason, when a relevant file in the SIP
     * message has the same original file name. hasStatus is always false here because the caller
     * checks it first, so a rejected file also marks the activity REJECTED. Any failure is
     * logged, leaving whatever contents were added so far.
     */
    private void addDepositContentsToXml(List<Object> emailInputFields,
                                         HDpDepositActivity depositActivity, boolean hasStatus, SipMessageDocument doc) {

        // Contents are loaded from the DAO by activity ID, and each one is added to the email
        // objects whether or not a relevant file matched it.
        try {
            List<HDpDepositContent> depositContents = depositContentDao.getDepositContentsOfActivity(depositActivity
                    .getId());
            for (HDpDepositContent depositContent : depositContents){
                if (doc != null){
                    RelevantFiles relevantFiles = doc.getSipMessage().getRelevantFiles();
                    if (relevantFiles != null){
                        for (RelevantFile relevantFile : relevantFiles.getRelevantFileArray()){
                            // Matching is exact, case-sensitive equality between the content's
                            // file name and the relevant file's original name, and contents
                            // without a name never match. When several relevant files match, a
                            // later REJECTED or DECLINED match overwrites an earlier one.
                            if ((depositContent.getFileName() != null && depositContent.getFileName().equals(relevantFile.getOriginalFileName()))){
                                if (FileStatus.REJECTED.equals(relevantFile.getStatus())){
                                    depositContent.setStatus(HDpDepositContent.DcStatus.REJECTED);
                                    depositContent.setReason(relevantFile.getReason());
                                    if (!hasStatus)
                                        depositActivity.setStatus(HDpDepositActivity.Status.REJECTED);
                                }else if (FileStatus.DECLINED.equals(relevantFile.getStatus())){
                                    depositContent.setStatus(HDpDepositContent.DcStatus.DECLINED);
                                    depositContent.setReason(relevantFile.getReason());
                                }
                            }
                        }
                    }
                }
                emailInputFields.add(depositContent);
            }
        } catch (Exception e) {
            logger.error("Failed to add the deposit contents of deposit activity " + depositActivity.getId() + " to the email", e);
        }
    }

    /**
     * Builds the email XML for a status change. The given status overrides the activity's own in
     * the General-Info fields, and a non-null reason is stored as actionReason. Unlike
     * getDepositEmailXMLContent, it lists no contents and no repository XML, and it returns
     * asXmlContent without an XML declaration. Any Throwable, or a missing depositor or email
     * address, gives null.
     */
    public String getXMLEmailForDepositActivityChange(HDpDepositActivity depositActivity, String status, String reason, String emailMessage) {

        if (depositActivity == null) return null;

        try {

            // A null status makes the fields fall back to the activity's current status.
            Map<String, String> additionalFields = getAdditionalFields(depositActivity, status, emailMessage);
            if(reason != null) {
                additionalFields.put("actionReason", reason);
            }

            // Populate what we have - Deposit Activity and SIP Registry
            List<Object> emailInputFields = new ArrayList<Object>();
            emailInputFields.add(depositActivity);

            HsSipRegistry sipRegistry = loadSipRegistry(depositActivity.getSipId());
            if (sipRegistry != null) {
                emailInputFields.add(sipRegistry);
            }

            // Email Address
            HFrUser user = loadUser(depositActivity.getUserName());
            if (user == null || user.getEmailAddress() == null) {
                logger.error(DescriptorConstants.DP_CannotFindDepositorEmail, depositActivity.getUserName()); // shouldn't happen!
                return null;
            }
            additionalFields.put("userFullName",UserUtil.fullUserDisplayName(user));
            emailInputFields.add(user);

            // Producer Name
            ProducerManager producerManager = null;
            try {
                producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
                if (producerManager == null) {
                    throw new NullPointerException();
                }
            } catch (Exception e) {
                logger.error(DescriptorConstants.GN_UnableToInitEJBHome, "ProducerManager", e.getCause(), e.getClass());
            }
            if (producerManager != null) {
                try {
                    HDpProducer producer = producerManager.getProducer(depositActivity.getProducerId());
                    emailInputFields.add(producer);
                } catch (Exception e) {
                    logger.error(DescriptorConstants.DP_FailedToGetProducer, depositActivity.getProducerId());
                    // yes, we can continue
                }

                // Producer profile
                try {
                    HDpProducerProfile producerProfile = producerManager.getProducerProfileByProducerId(depositActivity.getProducerId());
                    emailInputFields.add(producerProfile);
                } catch (Exception e) {
                    logger.error(DescriptorConstants.DP_FailedToGetProducerProfile, depositActivity.getProducerId());
                    // yes, we can continue
                }
            }

            // Material Name
            MaterialFlowManager materialFlowManager = null;
            try {
                materialFlowManager = ServiceLocator.getInstance().lookUp(MaterialFlowManager.class);
                if (materialFlowManager == null) {
                    throw new NullPointerException();
                }
            } catch (Exception e) {
                logger.error(DescriptorConstants.GN_UnableToInitEJBHome, "MaterialFlowManager", e.getCause(), e.getClass());
            }
            if (materialFlowManager != null) {
                try {
                    HDpMaterialFlow materialFlow = materialFlowManager.findById(depositActivity.getMaterialFlowId());
                    emailInputFields.add(materialFlow);
                } catch (Exception e) {
                    logger.error(DescriptorConstants.DP_FailedToGetMaterialFlow, depositActivity.getMaterialFlowId());
                    // yes, we can continue
                }
            }

            // Now we have everything
            EmailData emailData = new EmailData(emailInputFields);
            return emailData.asXmlContent("General-Info", additionalFields);

        } catch (Throwable t) {
            logger.error(DescriptorConstants.GN_UnexpectedError, t, null);
            return null;
        }
    }

    /**
     * Submission variant: the same General-Info fields with the optional email message, plus the
     * activity, user, producer and profile, but no SIP registry and no material flow. A missing
     * user returns null, and loadUser already returns null when the user has no email address.
     */
    public String getXMLEmailForDepositActivitySubmission(HDpDepositActivity depositActivity, String status, String emailMessage) {

        if (depositActivity == null) return null;

        try {

            Map<String, String> additionalFields = getAdditionalFields(depositActivity, status, emailMessage);
            if(emailMessage != null) {
                additionalFields.put("emailMessage", emailMessage);
            }

            // Populate what we have - Deposit Activity
            List<Object> emailInputFields = new ArrayList<Object>();
            emailInputFields.add(depositActivity);

            // Email Address
            HFrUser user = loadUser(depositActivity.getUserName());
            if (user == null) {
                return null;
            }
            emailInputFields.add(user);

            // Producer Name
            ProducerManager producerManager = null;
            try {
                producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
                if (producerManager == null) {
                    throw new NullPointerException();
                }
            } catch (Exception e) {
                logger.error(DescriptorConstants.GN_UnableToInitEJBHome, "ProducerManager", e.getCause(), e.getClass());
            }
            if (producerManager != null) {
                try {
                    HDpProducer producer = producerManager.getProducer(depositActivity.getProducerId());
                    emailInputFields.add(producer);
                } catch (Exception e) {
                    logger.error(DescriptorConstants.DP_FailedToGetProducer, depositActivity.getProducerId());
                    // yes, we can continue
                }

                // Producer profile
                try {
                    HDpProducerProfile producerProfile = producerManager.getProducerProfileByProducerId(depositActivity.getProducerId());
                    emailInputFields.add(producerProfile);
                } catch (Exception e) {
                    logger.error(DescriptorConstants.DP_FailedToGetProducerProfile, depositActivity.getProducerId());
                    // yes, we can continue
                }
            }

            // Now we have everything
            EmailData emailData = new EmailData(emailInputFields);
            return emailData.asXmlContent("General-Info", additionalFields);

        } catch (Throwable t) {
            logger.error(DescriptorConstants.GN_UnexpectedError, t, null);
            return null;
        }
    }

    /**
     * General-Info fields for getDepositEmailXMLContent: the current date and time formatted by
     * DateHandler, the activity ID, the deposit contact address, a relative stylesheet path and
     * the deposit login URL. With a SIP message, the reason comes from the message and no status
     * is set here. Without one, the activity's status and SIP reason are used.
     */
    private Map<String, String> getAdditionalFields(HDpDepositActivity depositActivity, SipMessageDocument doc) {
        UserManager userManager = ServiceLocator.getInstance().lookUp(UserManager.class);
        String addressContact = userManager.getAddressContact("deposit");
        Map<String, String> additionalFields = new HashMap<String, String>();
        Calendar calendar = Calendar.getInstance();
        additionalFields.put("date",DateHandler.formatDate(calendar.getTime()));
        additionalFields.put("time",DateHandler.formatTime(calendar.getTime()));
        // Requires a saved activity, since its ID is converted with toString.
        additionalFields.put("depositActivityId", depositActivity.getId().toString());
        additionalFields.put("addressContact", addressContact);
        additionalFields.put("css", "../../css/email.css");
        if (doc != null){
            additionalFields.put("actionReason", doc.getSipMessage().getReason());
        }else{
            additionalFields.put("status", depositActivity.getStatus().toString());
            additionalFields.put("actionReason", depositActivity.getSipReason());
        }
        String depositLoginUrl = null;
        // A failed parameter read is only printed, which leaves depositLoginUrl null in the map.
        RemoteCallManager remoteCallManager = ServiceLocator.getInstance().lookUp(RemoteCallManager.class);
        try {
            depositLoginUrl = remoteCallManager.getParameterByModuleAndName("deposit", DEPOSIT_LOGIN_URL);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        additionalFields.put("depositLoginUrl", depositLoginUrl);
        return additionalFields;
    }

    /**
     * Fields for the change and submission emails: the same date, time, ID, contact and stylesheet
     * entries, but no login URL or reason. Status defaults to the activity's own when null, and
     * emailMessage is added only when given.
     */
    private Map<String, String> getAdditionalFields(HDpDepositActivity depositActivity, String status, String emailMessage) {
        UserManager userManager = ServiceLocator.getInstance().lookUp(UserManager.class);
        String addressContact = userManager.getAddressContact("deposit");
        Map<String, String> additionalFields = new HashMap<String, String>();
        Calendar calendar = Calendar.getInstance();
        additionalFields.put("date",DateHandler.formatDate(calendar.getTime()));
        additionalFields.put("time",DateHandler.formatTime(calendar.getTime()));
        additionalFields.put("depositActivityId", depositActivity.getId().toString());
        additionalFields.put("addressContact", addressContact);
        additionalFields.put("css", "../../css/email.css");

        if(status == null) {
            status = depositActivity.getStatus().toString();
        }
        additionalFields.put("status", status);

        if(emailMessage != null) {
            additionalFields.put("emailMessage", emailMessage);
        }
        return additionalFields;
    }

    /**
     * Returns the user only when one is found with an email address. A failed service lookup, a
     * failed or empty user query, and a user without email all give null after logging.
     */
    private HFrUser loadUser(String userName) {
        UserManager userManager = null;
        HFrUser user = null;

        try {
            userManager = ServiceLocator.getInstance().lookUp(UserManager.class);
            if (userManager == null) {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            logger.error(DescriptorConstants.GN_UnableToInitEJBHome, "UserManager", e.getCause(), e.getClass());
            return null;
        }

        try {
            user = userManager.getUserByName(userName);
        } catch (Exception e) {
            logger.error(DescriptorConstants.DP_FailedToGetUser, userName); // yes, we can continue
        }

        // Email Address
        if (user == null || user.getEmailAddress() == null) {
            logger.error(DescriptorConstants.DP_CannotFindDepositorEmail, userName); // shouldn't happen!
            return null;
        }
        return user;

    }

    /**
     * Reads the SIP registry while holding the shared lock. Any failure, including a missing
     * staging service, is logged and null is returned, so the email is built without it.
     */
    private HsSipRegistry loadSipRegistry(Long sipId) {
        HsSipRegistry sipRegistry = null;
        try {
            StagingService stagingService = getStagingService();
            if (stagingService != null) {
                synchronized (lock) {
                    sipRegistry = stagingService.getSipRegistry(sipId);
                }
            }
        } catch (Exception e) {
            logger.error(DescriptorConstants.DP_FailedToGetSipRegistry, sipId);
            // yes, we can continue
        }
        return sipRegistry;
    }

    /**
     * Fetches the repository email XML fragment for a SIP under the same lock as loadSipRegistry.
     * On failure it logs with the SIP-registry descriptor and returns null, which
     * getDepositEmailXMLContent treats as no content.
     */
    public String getRepositoryContentsEmailXMLContent(Long sipId) {
        String content = null;
        try {
            StagingService stagingService = getStagingService();
            if (stagingService != null) {
                synchronized (lock) {
                    content = stagingService.getRepositoryEmailContentXML(sipId);
                }
            }
        } catch (Exception e) {
            logger.error(DescriptorConstants.DP_FailedToGetSipRegistry, sipId);
            // yes, we can continue
        }
        return content;
    }

    /**
     * Sets up encryption on the mail util from general-module parameters: the certificate file is
     * the operational shared path joined to the certificate file name and opened with the
     * configured password. For example, shared path /op and name cert.pfx give /op/cert.pfx with a
     * Unix separator. Any failure is logged and the util is returned unchanged by this call.
     */
    private EMailUtil setEncryptionData(EMailUtil emailUtil){
        try{
            RemoteCallManager remoteCallManager = ServiceLocator.getInstance().lookUp(RemoteCallManager.class);
            String operationalSharedPath = remoteCallManager.getParameterByModuleAndName("general", "operational_shared");
            String digitalCerFileName = remoteCallManager.getParameterByModuleAndName("general", "digital_certificate");
            String pfxFile  = operationalSharedPath + File.separator + digitalCerFileName;
            String password = remoteCallManager.getParameterByModuleAndName("general", "digital_certificate_password");
            emailUtil.setEncryptionUtil(EncryptionUtil.getInstance(pfxFile, password, null));
        }catch (Exception e){
            logger.error("couldn't load certificate");
        }
        return emailUtil;
    }

    private boolean sendEmail2Depositor(String content, HFrUser user, String emailAddressCc, String owner) {

        // Get mail-util instance
        EMailUtil emailUtil = EMailUtil.getInstance();
        emailUtil = setEncryptionData(emailUtil);

        // Checked only after encryption is set up, so even a null content triggers the certificate
        // load.
        if (content == null) return false;

        UserManager userManager = ServiceLocator.getInstance().lookUp(UserManager.class);
        String addressFrom = userManager.getAddressTo("deposit");
        String addressTo = user.getEmailAddress();
        String addressCC = emailAddressCc;

        // Fallback subject, replaced by the bundle entry when the bundle lookup succeeds; lookup
        // errors are ignored.
        String subject = "Activity Status Change Notification";  // default
        try {
            ResourceBundle resourceBundle = CodeTablesResourceBundle.getDefaultBundle(null);
            subject = ResourceBundleUtil.getString(resourceBundle,"d.notification.email.subject");
        }catch (Exception e){

        }

        InputStream in = null;
        try {

            //attach logo to email
            DataSource[] images = null;
            // The logo for the owner's UI customization is attached as a PNG data source named
            // logo.jpg. If any step fails, the error is logged and the one-slot array is sent with
            // nothing in it.
            try{
                images = new DataSource[1];
                String customizationId = getConsortiumManager().getUiCustomizationId(owner);
                File imgFile = InfraFSUtil.getLogoFile(customizationId);
                in = new FileInputStream(imgFile);
                ByteArrayDataSource bads = new ByteArrayDataSource(in, "image/png");
                bads.setName("logo.jpg");
                images[0] = bads;

            } catch (Exception e){
                logger.error("Unable to attach logo to email");
            }

            // Returns what the mail util reports; the single CC entry may be null when no CC
            // address is known.
            return emailUtil.sendEmail(addressFrom, new String[] {addressTo}, new String[] {addressCC}, subject,
                                       content, images);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            logger.error(DescriptorConstants.GN_FailedSendingEmail, addressTo, msg, e);
            return false;
        }
        finally{
            // Closes the logo stream on every path out of the try.
            IOUtil.closeQuietly(in);
        }
    }
    
    /**
     * Runs in a new transaction of its own instead of joining the caller's. It picks the XSL and
     * XML for the event, merges the SIP's email message, renders HTML and sends it. Every failure
     * is logged and reported as false rather than thrown.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW )
    public boolean sendEmail2Depositor(HDpDepositActivity depositActivity, HDpDepositActivity.DepositEvent depositEvent,
            SipMessageDocument.SipMessage sipMessage) {
        try{ 
            String xmlContent = null;
            String emailAddressCc = sipMessage != null?sipMessage.getEmailAddressCc() : null;
            String xslFullFileName = null;
            String htmlContent = null;
            
            FileTableManager fileTableManager = ServiceLocator.getInstance().lookUp(FileTableManager.class);
            // The owner selects the XSL files and the logo. When taken from the SIP message it is
            // cut to its first two dot-separated parts; otherwise it is read from the producer,
            // and an InfraException there is logged and leaves owner null.
            String owner = sipMessage != null ? sipMessage.getOwner() : null;
            if(owner != null) {
                owner = parseOwner(owner);
            }
            if (owner == null) {

                    try {
                        ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);

                        owner = producerManager.getProducerWithoutDBSync(depositActivity.getProducerId()).getOwner();
                    } catch (InfraException e) {
                        logger.error("Failed to get owner from producer, deposit activity id: " + depositActivity.getId(), e);

                    }
            }  
            
            // Submission email is chosen for a SUBMITTION event, or for a CHANGE event when the
            // activity is APPROVED; a CHANGE to any other status takes the other path.
            boolean isSubmissionEmail = (HDpDepositActivity.DepositEvent.SUBMITTION.equals(depositEvent)) || (HDpDepositActivity.DepositEvent.CHANGE.equals(depositEvent) && depositActivity.getStatus().equals(HDpDepositActivity.Status.APPROVED));
            if(isSubmissionEmail) {
                xslFullFileName = fileTableManager.getFileByKeyAsString(EMAIL_TO_DEPOSITOR_SUBMISSION_XSL, owner);
                xmlContent = getDepositEmailXMLContent(depositActivity, null);
            }else{
                xslFullFileName = fileTableManager.getFileByKeyAsString(EMAIL_TO_DEPOSITOR_XSL, owner);
                try{
                    // Stored email data for the SIP takes priority: its XML and CC address replace
                    // the generated ones, and the stored record is then deleted. If none is found
                    // or loading fails, the XML is generated from the activity.
                    HsEmailData emailData = getStagingService().getEmailDataBySipId(depositActivity.getSipId());
                    if (emailData != null ){
                        xmlContent = emailData.getEmailXmlContent();
                        emailAddressCc = emailData.getCcAddress();
                        getStagingService().deleteEmailDataBySipId(depositActivity.getSipId());
                    }
                }catch (DigitoolException e) {
                    logger.error("Failed to get email data of SIP : "+depositActivity.getSipId(), e);
                }
                if (xmlContent == null)
                    xmlContent =  getDepositEmailXMLContent(depositActivity, null);
            }
            
            //merge the SIP's email message into the General-Info element
            if(sipMessage != null && sipMessage.getEmailMessage() != null) {
                HashMap<String,String> tagsValues = new HashMap<String, String>();
                tagsValues.put("emailMessage", sipMessage.getEmailMessage());
                String mergedXmlContent = addTagsToStringXml(xmlContent,"General-Info",tagsValues);
                // A failed merge returns null, in which case the unmerged XML is kept.
                xmlContent = (mergedXmlContent != null ? mergedXmlContent : xmlContent);
            }

            // Submission HTML comes from a single XSL run. Otherwise the body XSL runs first, and
            // its HTML is handed to the main XSL as the emailToDepositBody parameter.
            if (isSubmissionEmail) {
                htmlContent =  XmlUtil.runXSL(xmlContent, xslFullFileName);
            }else{
                String xslBody = fileTableManager.getFileByKeyAsString(EMAIL_TO_DEPOSITOR_BODY_XSL, owner);
                String htmlBodyContent =  XmlUtil.runXSL(xmlContent, xslBody);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("emailToDepositBody", htmlBodyContent);
                htmlContent =  XmlUtil.runXSL(xmlContent, xslFullFileName, params);
            }
            
            // Get user and user parameters
            HFrUser user = null;
            // The user is loaded directly here, not through loadUser; a missing user or email
            // address stops the send with false.
            try {
                UserManager userManager = ServiceLocator.getInstance().lookUp(UserManager.class);
                user = userManager.getUserByName(depositActivity.getUserName());
            } catch (Exception e) {
                logger.error(DescriptorConstants.DP_FailedToGetUser, depositActivity.getUserName());
                // yes, we can continue
            }

            // shouldn't happen!
            if (user == null || user.getEmailAddress() == null) {
                logger.error(DescriptorConstants.DP_CannotFindDepositorEmail, depositActivity.getUserName());
                return false;
            }
            
            return sendEmail2Depositor(htmlContent, user, emailAddressCc, owner);
        } catch (Exception e) {
            logger.error("Failed to send email to depositor with event :'"+depositEvent+"' on SIP "+depositActivity.getSipId(), e);
            return false;
        }
    }

    /**
     * Keeps only the first two dot-separated parts when there are more than two. For example,
     * a.b.c.d becomes a.b, while a.b and a stay unchanged.
     */
    private String parseOwner(String owner) {
        if(owner==null) return null;
        if(owner.split("\\.").length > 2) {
            owner = owner.split("\\.")[0] + "." + owner.split("\\.")[1];
        }
        return owner;
    }

    /**
     * Convenience form that leaves directories out of the result and sorts the entries.
     */
    public Map<File, String> decomposeFile(File compressedFile, String fileExtension) throws Exception {
        return decomposeFile(compressedFile, false, true, fileExtension);
    }
    /**
     * Extracts an archive in place and returns its files mapped to their names. The decomposition
     * rule is matched on the given extension, or on the file's own extension when none is given,
     * and the first output value names the decomposer plugin. With no matching rule, the error is
     * logged and a null plugin name is passed on.
     */
    @Override
    public Map<File, String> decomposeFile(File compressedFile, boolean withDirectories, boolean sort, String fileExtension)
        throws Exception
    {
        Map<String,String> params = new HashMap<String, String>();
        params.put(DEPOSIT_DECOMPOSITION_RULES_IN.FileExt.toString(), fileExtension != null? fileExtension : FileUtil.getExtension(compressedFile.getName()));
        String ruleType = "DEPOSIT_DECOMPOSITION_RULES";
        List<HFrRuleParam> outPutRules = getRulesManager().getMatchingRuleOutputForAllInstitution(ruleType,params);
        String decomposerPluginName = null;
        if(outPutRules!= null && outPutRules.size() >0) {
            decomposerPluginName= outPutRules.get(0).getValue();
        } else {
            logger.error( "FFRT unable to find output rules for input rules : ");
        }

        
        String originalPath = compressedFile.getPath();

        // the archive is renamed aside and a directory with its original path receives the extracted content
        File tmpCompressedFile = new File(compressedFile.getParent()+File.separator+"tmp_"+compressedFile.getName()); 
        // A failed rename stops here, so the archive stays. The return values of delete and mkdir
        // are not checked.
        if (!compressedFile.renameTo(tmpCompressedFile)) {
            throw new RuntimeException("Unable to rename " + compressedFile.getPath() + " to " + tmpCompressedFile.getName());
        }
        compressedFile.delete();
        // For example, /d/pkg.zip is renamed to /d/tmp_pkg.zip, a directory /d/pkg.zip is created,
        // the decomposer writes into it, and the temporary archive is deleted after extraction
        // succeeds.
        File newDir = new File(originalPath);
        newDir.mkdir();
        boolean success;
        try {
            success = getDecomposerService().decomposeFile(tmpCompressedFile.getPath(), originalPath, decomposerPluginName);
            // A false result becomes a RuntimeException, and the renamed archive then stays on
            // disk under its tmp_ name.
            if(!success) {
                throw new RuntimeException("problem running the decomposerPlugin for:"+compressedFile.getName());
            }
        } catch (RuntimeException e) {
            throw e;
        }
        File compressedDir = new File(originalPath);
        tmpCompressedFile.delete();
        
        return getFileListing(compressedDir, withDirectories, sort);
      
    }
    
    /**
     * method that gets all the files under directory and lists them in a file set
     * @param aStartingDir start folder to enumerate its files
     * @return list of file under aStartingDir and below
     * @throws Exception
     */
    private Map<File,String> getFileListing( File aStartingDir, boolean withDirectories, boolean sort ) throws Exception{
      // Insertion order is kept, so at each level the files come first. After them, each
      // subdirectory follows, represented by the directory itself when withDirectories is set and
      // then by its own recursive listing.
      Map<File, String> result = new LinkedHashMap<File, String>();
      File[] filesAndDirs = aStartingDir.listFiles();
      Set<File> subDirectories;
      Set<File> files;
      // TreeSet orders File objects by abstract pathname, while HashSet gives no defined order.
      // For example, with a.txt, b.txt and sub/c.txt, sorted output is a.txt, b.txt, then sub if
      // included, then c.txt.
      if (sort) {
         subDirectories = new TreeSet<File>();
         files = new TreeSet<File>();
      }
      else {
         subDirectories = new HashSet<File>();
         files = new HashSet<File>();
      }
      List<File> filesDirs = Arrays.asList(filesAndDirs);
      for(File fileOrSubDir : filesDirs){
         // Anything that is not a regular file goes into the subdirectory set and is recursed
         // into.
         if ( fileOrSubDir.isFile() ){
             files.add(fileOrSubDir);
         }
         else {
             subDirectories.add(fileOrSubDir);
         }
      }
      for (File file : files) {
         // Values are bare names without paths, so files with equal names at different levels
         // appear as separate keys with the same value.
         result.put(file, file.getName());
      }
      for(File subDirectroy : subDirectories){
          if(withDirectories) {
              result.put(subDirectroy, subDirectroy.getName());
          }
          Map<File,String> deeperList = getFileListing(subDirectroy, withDirectories, sort);
          result.putAll(deeperList);
      }
      return result;
    }


    private RulesManager getRulesManager( ) {

        // Looked up once and cached in the field, and later calls reuse it.
        if(rulesManager==null){
            rulesManager = ServiceLocator.getInstance().lookUp(RulesManager.class);
        }   
        return rulesManager;
        
    }
    
    private DecomposerService getDecomposerService( ) {
        if(decomposerService==null) {
            decomposerService = ServiceLocator.getInstance().lookUp(DecomposerService.class);
        }
        return decomposerService;
    }
    

	/**
	 * Converts bytes to megabytes (base 1024).
	 * @param bytes
	 * @return size in MB, or -1 if bytes is null
	 */
	private double bytes2MB (Long bytes) {
		if (bytes == null) return -1;

		int K = 1024;
		// Divides by 1,048,576 in floating point; for example, 5,242,880 bytes gives 5.0 and
		// 524,288 gives 0.5.
		return bytes/(K*1024.0);
	}

    /**
     * Reads the logic_deposit_area parameter on each call, builds a fresh area helper from it, and
     * asks that helper for the directory helper of the given activity ID.
     */
    private DepositDirUtil getDepositDirUtil(long depId) throws Exception {
        RemoteCallManager remoteCallManager = ServiceLocator.getInstance().lookUp(RemoteCallManager.class);
        String depositArea = remoteCallManager.getParameterByModuleAndName("deposit", "logic_deposit_area");
        FSDepositAreaUtil depositAreaUtil = new FSDepositAreaUtil(depositArea);
        return depositAreaUtil.getDepositDirUtil(depId);
    }

    /**
     * Add values as tags to an existing XML string content.
     * @param xmlContent
     * @param baseTagName
     * @param tagsValues a map with pairs of tag names and their values.
     * @return the new merged XML.
     */
    private String addTagsToStringXml(String xmlContent, String baseTagName, HashMap<String,String> tagsValues){
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// DOCTYPE declarations are rejected, so input containing one fails to parse and the
			// method returns null.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlContent));
			Document doc = db.parse(is);
			Iterator<String> iter = tagsValues.keySet().iterator();
			// open element node
			NodeList nodes = doc.getElementsByTagName(baseTagName);
	        // Only the first element with the base tag name receives the new children; if there is
	        // none, the append fails and null is returned.
	        Element element = (Element) nodes.item(0);

	        // Each map entry becomes one child element whose text is the value, and HashMap
	        // iteration order decides the order when there are several tags.
	        while(iter.hasNext()){
	        	String tagName = iter.next();
	        	String tagValue = tagsValues.get(tagName);
	        	Element newElement = doc.createElement(tagName);
	        	newElement.appendChild(doc.createTextNode(tagValue));
	        	element.appendChild(newElement);
	        }

	        DOMSource source = new DOMSource(doc);
	        // A default Transformer copies the DOM unchanged into the string writer.
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        StreamResult result =  new StreamResult(new StringWriter());
	        transformer.transform(source, result);
	        
	        return result.getWriter().toString();
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}
   /**
    * Orders Files for getSubDirectories: by last-modified time when orderBy is file.date,
    * otherwise by lower-cased name, with desc reversing the sign. For example, Alpha and beta
    * compare as alpha before beta in ascending order, and beta comes first with desc.
    */
   private class SubFolderComparator implements Comparator {

       private String orderBy = null;
       private String direction = null;


       public SubFolderComparator(String orderBy, String direction) {
           this.orderBy = orderBy;
           this.direction = direction;
       }
       @Override
       public int compare(Object file1, Object file2) {
           // Any direction other than desc, including null, sorts ascending.
           int compareMode = "desc".equals(direction) ? -1 : 1;
           int val = 0;
           if ("file.date".equals(orderBy)) {
                val = Long.valueOf(((File)file1).lastModified()).compareTo(Long.valueOf(((File)file2).lastModified()));
            }
           else {
                val = ((File)file1).getName().toLowerCase().compareTo(((File)file2).getName().toLowerCase());
            }

            return (val * compareMode);
        }
    }

    /**
     * Cached like the other lazily looked-up managers; it is used only to find the UI
     * customization that supplies the email logo.
     */
    private ConsortiumManager getConsortiumManager() {
        if(consortiumManager==null) {
            consortiumManager = ServiceLocator.getInstance().lookUp(ConsortiumManager.class);
        }
        return consortiumManager;
    }
}
