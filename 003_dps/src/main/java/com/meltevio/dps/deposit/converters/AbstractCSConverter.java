package com.meltevio.dps.deposit.converters;

import com.meltevio.core.infra.common.config.EventMD;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.model.HFrEvent;
import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.common.msgQueue.EventMsgClient;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.sdk.parser.IEParserException;
import com.meltevio.core.sdk.utils.DepositDirUtil;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.core.sdk.utils.SipDirUtil;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.common.dnx.DnxSection;
import com.meltevio.digitool.common.dnx.DnxSectionRecord;
import com.meltevio.digitool.common.forms.xmlbeans.XParamsDocument;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.backoffice.model.HDpMaterialFlow;
import com.meltevio.dps.backoffice.svc.api.MaterialFlowManager;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;
import com.meltevio.dps.sdk.deposit.IEParser;

import gov.loc.mets.MetsType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.xmlbeans.XmlException;

/**
 *Base CSConverter : provides the services available for each CSConverter and abstract methods for 
 * specific CS (content structure) conversions 
 */
public abstract class AbstractCSConverter implements CSConverter {

	protected long depositId;
	protected FSDepositAreaUtil depositAreaUtil;
	protected DepositDirUtil fsDepositUtil;
	protected SipDirUtil fsSipUtil;
	protected ConsoleReporter reporter;
	protected HashMap<String,String> hashMap;
	
	protected static final String PREFIX = "file://";
	
	GeneralParameterManager gpm = null;
	
	protected static ExLogger log = ExLogger.getExLogger(AbstractCSConverter.class); 

	private static String MF_ID_PARAM = "mfId";

	/**
	 * Initialization
	 * @param depositAreaUtil FSDepositAreaUtil
	 * @param depositActivityId long
	 * @param reporter ConsoleReporter
	 * @param hashMap HashMap
	 * @throws DigitoolException
	 */
	public void init(FSDepositAreaUtil depositAreaUtil, long depositActivityId, ConsoleReporter reporter, HashMap<String,String> hashMap) 
		throws DigitoolException{
		// The deposit and SIP directory helpers are resolved once here for this deposit activity;
		// init must run before convert or any helper below.
		this.depositId = depositActivityId;
		this.depositAreaUtil = depositAreaUtil;
		this.fsDepositUtil =depositAreaUtil.getDepositDirUtil(depositActivityId);
		this.fsSipUtil = depositAreaUtil.getSipDirUtil(depositActivityId);
		this.reporter = reporter;
		this.hashMap = hashMap;
	}
	
	/** 
	 * @see com.meltevio.dps.deposit.converters.CSConverter#convert()
	 */
	public abstract void convert() throws Exception;
	
	
	
	/**
	 * 	Creates an event and sends it, taking the material flow and producer details from the hash map.
	 * 
	 * @param eventType eventType
	 * @param errorOccurred (boolean)  true means a severity level of ERROR. 
	 *
	 */
	protected void createAndFireEvent(EventMD eventType, boolean errorOccurred){
		// Values come from the map given to init; absent keys are sent as null params.
		String mfId 		  = hashMap.get(CSConverterManager.MF_ID_PARAM);
		String producerType   = hashMap.get(CSConverterManager.PRODUCER_TYPE_PARAM);
		String producerGroup  = hashMap.get(CSConverterManager.PRODUCER_GROUP_PARAM);
		String producerProfile= hashMap.get(CSConverterManager.PRODUCER_PROFILE_PARAM);
		createAndFireEvent(eventType, mfId,producerType,producerGroup,producerProfile,errorOccurred);
	}
	/**
	 * 	Creates an event and sends it.
	 * 
	 * @param eventType eventType
	 * @param mfId material flow id
	 * @param producerType producer type
	 * @param producerGroup producer group
	 * @param producerProfile producer profile
	 * @param errorOccurred (boolean)  true means a severity level of ERROR. 
	 *
	 */
	protected void createAndFireEvent(EventMD eventType, String mfId, String producerType, 
			String producerGroup, String producerProfile, boolean errorOccurred){

		// Kept outside the try so the error log below can report them even when creation fails
		// early.
		String module = null;
		String subModule = null;
		
		HashMap<String,String> paramMap 	= new HashMap<String,String>();
		String userName 	= hashMap.get("userName");
		String sipIdStr  	= hashMap.get("sipId");
		
		// -1 is sent as SIP_ID when the map holds no sipId; a non-numeric value throws
		// NumberFormatException here, outside the try below.
		long sipId = -1;
		if(sipIdStr!=null){
			sipId = Long.parseLong(sipIdStr);
		}
		
		try {

			// Add the event indication params. For each event type 
			// there should be specific params, depending on the info that is relevent for the event.

			module  	 = EventFactory.Module.DEPOSIT.toString();
			subModule 	 = EventFactory.SubModule.DEPOSIT_SERVER.toString();

			paramMap.put("DEPOSIT_ACTIVITY_ID", String.valueOf(depositId));
			paramMap.put("SIP_ID", String.valueOf(sipId));
			paramMap.put("MATERIAL_FLOW_ID", mfId);
			paramMap.put("PRODUCER_TYPE", producerType);
			paramMap.put("PRODUCER_GROUP", producerGroup);
			paramMap.put("PRODUCER_PROFILE", producerProfile);

			// Now create the event with all the info. Send it on.
			EventFactory eventFactory = EventFactory.getInstance();
			// Severity is changed only for errors; otherwise whatever the factory assigns is kept.
			HFrEvent event = eventFactory.createEvent(eventType, null, paramMap);
			event.setUserName(userName);
			if (errorOccurred){
				event.setEventSeverity(HFrEvent.Severity.ERROR);
			}
			EventMsgClient.sendEvent(event);
			
		} catch (Throwable t){ 
			log.error(DescriptorConstants.GN_UnableToFireEvent, 
					eventType, module, subModule, t);
		}	
		
	}
	
	
	/**
	 * This method compares policy references from Access Rights & Retention Policy Drop Down Menus and ie.dnx (if exists)
	 * @param ie
	 * @throws Exception
	 */
	protected void checkPolicies(IEParser ie) throws Exception {
		
		String mfId = hashMap.get(MF_ID_PARAM);
		MaterialFlowManager materialFlowManager = ServiceLocator.getInstance().lookUp(MaterialFlowManager.class);
		// Throws if mfId is missing from the map, since Long.valueOf rejects null.
		HDpMaterialFlow materialFlow = materialFlowManager.findByIdWithProfiles(Long.valueOf(mfId));

		String accessRightKeys = materialFlow.getAccessRightKeys();
		String retentionPolicyKeys = materialFlow.getRetentionPolicyKeys();

		// Keys are stored comma separated, for example "12,15" gives two options. Entries are
		// compared exactly, so a space left after a comma makes that entry never match.
		String[] accessRights= accessRightKeys!=null?accessRightKeys.split(","):null;
		String[] retentionPolicies = retentionPolicyKeys!=null?retentionPolicyKeys.split(","):null;
		
		//First compare Access Rights
		String accessRightPolicy = getPolicy(ie,"accessRightsPolicy","accessRightsId");

		// The access-rights check applies only when the IE has representations; an IE with an
		// empty rep list may have no access-rights policy at all.
		if(!ie.getRepPidList().isEmpty()) {
			//If there are file associated to the ie - policy is mandatory
			if(accessRightPolicy==null){
				// No policy in ie.dnx or params and nothing in the drop down: the deposit cannot
				// continue, so DP_NoAR is thrown.
				if (accessRights==null || accessRights.length==0){
					throw new DigitoolException(DescriptorConstants.DP_NoAR);
				}
				// A single drop-down option is written into ie.dnx; two or more options are
				// ambiguous and raise DP_MultiAR.
				if(accessRights!=null && accessRights.length==1){
					//Update from dropdown
					updateDnxPolicy(ie,"accessRightsPolicy",accessRights[0]);
				}else {                          
					//More than one option for AR in dropdown - error
					throw new DepositProcessingException(DescriptorConstants.DP_MultiAR);
				}
			} else {
				//else - validate that a policy from ie.dnx is contained in dropdown
				if (!isPolicyMatched(accessRights,accessRightPolicy)){
					//ie.dnx contains ar that isn't in dropdown - error
					throw new DepositProcessingException(DescriptorConstants.DP_MultiAR);
				}
			}

		}
		String retentionPolicy = getPolicy(ie,"retentionPolicy","retentionPoliciesId");

		// Unlike access rights, a missing retention policy with an empty or absent drop down is
		// accepted and nothing is written.
		if(retentionPolicy==null){
			//No retentionPolicies neither in dnx, nor in dropdown - accept 
			if (retentionPolicies!=null && retentionPolicies.length!=0){
				if(retentionPolicies!=null && retentionPolicies.length==1){
					//Update from dropdown
					updateDnxPolicy(ie,"retentionPolicy",retentionPolicies[0]);
				}else {                          
					//More than one option for RP in dropdown - error
					throw new DepositProcessingException(DescriptorConstants.DP_MultiRP);
				}
			}
		} else {
			//else - validate that a policy from dnx is contained in dropdown
			if (!isPolicyMatched(retentionPolicies,retentionPolicy)){
				//ie.dnx contains rp that isn't in dropdown - error
				throw new DepositProcessingException(DescriptorConstants.DP_MultiRP);
			}
		}




		// Without file groups there is nothing more to validate.
		if(ie.getFileGrpArray() == null){
			return;
		}

		MetsType.FileSec.FileGrp[] fileGrps= ie.getFileGrpArray();

		//Validate fileGrps
		for(MetsType.FileSec.FileGrp filegrp : fileGrps){
			//access rights from filegrp.dnx
			String arMid = ie.getFileGrpDnx(filegrp.getID()).getSectionById("accessRightsPolicy")!=null ? ie.getFileGrpDnx(filegrp.getID()).getSectionById("accessRightsPolicy").getSectionKeyValue("policyId") : null;
			DepositActivityManager actMngr = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
			if(arMid!=null && !actMngr.isMdExist(arMid)){
				//filegrp.dnx contains ar that doesn't exist - error
				throw new DepositProcessingException(DescriptorConstants.DP_MultiAR);
			}

		}
	}







	/**
	 * Returns the policyId of the given section in ie.dnx; only when that is absent does it fall
	 * back to the params file key. Param values that are null, "null" or "-1" (case ignored) count
	 * as no policy, so the result is either a usable id or null.
	 */
	private String getPolicy(IEParser ie, String policyType, String paramPolicyId)
	throws IEParserException, IOException, XmlException {
		String policy = null;
		if(ie.getIeDnx() !=null && ie.getIeDnx().getSectionById(policyType)!=null){
			policy = ie.getIeDnx().getSectionById(policyType).getSectionKeyValue("policyId");
		}
		//if policy not in dnx check params.xml
		if(policy == null){
			File paramsFile = fsSipUtil.getParamsFile();
			XParamsDocument paramsDoc = XParamsDocument.Factory.parse(paramsFile);
			XParamsDocument.XParams.XParam[] params = paramsDoc.getXParams().getXParamArray();
			for(XParamsDocument.XParams.XParam currParam : params){
				if (currParam.getXParamKey().equals(paramPolicyId) && currParam.getXParamValue()!=null 
						&& !(("null").equalsIgnoreCase(currParam.getXParamValue()))
						&& !(("-1").equalsIgnoreCase(currParam.getXParamValue()))){
					policy = currParam.getXParamValue();	
					break;
				}
			}
		}
		return policy;
	}
	
	private boolean isPolicyMatched(String[] array, String candidate){
		if(array == null)
			return false;
		for (String cur : array){
			if(cur.equals(candidate))
				return true;
		}
		return false;	
	}
	
	//section = accessRightsPolicy/retentionPolicy; 
	private void updateDnxPolicy(IEParser ie, String sectionId, String policyId) throws IEParserException{
		DnxDocument newDocument = null;
		if(ie.getIeDnx()==null){
			newDocument = DnxDocumentFactory.getInstance().createDnxDocument();
		}
		else{
			newDocument = DnxDocumentFactory.getInstance().parse(ie.getIeDnx().toString());
		}
		DnxSection section = newDocument.createSection(sectionId);
		DnxSectionRecord record =section.createRecord();
		record.updateKey("policyId", policyId);
		ie.setIeDnx(newDocument);
	}


	/**
	 * Returns the GeneralParameterManager
	 * @return
	 */
	protected GeneralParameterManager getGeneralParameterManager(){
		// Looked up lazily on first use and cached for this converter instance.
		if (this.gpm == null){
			this.gpm = 
				ServiceLocator.getInstance().lookUp(GeneralParameterManager.class); 
		}
		return this.gpm;
	}


}
