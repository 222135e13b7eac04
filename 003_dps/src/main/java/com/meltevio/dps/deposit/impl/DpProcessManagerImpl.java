/*
 * Turns one deposit activity into a SIP and queues it for loading. execute sets a per-thread
 * ConsoleReporter and the deposit-area helper, then processDeposit runs a fixed chain: acquire the
 * data through the submission format's utility, write the DC and DNX records, build the params XML
 * with the producer data, run the content-structure converter, save the activity, put the params
 * on the SIP loading work queue and fire a staging event. When the chain throws, execute fills the
 * SIP registry entry if the SIP is not yet indexed, logs, and either rethrows or marks the
 * activity ERROR with an error event. The validate helpers check file count, extensions, per-file
 * size and the producer's active-deposit quota against NFS or FTP submission formats, and the
 * reporter and deposit-area fields set by execute are read by every later step.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.config.EventMD;
import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.util.IOUtil;
import com.meltevio.core.infra.model.HFrEvent;
import com.meltevio.core.infra.model.HFrUser;
import com.meltevio.core.infra.model.codetables.HCodeTables;
import com.meltevio.core.infra.svc.api.CodeTablesManager;
import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.UserManager;
import com.meltevio.core.infra.svc.api.common.DateHandler;
import com.meltevio.core.infra.svc.api.common.msgQueue.EventMsgClient;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.queue.QueueConstants;
import com.meltevio.core.infra.svc.api.queue.WorkQueue;
import com.meltevio.core.infra.svc.api.queue.WorkQueueFactory;
import com.meltevio.core.infra.svc.api.resourcemanagement.JMSDao;
import com.meltevio.core.repository.dao.sipconf.ifc.HsSipRegistryDao;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.parser.IEParserException;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.SipDirUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtilFactory;
import com.meltevio.digitool.common.dnx.DNXConstants;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.forms.xmlbeans.XParamsDocument;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpContentStructureParameter;
import com.meltevio.dps.backoffice.model.HDpMaterialFlow;
import com.meltevio.dps.backoffice.model.HDpProducer;
import com.meltevio.dps.backoffice.model.HDpProducerProfile;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsFTP;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsNFS;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsSFTP;
import com.meltevio.dps.backoffice.svc.api.MaterialFlowManager;
import com.meltevio.dps.backoffice.svc.api.ProducerManager;
import com.meltevio.dps.dao.DepositActivityDao;
import com.meltevio.dps.deposit.acquiring.AcquiringManager;
import com.meltevio.dps.deposit.api.BOProxyInterface;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.api.DepositContentManager;
import com.meltevio.dps.deposit.api.DpProcessManager;
import com.meltevio.dps.deposit.converters.CSConverterManager;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;
import com.meltevio.dps.deposit.utils.SubmissionFormatFactory;
import com.meltevio.dps.deposit.utils.SubmissionFormatUtil;
import com.meltevio.dps.deposit.validators.DepositValidator;
import com.meltevio.dps.sdk.deposit.IEParser;
import com.meltevio.dps.sdk.deposit.IEParserFactory;
import com.meltevio.dps.staging.StagingService;
import com.meltevio.repository.persistence.sip.HsProcConfig;
import com.meltevio.repository.persistence.sip.HsSipRegistry;
import com.meltevio.svc.api.DpsEventFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.dom4j.DocumentException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring applies REQUIRED propagation to public methods called through the bean proxy; calls
 * inside the class, such as execute calling processDeposit, bypass the proxy and run in whatever
 * transaction the outer call has.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service("DpProcessManager/local")
public class DpProcessManagerImpl implements DpProcessManager {
	
	/**
	 * Used only by updateToFailed and updateToError to write the activity's status and reason.
	 */
	@Autowired
	DepositActivityDao depositActivityDao;
	/**
	 * Loads and saves the SIP registry entry that setSipProperties fills after a failed deposit.
	 */
	@Autowired
	HsSipRegistryDao registryDao;
	
	private static final ExLogger log = ExLogger.getExLogger(DpProcessManagerImpl.class, "DEP");
	/**
	 * Package prefix that insertContentStructure joins with the content-structure enum name to
	 * build the converter_class_name parameter.
	 */
	private static final String CONVERTER_FULL_PATH = "com.meltevio.dps.deposit.converters."; 	

	/**
	 * Unit names matched against the submission format's size type in validateFilesSize; any other
	 * value leaves the divisor at one KB.
	 */
	private static final String KB = "KB";
	private static final String MB = "MB";
	private static final String GB = "GB";
	private static final String TB = "TB";
	
	/**
	 * Byte factors for the size units; validateSize also combines the KB and MB factors to turn a
	 * GB quota into bytes.
	 */
	private static final double ONE_KB_IN_BYTE = 1024;
	private static final double ONE_MB_IN_BYTE = 1048576D;
	private static final double ONE_GB_IN_BYTE = 1073741824D;
	/**
	 * Two to the power forty, that is 1099511627776 bytes.
	 */
	private static final double ONE_TB_IN_BYTE = Math.pow(2,40);
	protected static final String SET_OF_FILES_TYPE = "SetOfFiles";
	 
	/**
	 * Element read from a Dublin Core document to set the activity title.
	 */
	private static final String DC_LABEL_NODE_NAME = "dc:title";
	/**
	 * Divisor in convertDeposit that turns the byte total of the streams into MB, for example
	 * 3145728 bytes gives 3.0.
	 */
	private static final int MB_SIZE = 1048576;
	
	/**
	 * These three managers start null and are filled lazily by their getters; a failed lookup
	 * leaves them null, so the next getter call retries.
	 */
	private ProducerManager producerMngr = null;
	private DepositContentManager depositContentMngr = null;
	private DepositActivityManager actMngr = null;
	
	/**
	 * Each thread that runs execute gets its own reporter; processDeposit, acquireData and
	 * convertDeposit read it with get(), so they see null unless execute has set it earlier on the
	 * same thread.
	 */
	private ThreadLocal<ConsoleReporter> reporter = new ThreadLocal<ConsoleReporter>();
	/**
	 * Used to fetch the content structure of a material flow; processDeposit's steps call it
	 * several times for the same flow.
	 */
	BOProxyInterface boProxy;
	/**
	 * Replaced at the start of each execute with a helper rooted at the configured deposit area;
	 * every SIP and deposit directory helper in this class comes from it.
	 */
	FSDepositAreaUtil depositAreaUtil = null;

	/**
	 * The BOProxy is created once per instance here, not injected.
	 */
	public DpProcessManagerImpl(){
		boProxy = new BOProxy();
		
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.deposit.api.DpProcessManager#execute(com.meltevio.dps.deposit.model.HDpDepositActivity)
	 */
	@Override	
	public void execute(HDpDepositActivity depositActivity)
			throws Exception {
		// A fresh reporter per run replaces anything an earlier run left on a reused thread.
		reporter.set(new ConsoleReporter());
		reporter.get().setName("Creation of SIP");
		
		// The deposit area root is the general parameter logic_deposit_area in the deposit
		// section; setSipProperties reads the same parameter again on failure.
		GeneralParameterManager gpManager = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class);
		String areaDir = gpManager.getParameter("deposit", "logic_deposit_area");
		depositAreaUtil = new FSDepositAreaUtil(areaDir);
		
		Long depId = null;
		
		{
			// depId is taken before the try so the catch block can log it and update the status.
			depId = depositActivity.getId();
		}
		
		// This map is shared by the success and failure events; on failure ERROR_MESSAGE is added
		// to it before the error event is fired.
		HashMap<String,String> eventParams = new HashMap<String,String>();
		eventParams.put("PRODUCER_ID", String.valueOf(depositActivity.getProducerId()));
		
		// The event fired below measures its duration from this point, so it covers the whole
		// processDeposit run.
		long startTime = System.currentTimeMillis();
		try{
			processDeposit(depositActivity);
			
			// A non-blank SIP reason marks a resubmission; a reason of only spaces trims to an
			// empty string and counts as a first submission.
			if(depositActivity.getSipReason() != null && !depositActivity.getSipReason().trim().equals(""))
				createAndFireEvent(DpsEventFactory.RESUBMIT_DEPOSIT_ACTIVITY, depositActivity.getId(), depositActivity.getMaterialFlowId(), depositActivity.getUserName(), getProducer(depositActivity.getProducerId()), eventParams, false, startTime);
			else
				createAndFireEvent(EventFactory.SUBMIT_DEPOSIT_ACTIVITY, depositActivity.getId(), depositActivity.getMaterialFlowId(), depositActivity.getUserName(), getProducer(depositActivity.getProducerId()), eventParams, false, startTime);
		}
		catch (Throwable e) {
			// The registry entry is filled and an index update queued only when the SIP id is not
			// already present in the index shard; the SIP id string is the lookup key for both.
			if (!sipAlreadyExist(depositActivity.getSipId().toString())){
				setSipProperties(depositActivity);
				
				JMSDao jmsDao = ServiceLocator.getInstance().lookUp(JMSDao.class);
				jmsDao.enqueueIndexWithNewTransaction(depositActivity.getSipId().toString(), QueueConstants.operationIndex.UPDATE, 6, null, null);
			}
			
			// A FileSystemException is logged without its stack trace; every other throwable is
			// logged with it.
			if(e instanceof FileSystemException)
				log.error("Failed processing deposit " + depId + " due to FileSystemException", new String[0]);
			else
				log.error("Failed processing deposit " + depId, e, new String[0]);

			// Only a DepositProcessingException is handled here: an error-severity event is fired
			// and the activity goes to ERROR. Any other throwable is wrapped in a plain Exception
			// and rethrown, leaving the activity status to the caller.
			if(!(e instanceof DepositProcessingException)){ 
				throw new Exception(e);
			}
			else{
				eventParams.put("ERROR_MESSAGE", e.getMessage());
				createAndFireEvent(EventFactory.SUBMIT_DEPOSIT_ACTIVITY, depositActivity.getId(), depositActivity.getMaterialFlowId(), depositActivity.getUserName(), getProducer(depositActivity.getProducerId()), eventParams, true, startTime);
				updateToError(depId);
			}
		}	
	}

	/**
	 * Returns whatever the JMS DAO reports about the pid being present in the index shard.
	 */
	private boolean sipAlreadyExist(String pid) {
		JMSDao jmsDao = ServiceLocator.getInstance().lookUp(JMSDao.class);
		return jmsDao.existInIdxShard(pid);
	}

	/**
	 * Returns null when the lookup throws InfraException; both event builders accept a null
	 * producer and then leave the producer keys out.
	 */
	private HDpProducer getProducer(Long producerId) {
		ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
		try {
			return producerManager.getProducer(producerId);
		} catch (InfraException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fills the SIP registry entry from the failed activity and saves it, unless the entry is
	 * WAITING or ACTIVE, in which case the method returns before anything is saved. Each group of
	 * fields is guarded separately, so one failing lookup does not stop the others.
	 */
	private void setSipProperties(HDpDepositActivity depositActivity) throws Exception{
		String depositAreaPath = null;
		HsSipRegistry reg = registryDao.findById(depositActivity.getSipId().longValue());
		
		try{
			HDpContentStructure contentStructure = boProxy.getContentStructure(depositActivity.getMaterialFlowId());
			HDpContentStructure.ContentStructureType contentStructureType = contentStructure.getContentStructureType();
			// The stored content structure drops the first CSConverter in the enum name, for
			// example SetOfFilesCSConverter becomes SetOfFiles.
			reg.setContentStructure(contentStructureType.toString().replaceFirst("CSConverter", ""));

			// a waiting or active SIP keeps its current registry entry
			if(reg.getStatus() == HsSipRegistry.SipStatus.WAITING || reg.getStatus() == HsSipRegistry.SipStatus.ACTIVE )
				return;
		}
		catch(Exception e){
			// A failure while reading the content structure or the status is only logged, and the
			// method goes on to fill the rest of the entry.
			log.warn("exception was thrown during setting the ContentStructure to the sipRegestry " + e.getStackTrace(), new String[0]);
		}
		
		// The outer try catches failures in the plain field copies below so that the save at the
		// end still runs.
		try{
			try{
				UserManager userManager = ServiceLocator.getInstance().lookUp(UserManager.class);
				// The registry stores the producer agent's user name, looked up by the agent id on
				// the activity.
				HFrUser user = userManager.getUserByIdNewTransaction(depositActivity.getProducerAgentId());
				reg.setProducerAgent(user.getUserName());
			}
			catch(InfraException e){
				log.warn("exception was thrown during setting the ProducerAgent to the sipRegestry " + e.getStackTrace(), new String[0]);
			}
			
			try{
				GeneralParameterManager gpm = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class);
 	        	depositAreaPath = gpm.getParameter("deposit", "logic_deposit_area");
				// The SIP directory is resolved from the deposit area root and the activity id,
				// the same pair the deposit-area helper uses.
				SipDirUtil sipDirUtil = new SipDirUtil(depositAreaPath,depositActivity.getId().toString());
				File dcFile = sipDirUtil.getDcFile();
				// With a DC file present, its raw XML becomes the metadata and the title, external
				// id and external system are read from it; the SIP dir path is set only in this
				// branch. Without one, an empty DC document's XML is stored.
				if (dcFile != null && dcFile.exists()){
					String strMetadata = FileUtil.getContents(dcFile);
					reg.setMetadata(strMetadata);
					DublinCore dcObj = DublinCoreFactory.getInstance().createDocument(strMetadata);
					String label = dcObj.getTitle();
					reg.setTitle(label);
					reg.setExternalId(dcObj.getXMLPathValue("rosetta:externalId"));
					reg.setExternalSystem(dcObj.getXMLPathValue("rosetta:externalSystem"));
					
					reg.setSipDirPath(depositAreaPath);
				} else {
					reg.setMetadata(DublinCoreFactory.getInstance().createDocument().toXml());
				}
			}
			catch (Exception e){
				log.warn("exception was thrown during setting the Metadata to the sipRegestry", e, new String[0]);
			}
		
			// Batch, material flow, type, producer and access rights are copied from the activity
			// as strings where the registry expects them.
			reg.setBatchId(depositActivity.getDepositSetId());
			reg.setMaterialFlowId(depositActivity.getMaterialFlowId());
			reg.setMaterialType(String.valueOf(depositActivity.getMaterialType()));
			
			reg.setProducer(String.valueOf(depositActivity.getProducerId()));
			reg.setAccessRightsId(String.valueOf(depositActivity.getAccessRightsId()));
			reg.setDepositId(depositActivity.getId().longValue());
			// Status date and submit date are both set to the current time through two separate
			// Calendar instances.
			reg.setStatusDate(Calendar.getInstance());
			reg.setSubmitDate(Calendar.getInstance());
		}
		catch(Exception e){
			log.warn("exception was thrown during setting the properties of the sipRegestry", e, new String[0]);
		}
 		// Reached after every field attempt, whether or not any of them failed; only the WAITING
 		// or ACTIVE early return skips the save.
 		registryDao.saveWithNewTransaction(reg);
	}
	
	/**
	 * The steps run in a fixed order: data is acquired, the DC and DNX files are written into the
	 * SIP directory, the params are built and written, the converter runs with those params, and
	 * only then is the activity saved and queued. The method needs execute to have set the
	 * reporter and the deposit-area helper first.
	 */
	public void processDeposit( HDpDepositActivity depositActivity )
					throws Exception {
		
		reporter.get().begin(" SIP " + String.valueOf(depositActivity.getSipId()));
				
		// The automated flag returned here decides how insertDcXml sources the DC record and is
		// written into the params as is_automated.
		boolean isAutomated = acquireData(depositActivity);
		
		insertDcXml(depositActivity, isAutomated);
		
		insertDnxXml(depositActivity);
		
		HashMap<String, String> params = insertContentStructure(depositActivity, isAutomated);
		
		convertDeposit(depositActivity,params);
		
		// The activity is saved after conversion so the title, descriptive record and disk usage
		// set by the earlier steps are persisted.
		getDepositActivityManager().updateDepositActivity(depositActivity);
		
		// This timer covers only the queue lookup and enqueue, which is the duration reported in
		// the staging event.
		long start = System.currentTimeMillis();
		String sipId = depositActivity.getSipId().toString();
		
		reporter.get().end(" SIP " + sipId);
		
		/*
		 * get the work queue factory,
		 */
		
		WorkQueueFactory workQueueFactory = WorkQueueFactory.getWorkQueueFactory(HashMap.class);
		WorkQueue<HashMap<String,String>> workQueue =  workQueueFactory.getWorkQueue("SIP_LOADING_WORK_QUEUE");

		/*
		 * get the priority level.
		 */
		StagingService stagingService = ServiceLocator.getInstance().lookUp(StagingService.class);
		// The processing configuration is chosen by material flow, material type and producer; its
		// priority is mapped to the queue's priority level.
		HsProcConfig procConfig = stagingService.getSipProcConf(depositActivity.getMaterialFlowId(), 
														  depositActivity.getMaterialType(),
														  depositActivity.getProducerId());

		/*
		 * enqueue the SIP for loading.
		 */
		workQueue.enqueue(params, "sipID", sipId, QueueConstants.getPriorityLevel(procConfig.getPriority()), QueueConstants.messageType.QUEUE);
		
		long end = System.currentTimeMillis();
		 // A producer lookup failure is only logged; the event is still fired with the producer
		 // keys left out.
		 HDpProducer producer = null;
		try{
			ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
			producer =  producerManager.getProducerWithoutDBSync(depositActivity.getProducerId());
		}catch(Throwable t){
			log.error(DescriptorConstants.DP_FailedToGetProducer, depositActivity.getProducerId(),t);
		}
		// Elapsed milliseconds cast to int for the event duration.
		int duration = (int) ((end - start));
		createAndFireEvent(EventFactory.SIP_MOVED_TO_STAGING_SERVER, depositActivity.getId(), depositActivity.getSipId(), depositActivity.getUserName(),depositActivity.getMaterialFlowId(), producer, duration);
		
	}

	
	/**
	 * Sets the activity to REJECTED, with a reason taken from the DepositAutoRejectReason code
	 * table.
	 */
	public void updateToFailed(long depId)
	{
		List<HCodeTables> codeTables  = null;
		
		try {
			CodeTablesManager codeTableManager = ServiceLocator.getInstance().lookUp(CodeTablesManager.class);
			// A null manager is turned into an exception so it takes the same logging path as a
			// failed lookup.
			if (codeTableManager == null){
				throw new DigitoolException(DescriptorConstants.DP_LookUPFailed, "CodeTablesManager");
			}
			codeTables = codeTableManager.findCodeTablesByTableName("DepositAutoRejectReason");

		} catch (Exception e1) {
				log.error("Failed to get the code table DepositAutoRejectReason", e1, new String[0]);
		}

		// If the lookup failed, the status is written without a reason; if it returned nothing,
		// this line throws. Only the first row's description is used as the reason.
		String sipReason = codeTables == null ? null : codeTables.get(0).getDescription();
		depositActivityDao.updateStatusAndReason(depId,HDpDepositActivity.Status.REJECTED,sipReason, false);
	}

	/**
	 * Same as updateToFailed but writes ERROR; execute calls it after a
	 * DepositProcessingException. Both statuses draw their reason from the same code table.
	 */
	public void updateToError(long depId)
	{
		List<HCodeTables> codeTables  = null;
		
		try {
			CodeTablesManager codeTableManager = ServiceLocator.getInstance().lookUp(CodeTablesManager.class);
			if (codeTableManager == null){
				throw new DigitoolException(DescriptorConstants.DP_LookUPFailed, "CodeTablesManager");
			}
			codeTables = codeTableManager.findCodeTablesByTableName("DepositAutoRejectReason");

		} catch (Exception e1) {
				log.error("Failed to get the code table DepositAutoRejectReason", e1, new String[0]);
		}

		// A failed lookup leaves codeTables null and the status is written without a reason.
		String sipReason = codeTables == null ? null : codeTables.get(0).getDescription();
		depositActivityDao.updateStatusAndReason(depId,HDpDepositActivity.Status.ERROR,sipReason, false);
	}

	/**
	 * Builds the parameter map for the submission format's acquisition utility and runs it.
	 * Returns whether the material flow's template is AUTOMATED, which later steps use.
	 */
	private boolean acquireData(HDpDepositActivity depositActivity) throws Exception
	{
		MaterialFlowManager materialFlowManager = ServiceLocator.getInstance().lookUp(MaterialFlowManager.class);
		HDpMaterialFlow materialFlow = materialFlowManager.findByIdWithProfiles(depositActivity.getMaterialFlowId());
		boolean isAutomated = materialFlow.getTemplate() == HDpMaterialFlow.Template.AUTOMATED;
		HashMap<String, String> params = new HashMap<String, String>();
		List<HDpContentStructureParameter> contentStructureParams = materialFlow.getContentStructure().getParameterList();
		// Content-structure parameters go in first, with null values stored as empty strings; the
		// fixed keys put afterwards replace any parameter of the same name.
		if(contentStructureParams != null)
		{
			for(HDpContentStructureParameter param : contentStructureParams)
				params.put(param.getName(), param.getValue() == null ? "" : param.getValue());
		}
		HDpSubmissionFormat submissionFormat = materialFlow.getSubmissionFormat();			
		params.put(AcquiringManager.USER_NAME_PARAM, depositActivity.getUserName());
		
		// The SIP id key is added only when the activity already has a SIP id.
		if(depositActivity.getSipId() != null)
			params.put(AcquiringManager.SIP_ID_PARAM, String.valueOf(depositActivity.getSipId()));
		
		params.put(AcquiringManager.MF_DECOMPOSE_PARAM, String.valueOf(materialFlow.isDecompose()));	
		params.put(AcquiringManager.MF_ID_PARAM, String.valueOf(depositActivity.getMaterialFlowId()));			
		HDpProducer producer = getProducerManager().getProducerWithoutDBSync(depositActivity.getProducerId());
		params.put(AcquiringManager.PRODUCER_TYPE_PARAM, producer.getType().name());
		params.put(AcquiringManager.PRODUCER_GROUP_PARAM, producer.getProducerGroup());
		params.put(AcquiringManager.PRODUCER_PROFILE_PARAM, String.valueOf(producer.getProducerProfile().getId()));
		
		HDpContentStructure contentStructure =  boProxy.getContentStructure(depositActivity.getMaterialFlowId());
		// The content-structure type is passed with its first CSConverter removed, matching the
		// form used in the registry and params XML.
		params.put(AcquiringManager.CONTENT_STRUCTURE_TYPE, contentStructure.getContentStructureType().toString().replaceFirst("CSConverter", ""));

		// The utility is picked by submission format; when the factory returns null, no
		// acquisition runs and the automated flag is still returned.
		SubmissionFormatUtil submissionFormatUtil = SubmissionFormatFactory.getSubmissionFormatUtil(submissionFormat); 
		
		if (submissionFormatUtil != null){
			// The utility writes its progress to this thread's reporter and works inside the
			// current deposit area.
			submissionFormatUtil.init(reporter.get(), depositAreaUtil);
			submissionFormatUtil.acquireData(params, depositActivity,submissionFormat,contentStructure);
			
		}

		return isAutomated;
	}
	
	/**
	 * This method returns the size of an array of files in MB
	 * 
	 * @param files - the array of files to return their size
	 * @return the size of the files array in MB
	 */
	@SuppressWarnings("boxing")
	protected Double getFilesSize( List<File> files )
	{
		// Adds every file length in bytes; for example 1048576 and 524288 bytes sum to 1572864,
		// which gives 1.5. An empty list gives 0.0.
		Double filesSize = 0D; 
		Iterator<File> itr = files.iterator();
		while (itr.hasNext())
		{
			filesSize = filesSize + itr.next().length(); 
		}
		//divide by 1024 twice for getting the number of MB
		return ((filesSize / ONE_KB_IN_BYTE) / ONE_KB_IN_BYTE);
	}

	/**
	 * This method validates the files that were acquired to the deposit in the NFS
	 * against the submission format and the content structure.
	 * 
	 * @param contentFiles - the working list of the files that were selected by the user,
	 * 						 usually it is the same as streamFiles, but it cold also be
	 * 						 the working file in deposit content structure.
	 * @param streamFiles - all the files that were acquired to the deposit in the NFS
	 * @param submissionFormat - the submission format that was chosen by the user during 
	 * materialFlowService configuration.  
	 * @param contentStruct - the content structure that was chosen by the user during the materialFlowService configuration.
	 * @param depositActivity
	 * @param streamPath
	 * @throws Exception 
	 */
	protected void runValidationNFS(	 List<File> contentFiles
									 , Set<File> streamFiles
									 , HDpSubmissionFormat submissionFormat
									 , HDpContentStructure contentStruct
									 , HDpDepositActivity depositActivity
									 , String streamPath ) 
		throws Exception
	{
		// An empty set fails at once with the upload path in the message, before any quota or
		// format check runs.
		if ( streamFiles.size() < 1 ){
			throw new DigitoolException(DescriptorConstants.DP_AcquiringFailed,
									 depositActivity.getId(), " No files found in the upload directory - " + streamPath );
		}
		else
		{			 
			// Files with the same name in different directories share one map entry, with the
			// later size replacing the earlier, while uploadedUsage still adds every file's
			// length.
			HashMap<String,Float> newFiles = new HashMap<String,Float>();
			long uploadedUsage = 0;
			float fileSize;
			Iterator<File> itr = streamFiles.iterator();
			while (itr.hasNext())
			{
				File file = itr.next(); 
				fileSize =  (float)(file.length());
				newFiles.put(file.getName(), fileSize);
				uploadedUsage += file.length();
			}
			
			// validate the uploaded size against the producer's active deposits quota
			validateSize(uploadedUsage, submissionFormat,depositActivity);
			// validate the number of files that was acquired according to the values set in the submission format
			validateNumberOfFiles( streamFiles.size(), submissionFormat );
			// validate that the extensions of the files that was acquired are set in the submission format, if there is any set values 
			validateFilesExt(newFiles, submissionFormat);
			// validate the files size that was acquired according to the values set in the submission format
			validateFilesSize(newFiles, submissionFormat);
			
			// The working content files are checked together with hrefs built from all acquired
			// stream files and the content structure.
			DepositValidator.validateCSVCSFilesExt(contentFiles, HrefUrlUtilFactory.getHrefsFromFiles(streamFiles), contentStruct);
		}

	}
	
	/**
	 * This method validates the files that were acquired to the deposit through FTP
	 * against the submission format.
	 * 
	 * @param contentFiles
	 * @param streamFiles
	 * @param submissionFormat
	 * @param depositActivity
	 * @param streamPath
	 * @throws Exception 
	 */
	protected void runValidationFTP(	  FileObject[ ] contentFiles
										, FileObject[ ] streamFiles
										, HDpSubmissionFormat submissionFormat
										, HDpDepositActivity depositActivity
										, String streamPath 
										) 
		throws Exception
	{
		// A null or empty array fails before any size is read.
		if ( streamFiles == null || streamFiles.length < 1 ){
			throw new DigitoolException(DescriptorConstants.DP_AcquiringFailed,
									 depositActivity.getId(), " No files found in the upload directory - " + streamPath );
		}
		else
		{			
			HashMap<String,Float> newStreamFiles = new HashMap<String,Float>();
			HashMap<String,Float> newContentFiles = new HashMap<String,Float>();			
			long uploadedUsage = 0;
			float fileSize;
			for (int i = 0; i < streamFiles.length; i++)
			{
				// Sizes come from the file system library's content size, in bytes; entries are
				// keyed by base name, so equal names collapse as in the NFS variant.
				fileSize =  (float)(streamFiles[i].getContent().getSize());
				newStreamFiles.put(streamFiles[ i ].getName().getBaseName(), fileSize);
				uploadedUsage += streamFiles[i].getContent().getSize();
			}
			for (int i = 0; i < contentFiles.length; i++)
			{
				fileSize =  (float)(contentFiles[i].getContent().getSize());
				newContentFiles.put(contentFiles[ i ].getName().getBaseName(), fileSize);
				// Unlike the NFS variant, the quota usage here adds the content files as well as
				// the stream files.
				uploadedUsage += contentFiles[i].getContent().getSize();
			}

			// validate the uploaded size against the producer's active deposits quota
			validateSize(uploadedUsage, submissionFormat,depositActivity);
			// validate the number of files that was acquired according to the values set in the submission format
			validateNumberOfFiles( streamFiles.length, submissionFormat );
			// validate that the extensions of the files that was acquired are set in the submission format, if there is any set values 
			validateFilesExt(newStreamFiles, submissionFormat);
			// validate the files size that was acquired according to the values set in the submission format
			validateFilesSize(newStreamFiles, submissionFormat);
			// This overload of the CSV check gets the two name-to-size maps and the submission
			// format instead of the content structure.
			DepositValidator.validateCSVCSFilesExt(newContentFiles, newStreamFiles, submissionFormat);
			
		}
	}
	
	/**
	 * Collects every regular file under the given path, depth-first in the order listFiles
	 * returns; a plain file yields a list of just itself and directories are never added. For
	 * example, a directory holding x.txt and sub/y.txt yields x.txt and y.txt.
	 */
	public List<File> getStreamFileArray(File file){
		List<File> streamFiles = new ArrayList<File>();
		
		if(file.isFile()){
			streamFiles.add(file);
			return streamFiles;
		}
		else{
			File[] files = file.listFiles();
			// listFiles returns null when the path cannot be listed, and such an entry then adds
			// nothing.
			if(files != null)
				for (int i = 0; i < files.length; i++) {
					streamFiles.addAll(getStreamFileArray(files[i]));
				}
			return streamFiles;
		}
	}
	
	/** 
	 * This method validates the number of files that were acquired during the data acquiring process.
	 * 
	 * DEP_MaxNumberOfFilesExceeded
	 * When the max files number is defined to value that is not 0 and it is smaller than the 
	 * number of files that were acquired, the deposit process is ended with an error.
	 * 
	 * DEP_MinNumberOfFilesNotExceeded
	 * When the min files number is bigger than the number of files that were acquired,
	 * the deposit process is ended with an error.
	 * 
	 * @param numberOfFiles - the number of files that were acquired during the data acquiring process.
	 * @param submissionFormat - the set of values that were defined in the submission format and 
	 * were loaded to the system during the data acquiring process.
	 * @throws DepositException
	 */
	protected void validateNumberOfFiles( int numberOfFiles, HDpSubmissionFormat submissionFormat ) throws DepositException
	{
		// Without configured limits the bounds stay at this default maximum and zero; only NFS and
		// FTP formats override them, and other formats use the defaults.
		int maxNumberOfFiles = 1000000000;
		int minNumberOfFiles = 0;
		if (submissionFormat instanceof HDpSubmissionFormatDpsNFS)
		{
			HDpSubmissionFormatDpsNFS submissionFormatDpsNFS = (HDpSubmissionFormatDpsNFS)submissionFormat;
			if ( submissionFormatDpsNFS.getMaxNumOfFiles() != null ) {
			// Limits are stored as strings; a non-numeric value makes parseInt throw
			// NumberFormatException.
			maxNumberOfFiles = Integer.parseInt( submissionFormatDpsNFS.getMaxNumOfFiles() );
			}
			if ( submissionFormatDpsNFS.getMinNumOfFiles() != null ) {
				minNumberOfFiles = Integer.parseInt( submissionFormatDpsNFS.getMinNumOfFiles() );
			}
		}
		if (submissionFormat instanceof HDpSubmissionFormatDpsFTP)
		{
			HDpSubmissionFormatDpsFTP submissionFormatDpsFTP = (HDpSubmissionFormatDpsFTP)submissionFormat;
			if ( submissionFormatDpsFTP.getMaxNumOfFiles( ) != null ) {
				maxNumberOfFiles = Integer.parseInt( submissionFormatDpsFTP.getMaxNumOfFiles( ) );
			}
			if ( submissionFormatDpsFTP.getMinNumOfFiles( ) != null ) {
				minNumberOfFiles = Integer.parseInt( submissionFormatDpsFTP.getMinNumOfFiles( ) );
			}
		}
		
		log.info("min file defined  = " + minNumberOfFiles );
		log.info("max file defined  = " + maxNumberOfFiles );
		log.info("num file acquired = " + numberOfFiles );
		// For example, a maximum of 10 with 12 files throws the maximum error, while a maximum of
		// 0 skips this check; a minimum of 2 with 1 file throws the minimum error below.
		if ( (  ( ( maxNumberOfFiles < numberOfFiles )  && ( maxNumberOfFiles != 0 ) )) ){
			throw new DepositException( DescriptorConstants.DP_MaxNumberOfFilesExceeded, String.valueOf(maxNumberOfFiles) );
		}
		if ( minNumberOfFiles > numberOfFiles ){
			throw new DepositException( DescriptorConstants.DP_MinNumberOfFilesNotExceeded, String.valueOf(minNumberOfFiles) );
		}
	
	}
	
	/**
	 * This method validates that the uploaded size together with the current active disk usage
	 * of the producer agent does not exceed the active deposits quota of the producer profile.
	 * A quota of "0" disables the check.
	 * @param uploadedUsage - the uploaded size in bytes
	 * @param submissionFormat
	 * @param depositActivity
	 * @throws Exception
	 */
	protected void validateSize(long uploadedUsage, HDpSubmissionFormat submissionFormat, HDpDepositActivity depositActivity ) throws Exception
	{
			// The quota comes from the producer's profile, looked up without a DB sync.
			HDpProducerProfile producerProfile =  getProducerManager().getProducerWithoutDBSync(depositActivity.getProducerId()).getProducerProfile();
			String maxActiveDeposits = producerProfile.getActiveDepositsQuota();
			if ( !"0".equals( maxActiveDeposits ) ) {
				
				// The manager's total is multiplied by 1024 twice, so it is handled as MB and
				// converted to bytes, the same unit convertDeposit stores as disk usage.
				long currentActiveUsage = (long)(getDepositActivityManager().getTotalActiveDiskUsage(depositActivity.getProducerAgentId(), depositActivity.getProducerId())*ONE_KB_IN_BYTE*ONE_KB_IN_BYTE);
				// A null quota skips the comparison, although the current usage has already been
				// fetched.
				if(maxActiveDeposits != null){
					/*
					 * the quota is defined in GB
					 */
					long maxDiskActiveDep = (long)(Double.valueOf(maxActiveDeposits) * ONE_KB_IN_BYTE * ONE_MB_IN_BYTE);
					
					if ( ( currentActiveUsage + uploadedUsage> maxDiskActiveDep) ){
								throw new DepositException( DescriptorConstants.DP_MaxActiveActivitiesExceeded, 
										  String.valueOf( uploadedUsage / 1024L ),
										  String.valueOf( currentActiveUsage / 1024L ),
										  String.valueOf( maxDiskActiveDep / 1024L ) );
					}
				}
			}
					
			
	}

	/**
	 * This method validates the size of the files that were acquired during the data acquiring process.
	 * When the max file size is defined to value that is not 0 and it is smaller than a file size,
	 * the acquiring data process is ended with an error listing those files.
	 * 
	 * @throws DepositException
	 */
	protected void validateFilesSize( HashMap<String, Float> newFiles, HDpSubmissionFormat submissionFormat ) throws Exception {
		// Collects every file over the limit so one exception names them all.
		List<String> filesToRemove = new ArrayList<String>(); 
		float maxSize = 0;
		String sizeType = KB;
		
		if ( submissionFormat instanceof HDpSubmissionFormatDpsNFS)
		{
			HDpSubmissionFormatDpsNFS submissionFormatDpsNFS = (HDpSubmissionFormatDpsNFS)submissionFormat;
			// A missing maximum becomes 0, which disables the check below; the size type defaults
			// to KB only when neither format type matches.
			maxSize = (submissionFormatDpsNFS.getMaxFileSize() != null) ? 
					Float.parseFloat(submissionFormatDpsNFS.getMaxFileSize()) : 0;
			sizeType = submissionFormatDpsNFS.getSizeType();
		}
		if ( submissionFormat instanceof HDpSubmissionFormatDpsFTP)
		{
			HDpSubmissionFormatDpsFTP submissionFormatDpsFTP = (HDpSubmissionFormatDpsFTP)submissionFormat;
			maxSize = (submissionFormatDpsFTP.getMaxFileSize() != null) ? 
					Float.parseFloat(submissionFormatDpsFTP.getMaxFileSize()) : 0;
			sizeType = submissionFormatDpsFTP.getSizeType().toString();
		}
		
		Iterator<String> itr = newFiles.keySet().iterator();
		while (itr.hasNext())
		{
			String newFile = itr.next();
			boolean fileSizeOk = true;

			float fsize;
			// The unit is resolved per file; a null or unrecognised unit falls back to KB.
			double sizeTypeInBytes = ONE_KB_IN_BYTE;
			if (sizeType != null){
				if (sizeType.equals(KB))
					sizeTypeInBytes = ONE_KB_IN_BYTE;
				if (sizeType.equals(MB))
					sizeTypeInBytes =  ONE_MB_IN_BYTE;
				if (sizeType.equals(GB))
					sizeTypeInBytes = ONE_GB_IN_BYTE;
				if (sizeType.equals(TB))
					sizeTypeInBytes = ONE_TB_IN_BYTE;
			}
			// For example, 5242880 bytes with unit MB gives 5.0, which fails a maximum of 4.
			fsize =(float)(newFiles.get(newFile).floatValue()/sizeTypeInBytes);
			if (fsize > maxSize)
				fileSizeOk = false;
			
			// A maximum of 0 accepts every file whatever its size.
			if(maxSize == 0)
				fileSizeOk = true;

			if ( !fileSizeOk ){
				filesToRemove.add(newFile);
			}
		}
		
		if ( filesToRemove.size() > 0 ){
			StringBuffer sb = new StringBuffer();
			Iterator<String> removeItr = filesToRemove.iterator();
			while (removeItr.hasNext())
			{
				sb.append(",");
				sb.append(removeItr.next());
			}
			// Names are joined with a leading comma that replaceFirst drops, for example
			// a.tif,b.tif; the order follows the HashMap keys, so it is not fixed.
			String msg = sb.toString().replaceFirst(",", "");
			throw new DepositException( DescriptorConstants.DP_MaxFileSize, msg );
		}
	}

	/**
	 * This method validates the extensions of the files that were acquired during
	 * the data acquiring process. When there are no extensions defined in the
	 * submission format then all files are valid; otherwise, when at least one file
	 * has an extension that is not in the defined set, a DEP_WrongFileExt error
	 * listing those files is thrown.
	 * 
	 * @param newFiles - the names and sizes of the files that were acquired into the system
	 * @param submissionFormat - the submission format that was selected by the user 
	 * @throws DepositException
	 */
	
	protected void validateFilesExt( HashMap<String,Float> newFiles, HDpSubmissionFormat submissionFormat ) throws Exception {
		List<String> filesToRemove = new ArrayList<String>();
		
		String[] exts = null;
		
		if ( submissionFormat instanceof HDpSubmissionFormatDpsNFS )
		{
			HDpSubmissionFormatDpsNFS submissionFormatDpsNFS = ( HDpSubmissionFormatDpsNFS )submissionFormat;
			// The configured list is split on commas; each entry is trimmed and compared without
			// case, so tif, JPG accepts a.jpg. No configured list gives an empty array, which
			// accepts every file.
			exts = ( submissionFormatDpsNFS.getFileExtensions() != null ) ? 
					submissionFormatDpsNFS.getFileExtensions().split(",") : new String[]{};
		}
		if ( submissionFormat instanceof HDpSubmissionFormatDpsFTP )
		{
			HDpSubmissionFormatDpsFTP submissionFormatDpsFTP = ( HDpSubmissionFormatDpsFTP )submissionFormat;
			exts = ( submissionFormatDpsFTP.getFileExtensions() != null ) ? 
					submissionFormatDpsFTP.getFileExtensions().split(",") : new String[]{};
		}	
		if ( submissionFormat instanceof HDpSubmissionFormatDpsSFTP )
		{
			HDpSubmissionFormatDpsSFTP submissionFormatDpsSFTP = ( HDpSubmissionFormatDpsSFTP )submissionFormat;
			exts = ( submissionFormatDpsSFTP.getFileExtensions() != null ) ? 
					submissionFormatDpsSFTP.getFileExtensions().split(",") : new String[]{};
		}	
		
		Iterator<String> itr = newFiles.keySet().iterator();
		while (itr.hasNext())
		{
			String newFile = itr.next();
			// The extension is taken from the file name only, which is the map key.
			String ext = FileUtil.getExtension(newFile);
			
			boolean fileExtOk = false;
			if (exts.length == 0 )
				fileExtOk = true;
			for(int i=0; i<exts.length; i++)
				if (exts[i].trim().equalsIgnoreCase(ext))
				{
					fileExtOk = true;
					break;
				}
			if ( !fileExtOk ){
				filesToRemove.add(newFile);
			}
		}
		
		if ( filesToRemove.size() > 0 ){
			StringBuffer sb = new StringBuffer();
			Iterator<String> removeItr = filesToRemove.iterator();
			while (removeItr.hasNext())
			{
				sb.append(",");
				sb.append(removeItr.next());
			}
			// The error message is built the same way as in validateFilesSize: comma-joined names
			// with the leading comma removed.
			String msg = sb.toString().replaceFirst(",", "");
			throw new DepositException( DescriptorConstants.DP_WrongFileExt, msg );
		}
	}

	/**
	 * This method inserts all the parameters to xml and writes them to the sip dir and 
	 * returns a hashmap that contains all the parameters.
	 * 
	 * @param depositActivity
	 * @param isAutomated - if this deposit activity is automated
	 * @return HashMap<String, String> 
	 * @throws Exception 
	 */
	private HashMap<String, String> insertContentStructure(
			HDpDepositActivity depositActivity, boolean isAutomated) throws Exception
	{
		// Starts from the content structure's stored parameter XML, or an empty XParams document
		// when none is stored, appends the deposit's own entries, writes the result as the SIP's
		// params XML and returns it as a map.
		SipDirUtil sipUtil = depositAreaUtil.getSipDirUtil(depositActivity.getId());
		HDpContentStructure contentStructure = boProxy.getContentStructure(depositActivity.getMaterialFlowId());
		String contentStructureParameters = contentStructure.getCsParameters();
		XParamsDocument doc = null;
		
		try
		{
			if (contentStructureParameters != null) {
				doc = XParamsDocument.Factory.parse(contentStructureParameters);
			}
			else
			{
				doc = XParamsDocument.Factory.newInstance();
				doc.addNewXParams();				
			}
		}
		catch (Exception e)
		{
			// A parse failure is logged with its detailed message and then thrown as
			// DigitoolException, which execute wraps and rethrows.
			log.error(DescriptorConstants.DP_FailedToParseXParamDocument.getDetailedMessage(new Object[] { depositActivity.getId(), e.getMessage()}), e, new String[0]);
			throw new DigitoolException(DescriptorConstants.DP_FailedToParseXParamDocument, 
					depositActivity.getId(), e.getMessage());
		}
		
		HDpContentStructure.ContentStructureType contentStructureType = contentStructure.getContentStructureType();
		
		// addToXparams always appends, so a key already in the stored parameters appears twice;
		// initParams keeps the later, appended value.
		addToXparams(doc, "depositId", depositActivity.getId().toString());
		// The converter class is the package prefix plus the enum name, for example
		// com.meltevio.dps.deposit.converters.SetOfFilesCSConverter.
		addToXparams(doc, "converter_class_name", CONVERTER_FULL_PATH + contentStructureType.toString());
		addToXparams(doc, "accessRightsId", String.valueOf(depositActivity.getAccessRightsId()));
		addToXparams(doc, "retentionPoliciesId", String.valueOf(depositActivity.getRetentionPoliciesId()));
		addToXparams(doc, "batchId", depositActivity.getDepositSetId());
		addToXparams(doc, "materialType", String.valueOf(depositActivity.getMaterialType()));
		addToXparams(doc, "materialFlow", depositActivity.getMaterialFlowId().toString());
		addToXparams(doc, "contentStructure", contentStructureType.toString().replaceFirst("CSConverter", ""));
		addToXparams(doc, "contentStructureId", String.valueOf(contentStructure.getId()));
		addToXparams(doc, "userName", depositActivity.getUserName());	
		
		// All slashes are removed from the user directory, for example /batch/01/ becomes batch01.
		if(depositActivity.getUserDir() != null)
			addToXparams(doc, "originalDirName", depositActivity.getUserDir().replaceAll("/", ""));
		
		if(depositActivity.getSipId() != null)
			addToXparams(doc, "sipId", String.valueOf(depositActivity.getSipId()));
		
		addToXparams(doc, CSConverterManager.MF_ID_PARAM, String.valueOf(depositActivity.getMaterialFlowId()));		
	
		// Any failure here, including a null producer, becomes DP_FailedToGetProducer, so the
		// deposit stops instead of running without producer data.
		HDpProducer producer = null;
		try{
			producer =  getProducerManager().getProducerWithoutDBSync(depositActivity.getProducerId());
			addToXparams(doc, CSConverterManager.PRODUCER_TYPE_PARAM, producer.getType().name());
			addToXparams(doc, CSConverterManager.PRODUCER_GROUP_PARAM, producer.getProducerGroup());
			addToXparams(doc, CSConverterManager.PRODUCER_PROFILE_PARAM, String.valueOf(producer.getProducerProfile().getId()));
		}catch(Throwable t){
			throw new DigitoolException(DescriptorConstants.DP_FailedToGetProducer, depositActivity.getProducerId(),t);
		}
		
		List<HDpDepositContent> depositContentlist = depositActivity.getDepositContentList();
		if( depositContentlist != null && depositContentlist.size() > 0)
		{

			for(HDpDepositContent depositContent : depositContentlist)
			{
				// Per-file keys carry the file name as a suffix, for example
				// checksum_value_img1.tif, so each content file gets its own checksum, type,
				// source path and optional modification date.
				addToXparams(doc, "checksum_value_" + depositContent.getFileName(), depositContent.getChecksum());
				addToXparams(doc, "checksum_type_" + depositContent.getFileName(), depositContent.getChecksumType().toString());
				addToXparams(doc, "original_file_path_" + depositContent.getFileName(), depositContent.getSourcePath());
				
				if (depositContent.getFileDate() != null)
				{
					addToXparams(doc, "file_modification_date_" + depositContent.getFileName(), DateHandler.formatDateAndTime(depositContent.getFileDate()));
				}
			}
			
			// The DC records are reordered to match the deposit contents only for the
			// set-of-files, DC and XSL content structures, and only when the activity has
			// contents.
			if ((contentStructureType).equals(HDpContentStructure.ContentStructureType.SetOfFilesCSConverter) || 
					(contentStructureType).equals(HDpContentStructure.ContentStructureType.DCCSConverter)
					|| (contentStructureType).equals(HDpContentStructure.ContentStructureType.XSLCSConverter)){
				setOrderInDcsXml(depositActivity); 
			}
		}

		addToXparams(doc, "is_automated", String.valueOf(isAutomated));
		// Also writes the producer DNX file into the SIP directory, so a failure there stops the
		// params from being written.
		addProducerAgentInfo(doc, depositActivity);


		// The document is saved pretty-printed and written to the SIP directory as the params XML.
		XmlOptions xmloptions = new XmlOptions();
		xmloptions.setSavePrettyPrint();
		String temp =  new String(doc.xmlText(xmloptions).getBytes("UTF-8"), "UTF-8");
		try{
			sipUtil.addParamsXml(temp);
		}catch(IOException e){	
			log.error(DescriptorConstants.DP_FailedToInsertParamXmlToSipDir.getDetailedMessage(new Object[] { depositActivity.getId(), e.getMessage() }), e, new String[0]);
			throw new DigitoolException(DescriptorConstants.DP_FailedToInsertParamXmlToSipDir, 
					depositActivity.getId(), e.getMessage());
		}
		
		// The owner is added after the params XML has been written, so it reaches the returned map
		// and the work queue but not the file; a null producer gives a null owner.
		String owner = producer!=null?producer.getOwner():null;
		addToXparams(doc, CSConverterManager.OWNER_PARAM, owner);
		return initParams(doc);
	}

	// orders the DC xml by the deposit contents order of the activity
	private void setOrderInDcsXml(HDpDepositActivity depositActivity) throws Exception {
		// The file names are passed to the deposit directory helper in the order the manager
		// returns the activity's contents.
		List<HDpDepositContent> depositContentList = getDepositContentManager().getDepositContentsOfActivity(depositActivity.getId());
		List<String> orderedFileList = new ArrayList<String>();
		for(HDpDepositContent depositContent : depositContentList){
			orderedFileList.add(depositContent.getFileName());
		}
		depositAreaUtil.getDepositDirUtil(depositActivity.getId()).makeOrderInDCS(orderedFileList);
	}

	/**
	 * This method inserts the dc xml to sip 
	 * 
	 * @param depositActivity
	 * @throws DigitoolException
	 */
	private void insertDcXml( HDpDepositActivity depositActivity, boolean isAutomated ) throws DigitoolException
	{
		// Chooses the DC source by case: an automated deposit with a shared ieMd.xml takes the
		// IE's DC; an automated deposit with an existing DC file reads it back without rewriting
		// it; every other case writes the activity's own descriptive record as the DC file.
		SipDirUtil sipUtil = depositAreaUtil.getSipDirUtil(depositActivity.getId());

		try 
		{
			if(isAutomated &&  sipUtil.getFile("ieMd.xml", sipUtil.getSharedDirName()).exists())
			{
				IEParser ie = IEParserFactory.parse(sipUtil.getIeMdFile());
				DublinCore dc = ie.getIeDublinCore();
				// An IE without a DC section falls back to writing the activity's existing
				// descriptive record.
				if (dc != null)
				{
					depositActivity.setDescriptiveRecord(dc.toXml());
					depositActivity.setTitle(dc.getValue(DC_LABEL_NODE_NAME));
					sipUtil.addDcFile(dc.toXml());
				}
				else
					{
					sipUtil.addDcFile(depositActivity.getDescriptiveRecord());
					}
			}
			else if(isAutomated && sipUtil.getDcFile().exists())
			{
				// The stream is closed quietly in finally, so a read failure still releases the
				// file before the exception reaches the catch below.
				File fDcs = sipUtil.getDcFile();
				FileInputStream fin = null;
				String DCString; 
				try  
				{
					fin = new FileInputStream(fDcs);
					DCString = IOUtil.toString(fin);
				}
				finally
				{
					IOUtil.closeQuietly(fin);
				}
				DublinCore dc = DublinCoreFactory.getInstance().createDocument(DCString);
				depositActivity.setDescriptiveRecord(dc.toXml());
				depositActivity.setTitle(dc.getValue(DC_LABEL_NODE_NAME));
			}
			else
			{
				sipUtil.addDcFile(depositActivity.getDescriptiveRecord());
			}	
		}	
		catch( Exception e )
		{
			// Parse errors in the DC or IE become DepositProcessingException, which execute
			// handles by marking the activity ERROR; any other failure becomes DigitoolException,
			// which execute wraps and rethrows.
			if(e instanceof DocumentException || e instanceof  XmlException || e instanceof IEParserException)
			{
				throw new DepositProcessingException(DescriptorConstants.DP_FailedToInsertDcXmlToSipDir, 
						depositActivity.getId(), e.getMessage());
			}
			throw new DigitoolException(DescriptorConstants.DP_FailedToInsertDcXmlToSipDir, 
					depositActivity.getId(), e.getMessage());
		}
	}

		
	/**
	 * This method inserts the DNX record to the SIP
	 * 
	 * @param depositActivity
	 * @throws DigitoolException
	 */
	private void insertDnxXml( HDpDepositActivity depositActivity ) throws DigitoolException
	{
		SipDirUtil sipUtil = depositAreaUtil.getSipDirUtil(depositActivity.getId());
		
		// Without a DNX record on the activity, no DNX file is written and the method does
		// nothing.
		if( depositActivity.getDnxRecord( ) != null ){
			try
			{
				sipUtil.addDnxFile(depositActivity.getDnxRecord( ));
			}
			catch(Exception e)
			{
				throw new DigitoolException(DescriptorConstants.DP_FailedToInsertDnxXmlToSipDir, 
						depositActivity.getId(), e.getMessage());
			}
		}
	}

	/**
	 * This method runs the content structure converter and calculates the disk usage of the deposit streams
	 * 
	 * @param depositActivity 
	 * @param params - hold the converter class name that should be executed
	 * 					 and also some defined parameters that are needed for the correct excution of
	 * 					 the procces.
	 * @throws Exception 
	 */
	private void convertDeposit(HDpDepositActivity depositActivity, HashMap<String, String> params) throws Exception 
	{
		// The converter is run with the params map, which carries converter_class_name and the
		// other entries from insertContentStructure.
		CSConverterManager converterManager = new CSConverterManager();
		converterManager.runCSConverter(depositAreaUtil,depositActivity.getId(), reporter.get(), params);
		
		HDpContentStructure contentStructure = boProxy.getContentStructure(depositActivity.getMaterialFlowId());
		// For CSV content structures the DC file is read back after the converter has run, and the
		// descriptive record and title are taken from it; any failure there is a
		// DepositProcessingException.
		if (contentStructure.getContentStructureType().equals(HDpContentStructure.ContentStructureType.CSVCSConverter)){
			try{
				SipDirUtil sipUtil = depositAreaUtil.getSipDirUtil(depositActivity.getId());

				File fDcs = sipUtil.getDcFile();
				FileInputStream fin = null;
				String DCString; 
				try {
					fin = new FileInputStream(fDcs);
					DCString = IOUtil.toString(fin);
				}
				finally
				{
					IOUtil.closeQuietly(fin);
				}
				DublinCore dc = DublinCoreFactory.getInstance().createDocument(DCString);
				depositActivity.setDescriptiveRecord(dc.toXml());
				depositActivity.setTitle(dc.getValue(DC_LABEL_NODE_NAME));
			}
			catch( Exception e )
			{
				throw new DepositProcessingException(DescriptorConstants.DP_FailedToInsertDcXmlToSipDir, 
						depositActivity.getId(), e.getMessage());
			}
		}
		

		// Only regular files directly inside the streams directory are counted; files in
		// subdirectories are not. For example, 2097152 and 1048576 bytes give 3.0 MB.
		Double diskUsage = 0.0;
		try {
			File streamsDir = new File(depositAreaUtil.getDepositDirUtil(depositActivity.getId().longValue()).getStreamsDirName());
			File[] files = streamsDir.listFiles();
			if(files != null)
				for (int i = 0; i < files.length; i++) {			
					if (!files[i].isDirectory())
						diskUsage += files[i].length();
				}
		}
		catch (Exception e) {
			// A failure while listing is only logged, and whatever was counted so far is stored.
			log.warn("Couldn't calculate deposit streams size",e,new String[0]);
		}
		
		depositActivity.setDiskUsageMB((diskUsage)/MB_SIZE);
		
	}
	
	/**
	 * Keys are trimmed and blank keys skipped; a null value becomes an empty string, and for a
	 * repeated key the later entry wins.
	 */
	private HashMap<String, String> initParams(XParamsDocument params)
	{
		HashMap<String, String> paramsHash = new HashMap<String, String>();
		XParamsDocument.XParams.XParam[ ] xprms = params.getXParams( ).getXParamArray( );
		for( int i = 0; i < xprms.length; i++ )
		{
			XParamsDocument.XParams.XParam param = xprms[ i ];
			if (param.getXParamKey() == null || param.getXParamKey().trim().length() <= 0)
				continue;
			paramsHash.put(param.getXParamKey().trim(), param.getXParamValue() == null ? "" : param.getXParamValue());
		}
		return paramsHash;
	}

	/**
	 * Appends a new entry every time and never replaces an existing key.
	 */
	private void addToXparams(XParamsDocument doc, String key, String value)
	{
		XParamsDocument.XParams.XParam xparam = doc.getXParams( ).addNewXParam( );
		xparam.setXParamKey(key);
		xparam.setXParamValue(value);				
	}
	
	/**
	 * Builds the producer DNX file from the producer's user record and the agent's name, writes it
	 * into the SIP directory, then adds the agent, producer and sampling-rate entries to the
	 * params. A failed lookup, a missing user or a missing producer stops the deposit with a
	 * DigitoolException.
	 */
	private void addProducerAgentInfo(XParamsDocument doc, HDpDepositActivity depositActivity) throws DigitoolException {
		UserManager userManager = ServiceLocator.getInstance().lookUp(UserManager.class);
		if (userManager == null){
			throw new DigitoolException(DescriptorConstants.DP_LookUPFailed, "UserManager");
		}
		
		HFrUser user;
		try{
			user = userManager.getUserByIdNewTransaction(depositActivity.getProducerAgentId());
		}
		catch(InfraException ex){
			throw new DigitoolException(DescriptorConstants.FR_UserNotExist, depositActivity.getProducerAgentId());
		}
				
		ProducerManager producerManager  = ServiceLocator.getInstance().lookUp(ProducerManager.class);
		if (producerManager == null){
			throw new DigitoolException(DescriptorConstants.DP_LookUPFailed, "producerManager");
		}
		
		HDpProducer producer;
		try{
			producer = producerManager.getProducer(depositActivity.getProducerId());
		}
		catch(Exception e){
			throw new DigitoolException(DescriptorConstants.DP_ProducerNotExist, depositActivity.getProducerId());
		}
		// A null producer is reported with the same error as a lookup that threw.
		if(producer == null){
			throw new DigitoolException(DescriptorConstants.DP_ProducerNotExist, depositActivity.getProducerId());
		}

		DnxDocument dnx = DnxDocumentFactory.getInstance().createDnxDocument();
		
		dnx.updateSectionKey(DNXConstants.PRODUCER.USERNAME, producer.getUser().getUserName());

		dnx.updateSectionKey(DNXConstants.PRODUCER.ADDRESS1, producer.getUser().getAddress1());
		dnx.updateSectionKey(DNXConstants.PRODUCER.ADDRESS2, producer.getUser().getAddress2());
		dnx.updateSectionKey(DNXConstants.PRODUCER.ADDRESS3, producer.getUser().getAddress3());
		dnx.updateSectionKey(DNXConstants.PRODUCER.ADDRESS4, producer.getUser().getAddress4());
		dnx.updateSectionKey(DNXConstants.PRODUCER.ADDRESS5, producer.getUser().getAddress5());
		dnx.updateSectionKey(DNXConstants.PRODUCER.DEFAULTLANGUAGE, producer.getUser().getDefaultLanguage());
		dnx.updateSectionKey(DNXConstants.PRODUCER.EMAILADDRESS, producer.getUser().getEmailAddress());
		dnx.updateSectionKey(DNXConstants.PRODUCER.FIRSTNAME, producer.getUser().getFirstName());
		dnx.updateSectionKey(DNXConstants.PRODUCER.JOBTITLE, producer.getUser().getJobTitle());
		dnx.updateSectionKey(DNXConstants.PRODUCER.LASTNAME, producer.getUser().getLastName());
		dnx.updateSectionKey(DNXConstants.PRODUCER.MIDDLENAME, producer.getUser().getMiddleName());
		dnx.updateSectionKey(DNXConstants.PRODUCER.TELEPHONE1, producer.getUser().getTelephone1());
		dnx.updateSectionKey(DNXConstants.PRODUCER.TELEPHONE2, producer.getUser().getTelephone2());
		dnx.updateSectionKey(DNXConstants.PRODUCER.AUTHORATIVENAME, producer.getAuthorativeName());
		dnx.updateSectionKey(DNXConstants.PRODUCER.PRODUCERID, String.valueOf(producer.getId()));
		
        // The user id is written only when it is set; the other producer fields are passed as they
        // are.
        if (producer.getUser().getId()!=null)
       	  dnx.updateSectionKey(DNXConstants.PRODUCER.USERIDAPPID, producer.getUser().getId().toString());
       
        dnx.updateSectionKey(DNXConstants.PRODUCER.WEBSITEURL, producer.getUser().getWebSiteUrl());
		dnx.updateSectionKey(DNXConstants.PRODUCER.ZIP, producer.getUser().getZip());
		
		dnx.updateSectionKey(DNXConstants.PRODUCERAGENT.FIRSTNAME, user.getFirstName());
		dnx.updateSectionKey(DNXConstants.PRODUCERAGENT.LASTNAME, user.getLastName());
		dnx.updateSectionKey(DNXConstants.PRODUCERAGENT.MIDDLENAME, user.getMiddleName());
		
		try{
			SipDirUtil sipUtil = depositAreaUtil.getSipDirUtil(depositActivity.getId());
			sipUtil.addProducerFile(dnx.toString());
		}catch(IOException e){
			log.error(DescriptorConstants.DP_FailedToInsertProducerXmlToSipDir.getDetailedMessage(new Object[] { depositActivity.getId(), e.getMessage() }), e, new String[0]);
			throw new DigitoolException(DescriptorConstants.DP_FailedToInsertProducerXmlToSipDir, 
					depositActivity.getId(), e.getMessage());
		}
		
		// These entries are added only after the producer file has been written, so an IO failure
		// leaves them out.
		addToXparams(doc, "agentName", user.getUserName());
		addToXparams(doc, "producerName", producer.getAuthorativeName());
		addToXparams(doc, "agentId", user.getId().toString());
		addToXparams(doc, "producerId", producer.getId().toString());
		// Each sampling rate is added only when set, on the producer profile and on the material
		// flow respectively.
		if (producer.getProducerProfile().getDefaultSamplingRate() != null)
		  addToXparams(doc, "producerProfileSR", producer.getProducerProfile().getDefaultSamplingRate());
		
		MaterialFlowManager materialFlowManager = ServiceLocator.getInstance().lookUp(MaterialFlowManager.class);
		HDpMaterialFlow materialFlow = materialFlowManager.findByIdWithProfiles(depositActivity.getMaterialFlowId());
        if ((materialFlow.getSamplingRate()) != null)
          addToXparams(doc, "materialFlowSR", materialFlow.getSamplingRate());
	}
	
	/**
	 * Builds and sends the staging event; any throwable while building or sending it is only
	 * logged, so the event never fails the deposit.
	 */
	private void createAndFireEvent(EventMD eventType, long depositActivityId, long sipId, String userName, Long mfId, HDpProducer producer, int duration){
		try {
			HashMap<String,String> paramMap = new HashMap<String, String>();
			paramMap.put("DEPOSIT_ACTIVITY_ID", String.valueOf(depositActivityId));
			paramMap.put("SIP_ID", String.valueOf(sipId));
			paramMap.put("MATERIAL_FLOW_ID", String.valueOf(mfId));
			// Producer keys are added only when a producer was found.
			if(producer != null)
			{
				paramMap.put("PRODUCER_ID", String.valueOf(producer.getId()));
				paramMap.put("PRODUCER_TYPE", producer.getType().name());
				paramMap.put("PRODUCER_GROUP", producer.getProducerGroup());
				paramMap.put("PRODUCER_PROFILE", String.valueOf(producer.getProducerProfile().getId()));
			}
			HFrEvent event = EventFactory.getInstance().createEvent(eventType,null,paramMap);
			event.setUserName(userName);

			event.setEventDuration(duration);
			
			EventMsgClient.sendEvent(event);
		}
		catch (Throwable t) {
			log.error(DescriptorConstants.GN_UnableToFireEvent,eventType, eventType.module,eventType.subModule,t);
		}
	}
	
	/**
	 * Returns null if the lookup threw; the field stays null, so the next call tries again.
	 */
	private ProducerManager getProducerManager()
	{	
		if (producerMngr == null) 
		{
			try 
			{
			producerMngr = ServiceLocator.getInstance().lookUp(ProducerManager.class);
			}
			catch (Exception e) {
				log.error(DescriptorConstants.GN_UnableToInitEJBHome, "ProducerManager", e.getCause(), e.getClass());
			}
		}
		
		return producerMngr;
	}	
	private DepositContentManager getDepositContentManager()
	{	
		if (depositContentMngr == null) 
		{
			try 
			{
				depositContentMngr = ServiceLocator.getInstance().lookUp(DepositContentManager.class);
			}
			catch (Exception e) 
			{
				log.error(DescriptorConstants.GN_UnableToInitEJBHome, "DepositContentManager", e.getCause(), e.getClass());
			}
		}
		
		return depositContentMngr;
	}
	
	private DepositActivityManager getDepositActivityManager()
	{	
		if (actMngr == null) 
		{
			try 
			{
				actMngr = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
			}
			catch (Exception e) {
				log.error(DescriptorConstants.GN_UnableToInitEJBHome, "DepositActivityManager", e.getCause(), e.getClass());
			}
		}
		
		return actMngr;
	}
	
	/**
	 * Writes into the caller's map, so keys from execute such as PRODUCER_ID and ERROR_MESSAGE
	 * travel with the event. Duration runs from startTime to now, and severity is set to ERROR
	 * only when errorOccurred is true.
	 */
	private void createAndFireEvent(EventMD eventType, Long depositActivityId, Long materialFlowId, String userName, HDpProducer producer, HashMap<String,String> paramMap, boolean errorOccurred, long startTime){
		
		long endTime = System.currentTimeMillis();
		int duration = (int) ((endTime - startTime ));
		
		try {
			paramMap.put("DEPOSIT_ACTIVITY_ID", String.valueOf(depositActivityId));
			paramMap.put("MATERIAL_FLOW_ID", String.valueOf(materialFlowId));
			if(producer != null)
			{
				paramMap.put("PRODUCER_TYPE", producer.getType().name());
				paramMap.put("PRODUCER_GROUP", producer.getProducerGroup());
				paramMap.put("PRODUCER_PROFILE", String.valueOf(producer.getProducerProfile().getId()));
			}
			HFrEvent event = EventFactory.getInstance().createEvent(eventType,null,paramMap);
			event.setUserName(userName);

			event.setEventDuration(duration);
			
			if(errorOccurred)
				event.setEventSeverity(HFrEvent.Severity.ERROR);
			
			EventMsgClient.sendEvent(event);
		}
		catch (Throwable t) {
			log.error(DescriptorConstants.GN_UnableToFireEvent,eventType, eventType.module,eventType.subModule,t);
		}
	}
}
