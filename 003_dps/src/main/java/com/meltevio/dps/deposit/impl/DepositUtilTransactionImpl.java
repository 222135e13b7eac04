/*
 * Implements the DepositUtil service as a Spring bean that acts as a thin layer over deposit,
 * content, producer, workflow and staging managers, which it fetches from ServiceLocator. Activity
 * lookups return clones with their content lists cleared. Most update methods turn failures into
 * false or null instead of throwing. Cleanup methods delete each deposit's content rows, then the
 * activity, then its folder under the deposit area root read from the logic_deposit_area
 * parameter. updateSipRegistry first makes the SIP's dc file agree with the activity's descriptive
 * record, then copies that Dublin Core metadata, producer, submit time and deposit id into the
 * staging SIP registry.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.cache.SessionUtils;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.util.IOUtil;
import com.meltevio.core.infra.common.util.IndexXmlUtil;
import com.meltevio.core.infra.common.util.ResourceBundleUtil;
import com.meltevio.core.infra.svc.api.CodeTablesResourceBundle;
import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.parser.IEParserException;
import com.meltevio.core.sdk.shared.FileData;
import com.meltevio.core.sdk.strings.StringUtils;
import com.meltevio.core.sdk.utils.DepositDirUtil;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.SipDirUtil;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.digitool.repository.sets.xmlbeans.Field;
import com.meltevio.digitool.repository.sets.xmlbeans.FieldSet;
import com.meltevio.digitool.repository.sets.xmlbeans.LogicalOpType;
import com.meltevio.digitool.repository.sets.xmlbeans.OpType;
import com.meltevio.dps.backoffice.model.HDpMaterialFlow;
import com.meltevio.dps.backoffice.model.HDpProducer;
import com.meltevio.dps.backoffice.svc.api.MaterialFlowManager;
import com.meltevio.dps.backoffice.svc.api.ProducerManager;
import com.meltevio.dps.dao.DepositActivityDao;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.api.DepositContentManager;
import com.meltevio.dps.deposit.api.DepositUtil;
import com.meltevio.dps.deposit.api.DepositWorkflowManager;
import com.meltevio.dps.deposit.api.MsgProcessManager;
import com.meltevio.dps.deposit.api.RemoteCallManager;
import com.meltevio.dps.deposit.model.DepositActivityFilters;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;
import com.meltevio.dps.sip.message.xmlbeans.SipMessageDocument;
import com.meltevio.dps.staging.StagingService;
import com.meltevio.repository.persistence.sip.HsSipRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.xmlbeans.XmlException;
import org.dom4j.DocumentException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method joins the caller's transaction or starts one, except getDepositContentsById,
 * which overrides this and runs with no transaction.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service("DepositUtil/local")
public class DepositUtilTransactionImpl implements DepositUtil {
    protected static ExLogger logger = ExLogger.getExLogger(DepositUtilTransactionImpl.class);
    /**
     * Cached by getDepositActivityManager and null until a lookup succeeds, so a failed lookup is
     * tried again on the next call; several methods ignore this field and look up their own local
     * instance.
     */
    private DepositActivityManager actMngr = null;
    /**
     * Cached by getDepositContentManager under the same rule as actMngr.
     */
    private DepositContentManager contentMngr = null;
    /**
     * Name of the deposit-module parameter that holds the deposit area root; getSIPFiles reads it
     * through RemoteCallManager, while other methods pass the same literal to
     * GeneralParameterManager.
     */
    private String LOGIC_DEPOSIT_AREA = "logic_deposit_area";

    /**
     * Shared cache filled lazily by getGeneralParameterManager; getDcPath and createIeDcMetaData
     * declare locals of the same name and so bypass it.
     */
    GeneralParameterManager gpm = null;

    @Override
    public List<FileData> getSIPFiles(long sipId) throws Exception {
        DepositActivityDao depositActivityDao = ServiceLocator.getInstance().lookUp(DepositActivityDao.class);
        //get deposit id by sip id
        long depositId = depositActivityDao.getDepositIdBySipId(sipId);
        //get deposit area
        RemoteCallManager remoteCallManager = ServiceLocator.getInstance().lookUp(RemoteCallManager.class);
        String depositArea = remoteCallManager.getParameterByModuleAndName("deposit", LOGIC_DEPOSIT_AREA);
        FSDepositAreaUtil depositAreaUtil = new FSDepositAreaUtil(depositArea);
        DepositDirUtil depositDirUtil = depositAreaUtil.getDepositDirUtil(depositId);
        return depositDirUtil.getSIPFiles();
    }

    @Override
    public boolean checkProducerHasActiveDeposits(Long producerId) throws Exception {
        DepositActivityManager actMngr = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
        List<HDpDepositActivity> list = actMngr.getActiveDepositsByProducer(producerId);
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method return the number of deposits for searchParam and status
     */
    @Override
    public int searchCountDepositActivities(String strStatus, String searchText, String searchCriteria, String filterBy, String owner) {
        DepositActivityFilters filter = new DepositActivityFilters();
        filter.setFilterBy(filterBy);
        // getStatus maps only "ERROR" to a status, so any other text gives a one-element array
        // holding null; for example "DRAFT" yields {null}.
        filter.setStatuses(new HDpDepositActivity.Status[]{getStatus(strStatus)});
        FieldSet fieldSet = FieldSet.Factory.newInstance();
        // Fills fieldSet from searchText and searchCriteria; the same criteria string is also
        // passed to the manager on its own.
        IndexXmlUtil.addSearchToFS(searchText, searchCriteria, fieldSet);

        try {
            // Any failure, including a null manager after a failed lookup, is printed and reported
            // as 0, the same value as no matches.
            return getDepositActivityManager().getCountDepositActivitiesForTA(filter, fieldSet, searchCriteria, owner);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void addStageFSToFS(String stageName, FieldSet fieldSet) {
        fieldSet.setLogicalOp(LogicalOpType.AND);
        if (StringUtils.isEmptyString(stageName)) {
            return;
        }
        Field esf = fieldSet.addNewField();
        esf.setStringValue(stageName);
        esf.setOp(OpType.EXACT);
        esf.setKey("stage");
    }

    /**
     * This method return the all deposits for searchParam and status
     */
    @Override
    public List<HDpDepositActivity> searchDepositActivity(Integer startFrom, Integer maxResults, String ordBy, String strStatus, String searchText, String searchCriteria, String filterBy, String owner) {
        DepositActivityFilters filter = new DepositActivityFilters();
		// The single ordering column comes from ordBy, and startFrom and maxResults page the
		// result.
		String[] orderBy = new String[1];
		orderBy[0] = ordBy;
        filter.setFilterBy(filterBy);
        filter.setOrderBy(orderBy);
        filter.setStartFrom(startFrom);
        filter.setMaxResults(maxResults);

        // Uses the same status rule as searchCountDepositActivities, so the count and the page
        // agree on which deposits are in scope.
        filter.setStatuses(new HDpDepositActivity.Status[]{getStatus(strStatus)});
        
        List<HDpDepositActivity> activityList = null;
        List<HDpDepositActivity> newActivityList = new ArrayList<HDpDepositActivity>();
        FieldSet fieldSet = FieldSet.Factory.newInstance();
       	IndexXmlUtil.addSearchToFS(searchText, searchCriteria, fieldSet);

        // Any exception returns null rather than an empty list.
        try {
            // The argument order differs from the count call: owner comes before searchCriteria
            // here.
            activityList = getDepositActivityManager().getDepositActivitiesForTA(filter, fieldSet, owner, searchCriteria);
        } catch (Exception t) {
            t.printStackTrace();
            return null;
        }
        for (HDpDepositActivity dep : activityList) {
            // return copies without their content list
            HDpDepositActivity clone = dep.clone();
            clone.setDepositContentList(null);
            newActivityList.add(clone);
        }
        return newActivityList;
    }

    /**
     * Compares by exact, case-sensitive match with the enum name: "ERROR" gives ERROR, while
     * "error" or null gives null.
     */
    private HDpDepositActivity.Status getStatus(String strStatus) {
        if (HDpDepositActivity.Status.ERROR.name().equals(strStatus))
            return HDpDepositActivity.Status.ERROR;
        else
            return null;
    }

    /**
     * A failed lookup leaves the field null so that a later call tries again; callers invoke the
     * result inside try blocks that catch the resulting exception.
     */
    private DepositActivityManager getDepositActivityManager() {
        if (actMngr == null) {
            try {
                actMngr = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
            } catch (Exception e) {
            }

        }
        return actMngr;
    }

    /**
     * Same lazy lookup and retry rule as getDepositActivityManager, for the content manager.
     */
    private DepositContentManager getDepositContentManager() {
        if (contentMngr == null) {
            try {
                contentMngr = ServiceLocator.getInstance().lookUp(DepositContentManager.class);
            } catch (Exception e) {
            }

        }
        return contentMngr;
    }

    @Override
    public HDpDepositActivity getDepositActivityById(Long id) {
        HDpDepositActivity depositActivity = null;
        try {
            depositActivity = this.getDepositActivityManager().getDepositActivityById(id);
            if (depositActivity == null)
                return null;
        } catch (Exception e) {
            return null;
        }

        HDpDepositActivity clone = depositActivity.clone();
        clone.setDepositContentList(null);
        return clone;
    }

    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public List<HDpDepositContent> getDepositContentsById(Long id) {
        try {
            List<HDpDepositContent> depositContents = this.getDepositContentManager().getDepositContentsOfActivity(id);
            for (HDpDepositContent depositContent : depositContents) {
                depositContent.setDepositActivity(null);
            }
            return depositContents;
        } catch (Exception e) {
            logger.error("Failed get Deposit Contents By Id: " + id, e);
        }
        return null;
    }

    @Override
    public boolean updateStatus(Long actId, HDpDepositActivity.Status status) {
        try {
            this.getDepositActivityManager().updateDepositActivityStatus(actId, status);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean updateStatusAndReason(Long actId, HDpDepositActivity.Status status, String reason) {
        try {
            this.getDepositActivityManager().updateDepositActivityStatusAndReason(actId, status, reason);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean updateStatusAndReason(Long actId, HDpDepositActivity.Status status, String reason , Boolean ignoreFoundExtraFilesInZIP) {
        try {
            this.getDepositActivityManager().updateDepositActivityStatusAndReason(actId, status, reason ,ignoreFoundExtraFilesInZIP);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }




    @Override
    public boolean submitDeposit(Long actId) {
        try {
            this.getDepositActivityManager().submitDepositJob(this.getDepositActivityById(actId));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getNumberOfActiveDepositsByUser(Long userId) throws Exception {
        DepositActivityManager actMngr = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
        return actMngr.getNumberOfActiveDepositsByUser(userId);
    }

    @Override
    public boolean checkActiveDepositsByUsersIndProducer(Long userId) throws Exception {
        boolean result = false;
        ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
        HDpProducer producer = producerManager.searchIndividualProducerByUserId(String.valueOf(userId.longValue()));
        if (producer != null) {
            result = this.checkProducerHasActiveDeposits(producer.getId());

        }
        return result;
    }

    @Override
    public boolean checkActiveDepositsByProducerAgent(Long producerId, Long userId) {
        DepositActivityFilters filter = new DepositActivityFilters();
        filter.setStatuses(new HDpDepositActivity.Status[]{
                                                          HDpDepositActivity.Status.INPROCESS,
                                                          HDpDepositActivity.Status.REJECTED,
                                                          HDpDepositActivity.Status.ERROR,
                                                          HDpDepositActivity.Status.DRAFT
                                                          });
        filter.setProducerId(producerId);
        filter.setProducerAgentId(userId);

        boolean result = false;

        // Only DepositException and RemoteException are caught, printed and left as false; runtime
        // exceptions still propagate.
        try {
            int numOfDeposits = getDepositActivityManager().countDepositActivities(filter);
            if (numOfDeposits > 0) {
                result = true;
            }
        } catch (DepositException e) {
            //Internal Error that Happened Check for deposits
            e.printStackTrace();
        } catch (RemoteException e) {
            //Internal Error that Happened Check for deposits
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String getDepositEmailXMLFullContent(Long depositActivityId, String sipMessage) {
        String xmlContent = null;
        HDpDepositActivity depositActivity = this.getDepositActivityById(depositActivityId);
        DepositWorkflowManager depositWorkflowManager = ServiceLocator.getInstance().lookUp(DepositWorkflowManager.class);
        xmlContent = depositWorkflowManager.getDepositEmailXMLContent(depositActivity, sipMessage);
        return xmlContent;
    }

    @Override
    public void processMessage(String sipMessageDocument) throws Exception {
        // Parsing comes first, so malformed XML throws before any processing; deleteFiles runs
        // only when processing returns a non-null activity.
        SipMessageDocument doc = SipMessageDocument.Factory.parse(sipMessageDocument);
        MsgProcessManager msgProcessManager = ServiceLocator.getInstance().lookUp(MsgProcessManager.class);
        HDpDepositActivity depositActivity = msgProcessManager.processMessage(doc);
        if (depositActivity != null) {
            msgProcessManager.deleteFiles(doc, depositActivity);
        }
    }

    @Override
    public void deleteDepositsSubmission() {
        DepositActivityManager depositActivityManager = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
        DepositContentManager depositContentManager = ServiceLocator.getInstance().lookUp(DepositContentManager.class);
        GeneralParameterManager gpManager = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class);

        String areaDir = gpManager.getParameter("deposit", "logic_deposit_area");
        FSDepositAreaUtil depositAreaUtil = new FSDepositAreaUtil(areaDir);

        List<HDpDepositActivity> listActivities = depositActivityManager.getDeletedDepositActivities();

        if( listActivities != null){

            Iterator<HDpDepositActivity> itr = listActivities.iterator();
            while(itr.hasNext())
            {
                // Each deposit is handled in its own try, so one failure, such as a null content
                // list, only skips that deposit.
                try{
                    Long depId = (itr.next()).getId();
                    List<HDpDepositContent> listDepositContent = depositContentManager.getDepositContentsOfActivity(depId);
                    Iterator<HDpDepositContent> itrContent = listDepositContent.iterator();

                    while(itrContent.hasNext()){
                        // Content rows are removed first, then the activity row, then the folder
                        // on disk.
                        depositContentManager.deleteDepositContentById((itrContent.next()).getId());
                    }
                    depositActivityManager.deleteDepositById(depId);
                    // The folder is removed only after both database deletes have returned; if
                    // either throws, the folder is left in place.
                    depositAreaUtil.getDepositDirUtil(depId).deleteDirStructure();
                }catch(Exception e){ //we want to prevent exception being thrown and block the other deposits
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Delete deposit and deposit content from the list
     * @param depositsIds
     */
    @Override
    public void deleteOldDeposits(List<Long> depositsIds) {
        // Uses the same per-deposit order as deleteDepositsSubmission, but over the given ids, and
        // writes one log line per folder; a null list throws before any deletion because the loop
        // sits outside the try.
        DepositActivityManager depositActivityManager = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
        DepositContentManager depositContentManager = ServiceLocator.getInstance().lookUp(DepositContentManager.class);
        GeneralParameterManager gpManager = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class);

        String areaDir = gpManager.getParameter("deposit", "logic_deposit_area");
        FSDepositAreaUtil depositAreaUtil = new FSDepositAreaUtil(areaDir);

        ResourceBundle resourceBundle = null;
        // The log text comes from the code-tables bundle in the current session language.
        Locale locale =  new Locale(SessionUtils.getSessionLanguage());
        resourceBundle = CodeTablesResourceBundle.getDefaultBundle(locale);

        for(Long depId : depositsIds){
            try{
                List<HDpDepositContent> listDepositContent = depositContentManager.getDepositContentsOfActivity(depId);
                Iterator<HDpDepositContent> itrContent = listDepositContent.iterator();

                while(itrContent.hasNext()){
                    depositContentManager.deleteDepositContentById((itrContent.next()).getId());
                }
                depositActivityManager.deleteDepositById(depId);
                depositAreaUtil.getDepositDirUtil(depId).deleteDirStructure();
                // The folder name is computed again after the delete and passed as the single
                // MessageFormat argument of the log.OldDeposits.folder message.
                String folderName = depositAreaUtil.getDepositDirUtil(depId).getFolderDir();
                String logingOutput = MessageFormat.format(ResourceBundleUtil.getString(resourceBundle, "log.OldDeposits.folder"), folderName);
                logger.info(logingOutput);

            }catch(Exception e){ //we want to prevent exception being thrown and block the other deposits
                logger.error("Failed to delete part of the old deposits", e);
            }
        }
    }

    /**
     * Returns the simple class name of this implementation.
     */
    public String getHeartBit() {
        // For an instance of this class this gives "DepositUtilTransactionImpl"; a subclass
        // reports its own name.
        return this.getClass().getSimpleName();
    }

    @Override
    public HDpDepositActivity getDepositActivityBySipId(Long sipId) {
        HDpDepositActivity depositActivity = null;
        try {
            depositActivity = this.getDepositActivityManager().getDepositActivityBySipId(sipId);
            if (depositActivity == null)
                return null;
        } catch (Exception e) {
            return null;
        }

        HDpDepositActivity clone = depositActivity.clone();
        clone.setDepositContentList(null);
        return clone;
    }

/**
 * Returns the path of the activity's dc file only when that file exists, and null otherwise.
 */
@Override
    public String getDcPath(String depositActId) throws IOException {

        StagingService staging = ServiceLocator.getInstance().lookUp(StagingService.class );
        GeneralParameterManager gpm = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class);

        String depositAreaPath = gpm.getParameter("deposit", "logic_deposit_area");

        SipDirUtil sipDirUtil = null;
		try {
			// A failure in the SipDirUtil constructor is rethrown as IOException with the original
			// exception kept as its cause.
			sipDirUtil = new SipDirUtil(depositAreaPath,depositActId);
		} catch (Exception e) {
			throw new IOException(e);
		}
		
		
		File dcFile = sipDirUtil.getDcFile();
		
		if( dcFile!= null && dcFile.exists()){
			
			return dcFile.getPath();
			
		}else{
			
			return null;
		}
	}






    /**
     * Fetches the registry row, fills its metadata from the dc file, stamps producer, submit time
     * and deposit id, then saves it; the save happens only if no earlier step threw.
     */
    @Override
	public void updateSipRegistry(Long sipId, HDpDepositActivity depositActivity) throws DigitoolException {
        // Any DigitoolException, such as a missing staging service, is logged and reaches the
        // caller, whose reply then tells the registry was not updated.
        try {
			StagingService stagingService = getStagingService();

			HsSipRegistry sipRegistry = stagingService.getSipRegistry(sipId);
			createIeDcMetaData(sipRegistry, depositActivity);
			// getProducerId must be non-null, otherwise a NullPointerException escapes past the
			// DigitoolException handler.
			sipRegistry.setProducer(depositActivity.getProducerId().toString());
			// The submit date is the current time in the default time zone.
			sipRegistry.setSubmitDate(Calendar.getInstance());
			sipRegistry.setDepositId(depositActivity.getId());
			stagingService.updateSipRegistry(sipRegistry);
		} catch (DigitoolException e) {
			logger.error("Failed to update the SIP registry of SIP " + sipId, e);
			throw e;
		}
	}


	/**
	 * Syncs the dc file through insertDcXml first, whose errors propagate, and only then reads the
	 * file back, so the registry receives whatever dc.xml holds after that step.
	 */
	private void createIeDcMetaData(HsSipRegistry sipRegistry, HDpDepositActivity depositActivity) throws DigitoolException {
		MaterialFlowManager materialFlowManager = ServiceLocator.getInstance().lookUp(MaterialFlowManager.class);
		HDpMaterialFlow materialFlow = materialFlowManager.findByIdWithProfiles(depositActivity.getMaterialFlowId());
		// Only the AUTOMATED template lets an existing producer dc.xml take precedence in
		// insertDcXml.
		boolean isAutomated = ( materialFlow.getTemplate() == HDpMaterialFlow.Template.AUTOMATED );
		insertDcXml(depositActivity,isAutomated);
		
		// Failures from here on are only logged as warnings, so the registry may be saved with
		// some or none of these fields set.
		try{
			GeneralParameterManager gpm = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class);
			String depositAreaPath = gpm.getParameter("deposit", "logic_deposit_area");

			SipDirUtil sipDirUtil = new SipDirUtil(depositAreaPath,depositActivity.getId().toString());
			File dcFile = sipDirUtil.getDcFile();
			if( dcFile!= null && dcFile.exists()){
				String strMetadata = FileUtil.getContents(dcFile);
				sipRegistry.setMetadata(strMetadata);
				DublinCore dcObj = DublinCoreFactory.getInstance().createDocument(strMetadata);
				String label = dcObj.getTitle();
				sipRegistry.setTitle(label);
				// The external id and external system come from rosetta-prefixed elements of the
				// Dublin Core record.
				sipRegistry.setExternalId(dcObj.getXMLPathValue("rosetta:externalId"));
				sipRegistry.setExternalSystem(dcObj.getXMLPathValue("rosetta:externalSystem"));
				// sipDirPath receives the deposit area root, not the SIP's own directory.
				sipRegistry.setSipDirPath(depositAreaPath);
		
			}	else{
				// Without a dc file, a minimal record holding only the activity title becomes the
				// metadata; the registry's title, external id and system are left as they were.
				DublinCore dcObj = DublinCoreFactory.getInstance().createDocument();
				dcObj.addElement("title", depositActivity.getTitle());
				sipRegistry.setDepositId(depositActivity.getId());
				sipRegistry.setMetadata(dcObj.toXml());
			}
					
		}catch(Exception e){
			logger.warn("exception was thrown during setting the Metadata to the sipRegestry", e);
		}
	}
	
	/**
	 * Makes the activity and the SIP's dc.xml agree. For an automated flow with an existing file,
	 * the file wins: its parsed XML replaces the descriptive record and dc:title becomes the
	 * activity title. In every other case the activity's descriptive record is written out as the
	 * dc file.
	 */
	private void insertDcXml(HDpDepositActivity depositActivity, boolean isAutomated) throws DigitoolException {
		String areaDir =getGeneralParameterManager().getParameter("deposit","logic_deposit_area");
        FSDepositAreaUtil depositAreaUtil = new FSDepositAreaUtil(areaDir);
        SipDirUtil sipUtil = depositAreaUtil.getSipDirUtil(depositActivity.getId());
        try{
        	if ( isAutomated && sipUtil.getDcFile().exists() ) {	// this will handle the case when dc.xml exists from the producer.
        		File fDcs = sipUtil.getDcFile();
                String DCString;
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(fDcs);
                    DCString = IOUtil.toString(fin);
                } finally {
                    // Closes the stream in finally whether or not reading succeeded.
                    IOUtil.closeQuietly(fin);
                }
                
                DublinCore dc = DublinCoreFactory.getInstance().createDocument(DCString);
                // Stores dc.toXml() rather than the raw file text, so the record takes the form
                // produced by the Dublin Core library.
                depositActivity.setDescriptiveRecord(dc.toXml());
                depositActivity.setTitle(dc.getValue("dc:title"));
        	}
        	else { // otherwise write the descriptive record as the dc file.
        		sipUtil.addDcFile(depositActivity.getDescriptiveRecord());
        	}
        }catch (Exception e){
        	// Parse failures become DepositProcessingException and anything else becomes
        	// DigitoolException; both carry the activity id and the original message, but not the
        	// exception itself.
        	if (e instanceof DocumentException || e instanceof XmlException || e instanceof IEParserException) {
        		throw new DepositProcessingException(DescriptorConstants.DP_FailedToInsertDcXmlToSipDir, depositActivity.getId(),e.getMessage());
        	}
        	else {
        		throw new DigitoolException(DescriptorConstants.DP_FailedToInsertDcXmlToSipDir, depositActivity.getId(),e.getMessage());		
        	}
        }
        
	}
	
	/**
	 * A null lookup result is turned into an exception so the catch maps both null and lookup
	 * failure to one DigitoolException, and the method never returns null.
	 */
	private StagingService getStagingService() throws DigitoolException {
		try { 
			StagingService staging = ServiceLocator.getInstance().lookUp(StagingService.class);
			if (null == staging) {
				throw new NullPointerException();
			}
			return  staging;
		} catch ( Exception e ) {
			throw new DigitoolException(DescriptorConstants.DP_FailedToCreateWebService,StagingService.class);
		}
	}
    
    /**
     * Lazily caches the parameter manager in the shared gpm field; unlike the other cached getters
     * it has no try, so lookup exceptions reach the caller.
     */
    private GeneralParameterManager getGeneralParameterManager() {
		if ( gpm == null )
			gpm = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class);
		return gpm;
	}

}
