/*
 * Applies one incoming SIP status message to the matching deposit activity. It maps the SIP status
 * to an activity status and sets a SIP reason. For FILE-level messages on non-automated material
 * flows, it also writes per-file status, pid and names into the activity's content records. It
 * then decides from the status and staging configuration whether to mail the depositor.
 * deleteFiles is a separate entry point that, for file-level declines, removes the declined files
 * from the deposit area on disk and lowers the activity's recorded disk usage. The class-level
 * annotation runs these calls in a Spring transaction with REQUIRED propagation.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.model.codetables.HCodeTables;
import com.meltevio.core.infra.svc.api.CodeTablesManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.sdk.utils.DepositDirUtil;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.backoffice.model.HDpMaterialFlow;
import com.meltevio.dps.backoffice.svc.api.MaterialFlowManager;
import com.meltevio.dps.dao.DepositActivityDao;
import com.meltevio.dps.dao.DepositContentDao;
import com.meltevio.dps.deposit.api.BOProxyInterface;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.api.DepositWorkflowManager;
import com.meltevio.dps.deposit.api.MsgProcessManager;
import com.meltevio.dps.deposit.api.RemoteCallManager;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;
import com.meltevio.dps.sip.message.xmlbeans.FileStatus;
import com.meltevio.dps.sip.message.xmlbeans.RelevantFile;
import com.meltevio.dps.sip.message.xmlbeans.RelevantFiles;
import com.meltevio.dps.sip.message.xmlbeans.SipMessageDocument;
import com.meltevio.dps.sip.message.xmlbeans.SipStatus;
import com.meltevio.dps.sip.message.xmlbeans.Units;
import com.meltevio.dps.staging.StagingService;
import com.meltevio.repository.persistence.sip.HsProcConfig;

import java.util.Iterator;
import java.util.List;

import javax.xml.ws.WebServiceException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * MsgProcessManager's implementation.
 * Processes a SIP message and updates the deposit activity and its content accordingly.
 *
 */
@Transactional(propagation=Propagation.REQUIRED)
@Service("MsgProcessManager/local")
public class MsgProcessManagerImpl implements MsgProcessManager{

	@Autowired
	DepositActivityDao depositActivityDao;
	
	@Autowired
	DepositContentDao depositContentDao;

	/**
	 * Static monitor shared by all instances of this class, so only one getSipProcConf call
	 * through it runs at a time.
	 */
	private static Long lock= new Long(1);

	protected static ExLogger logger = ExLogger.getExLogger(MsgProcessManagerImpl.class);

	BOProxyInterface boProxy = new BOProxy();
	
	/**
	 * Error messages return null and change nothing. Otherwise the result is the activity from
	 * updateStatus, which is null when no activity matches the SIP id; in that case the content
	 * update and mail steps are skipped and null is returned.
	 */
	public HDpDepositActivity processMessage(SipMessageDocument sipMessageDocument) throws Exception{

		ConsoleReporter reporter = new ConsoleReporter();
		reporter.setName("Retrieve Messages");
		
		HDpDepositActivity updatedDepositActivity = null;
	
		SipMessageDocument.SipMessage sipMessage = sipMessageDocument.getSipMessage();
		Long sipId = sipMessage.getSipId();
		
		reporter.begin(" SIP " + sipId.toString());    	

		// This early return skips reporter.end, so the report shows a begin with no matching end
		// for this SIP.
		if (sipMessage.getIsError()) {
			reporter.report(" Message had a error");
			return null;
		}else{
			if ((updatedDepositActivity = updateStatus(sipId, sipMessage)) != null) { 
				try {
					// Units are compared after lowercasing both sides. Content is updated only for
					// FILE units whose material flow template is not AUTOMATED.
					if((sipMessage.getUnits().toString().toLowerCase().equals(Units.FILE.toString().toLowerCase())) &&
							notAutomated(updatedDepositActivity.getMaterialFlowId())){
						updatedDepositActivity = updateDepositContent(sipMessage, updatedDepositActivity);
					}
				}
				catch (Exception e) {
					// Any failure from notAutomated or updateDepositContent surfaces as a
					// message-handling failure tagged with this SIP id.
					throw new DigitoolException(DescriptorConstants.DP_MessageHandlingFailed, sipId);
				}
				
				if(checkSendMail(sipMessage)){
					DepositWorkflowManager depositWorkflowManager = ServiceLocator.getInstance().lookUp(DepositWorkflowManager.class);
					// Only a SUBMITTED status yields the SUBMITTION event; every other status that
					// reaches here sends a CHANGE event.
					HDpDepositActivity.DepositEvent event = sipMessage.getSipStatus().toString().equals(SipStatus.SUBMITTED.toString()) ? 
							HDpDepositActivity.DepositEvent.SUBMITTION : HDpDepositActivity.DepositEvent.CHANGE;
					depositWorkflowManager.sendEmail2Depositor(updatedDepositActivity, event, sipMessage);
				}
			}
			reporter.end(" SIP " + sipId.toString());    		
		}
		return updatedDepositActivity;
	}	

	/**
	 * True for every template except AUTOMATED.
	 */
	private boolean notAutomated(Long mfID) throws Exception{
		MaterialFlowManager materialFlowManager = ServiceLocator.getInstance().lookUp(MaterialFlowManager.class);
        HDpMaterialFlow materialFlow = materialFlowManager.findByIdWithProfiles(mfID);		
		
		return !materialFlow.getTemplate().equals(HDpMaterialFlow.Template.AUTOMATED);
	}
	
	private boolean checkSendMail(SipMessageDocument.SipMessage sipMessage) throws InfraException {
		
		boolean sendEmail = false;
		
		// The status is lowercased here but compared against the enum strings as they are, so a
		// branch matches only when the enum's own string is lowercase.
		String sipStatus = sipMessage.getSipStatus().toString().toLowerCase();

		// Checks run in this order: REJECTED and DECLINED always mail, while APPROVED and
		// SUBMITTED mail only if the staging config enables notification. Any other status mails
		// only for FILE-unit messages, so status "inprocess" with units "file" returns true.
		if(sipStatus.equals(SipStatus.REJECTED.toString())){
			sendEmail = true;
		}else if(sipStatus.equals(SipStatus.APPROVED.toString()) || sipStatus.equals(SipStatus.SUBMITTED.toString())){
			HsProcConfig procConfig = getProcConfig(sipMessage);
			// getProcConfig returns null on failure, after logging it: no mail then.
			if(procConfig != null && procConfig.isSendNotification()){
				sendEmail = true;
			}
		}else if(sipStatus.equals(SipStatus.DECLINED.toString())){
			sendEmail = true;
		}else if (sipMessage.getUnits().toString().toLowerCase().equals(Units.FILE.toString().toLowerCase())){
			sendEmail = true;
		}

		return sendEmail;
	}
	
	private HsProcConfig getProcConfig(SipMessageDocument.SipMessage sipMessage){
		
		HsProcConfig procConfig = null;
		
		try {
			StagingService stagingService = ServiceLocator.getInstance().lookUp(StagingService.class);
			// A null lookup skips the retries entirely, and null is returned without any log
			// entry.
			if(stagingService!=null) {
				// Up to 10 attempts, 10 seconds apart; only WebServiceException is retried. The
				// sleep sits outside the synchronized block, so a waiting retry does not hold the
				// lock.
				int callTriesNum = 10;
				while(callTriesNum>0) {
					try {
						synchronized (lock) {
							procConfig = stagingService.getSipProcConf(Long.valueOf(sipMessage.getSipId()));
						}
						break;
					}
					catch (WebServiceException e) {
						// The number logged is the count of earlier tries, so the first failure
						// logs 0 and the tenth logs 9.
						logger.error("Failed Call To Staging WS getSipProcConf() - Try number:"+(10-callTriesNum));
						try {
							Thread.sleep(10000); //wait 10 seconds then try again.
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
							throw new RuntimeException("Interrupted while waiting to call Staging WS getSipProcConf()", e1);
						}
						callTriesNum--;
					}
				}
				// Reached with zero only after ten failures. This exception is caught by the outer
				// catch below, so the caller receives null.
				if(callTriesNum==0) {
					throw new RuntimeException("Failed Call To Staging WS getSipProcConf() for" +
							"10 times");
				}
			}
		} catch (Exception e) {
			logger.error(DescriptorConstants.DP_FailedToGetSipRegistry,
					Long.valueOf(sipMessage.getSipId()), e);
		}		
		
		return procConfig;
	}

	/**
	 * DECLINED becomes the activity status only for SIP-unit messages, while REJECTED and APPROVED
	 * apply at either unit level. Any other status, such as SUBMITTED, leaves the activity's
	 * status unchanged. Returns null when no activity is found for the SIP id.
	 */
	private HDpDepositActivity updateStatus(Long sipId, SipMessageDocument.SipMessage sipMessage) throws Exception{
		
		HDpDepositActivity.Status status = null;
		
		String unit = sipMessage.getUnits().toString().toLowerCase();
		
		String sipStatus = sipMessage.getSipStatus().toString().toLowerCase();

		/*  extract DepositActivity status from message */
		if(sipStatus.equals(SipStatus.DECLINED.toString())){
			if(unit.equals(Units.SIP.toString().toLowerCase())){
				status = HDpDepositActivity.Status.DECLINED;
			}
		}else if(sipStatus.equals(SipStatus.REJECTED.toString())){
			status = HDpDepositActivity.Status.REJECTED;
		}else if(sipStatus.equals(SipStatus.APPROVED.toString())){
			status = HDpDepositActivity.Status.APPROVED;
		}
		/*
		 * Get deposit activity from DB
		 * */
		HDpDepositActivity depositActivity = depositActivityDao.findById(depositActivityDao.getDepositIdBySipId(sipId.longValue()));
		
		if (depositActivity != null) {					
			depositActivity.getDepositContentList().size(); // touches the content list so it gets loaded
			/*
			 * Update DepositActivity status
			 */
			if (status != null) {
				depositActivity.setStatus(status);
			}
			
			// For units that are neither SIP nor FILE, the reason is reset to this empty string.
			String sipReason = "";
			if(unit.equals(Units.SIP.toString().toLowerCase())){
				sipReason = sipMessage.getReason();
			}else if(unit.equals(Units.FILE.toString().toLowerCase())){
				/*
				 * file level messages take the SIP reason from the code table
				 * */
				try{
					CodeTablesManager codeTableManager = ServiceLocator.getInstance().lookUp(CodeTablesManager.class);
					if (codeTableManager == null) {
						throw new DigitoolException(DescriptorConstants.DP_LookUPFailed, "CodeTablesManager");
					}
					// Any failure, including an empty table, is logged and the reason stays as an
					// empty string.
					List<HCodeTables> codeTables = codeTableManager.findCodeTablesByTableName("RejectFileAutoReason");
					//use the first code table
					sipReason =  codeTables.get(0).getDescription();
				}catch (Exception e1) {
					logger.error("Failed to get the reason of rejected files from code table RejectFileAutoReason", e1);
				}				
			}
			depositActivity.setSipReason(sipReason);
		}
		return depositActivity;
	}
	
	/**
	 * Each relevant file is matched to existing content by deposit id and original file name, or a
	 * new record is created. Its pid, note, names and label are overwritten. Status changes only
	 * for DECLINED or REJECTED files; other file statuses keep the record's current status.
	 */
	private HDpDepositActivity updateDepositContent(SipMessageDocument.SipMessage sipMessage, HDpDepositActivity depositActivity) throws Exception {
		
		boolean hasRejectedFile = false;
		
		List<HDpDepositContent> list = depositActivity.getDepositContentList();		
		RelevantFile[] file = sipMessage.getRelevantFiles().getRelevantFileArray();
		Long depId = depositActivityDao.getDepositIdBySipId(sipMessage.getSipId());
		
		for (int i = 0; i < file.length; i++) {
			HDpDepositContent depositContent = depositContentDao.getDepositContentByOriginalFileName(depId, file[i].getOriginalFileName());
			if(depositContent == null){
				depositContent = new HDpDepositContent();
			}
			
			depositContent.setPid(file[i].getPid());
			depositContent.setReason(file[i].getNote());
			depositContent.setFileName(file[i].getOriginalFileName());
			depositContent.setNormalizedFileName(file[i].getNormalizedFileName());
			depositContent.setLabel(file[i].getLabel());

			if(file[i].getStatus().toString().toLowerCase().equals(FileStatus.DECLINED.toString())){
				depositContent.setStatus(HDpDepositContent.DcStatus.DECLINED);
			}
			
			if(file[i].getStatus().toString().toLowerCase().equals(FileStatus.REJECTED.toString())){
				depositContent.setStatus(HDpDepositContent.DcStatus.REJECTED);
				hasRejectedFile = true;
			}

			depositContent.setChangedByMessage(true);
			
			list = updateDepositContentList(depositContent, list);
		}

		// The rejected-file check runs only after every entry has been modified. The SIP status
		// here is compared without lowercasing, unlike the file status above.
		if(hasRejectedFile && !sipMessage.getSipStatus().toString().equals(SipStatus.REJECTED.toString())){
			/*
			 * a rejected file exists but the SIP itself is not rejected
			 * */
			throw new DigitoolException(DescriptorConstants.DP_MessageHandlingFailed);
		}
		
		// The merged list replaces the activity's content list before the activity is returned.
		depositActivity.setDepositContentList(list);
		
		return depositActivity;
	}
	
	/**
	 * A record with a null id is appended. Otherwise it replaces the element with the same id, in
	 * place. If no element has that id the list is left unchanged, and every element must have a
	 * non-null id for that comparison.
	 */
	private List<HDpDepositContent> updateDepositContentList(HDpDepositContent depositContent, List<HDpDepositContent> list){

		Iterator<HDpDepositContent> iterator = list.iterator();
		if (depositContent.getId() == null) {
			list.add(depositContent);
		} else {
				while (iterator.hasNext()) {
					HDpDepositContent content = iterator.next();
					if (content.getId().equals(depositContent.getId())) {
						list.set(list.indexOf(content), depositContent);
						break;
					}
				}
		}
		return list;
	}
	
	/**
	 * Acts only on file-level DECLINED messages. For each relevant file it looks up the deposit
	 * area and removes the file from the deposit's streams directory, then subtracts that file's
	 * size from the activity's disk usage.
	 */
	public void deleteFiles(SipMessageDocument sipMessageDocument, HDpDepositActivity dep) throws Exception {
		SipMessageDocument.SipMessage sipMessage = sipMessageDocument.getSipMessage();
		if (sipMessage.getSipStatus().toString().toLowerCase().equals(SipStatus.DECLINED.toString()) && sipMessage.getUnits().toString().toLowerCase().equals(Units.FILE.toString().toLowerCase())) {
			RelevantFile[] file = sipMessage.getRelevantFiles().getRelevantFileArray();	

			for (int i = 0; i < file.length; i++) {
				 RemoteCallManager remoteCallManager = ServiceLocator.getInstance().lookUp(RemoteCallManager.class);
				 String depositArea =remoteCallManager.getParameterByModuleAndName("deposit", "logic_deposit_area");
				 FSDepositAreaUtil depositAreaUtil = new FSDepositAreaUtil(depositArea);	
				 DepositDirUtil depositDir = depositAreaUtil.getDepositDirUtil(dep.getId());
				 // The size is read before removal, converted from bytes to megabytes; for
				 // example, 5,242,880 bytes gives 5.0.
				 Double deletedSize = depositDir.getFile(file[i].getOriginalFileName(), depositDir.getStreamsDirName()).length()/1024.0/1024.0;
				 depositDir.removeFileFromDeposit(file[i].getOriginalFileName(), DepositDirUtil.depositDirectories.STREAMS_DIR);
				 DepositActivityManager actMngr = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
				 // A null or non-positive usage is left as it is, and the activity is not saved
				 // for that file.
				 if(dep.getDiskUsageMB() != null && dep.getDiskUsageMB() > 0){
					 dep.setDiskUsageMB( dep.getDiskUsageMB() - deletedSize );
					 actMngr.updateDepositActivity(dep);
				 }				 
			}
		}
	}
	
	/**
	 * Manual driver: builds a FILE-level DECLINED message for SIP id 1 with one relevant file and
	 * runs processMessage. It needs ServiceLocator to resolve MsgProcessManager in the running
	 * environment.
	 */
	public static void main(String[] args) {
		MsgProcessManager mng = ServiceLocator.getInstance().lookUp(MsgProcessManager.class);
		SipMessageDocument doc = SipMessageDocument.Factory.newInstance();
		SipMessageDocument.SipMessage msgXml = doc.addNewSipMessage();
		msgXml.setIsError(false);
		msgXml.setSipId(Long.valueOf("1"));
		msgXml.setUnits(Units.FILE);
		msgXml.setSipStatus(SipStatus.DECLINED);
		RelevantFiles files = msgXml.addNewRelevantFiles();
		RelevantFile file = files.addNewRelevantFile();
		file.setLabel("test");
		file.setNote("test note");
		file.setOriginalFileName("Defect769.txt");
		file.setPid("111");
		file.setReason("test reason");
		
		try {
			mng.processMessage(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
