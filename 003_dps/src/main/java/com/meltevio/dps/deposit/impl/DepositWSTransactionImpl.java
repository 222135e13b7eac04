/*
 * Runs a deposit web service along two paths: submitting one deposit activity, and searching
 * stored deposit activities. A submission first goes through validateInput, which checks the
 * caller, institution, user, material flow, sub directory and producer. createDepositActivity then
 * builds the activity, generates its SIP id, persists it, updates the SIP registry, queues
 * indexing and submits the deposit job, and createXmlReply turns every outcome into a
 * DepositResult document. The four public search methods all call the private getDepositActivity,
 * which authenticates the caller, converts the string parameters into a DepositActivityFilters
 * with dates and paging, and serializes the matches as a DepositActivityList. Callers with a blank
 * PDS handle are checked against localAccessParams, so setLocalAccessValues has to be called on
 * the same instance before such a call.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.Descriptor;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.core.infra.common.util.ResourceBundleUtil;
import com.meltevio.core.infra.model.HDpForm;
import com.meltevio.core.infra.model.HDpFormField;
import com.meltevio.core.infra.model.consortium.HFrInstitution;
import com.meltevio.core.infra.svc.api.AuthenticationManager;
import com.meltevio.core.infra.svc.api.CodeTablesResourceBundle;
import com.meltevio.core.infra.svc.api.ConsortiumManager;
import com.meltevio.core.infra.svc.api.FormManager;
import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.UserManager;
import com.meltevio.core.infra.svc.api.common.DateHandler;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.pds.PdsUserInfo;
import com.meltevio.core.infra.svc.api.queue.QueueConstants;
import com.meltevio.core.infra.svc.api.resourcemanagement.JMSDao;
import com.meltevio.core.infra.svc.api.utils.AuthenticationUtil;
import com.meltevio.core.infra.svc.api.utils.PdsUtils;
import com.meltevio.core.infra.svc.api.utils.UserData;
import com.meltevio.core.sdk.exceptions.UserAuthorizeException;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.utils.XmlUtils;
import com.meltevio.digitool.common.dnx.DnxDocument;
import com.meltevio.digitool.common.dnx.DnxDocumentFactory;
import com.meltevio.digitool.deposit.service.xmlbeans.DepositActivityListDocument;
import com.meltevio.digitool.deposit.service.xmlbeans.DepositActivityStatus;
import com.meltevio.digitool.deposit.service.xmlbeans.DepositResultDocument;
import com.meltevio.digitool.deposit.service.xmlbeans.Record;
import com.meltevio.digitool.deposit.service.xmlbeans.Records;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpMaterialFlow;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsFTP;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsNFS;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsSFTP;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatFTP;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatNFS;
import com.meltevio.dps.backoffice.svc.api.MaterialFlowManager;
import com.meltevio.dps.backoffice.svc.api.ProducerManager;
import com.meltevio.dps.backoffice.svc.api.SubmissionFormatManager;
import com.meltevio.dps.deposit.acquiring.GenericFTPAdapter;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.api.DepositUtil;
import com.meltevio.dps.deposit.api.RemoteCallManager;
import com.meltevio.dps.deposit.model.DepositActivityFilters;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.sdk.deposit.DepositWS;
import com.zenlatro.xsd.dps.backoffice.service.Response;
import com.zenlatro.xsd.dps.backoffice.service.ResponseDocument;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.FileTypeSelector;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.sftp.SftpFileObject;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.xmlbeans.XmlOptions;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method joins or opens a transaction, and prototype scope gives each lookup a new
 * instance, so local access values set on one instance are not seen by another.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service(value = "DepositWS/local")
@Scope(value = "prototype")

public class DepositWSTransactionImpl implements DepositWS {
	
	private static ExLogger log =
		ExLogger.getExLogger(DepositWSTransactionImpl.class);
	
	/**
	 * Holds the keys "username", "password" and "inst"; it is filled only through
	 * setLocalAccessValues and read only when the PDS handle is blank.
	 */
	public Map<String, String> localAccessParams;
	
	/**
	 * These keys belong to the map that createValidationResult builds and submitDepositActivity
	 * reads back; the two values FAILURE and SUCCESS are the only ones stored under
	 * VALIDATION_RESULT.
	 */
	private static final String XML_REPLY = "xmlReply";
	private static final String VALIDATION_RESULT = "validationResult";
	private static final String USER_ID = "userId";
	private static final String FAILURE = "failure";
	private static final String SUCCESS = "success";
	
	/**
	 * Filled lazily by getGeneralParameterManager, so each prototype instance looks the service up
	 * at most once.
	 */
	GeneralParameterManager gpm = null;
	
	final String DC_LABEL_NODE_NAME = "dc:title";
	/**
	 * Maps internal statuses to their XML enum. The same map also sets the status of returned
	 * records and supplies the status set for an "ALL" search, so a status missing from it is left
	 * out of both.
	 */
	protected final static Map<HDpDepositActivity.Status, DepositActivityStatus.Enum> depositActivityStatusMapConverter =
	new HashMap<HDpDepositActivity.Status, DepositActivityStatus.Enum>();
	  
	static {
			// Holds five entries; adding one here both widens what "ALL" searches for and lets
			// records with that status carry a status element.
			depositActivityStatusMapConverter.put(
		    		HDpDepositActivity.Status.INPROCESS,
		    		DepositActivityStatus.INPROCESS);
		    depositActivityStatusMapConverter.put(
		    		HDpDepositActivity.Status.REJECTED,
		    		DepositActivityStatus.REJECTED);
		    depositActivityStatusMapConverter.put(
		    		HDpDepositActivity.Status.DRAFT,
		    		DepositActivityStatus.DRAFT);
		    depositActivityStatusMapConverter.put(
		    		HDpDepositActivity.Status.APPROVED,
		    		DepositActivityStatus.APPROVED);
		    depositActivityStatusMapConverter.put(
		    		HDpDepositActivity.Status.DECLINED,
		    		DepositActivityStatus.DECLINED);
	}
	
	/**
	 * Both separators are accepted as a leading character that marks a configured path as absolute
	 * and that fixPathNFS replaces.
	 */
	private static final String FORWARD_SLASH = "/";
	private static final String BACK_SLASH = "\\";
	
	/*DEPOSIT Web service privilege*/
	private static final Object DEPOSIT_WEB_SERVICE_PRIVILEGE = "DEPOSIT_WEB_SERVICE";
	
    /**
     * Any exception, including a non-numeric id rejected deep inside validation, is caught and
     * returned as an "Unexpected Error" reply, so the method always returns a DepositResult
     * document instead of throwing.
     */
    public String submitDepositActivity(String pdsHandle,
			                            String materialFlowId,
			                            String subDirectoryName,
			                            String producerId,
			                            String depositSetId,
			                            Boolean ignoreAuthValidate) {
    	
    	// The echo string looks like "pdsHandle=h, materialFlowId=12, subDirectoryName=dep1,
    	// producerId=7, depositSetId=3" and is copied into the userParams element of every reply,
    	// on success and on error.
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("pdsHandle=").append(pdsHandle).append(", materialFlowId=").append(materialFlowId);
    	buffer.append(", subDirectoryName=").append(subDirectoryName).append(", producerId=").append(producerId);
    	buffer.append(", depositSetId=").append(depositSetId);
    	String userParams = buffer.toString();
    	
    	String xmlReply = null;
    	
		try {
			
			//Validate input;
			Map<String, String> validationResults = validateInput(pdsHandle, materialFlowId, subDirectoryName, producerId, userParams, ignoreAuthValidate);
			String userId = null;
			
			//Did validation succeed?
			if(SUCCESS.equals(validationResults.get(VALIDATION_RESULT))){
			
				// The user id is only read after a successful validation; on failure it may be
				// null.
				userId = validationResults.get(USER_ID);
				//Create Deposit Activity
				xmlReply = createDepositActivity(userId,
	    		  		                  		 materialFlowId,
	    		  		                  		 subDirectoryName,
	    		  		                  		 producerId,
	    		  		                  		 depositSetId,
	    		  		                  		 userParams);
			}
			
			else {
				// On failure validateInput has already built the error reply, so it is returned
				// unchanged.
				xmlReply = validationResults.get(XML_REPLY);
			}
			
		} catch(Exception e) {
			log.error("Failed submitDepositActivity Web Service parameters: "+pdsHandle+","+materialFlowId+","+subDirectoryName+","+producerId, e);
			// A null message code separates unexpected failures from those that carry a descriptor
			// id.
			xmlReply = createXmlReply(true,
					                  null,
					                  "Unexpected Error: "+e.toString() + " with message: "+e.getMessage(),
					                  null,
					                  null,
					                  userParams,
					                  null);
		}
		
		return xmlReply;
    }

	/**
	 * Passes Boolean.FALSE as ignoreAuthValidate, which is forwarded to
	 * AuthenticationUtil.getUserData for callers that use a blank PDS handle.
	 */
	@Override
	public String submitDepositActivity(String pdsHandle, String materialFlowId,
			String subDirectoryName, String producerId, String depositSetId) {
		
		return submitDepositActivity(pdsHandle, materialFlowId, subDirectoryName, producerId, depositSetId, Boolean.FALSE);
	}

	/**
	 * The final true makes checkDates filter and order by submit date; the given material flow id
	 * is added as a filter.
	 */
	@Override
	public String getDepositActivityBySubmitDateByMaterialFlow(String pdsHandle,
			String depositActivityStatusStr, String materialFlowIdStr,
			String producerIDStr, String producerAgentIDStr,
			String submitDateFromStr, String submitDateToStr,
			String startRecordStr, String endRecordStr) {

		return this.getDepositActivity(pdsHandle, depositActivityStatusStr, materialFlowIdStr,
				producerIDStr, producerAgentIDStr, submitDateFromStr, submitDateToStr, 
				startRecordStr, endRecordStr, true);
	}
	
	/**
	 * Like the material flow variant but passes null for the material flow id.
	 */
	@Override
	public String getDepositActivityBySubmitDate(String pdsHandle,
			String depositActivityStatusStr, String producerIDStr,
			String producerAgentIDStr, String submitDateFromStr,
			String submitDateToStr, String startRecordStr, String endRecordStr) {
		return this.getDepositActivity(pdsHandle, depositActivityStatusStr, null,
				producerIDStr, producerAgentIDStr, submitDateFromStr, submitDateToStr, 
				startRecordStr, endRecordStr, true);
	}


	/**
	 * The final false makes checkDates filter and order by update date instead of submit date.
	 */
	@Override
	public String getDepositActivityByUpdateDateByMaterialFlow(String pdsHandle,
			String depositActivityStatusStr, String materialFlowIdStr,
			String producerIDStr, String producerAgentIDStr,
			String updateDateFromStr, String updateDateToStr,
			String startRecordStr, String endRecordStr) {
		return this.getDepositActivity(pdsHandle, depositActivityStatusStr, materialFlowIdStr,
				producerIDStr, producerAgentIDStr, updateDateFromStr, updateDateToStr, 
				startRecordStr, endRecordStr, false);
	}

	/**
	 * Update-date search with null passed for the material flow id.
	 */
	@Override
	public String getDepositActivityByUpdateDate(String pdsHandle,
			String depositActivityStatusStr, String producerIDStr,
			String producerAgentIDStr, String updateDateFromStr,
			String updateDateToStr, String startRecordStr, String endRecordStr) {
		return this.getDepositActivity(pdsHandle, depositActivityStatusStr, null,
				producerIDStr, producerAgentIDStr, updateDateFromStr, updateDateToStr, 
				startRecordStr, endRecordStr, false);
	}
	
	/**
	 * Every failure is returned as an XML response instead of being thrown. Status, dateFrom and
	 * dateTo are mandatory, while producer, producer agent, material flow and paging are optional.
	 */
	private String getDepositActivity(String pdsHandle, String depositActivityStatusStr,
			String materialFlowIdStr, String producerIDStr,	String producerAgentIDStr,
			String dateFromStr,	String dateToStr, String startRecordStr, String endRecordStr,
			boolean isSubmitDate) {

		Locale locale = null;

		// A blank handle means a local user, who is checked with privilegeValidation set to true
		// and so must also hold the DEPOSIT_WEB_SERVICE privilege; any failure produces the same
		// fixed message.
		if (StringUtils.isBlank(pdsHandle)) {
			try {
				// validate the access for the local user
				UserData userData = validateLocalAccess(true, Boolean.FALSE);
				// The locale picks the language of the mandatory-field messages.
				locale = userData.getLocale();

			} catch (Exception e) {
				// the user can not use the deposit web service
				return XmlUtils.createXmlResponse("Incorrect username or password");
			}

		} else {
			Descriptor descriptor = new Descriptor();
			// validatePdsHandle fills the descriptor on failure, and createXmlResponse sends its
			// message back as the error.
			if (!PdsUtils.validatePdsHandle(pdsHandle, descriptor)) {
				return createXmlResponse(descriptor);
			}
			locale = PdsUtils.getUserLocale(pdsHandle);
		}

		// check mandatory parameters
		List<String> errorMessages = new ArrayList<String>();
		// Only null values fail the mandatory check; an empty string passes here and is left to
		// the conversions below.
		Map<String, Object> fieldMapping = new HashMap<String, Object>();
		fieldMapping.put("depositActivityStatus", depositActivityStatusStr);
		fieldMapping.put("dateFrom", dateFromStr);
		fieldMapping.put("dateTo", dateToStr);
		if (!validMandatoryFields(errorMessages, locale, fieldMapping)) {
			return XmlUtils.createXmlResponse(errorMessages);
		}

		try {
			// convert the parameters
			Long producerId = XmlUtils.convertStringToLong("producerID", producerIDStr);
			Long producerAgentId = XmlUtils.convertStringToLong("producerAgentID", producerAgentIDStr);
			Long materialFlowId = XmlUtils.convertStringToLong("MaterialFlowID", materialFlowIdStr);
			HDpDepositActivity.Status[] depositActivityStatus = convertStatus(depositActivityStatusStr);
			// create a filters object
			DepositActivityFilters filter = createFilter(depositActivityStatus, producerId, producerAgentId, materialFlowId);
			// check the dates conditions
			checkDates(filter, dateFromStr,	dateToStr,	isSubmitDate);
			// check the page
			checkRecord(filter,	startRecordStr,	endRecordStr);
			// checkDates and checkRecord both write into the filter and must run before the
			// search; either can stop the call with an InfraException.
			return getDepositActivity(filter);
		} catch (InfraException e) {
			log.error("Failed to get Deposit Activities", e);
			return XmlUtils.createXmlResponse(e.getLocalizedMessage());
		}
	}

	/**
	 * For an "ALL" search the status array holds every key of depositActivityStatusMapConverter.
	 */
	private DepositActivityFilters createFilter(HDpDepositActivity.Status[] status, Long producerId, Long producerAgentId, Long materialFlowId) {
		DepositActivityFilters filter = new DepositActivityFilters();
		filter.setStatuses(status);
		filter.setProducerId(producerId);
		filter.setProducerAgentId(producerAgentId);
		filter.setMaterialFlowId(materialFlowId);
		return filter;
	}

	/**
	 * A failed lookup or search is logged and leaves the list null, which gives a reply with
	 * isError true and totalRecords 0. A successful search gives isError false and one Record per
	 * activity.
	 */
	private String getDepositActivity(DepositActivityFilters filter) {
		// the xml container
		DepositActivityListDocument document = DepositActivityListDocument.Factory
				.newInstance();

		DepositActivityListDocument.DepositActivityList results = document
				.addNewDepositActivityList();

		List<HDpDepositActivity> depositActivities = null;
		try {
			
			// get the object that uses the deposit activity
			// service and search the objects
			DepositActivityManager actMngr = ServiceLocator
					.getInstance().lookUp(DepositActivityManager.class);
			depositActivities = actMngr.searchDepositActivities(filter, null, null, null);
		} catch (Exception e) {
			log.error(DescriptorConstants.GN_UnableToInitEJBHome,
					"DepositActivityManager", e.getCause(), e.getClass(), e);
			results.setIsError(true);
		}

		if(depositActivities != null) {
			// mark this reply that it's no error
			results.setIsError(false);
			// create a bean for each activity
			results.setTotalRecords(depositActivities.size());
			// The Records container has to exist before the loop, because
			// addDepositActivityToResults fetches it with getRecords and appends to it.
			results.addNewRecords();
			for (HDpDepositActivity depositActivity : depositActivities) {
				addDepositActivityToResults(results, depositActivity);
			}
		} else {
			results.setTotalRecords(0L);
		}
		// The XmlBeans toString of the document gives its XML text.
		return document.toString();
	}

	/**
	 * @param descriptor The descriptor object.
	 * @return The reply in an xml format.
	 */
	private String createXmlResponse(Descriptor descriptor) {
		// Always marks the response as an error and uses the descriptor message as its
		// description.
		ResponseDocument doc = ResponseDocument.Factory.newInstance();
		Response response = doc.addNewResponse();
		response.setIsError(true);
		response.setErrorDescription(descriptor.getMessage());
		return doc.toString();
	}

	/**
	 * Add the record to the DepositActivityList.
	 * 
	 * @param results
	 *            The DepositActivityList object to ad the Record.
	 * @param depositActivity
	 *            The deposit activity to add to the list.
	 */
	private void addDepositActivityToResults(
			DepositActivityListDocument.DepositActivityList results,
			HDpDepositActivity depositActivity) {

		// add record to the list
		Records records = results.getRecords();
		// Each call appends one Record to the shared Records container, so records keep the order
		// of the search result.
		Record record = records.addNewRecord();

		// set all the parameters that we need to return
		if (depositActivity.getId() != null) {
			// Ids are written only when present, so a null id leaves its element out of the
			// record.
			record.setDepositActivityId(depositActivity.getId());
		}

		record.setCreationDate(DateHandler.formatDate(depositActivity.getCreationDate()));
		// set the status
		DepositActivityStatus.Enum status = depositActivityStatusMapConverter.get(depositActivity.getStatus());
		// A status with no entry in the converter map, such as one outside the five mapped values,
		// leaves the status element unset.
		if(status != null) { 
			record.setStatus(status);
		}
		
		// set the title
		record.setTitle(depositActivity.getTitle());

		// set the agent id
		if (depositActivity.getProducerAgentId() != null) {
			record.setProducerAgentId(depositActivity.getProducerAgentId());
		}

		// set the submit date
		record.setSubmitDate(DateHandler.formatDate(depositActivity.getSubmitDate()));
		// set the update date
		record.setUpdateDate(DateHandler.formatDate(depositActivity.getUpdateDate()));

		// set the sip id
		if (depositActivity.getSipId() != null) {
			record.setSipId(depositActivity.getSipId());
		}

		// add the producer id
		if (depositActivity.getProducerId() != null) {
			record.setProducerId(depositActivity.getProducerId());
		}

		// set the sip reason
		record.setSipReason(depositActivity.getSipReason());
	}
	
	
	/*
	 * Validate input: pdsHandle, materialFlowId, subDirectoryName, deposit user and insititution.
	 * Returns a map with the validation result, the user id and an Xml reply when validation doesn't succeed.
	 */
	private Map<String, String> validateInput(String pdsHandle,  
											  String materialFlowId, 
            				   				  String subDirectoryName,
            				   				  String producerId,
            				   				  String userParams,
            				   				  Boolean ignoreAuthValidate) throws Exception {
        
		// Checks run in a fixed order: caller identity, institution and user, material flow id,
		// template, parent segments, path contents, producer. The first failing check returns a
		// failure map with a ready error reply, and no later check runs. Exceptions that are not
		// caught here, such as NumberFormatException from a non-numeric material flow id,
		// propagate to submitDepositActivity.
		AuthenticationManager pdManager = 
        								   ServiceLocator.getInstance().lookUp(AuthenticationManager.class);
	
    	// The descriptor is reused to carry the id and message of whichever check fails.
    	Descriptor descriptor = new Descriptor();
	    PdsUserInfo userInfo = null;
	    String userId = null;
	    String xmlReply = null;
	    String username = null;
	    
	    //Validating PDS handle
	    String institutionId = null;
	    if (StringUtils.isBlank(pdsHandle)) {
	    	
	    	//pdsHandle is empty for local users, validate them by the local access parameters
	    	try {
				// Privilege validation is off here, so submitting needs valid local credentials
				// but not the DEPOSIT_WEB_SERVICE privilege that the search methods require.
				this.validateLocalAccess(false, ignoreAuthValidate);
				// get the institution id and the user name
				institutionId = localAccessParams.get("inst");
				username = localAccessParams.get("username");
				
			} catch (UserAuthorizeException e) {
				// The text of the UserAuthorizeException is appended directly after the fixed
				// text.
				xmlReply = createXmlReply(true,
						                  String.valueOf(descriptor.getId()),
						                  "Incorrect username or password" + e.getMessage(),
						                  null,
						                  null,
						                  userParams,
						                  null);
				
				return createValidationResult(false, xmlReply, userId);
			}
	    	
	    } else {
		    try {
    			
		    	// For PDS users the institution code comes from getBorDeptM and the user name from
		    	// the PDS user info.
		    	userInfo = pdManager.ValidatePdsHandle(pdsHandle, descriptor);
    			institutionId = userInfo.getBorDeptM();
    			username = userInfo.getUserName();
		    	
		    } catch (Exception e) {
    		
    			// Any failure from the PDS check, whatever its cause, is reported as
    			// LY_CantGetUserInfoFromPds with the handle in the message.
    			descriptor.setId(DescriptorConstants.LY_CantGetUserInfoFromPds.getId());
    			descriptor.setMessage(DescriptorConstants.LY_CantGetUserInfoFromPds.getDetailedMessage(pdsHandle));
    		
    			log.error(descriptor.getMessage(), e);
    		
    			xmlReply = createXmlReply(true,
    					                  String.valueOf(descriptor.getId()),
    					                  descriptor.getMessage(),
    					                  null,
    					                  null,
    					                  userParams,
    					                  null);
    		
    			return createValidationResult(false, xmlReply, userId);
		    }
	    }
    	
    	//Validating user and insititution
    	//The institution is looked up by its code and the user by its name
    	HFrInstitution institution;
    	
    	try {
    		
        	ConsortiumManager consMng = 
        							     ServiceLocator.getInstance().lookUp(ConsortiumManager.class);
        	
        	// The institution path is required because the producer check further down scopes its
        	// lookup by that path.
        	institution = consMng.findInstitutionByCode(institutionId);
        	if(institution == null || StringUtils.isEmpty(institution.getPath())) {
        		throw new Exception("Invalid institution " + institutionId);
        	}
        	
        	UserManager userManager = ServiceLocator.getInstance().lookUp(UserManager.class);
    		// Any failure in this block, including a user lookup that returns null, is reported as
    		// DP_InvalidUserOrInstitution naming both the user and the institution.
    		userId = userManager.getUserByName(username).getId().toString();
    		
    	} catch (Exception e) {
    		
    		descriptor.setId(DescriptorConstants.DP_InvalidUserOrInstitution.getId());
    		descriptor.setMessage(DescriptorConstants.DP_InvalidUserOrInstitution.getDetailedMessage(username,institutionId));
    		
    		log.error(descriptor.getMessage(), e);
    		
    		xmlReply = createXmlReply(true,
    								  String.valueOf(descriptor.getId()),
    								  descriptor.getMessage(),
    								  null,
    								  null,
    								  userParams,
    								  null);
    		
    		return createValidationResult(false, xmlReply, userId);
    	}
   		
		//Validating MaterialFlow id
		if(materialFlowId == null || materialFlowId.trim().equals("")){
			
			// A null or whitespace-only id is rejected before the numeric conversion below.
			descriptor.setId(DescriptorConstants.DP_InvalidMaterialFlowId.getId());
			descriptor.setMessage(DescriptorConstants.DP_InvalidMaterialFlowId.getDetailedMessage(materialFlowId));
			
			xmlReply = createXmlReply(true,
    								  String.valueOf(descriptor.getId()),
    								  descriptor.getMessage(),
    								  null,
    								  null,
    								  userParams,
    								  null);
			
			return createValidationResult(false, xmlReply, userId);
		}
		
		MaterialFlowManager materialFlowMng = ServiceLocator.getInstance()
						                                              .lookUp(MaterialFlowManager.class);
		// Long.valueOf throws NumberFormatException for a non-numeric id; it is not caught here
		// and becomes an "Unexpected Error" reply.
		HDpMaterialFlow materialFlow = materialFlowMng.findById(Long.valueOf(materialFlowId));
		
		//Validate MaterialFlow type
		if (materialFlow.getTemplate().equals(HDpMaterialFlow.Template.MANUAL)) {
		     
		    // Material flows with the MANUAL template are refused; only other templates may be
		    // deposited through this service.
		    descriptor.setId(DescriptorConstants.DP_NonAutoMaterialFlow.getId());
		    descriptor.setMessage(DescriptorConstants.DP_NonAutoMaterialFlow.getDetailedMessage(materialFlowId));
		    
		    xmlReply = createXmlReply(true,
    								  String.valueOf(descriptor.getId()),
    								  descriptor.getMessage(),
    								  null,
    								  null,
    								  userParams,
    								  null);
			
			return createValidationResult(false, xmlReply, userId);
		}
		
		//A sub directory name may not step out of the material flow directory
		if(subDirectoryName != null && hasParentSegment(subDirectoryName)) {
			// Any ".." segment, such as "a/../b", is rejected before any file system is touched;
			// this runs ahead of the content structure check, so BagIt flows are covered too.
			descriptor = DescriptorConstants.DP_InvalidSubDirectoryName;
			xmlReply = createXmlReply(true,
			                          String.valueOf(descriptor.getId()),
			                          descriptor.getMessage(),
			                          null,
			                          null,
			                          userParams,
			                          null);
			
			return createValidationResult(false, xmlReply, userId);
		}
		
		//Validating sub directory name input. Not relevant for BagIt CS Converter.
		HDpContentStructure contentStructure = materialFlow.getContentStructure();
		// BagIt CS Converter flows skip the path check, so their sub directory is never looked up
		// on the submission location.
		if(!contentStructure.getContentStructureType().equals(HDpContentStructure.ContentStructureType.BagItCSConverter)) {

		    HDpSubmissionFormat submissionFormat = materialFlow.getSubmissionFormat();
		
		    try {
		    	// validatePath may list a local directory or connect to an FTP or SFTP server, so
		    	// this step can be slow or fail with a FileSystemException.
		    	boolean valid = validatePath(submissionFormat, subDirectoryName);
		    	if(!valid) {
		    		descriptor = DescriptorConstants.DP_InvalidSubDirectoryName;
		    		xmlReply = createXmlReply(true,
					  			              String.valueOf(descriptor.getId()),
					  			              descriptor.getMessage(),
					  			              null,
					  			              null,
					  			              userParams,
					  			              null);
		    		
		    		return createValidationResult(false, xmlReply, userId);
		    	}
		    	
		    } catch (FileSystemException e) {
		    	   
		    	log.error("Failed Validation of path with sub Directory:" + subDirectoryName, e);
		    	   
		    	// The VFS error code becomes the message code of the reply.
		    	xmlReply = createXmlReply(true,
	  			                          String.valueOf(e.getCode()),
	  			                          e.getMessage(),
	  			                          null,
	  			                          null,
	  			                          userParams,
	  			                          null);
		    
		    return createValidationResult(false, xmlReply, userId);
		   }
		
		}
		
		ProducerManager producerManager = ServiceLocator.getInstance()
		                                                    .lookUp(ProducerManager.class);
		
		boolean exists = false;
		try {
			// Only producers linked to this agent user within the institution path count as valid.
			List<KeyValuePair<Long,String>> producer = producerManager.getProducersByAgentUserId(userId,institution.getPath());
			for(KeyValuePair<Long,String> cproducer:producer) {
				// producerId is parsed on every pass, so a null or non-numeric value throws, and
				// the catch below reports it as "Unexpected Error". An empty producer list leaves
				// exists false.
				if(cproducer.getKey().equals(Long.valueOf(producerId))) {
					exists = true;
				}
			}
			
			if(!exists) {
				
	    		descriptor.setId(DescriptorConstants.DP_InvalidProducerId.getId());
	    		descriptor.setMessage(DescriptorConstants.DP_InvalidProducerId.getDetailedMessage(producerId));
	    		
	    		xmlReply = createXmlReply(true,
	    								  String.valueOf(descriptor.getId()),
	    								  descriptor.getMessage(),
	    								  null,
	    								  null,
	    								  userParams,
	    								  null);
	    		
	    		return createValidationResult(false, xmlReply, userId);
			}
		} catch (Exception e) {
		   
			log.error("Failed Validation of Producer ID:" + producerId, e);
		   
		    xmlReply = createXmlReply(true,
					                  null,
					                  "Unexpected Error: "+e.toString() + " with message: "+e.getMessage(),
					                  null,
					                  null,
					                  userParams,
					                  null);
		    
		    return createValidationResult(false, xmlReply, userId);
		}
		
		// On success the reply slot stays null and only the user id matters to the caller.
		return createValidationResult(true, xmlReply, userId);
	}
	
	//Creates a Validation result which may be a success or failure by validationResult
	private Map<String, String> createValidationResult(boolean validationResult, String xmlReply, String userId) {
		
		// Every result holds all three keys, even when the reply or the user id is null.
		Map<String, String> results = new HashMap<String, String>();
		results.put(XML_REPLY, xmlReply);
		results.put(VALIDATION_RESULT, validationResult? SUCCESS: FAILURE);
		results.put(USER_ID, userId);
		
		return results;
		
	}
	
	/*
	 * Create deposit activity (called after all validation passed).
	 */
    private String createDepositActivity(String userId,
    							   String materialFlowId,
    							   String subDirectoryName,
    							   String producerId,
    							   String depositSetId,
    							   String userParams) throws IOException, DigitoolException, SQLException {
    	
    	// Called only after validateInput passes. It fills the activity, generates the SIP id,
    	// persists the activity, updates the SIP registry, queues an index insert and submits the
    	// deposit job, in that order.
    	HDpDepositActivity depositActivity = new HDpDepositActivity();
        
    	//user id
    	depositActivity.setProducerAgentId(Long.valueOf(userId));
    	//producer id
    	depositActivity.setProducerId(Long.valueOf(producerId));
        //Status
        depositActivity.setStatus(HDpDepositActivity.Status.PREPROCESS);
        //Submit date & status date
        Date now = new Date();
        // Submit date and status date share one instant, which is also echoed as the creation date
        // of the success reply.
        depositActivity.setSubmitDate(now);
        depositActivity.setStatusDate(now);
        UserManager userMng = ServiceLocator.getInstance().lookUp(UserManager.class);
        // A failure to load the user name ends the call with an error reply carrying the
        // descriptor id of the InfraException.
        try {
			depositActivity.setUserName(userMng.getUserById(Long.valueOf(userId)).getUserName());
		} catch (InfraException e) {
			log.error("Failed Creating Deposit Activity", e);
			return createXmlReply(true,
	                  String.valueOf(e.getDescriptor().getId()),
	                  e.getMessage(),
	                  null,
	                  null,
	                  userParams,
	                  null);
		}
        
        //materialFlow id
        depositActivity.setMaterialFlowId(Long.valueOf(materialFlowId));
        //MaterialType
        MaterialFlowManager materialFlowMng = ServiceLocator.getInstance().lookUp(MaterialFlowManager.class);
        // This lookup also loads the profiles that supply the form, access right keys and
        // retention policy keys used below.
        HDpMaterialFlow materialFlow = materialFlowMng.getMaterialFlowWithProfiles(Long.valueOf(materialFlowId));
        depositActivity.setMaterialType(materialFlow.getMaterialType());
    	//Access rights accepted
        depositActivity.setAccessRightsAccepted(Boolean.TRUE);
        //Access rights id; Retention policies id; Title; descriptive record; dnxRecord;
    	depositActivity = setDcAndTitle(materialFlow.getMdForm(),depositActivity);
        depositActivity.setAccessRightsId(materialFlow.getAccessRightKeys());
        depositActivity.setRetentionPoliciesId(materialFlow.getRetentionPolicyKeys());
    	depositActivity.setDepositSetId(depositSetId);
    	//User dir
        depositActivity.setUserDir(subDirectoryName);
        
        //Creating Deposit Activity
        RemoteCallManager remoteCallManager = 
            ServiceLocator.getInstance().lookUp(RemoteCallManager.class);
        Long sipId = null;
        // Generation is only tried when no SIP id is set; a failure is rethrown as IOException,
        // which submitDepositActivity turns into an "Unexpected Error" reply.
        if(depositActivity.getSipId() == null){
            
            try 
            {
                sipId = remoteCallManager.generateSipId(depositActivity);
            }
            catch (Exception e) 
            {
                log.error(DescriptorConstants.GN_UnableToInitEJBHome, 
                 "StagingService",
                 e.getCause(), 
                 e.getClass(), 
                 e);
      
                throw new IOException("There was a problem generating sip ID", e);
            }
            if(sipId != null){
              depositActivity.setSipId(sipId);
            }
        }
        Long depId = null;
        try {
        	
        	//Inserting DpDepositActivity and gathering its id
        	depId = remoteCallManager.createDepositActivity(depositActivity);
            
        	DepositUtil depositUtil = ServiceLocator.getInstance().lookUp(DepositUtil.class);
        	
        	//Updating SIP Registry
        	depositUtil.updateSipRegistry(sipId, depositActivity);
            //Updating Index
        	JMSDao jmsDao = ServiceLocator.getInstance().lookUp(JMSDao.class);
        	// Index insertion takes the SIP id as its key and the DC path from DepositUtil for the
        	// activity id.
        	jmsDao.enqueueIndex(sipId.toString(), QueueConstants.operationIndex.INSERT, 6, null, depositUtil.getDcPath(depositActivity.getId().toString()));
        	//Initiating depositJob
        	remoteCallManager.submitDepositJob(depositActivity);
        } catch (DepositException e) {
		    // Only a DepositException from these steps becomes a reply here, carrying whatever SIP
		    // id and activity id exist so far; other exceptions go up to submitDepositActivity.
		    log.error("Failed Creating Deposit Activity", e);
		    
		    return createXmlReply(true,
			                      String.valueOf(e.getDescriptor().getId()),
			                      e.getMessage(),
			                      sipId,
			                      depositActivity.getId(),
			                      userParams,
			                      null);
		}

    	// The creation date uses the default Date.toString format, not DateHandler.
    	return createXmlReply(false,
    					      null,
    					      null,
    					      sipId,
    					      depId,
    					      userParams,
    					      now.toString());
    }
    
    /*
     * Returns a deposit result reply with all mandatory fields set.
     * For regular results, set isError to false.
     * For errors, set isError to true and fill the messageCode, messageDesc parameters.
     */
    private String createXmlReply(boolean isError,
    		                      String messageCode,
    		                      String messageDesc,
    		                      Long sipId,
    		                      Long depositActivityId,
    		                      String userParams,
    		                      String creationDate) {
    	
    	// Message code and description are written only for errors, and SIP id and activity id
    	// only when not null; userParams and creationDate are always set, and the result is
    	// pretty-printed text.
    	DepositResultDocument depositReply = DepositResultDocument.Factory.newInstance();
    	
    	DepositResultDocument.DepositResult dep = depositReply.addNewDepositResult();
    	
    	dep.setIsError(isError);
    	if(isError) {
	    	dep.setMessageCode(messageCode);
	    	dep.setMessageDesc(messageDesc);
    	}
    	if(sipId != null) {
    		dep.setSipId(sipId.longValue());
    	}
    	if(depositActivityId != null) {
    		dep.setDepositActivityId(depositActivityId.longValue());
    	}
    	dep.setUserParams(userParams);
    	dep.setCreationDate(creationDate);
    	XmlOptions xmloptions = new XmlOptions();
    	xmloptions.setSavePrettyPrint();
    	return depositReply.xmlText(xmloptions);
    } 
    
    /*
     * Check that the path of the MaterialFlow is accessible. 
     * insert subDirectory in the relevant place in the MaterialFlow Path.
     * Returns true if path is valid, else false.
     * Throws FileSystemException in case of error.
     */
    private boolean validatePath(HDpSubmissionFormat submissionFormat, String subDirectory) throws FileSystemException, Exception {
    	
    	// Formats other than the five NFS, FTP and SFTP types handled below fall through and count
    	// as valid without any check.
    	if(subDirectory != null && hasParentSegment(subDirectory)) {
    		return false;
    	}
    	//A missing sub directory adds nothing to the path
    	subDirectory = StringUtils.defaultString(subDirectory);
    	
    	String nfsShareName = null;
    	String formatSubDirectory = null;
    	String directory = null;
    	//What is used for FTP, SFTP
    	String host = null;
    	String port = null;
    	String user = null;
    	String password = null;
    	
    	// These checks are independent ifs, so when a format matches more than one type the last
    	// matching block decides the values.
    	if(submissionFormat instanceof HDpSubmissionFormatNFS) {
    		HDpSubmissionFormatNFS submissionFormatNFS = (HDpSubmissionFormatNFS)submissionFormat;
    		formatSubDirectory = submissionFormatNFS.getSubDirectory();
    		nfsShareName = submissionFormatNFS.getNfsShareName();
    	}
    	if(submissionFormat instanceof HDpSubmissionFormatDpsNFS) {
    		HDpSubmissionFormatDpsNFS submissionFormatDpsNFS = (HDpSubmissionFormatDpsNFS)submissionFormat;
    		formatSubDirectory = submissionFormatDpsNFS.getSubDirectory();
    		nfsShareName = submissionFormatDpsNFS.getNfsShareName();
    	} 
    	if(submissionFormat instanceof HDpSubmissionFormatFTP) {
    		HDpSubmissionFormatFTP submissionFormatFTP = (HDpSubmissionFormatFTP)submissionFormat;
    		formatSubDirectory = submissionFormatFTP.getSubDirectory();
    		host = submissionFormatFTP.getFtpServerName();
    		port = submissionFormatFTP.getFtpServerPort();
    		user = submissionFormatFTP.getFtpServerUserName();
    		password = submissionFormatFTP.getFtpServerPassword();
    	} 
    	if(submissionFormat instanceof HDpSubmissionFormatDpsFTP) {
    		HDpSubmissionFormatDpsFTP submissionFormatDpsFTP = (HDpSubmissionFormatDpsFTP)submissionFormat;
    		formatSubDirectory = submissionFormatDpsFTP.getSubDirectory();
    		host = submissionFormatDpsFTP.getFtpServerName();
    		port = submissionFormatDpsFTP.getFtpServerPort();
    		user = submissionFormatDpsFTP.getFtpServerUserName();
    		password = submissionFormatDpsFTP.getFtpServerPassword();
    	}
  
    	if(submissionFormat instanceof HDpSubmissionFormatDpsSFTP) {
    		
    		HDpSubmissionFormatDpsSFTP submissionFormatDpsSFTP = (HDpSubmissionFormatDpsSFTP)submissionFormat;
    		formatSubDirectory = submissionFormatDpsSFTP.getSubDirectory();
    		host = submissionFormatDpsSFTP.getFtpServerName();
    		port = submissionFormatDpsSFTP.getFtpServerPort();
    		user = submissionFormatDpsSFTP.getFtpServerUserName();
    		password = submissionFormatDpsSFTP.getFtpServerPassword();
    	}
    	
    	// The stored password is decrypted through SubmissionFormatManager before it goes into a
    	// URI.
    	if(password != null){
            SubmissionFormatManager manager = ServiceLocator.getInstance()
            														  .lookUp(SubmissionFormatManager.class);
            password = manager.decryptPassword(password);
  	    }       
    	Boolean isRelativePath = true;
    	// The configured directory is absolute only when it starts with '/' or '\'; for example
    	// "/deposits" is absolute, while "deposits" or null is relative, which later makes the
    	// user directory the root for FTP and SFTP.
    	if(!(formatSubDirectory == null || (!formatSubDirectory.startsWith(FORWARD_SLASH) && !formatSubDirectory.startsWith(BACK_SLASH)))){
    		isRelativePath = false;
    	}
    	// Only NFS formats set a share name; for the other formats this stays null and is not
    	// used.
    	directory = nfsShareName;

    	if(formatSubDirectory != null && !formatSubDirectory.trim().equals("")) {
    		
    		if(submissionFormat instanceof HDpSubmissionFormatNFS ||
    		   submissionFormat instanceof HDpSubmissionFormatDpsNFS) {
    			
    			//Prepending File.separator when missing -> Linux/Mac = '/', NT = '\'
    			if(formatSubDirectory.charAt(0) != File.separatorChar) {
    				// Makes sure the path starts with the platform separator; on Linux "dep"
    				// becomes "/dep" and "\dep" becomes "/dep".
    				formatSubDirectory = fixPathNFS(formatSubDirectory);
    			}
    		}
    		else {
    			//Check '/' at beginning of formatSubDirectory
    			if((submissionFormat instanceof HDpSubmissionFormatFTP  ||
    				submissionFormat instanceof HDpSubmissionFormatDpsFTP ||
    				submissionFormat instanceof HDpSubmissionFormatDpsSFTP) && formatSubDirectory.charAt(0) != '/') {
    				// FTP and SFTP paths need a leading '/'; "deposits" becomes "/deposits".
    				formatSubDirectory = fixPathFTP(formatSubDirectory);
    			}
    		}
    	} else {
    		
    		// A blank configured directory adds nothing to the path.
    		formatSubDirectory = "";
    	}

    	
    	if(subDirectory != null && !subDirectory.trim().equals("")) {
    		
    		if(submissionFormat instanceof HDpSubmissionFormatNFS ||
    		   submissionFormat instanceof HDpSubmissionFormatDpsNFS) {
    			
    			//Prepending File.separator when missing -> Linux/Mac = '/', NT = '\'
    			if(subDirectory.charAt(0) != File.separatorChar) {
    				// The sub directory gets the same leading separator, so share, configured
    				// directory and sub directory join without a missing separator.
    				subDirectory = fixPathNFS(subDirectory);
    			}
    		}
    		else {
    			//Check '/' at beginning of subDirectory
    			if((submissionFormat instanceof HDpSubmissionFormatFTP  ||
        			submissionFormat instanceof HDpSubmissionFormatDpsFTP) && subDirectory.charAt(0) != '/') {
    				// Only the FTP types prefix the sub directory here.
    				subDirectory = fixPathFTP(subDirectory);
    			}
    		}
    	}
    	
	    if(submissionFormat instanceof HDpSubmissionFormatNFS ||
  		   submissionFormat instanceof HDpSubmissionFormatDpsNFS) {
	    
		    // On Linux, share "/mnt/share", configured "/deposits" and sub directory "/dep1" give
		    // "/mnt/share/deposits/dep1/content". The path counts as valid only when it lists at
		    // least one entry; a missing directory makes listFiles return null, which gives false.
		    directory = directory + formatSubDirectory + subDirectory + File.separator + "content";		    
		    File file = new File(directory);
		    if(file.listFiles() != null && file.listFiles().length > 0) {
		    	return true;
		    }
		    else {
		    	return false;
		    }
		}
		    
	    if(submissionFormat instanceof HDpSubmissionFormatDpsFTP ||
	       submissionFormat instanceof HDpSubmissionFormatFTP) {
	    	    
	    	// With configured "/deposits" and sub directory "/dep1" on Linux this gives
	    	// "/deposits//dep1/content/streams"; with no sub directory it gives
	    	// "/deposits//content/streams".
	    	String path = formatSubDirectory + 
				          File.separator + 
				          subDirectory + 
				          File.separator +
				          "content" +
				          File.separator +
				          "streams";
	    	
			String fileURI;
			
		    if(user != null && password != null) {
		    	fileURI = "ftp://"+GenericFTPAdapter.userInfo(user, password)+host+":"+port+path;
	    	}
		    else {
	    		fileURI = "ftp://"+host+":"+port+path;
	    	}
		    
		    // Passive mode is always on; the user directory is the root only when the configured
		    // path is relative.
		    FileSystemOptions fsOptions = new FileSystemOptions();
		    
		    //Treat the user dir as root only for a relative path
			FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fsOptions, isRelativePath);
		    
			// passive mode
			FtpFileSystemConfigBuilder.getInstance().setPassiveMode(fsOptions, true);
		    
	    	// VFS.getManager returns the shared manager, which is why its cache for this file
	    	// system is cleared afterwards.
	    	FileSystemManager fsManager = VFS.getManager();
		    FileObject ftpFile = null;
		    
		    try {
			    ftpFile = fsManager.resolveFile(fileURI, fsOptions);
			    // refresh discards cached state so the listing shows the current contents of the
			    // server.
			    ftpFile.refresh();
			    
			    //Check if there is one or more files under content/streams
			    if(ftpFile.findFiles(new FileTypeSelector(FileType.FILE)) != null && ftpFile.findFiles(new FileTypeSelector(FileType.FILE)).length > 0)
			    	return true;
			    else				    
			    	return false;
		    } finally {
		    	
		        // Clearing the cached file system before closing makes the next validation resolve
		        // the server again instead of reusing old listings.
		        if (ftpFile != null) {
		        	fsManager.getFilesCache().clear(ftpFile.getFileSystem());
		            ftpFile.close();
		        }
		        
		    }
	    }

	  if(submissionFormat instanceof HDpSubmissionFormatDpsSFTP ) {
	   
	    //Get sFTP servers specific parameters
	    HDpSubmissionFormatDpsSFTP  sf = (HDpSubmissionFormatDpsSFTP) submissionFormat;
	    // A null or "password" method puts the credentials in the URI, and "key" loads the key
	    // file as the identity and leaves the password out.
	    String authMetdhod = sf.getAuthenticationMethod();
	    String key = sf.getFtpServerPublicKeyPath();
	    String fileURI = "";
	    
	    // Built the same way as the FTP path, ending in content/streams under the sub directory.
	    String path = formatSubDirectory + 
			          File.separator + 
			          subDirectory + 
			          File.separator +
			          "content" +
			          File.separator +
			          "streams";
	
	    //sftp://[user:password@]host[:port][path]

	    FileSystemOptions fsOptions = new FileSystemOptions(); 
	    
	    //Treat the user dir as root only for a relative path
	    SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fsOptions, isRelativePath);
	    SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(fsOptions, "no"); 
	    
	    FileSystemManager fsManager = VFS.getManager();
	    
	    //Password authentication: user and password in the URI
	    if("password".equals(authMetdhod) || authMetdhod == null)
	    {
	    	if(user != null && password != null)
	    	{
	    		fileURI = "sftp://"+GenericFTPAdapter.userInfo(user, password)+host+":"+port+path;
	    	}
	    	else 
	    	{
	    		fileURI = "sftp://"+host+":"+port+path;
	    	}
	    } 
	    //Key authentication: load the key file and use it as identity
	    else if ("key".equals(authMetdhod))
	    {
	    	String keyPath = key; 
	    	File[] identities = new File[1];
	    	identities[0] = new File(keyPath);
	    	
		    SftpFileSystemConfigBuilder.getInstance().setIdentities(fsOptions, identities);
	    	
	    	// A missing or non-numeric port leaves -1, which java.net.URI treats as no port.
	    	int portInt = -1; 
	    	try {
	    		portInt = Integer.parseInt(port);
	    	} catch (Exception e) {	}
	    	
	    	// The multi-argument URI constructor quotes characters that are illegal in a URI,
	    	// unlike the string concatenation used for password authentication.
	    	fileURI = new URI("sftp", user, host, portInt, path, null , null).toString();
	    } 
	    
	    SftpFileObject sftpFile = null;
    	try {
    		
    		// Valid only when at least one regular file exists anywhere under content/streams.
    		sftpFile = (SftpFileObject) fsManager.resolveFile(fileURI, fsOptions);
    		sftpFile.refresh();
		    
    		//Check if there is one or more files under content/streams
		    if(sftpFile.findFiles(new FileTypeSelector(FileType.FILE)) != null && sftpFile.findFiles(new FileTypeSelector(FileType.FILE)).length > 0)
		    	return true;
		    else				    
		    	return false;
	    } finally {
	    	
	        // Same cache clearing and close as in the FTP branch.
	        if (sftpFile != null) {
	        	fsManager.getFilesCache().clear(sftpFile.getFileSystem());
	        	sftpFile.close();
	        }
	        
	      }
		}

    	// Reached only for formats that none of the branches above handle.
    	return true;
    }
    
    
    /*
     * Returns true if the path contains a parent directory ("..") segment.
     */
    private boolean hasParentSegment(String path) {
    	// Splits on both '/' and '\' and trims each part; "a/../b" and "a\ .. \b" give true, while
    	// "a..b" gives false because ".." is not a whole segment.
    	for (String segment : path.split("[/\\\\]")) {
    		if ("..".equals(segment.trim())) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /*
     * Fixes path for NFS
     */
	private String fixPathNFS(String path){
		
		// Replaces a leading slash of either kind with File.separator, or prepends one; "\dep"
		// becomes "/dep" on Linux.
		if(path.startsWith(FORWARD_SLASH) || path.startsWith(BACK_SLASH)){
			path = File.separator + path.substring(1);
		} else {
			path = File.separator + path;
		}
		return path;
	}
	
	/**
	 * Callers call this only when the path does not start with '/' and is not blank, so charAt(0)
	 * exists; a leading '\' is swapped for '/', otherwise '/' is prepended.
	 */
	private String fixPathFTP(String path) {
		if(path.charAt(0) == '\\') {
			path = "/" + path.substring(1);
		}
		else {
			path = "/" + path;
		}
		return path;
	}
	
	/*
	 * Set DC & Title for Deposit Activity
	 */
	private HDpDepositActivity setDcAndTitle(HDpForm tmpForm, HDpDepositActivity depositActivity) throws IOException, DigitoolException {
		
	    // Builds empty DC and DNX documents and fills them from the default values of the fields
	    // of the reloaded form.
	    DublinCore dc = DublinCoreFactory.getInstance().createDocument();
	    DnxDocument dnx = DnxDocumentFactory.getInstance().createDnxDocument();
	    
	    FormManager formManager =
		    ServiceLocator.getInstance().lookUp(
		        FormManager.class);
	    
	    HDpForm form = null;
		try {
			// The form is reloaded by id because only this lookup returns the form with its
			// fields.
			form = formManager.getFormByIdWithFields(tmpForm.getId());
		} catch (InfraException e) {
			// Wrapped as DigitoolException, which reaches submitDepositActivity and becomes an
			// "Unexpected Error" reply.
			throw new DigitoolException(e);
		}
		
	    final Iterator<HDpFormField> iter = form.getFormFields().iterator();
	    HDpFormField fld = null;
	    String val = null;
	    String element = null;
	    while (iter.hasNext()) 
	    {
	      fld = iter.next();
	      val = fld.getDefaultValue();
	      // Fields without a default value add nothing to either record.
	      if(val != null) 
	      {
	    	  element = fld.getMdTargetName();
	    	  // Both prefix checks run independently; a "dc" target name is added as a DC element
	    	  // as it stands.
	    	  if(element.startsWith("dc")) 
	    	  {
	    		  dc.addElement(element, val);
	    	  }
	    	  if(element.startsWith("dnx")) 
	    	  {
	    		  // A target such as "dnx.sectionA.keyB" loses its first four characters, giving
	    		  // section "sectionA" and key "keyB".
	    		  String[] parts = element.substring(4).split("\\.");
	    		  dnx.updateSectionKey(parts[0], parts[1], val);
	    	  }
	      }
	    } 
	    depositActivity.setDescriptiveRecord(dc.toXml());
	    // String.valueOf stores the DNX document through its toString.
	    depositActivity.setDnxRecord(String.valueOf(dnx));
	    
	    // The title falls back from dc title to dc subject to dcterms alternative; only the last
	    // step also replaces an empty string, with "no title".
	    String title = dc.getDcValue("title");
	    if(title == null) {
	    	title = dc.getDcValue("subject");
	    }
	    if(title == null) {
	    	title = dc.getDctermsValue("alternative"); 
	    }
	    if(title == null || title.equals("")) {
	    	title = "no title";
	    }
	    
	    depositActivity.setTitle(title);
		return depositActivity;
	}
	
  /**
   * Case-insensitive: "approved" gives APPROVED, and any constant of HDpDepositActivity.Status is
   * accepted, including one outside the converter map such as PREPROCESS. "ALL" expands to the map
   * keys in HashMap order. Any other value, and a null status, ends in the catch.
   */
  private HDpDepositActivity.Status[] convertStatus(String status) throws InfraException {
	  
	  HDpDepositActivity.Status[] depositActivityStatusArray = null;

	  try {
		  if(status == null || !"ALL".equals(status.toUpperCase())) {
			  //convert the string to type
			  depositActivityStatusArray = new HDpDepositActivity.Status[] { HDpDepositActivity.Status.valueOf(status.toUpperCase()) };
		  } else {
			  // The array is sized from the map, so it always holds exactly its five keys.
			  depositActivityStatusArray = new HDpDepositActivity.Status[depositActivityStatusMapConverter.size()];
			  int i=0;
			  for (HDpDepositActivity.Status curStatus : depositActivityStatusMapConverter.keySet()) {
					
			      depositActivityStatusArray[i] = curStatus;
			      i++;
			  }
		  }
		  
	  } catch (Exception e) {
	
		  log.error("Status can only be one of the following values - All, In process, Incomplete, Rejected, Draft, Approved, Declined");
		  // Every conversion failure ends as WS_InvalidTypeStatus, which getDepositActivity
		  // returns as its localized message.
		  throw new InfraException(DescriptorConstants.WS_InvalidTypeStatus);
	  }
	  return depositActivityStatusArray;
  }

  /**
   * Parses both dates, moves dateTo to the end of its day, and sets the from, to and ascending
   * order fields for submit or update date. It returns true or throws.
   */
  private boolean checkDates(DepositActivityFilters filter, String dateFromStr,	String dateToStr, boolean isSubmitDate) throws InfraException {
	
	  Date dateFrom = null;
	  Date dateTo = null;
	  //convert and set date
	  if(isSubmitDate) {
		
		  dateFrom = XmlUtils.convertStringDateToDate("submitDateFrom", dateFromStr);
		  dateTo = XmlUtils.convertStringDateToDate("submitDateTo", dateToStr);
		  // Without this, a search for a single day would match only records stamped exactly at
		  // midnight.
		  dateTo = incrementDateOneDay(dateTo);
		  filter.setFromSubmitDate(dateFrom);
		  filter.setToSubmitDate(dateTo);
		  filter.setOrderBy(new String[] {"submit_date asc"});
	  } else {
		
		  dateFrom = XmlUtils.convertStringDateToDate("updateDateFrom", dateFromStr);
		  dateTo = XmlUtils.convertStringDateToDate("updateDateTo", dateToStr);
		  dateTo = incrementDateOneDay(dateTo);
		  filter.setFromUpdateDate(dateFrom);
		  filter.setToUpdateDate(dateTo);
		  filter.setOrderBy(new String[] {"update_date asc"});
	  }
		
	  //check that the dateFrom < dateTo
	  if(dateFrom.after(dateTo)) {
		
		  if (isSubmitDate)
			  throw new InfraException(DescriptorConstants.WS_InvalidDates, "submitDateFrom" , "submitDateTo");
		  else
		      throw new InfraException(DescriptorConstants.WS_InvalidDates, "updateDateFrom"	, "updateDateTo");
	  }
	  
	  return true;
  }
  
  /**
   * startRecord and endRecord are 1-based and inclusive. For example start 11 and end 20 give
   * offset 10 and 10 results; start 5 and end 5 give 1 result; start 5 and end 4 give 0, which is
   * rejected. Without endRecord the page size comes from the general parameter
   * deposit_ws_max_response, or 100.
   */
  private void checkRecord(DepositActivityFilters filter, String startRecordStr, String endRecordStr) throws InfraException {
	
	  //get the parameters of the pagination
	  Integer startRecord = XmlUtils.convertStringToInteger("startRecord",
			  												startRecordStr);

	  Integer endRecord = XmlUtils.convertStringToInteger("endRecord",
			  										      endRecordStr);

	  //check that the start page is valid
	  if ((startRecord != null && startRecord <= 0)
		|| (endRecord != null && endRecord <= 0)) {
		
		  // the parameters are not valid
		  throw new InfraException(DescriptorConstants.WS_InvalidNumberRecords);
	  }

	  //get the max response from the general parameters
	  Integer maxResponse = 100;
	  // A missing or non-numeric general parameter falls back to 100; the value is used only when
	  // endRecord is absent.
	  try {
		
		  maxResponse = Integer.valueOf(
				          getGeneralParameterManager().getParameter("deposit",
					      											"deposit_ws_max_response"));
	  } catch (Exception e) {
		
		  maxResponse = 100;
	  }

	  // update the records
	  if (startRecord == null) {
		
		  // An absent startRecord means offset 0; a given one is turned into a 0-based offset.
		  startRecord = 0;
	  } else {
		
		  startRecord--;
	  }
	  // set the end record for the intial call
	  maxResponse = (endRecord == null) ? maxResponse
				   : (endRecord - startRecord);

	  // if the end record not OK
	  if (maxResponse <= 0) {
		
		  // This catches an endRecord that lies before startRecord, for example start 5 and end 3.
		  throw new InfraException(DescriptorConstants.WS_InvalidRangeRecords);
	  }
	
	  // startFrom is a 0-based offset and maxResults a count, as the search expects.
	  filter.setStartFrom(startRecord);
	  filter.setMaxResults(maxResponse);
  }
  
  
	/**
	 * Check that the parameters has valid values.
	 * @param p_errorMessages A list of errors.
	 * @param p_locale The locale of the user.
	 * @param p_fields A map between the field name and its value to validate.
	 * @return True if is valid and false otherwise.
	 */
	private boolean validMandatoryFields(List<String> p_errorMessages,
			Locale p_locale, Map<String, Object> p_fields) {
		
		// get the resource bundle
		ResourceBundle resourceBundle = CodeTablesResourceBundle
				.getDefaultBundle(p_locale);

		// Adds one localized "mandatory" message per null field, with the field name filled in, in
		// HashMap key order; empty strings are not reported.
		boolean isValid = true;
		// check that the field has value
		for (String fieldName : p_fields.keySet()) {
			
			// check the value of the field
			if (p_fields.get(fieldName) == null) {
				// the field is not valid
				isValid = false;
				// add the error message
				String errorCode = ResourceBundleUtil.getString(resourceBundle,
						"form.validator.mandatory");
				p_errorMessages.add(MessageFormat.format(errorCode, fieldName));
			}
		}
		
		return isValid;
	}
	
	/**
	 *  Sets the time of the last day (dateTo) to 23:59:59 so that records
	 *  of that whole day are included in the search.
	  */
	private Date incrementDateOneDay(Date date) {
		
    	// Adds 23 h 59 m 59 s; a date at midnight becomes 23:59:59 of the same day, while a date
    	// with a time part is pushed into the next day.
    	Calendar c = Calendar.getInstance();
    	c.setTime(date);
    	//add 23 hours, 59 minutes, 59 seconds
    	c.add(Calendar.HOUR, 23);
    	c.add(Calendar.MINUTE, 59);
    	c.add(Calendar.SECOND, 59);
    	
    	return c.getTime();
	}
	
    public String getHeartBit(){
    	
        // Returns the simple name of the runtime class as a liveness answer.
        return this.getClass().getSimpleName();
    }

	@Override
	public void setLocalAccessValues(Map<String, String> params) {
		// The map is stored as passed, and later changes to it are seen by validateLocalAccess.
		localAccessParams = params;
	}
	 
	/**
	 * Reads username, password and inst from localAccessParams and throws UserAuthorizeException
	 * when authentication fails. With privilegeValidation set, the user must also hold
	 * DEPOSIT_WEB_SERVICE. The error message masks the password.
	 */
	private UserData validateLocalAccess(boolean privilegeValidation, Boolean ignoreValidate) throws UserAuthorizeException {
		// create an object to hold the data related to the user
		UserData userData = new UserData();
		// get the user name and the password
		String user = localAccessParams.get("username");
		// A null localAccessParams makes these reads throw, so setLocalAccessValues must come
		// first.
		String pass = localAccessParams.get("password");
		String inst = localAccessParams.get("inst");
		//get the user data by the username-institution
		userData = AuthenticationUtil.getUserData(user, pass, inst, ignoreValidate);
		// check that the user name and password is OK
		if (!userData.isValidLocalAuthentication()) {
			// throw exception that the acction is not allowed
			throw new UserAuthorizeException("Incorrect Username or password. "
					+ user + " /****** for " + inst);
		} else if (privilegeValidation) {
			// now check that the user can use the web service
			if(!userData.getPrivileges().contains(DEPOSIT_WEB_SERVICE_PRIVILEGE)) {
				// throw exception that the acction is not allowed
				throw new UserAuthorizeException("The user: "+userData.getUser().getUserName()+" is not authorized to do this action");
			}
		}
		
		// The UserData built earlier in this method is replaced by the one from
		// AuthenticationUtil, which is what the search path uses for its locale.
		return userData;
	}
	
	private GeneralParameterManager getGeneralParameterManager() {
		
		// Lazy lookup; the result is kept in gpm for later calls on this instance.
		if(gpm == null){
			
			gpm = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class);
		}
		
		return gpm;
	}
	
}
