/*
 * Exposes web-service operations that look up producer data through managers fetched from
 * ServiceLocator on every call and return it as pretty-printed DepositDataDocument XML strings. A
 * successful reply starts as a document from createXmlReply with isError false, and addToXmlReply
 * appends one DepData entry (id and description) per item. A DigitoolException, and a bad number
 * in the material-flow call, is logged and turned into a separate document by createErrorXmlReply,
 * with isError true and a code and message. getInternalUserIdByExternalId returns a bare id string
 * instead of XML. Calls share no state beyond the static logger.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.UserManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.digitool.deposit.service.xmlbeans.DepData;
import com.meltevio.digitool.deposit.service.xmlbeans.DepositDataDocument;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.backoffice.model.HDpMaterialFlow;
import com.meltevio.dps.backoffice.model.HDpProducer;
import com.meltevio.dps.backoffice.model.HDpProducerProfile;
import com.meltevio.dps.backoffice.svc.api.ProducerManager;
import com.meltevio.dps.sdk.producer.ProducerWebServices;

import java.util.Iterator;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebResult;
import javax.jws.WebService;

import org.apache.xmlbeans.XmlOptions;

/**
 * 
 * ProducerWebServicesImpl - implements the interface for web services exposed by the Producer Agent.
 * 
 *
 */
@WebService(name = "ProducerWebServices", targetNamespace = "http://dps.meltevio.com/")
public class ProducerWebServicesImpl implements ProducerWebServices 
{
	
	/**
	 * One logger for every instance; each caught failure is logged here with the offending input
	 * before a reply is built.
	 */
	private static ExLogger log = ExLogger.getExLogger(ProducerWebServicesImpl.class);
	
	/**
	 * Parses the producer id, loads that producer's profile and replies with only the flows that
	 * are both ACTIVE and AUTOMATED. For example, "abc" fails parsing and yields an error document
	 * with no message code, while "15" with flows [ACTIVE/AUTOMATED, INACTIVE/AUTOMATED] yields
	 * one DepData entry.
	 */
	@WebMethod
	@WebResult(name="MaterialFlowsResult")
	public String getMaterialFlowsOfProducer(String producerId) throws Exception{
		
		// Looked up on each request rather than cached in a field.
		ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
		HDpProducerProfile producerProfile = null;
		
		try
		{
			// Long.valueOf throws NumberFormatException for non-numeric input, including null,
			// which the second catch turns into an error reply.
			producerProfile = producerManager.getProducerProfileByProducerId(Long.valueOf(producerId));
		}
		catch (DigitoolException e) 
		{
			log.error("Failed to Execute getMaterialFlowsOfProducer() WS with producerId: " + producerId, e, new String[0]);
			// The descriptor id of the exception becomes the message code, converted to a string
			// because the reply field is textual.
			return createErrorXmlReply(String.valueOf(e.getDescriptor().getId()),e.getMessage());
		}
		catch (NumberFormatException e) 
		{
			log.error("Failed to Execute getMaterialFlowsOfProducer() WS with producerId: " + producerId, e, new String[0]);
			// A parse failure has no descriptor, so the error reply is built with a null message
			// code and only the exception text.
			return createErrorXmlReply(null , e.getMessage());
		}
				
		// Only DigitoolException and NumberFormatException are caught above; anything else from
		// the manager leaves the method through its throws clause.
		List<HDpMaterialFlow> materialFlows = producerProfile.getMaterialFlowList(); 
		
		DepositDataDocument depositDataDocument = createXmlReply();
		
		//get only the active automated material flows
		Iterator<HDpMaterialFlow> itr = materialFlows.iterator();
		while(itr.hasNext()){
			HDpMaterialFlow dpMaterialFlow = itr.next(); 
			// Status is held as a String and compared with the enum constant's toString, while the
			// template below is compared with the enum constant itself.
			if(dpMaterialFlow.getMaterialFlowStatus().equals(HDpMaterialFlow.MaterialFlowStatus.ACTIVE.toString()))
			{
				if(dpMaterialFlow.getTemplate().equals(HDpMaterialFlow.Template.AUTOMATED)){
					// Entries carry the flow's string id and name and keep the order of the
					// profile's list.
					addToXmlReply(depositDataDocument.getDepositData(), dpMaterialFlow.getIdStr(), dpMaterialFlow.getName());
				}
			}
		}
		
		// Pretty-printing affects only whitespace in the returned XML, not its content.
		XmlOptions xmloptions = new XmlOptions();
		xmloptions.setSavePrettyPrint(); 
		return depositDataDocument.xmlText(xmloptions);
		
	}

	@WebMethod
	@WebResult(name="ProducersResult")
	public String getProducersOfProducerAgent(String producerAgentId) {
		// Delegates with the literal institution value "all", so both operations share one search
		// path and reply format.
		return getProducersOfProducerAgentWithIns(producerAgentId, "all");
	}
	
	/**
	 * Searches producers by the agent's user id within the given institution and adds one DepData
	 * per producer. An empty search result still gives a non-error document with no DepData
	 * entries.
	 */
	@WebMethod
	@WebResult(name="ProducersResultWithIns")
	public String getProducersOfProducerAgentWithIns(String producerAgentId, String institution) 
	{
		ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
		
		List<HDpProducer> producers = null;
		try
		{
			// Only DigitoolException is converted into an error reply; other runtime failures
			// propagate to the web-service layer.
			producers = producerManager.searchProducerByUserId(producerAgentId, institution);
		}
		catch (DigitoolException e) 
		{
			log.error("Failed to Execute getProducersOfProducerAgentWithIns() WS with producerAgentId: " +  producerAgentId + " and institution: " + institution, e, new String[0]);
			return createErrorXmlReply(String.valueOf(e.getDescriptor().getId()),e.getMessage());
			
		}
				
		DepositDataDocument depositDataDocument = createXmlReply();
		
		Iterator<HDpProducer> itr = producers.iterator();
		while(itr.hasNext()){
			HDpProducer dpProducer = itr.next();
			// The producer's numeric id is turned into a string for the id field, and its
			// authorative name becomes the description.
			addToXmlReply(depositDataDocument.getDepositData(), String.valueOf(dpProducer.getId()), dpProducer.getAuthorativeName());
		}
		
		XmlOptions xmloptions = new XmlOptions();
		xmloptions.setSavePrettyPrint(); 
		return depositDataDocument.xmlText(xmloptions);
		
	}
	
	/**
	 * Treats the external id as a user name and returns the matching user's internal id as plain
	 * text. Any exception, including one thrown when the lookup yields nothing to dereference, is
	 * logged and turned into a null return, not an XML error document.
	 */
	@WebMethod
	@WebResult(name="GetInternalUserIdByExternalId")
	public String getInternalUserIdByExternalId(String externalId) {
		String internalId = null;
		
		UserManager userManager = ServiceLocator.getInstance().lookUp(UserManager.class);
		try 
		{
			internalId =  userManager.getUserByName(externalId).getId().toString();
		} 
		catch (Exception e) 
		{
			log.error("Failed to Execute getInternalUserIdByExternalId() WS with externalId: " +  externalId, e, new String[0]);
			return null;
		}
		
		return internalId;
	}
	
	
	/**
	 * Builds a fresh document with a single DepositData root marked as non-error; callers append
	 * entries to it and serialize it themselves.
	 */
	private DepositDataDocument createXmlReply(){
		DepositDataDocument depositReply = DepositDataDocument.Factory.newInstance();
		DepositDataDocument.DepositData dep = depositReply.addNewDepositData();	
		dep.setIsError(false);
		return depositReply;
	}
	
	/**
	 * Appends one DepData child to the given root and returns that same root, so calls could be
	 * chained; current callers ignore the return value.
	 */
	private DepositDataDocument.DepositData addToXmlReply(DepositDataDocument.DepositData depositReply,String id, String description){
		DepData depdata = depositReply.addNewDepData();
		depdata.setId(id);
		depdata.setDescription(description);
		
		return depositReply;

	}
	
	/**
	 * Builds its own document rather than reusing createXmlReply, since it must set isError true
	 * and both message fields. It returns the serialized string so callers can return it directly.
	 */
	private String createErrorXmlReply(String messageCode,String messageDesc)
	{
		DepositDataDocument depositReply = DepositDataDocument.Factory.newInstance();
		DepositDataDocument.DepositData dep = depositReply.addNewDepositData();	
		dep.setIsError(true);
		dep.setMessageCode(messageCode);
		dep.setMessageDesc(messageDesc);
		
		XmlOptions xmloptions = new XmlOptions();
		xmloptions.setSavePrettyPrint(); 
		return depositReply.xmlText(xmloptions);
	}
	

	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#linkProducerAgentToProducer(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String linkProducerAgentToProducer(String pdsHandle,
			String producerId, String producerAgentId) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#unLinkProducerAgentFromProducer(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String unLinkProducerAgentFromProducer(String pdsHandle,
			String producerId, String producerAgentId) {
		return null;
	}

	
	/*
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#linkContactToProducer(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String linkContactToProducer(String pdsHandle, String producerId,
			String userId, String primaryContact) {
		return null;
	}
	
	/*
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#unLinkContactFromProducer(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String unLinkContactFromProducer(String pdsHandle,
			String producerId, String userId) {
		return null;
	}




	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#createContact(java.lang.String, java.lang.String)
	 */
	public String createContact(String pdsHandle, String userInfoXML) {
		return null;	
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#createProducer(java.lang.String, java.lang.String)
	 */
	public String createProducer(String pdsHandle, String producerInfoXml) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#createProducerAgent(java.lang.String, java.lang.String)
	 */
	public String createProducerAgent(String pdsHandle, String userInfoXML) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#getContact(java.lang.String, java.lang.String)
	 */
	public String getContact(String pdsHandle, String userId) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#getProducerAgent(java.lang.String, java.lang.String)
	 */
	public String getProducerAgent(String pdsHandle, String userId) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#getProducerDetails(java.lang.String, java.lang.String)
	 */
	public String getProducerDetails(String pdsHandle, String prodcuerId) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#linkContactToProdcuer(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String linkContactToProdcuer(String pdsHandle, String producerId,
			String userId, String primaryContact) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#linkProducerAgentToProdcuer(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String linkProducerAgentToProdcuer(String pdsHandle,
			String producerId, String producerAgentId) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#removeContact(java.lang.String, java.lang.String)
	 */
	public String removeContact(String pdsHandle, String userID) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#removeProducer(java.lang.String, java.lang.String)
	 */
	public String removeProducer(String pdsHandle, String prodcuerId) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#removeProducerAgent(java.lang.String, java.lang.String)
	 */
	public String removeProducerAgent(String pdsHandle, String userId) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#unLinkContactFromProdcuer(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String unLinkContactFromProdcuer(String pdsHandle, String producerId,
			String userId) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#unLinkProducerAgentFromProdcuer(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String unLinkProducerAgentFromProdcuer(String pdsHandle,
			String producerId, String producerAgentId) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#updateContact(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String updateContact(String pdsHandle, String userId, String userInfoXML) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#updateProducer(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String updateProducer(String pdsHandle, String prodcuerId,
			String producerInfoXml) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.meltevio.dps.sdk.producer.ProducerWebServices#updateProducerAgent(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String updateProducerAgent(String pdsHandle, String userId,
			String userInfoXml) {
		return null;
	}


	public String isUserExists(String pdsHandle, String userName) {
		return null;
	}

	/**
	 * Returns the runtime class's simple name, for example "ProducerWebServicesImpl" when not
	 * subclassed, without touching any manager or data store.
	 */
	@WebMethod
	public String getHeartBit()
	{
		return getClass().getSimpleName();
	}   

}
