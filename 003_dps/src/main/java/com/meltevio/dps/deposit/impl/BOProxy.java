/*
 * Answers Back Office queries for deposit with a mix of fixed results and live calls. Submission
 * format, content structure and producer XML come from a ProducerManager looked up through the
 * ServiceLocator on each call. User producers, producer profile, form, boilerplate and access
 * right come from private helpers that return null, and fast-track checks return true.
 * createContentStructure builds a DCCSConverter content structure whose parameters are an XParams
 * XML document stored as text.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.model.HDpForm;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.digitool.common.forms.xmlbeans.XParamsDocument;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpProducer;
import com.meltevio.dps.backoffice.model.HDpProducerProfile;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.svc.api.ProducerManager;
import com.meltevio.dps.common.xmlbeans.category.CategoriesDocument;
import com.meltevio.dps.deposit.api.BOProxyInterface;

import java.util.List;
import java.util.Locale;

/**
 * Example of a class that implements the 'BOProxyInterface' interface.
 * Deposit uses it through this interface for retrieval from the Back Office data model,
 * which is the data repository for Ingest preparations.
 */
public class BOProxy implements BOProxyInterface
{
	/**
	 * Written only by isFastTrackEnabled, which sets it to true right before testing it.
	 */
	boolean simulationMode;
	
	/**
	 * Returns true for any producerProfileId, including null: the flag is forced to true before
	 * the test, and both branches return true.
	 */
	public boolean isFastTrackEnabled(Long producerProfileId){
		simulationMode = true;
		if (simulationMode)
		   return true;
		else
		   return true;
		
	}

	/**
	 * Both arguments are ignored; the result is the null list from CreateUserProducer, so callers
	 * must handle null.
	 */
	public List<HDpProducer> getUserProducers(String userId,
			String institutionId) {
		return CreateUserProducer();
	}
	
	/**
	 * Ignores producerId and returns null through CreateProducerProfile.
	 */
	public HDpProducerProfile getProducerProfileByProducerId(Long producerId) {
		return CreateProducerProfile();
	}

	@Override
	public HDpSubmissionFormat getSubmissionFormatById(Long materialFlowId) throws DigitoolException 
	{
		// The located service is used without a null check, so a failed lookup surfaces as a
		// NullPointerException at the next line.
		ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
		return producerManager.getSubmissionFormatByMaterialFlowId(materialFlowId);
	}
	
	public HDpForm getFormById(Long formId) {
		return CreateForm();
	}
	
	/**
	 * Both arguments are ignored; the result is null.
	 */
	public String getBoilerPlateById(Long boilerId, Locale locale) {
		return createBoilerPlate();
	}
	
	/**
	 * Both arguments are ignored; the result is null.
	 */
	public String getAccessRightById(Long accessRightId, Locale locale) {
		return createAccessrights();
	}

	@Override
	public HDpContentStructure getContentStructure(Long materialFlowId) throws DigitoolException {
		
		// Same lookup-then-delegate pattern as getSubmissionFormatById, here keyed by material
		// flow id to fetch the content structure.
		ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
		return producerManager.getContentStructureByMaterialFlowId(materialFlowId); 
	}
	
	
	public String getProducerXml(Long producerAgentId) throws DigitoolException
	{
		ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
		// A failed lookup becomes a DigitoolException carrying DP_FailedLookUp and the
		// ProducerManager class, instead of a NullPointerException on the next call.
		if (producerManager == null)
			throw new DigitoolException (DescriptorConstants.DP_FailedLookUp, ProducerManager.class);
		CategoriesDocument producerXml = producerManager.getProducerAgentInfo(producerAgentId);
		// The caller receives the XML text of the CategoriesDocument produced by toString(), not
		// the XmlBeans object.
		return producerXml.toString();
	}
	
	private String createBoilerPlate() {
		return null;
	}
	
	private String createAccessrights() {
		return null;
	}
	
	public HDpContentStructure createContentStructure() {
		HDpContentStructure contentStructure = new HDpContentStructure();
		contentStructure.setContentStructureType(HDpContentStructure.ContentStructureType.DCCSConverter);
		// Six key/value XParam entries are appended in this order under one XParams root; three of
		// the keys share the _1 suffix.
		XParamsDocument doc = XParamsDocument.Factory.newInstance();
	    XParamsDocument.XParams xparams = doc.addNewXParams();
	    XParamsDocument.XParams.XParam xparam1 = xparams.addNewXParam();
	    xparam1.setXParamKey("generate_checksum");
	    xparam1.setXParamValue("true");
	    XParamsDocument.XParams.XParam xparam2 = xparams.addNewXParam();
	    xparam2.setXParamKey("create_complex");
	    xparam2.setXParamValue("true");
	    XParamsDocument.XParams.XParam xparam3 = xparams.addNewXParam();
	    xparam3.setXParamKey("order_1");
	    xparam3.setXParamValue("1");
	    XParamsDocument.XParams.XParam xparam4 = xparams.addNewXParam();
	    xparam4.setXParamKey("stream_source_1");
	    xparam4.setXParamValue("dc:identifier");
	    XParamsDocument.XParams.XParam xparam6 = xparams.addNewXParam();
	    xparam6.setXParamKey("preservation_level_1");
	    xparam6.setXParamValue("master");
	    XParamsDocument.XParams.XParam xparam7 = xparams.addNewXParam();
	    xparam7.setXParamKey("converter_class_name");
	    xparam7.setXParamValue("com.meltevio.dps.deposit.converters.DCCSConverter");
	    // xmlText() serializes the whole document, so the structure keeps its parameters as an XML
	    // string.
	    contentStructure.setCsParameters(doc.xmlText());
		return contentStructure;
	}
	
	/**
	 * Returns null, so getFormById yields null for every formId.
	 */
	private HDpForm CreateForm()
	{
		return null;
	}
	
	private HDpProducerProfile CreateProducerProfile(){
		HDpProducerProfile producerProfile=null;
		return producerProfile;
	}
	
	private HDpSubmissionFormat CreateSubmissionFormat(){
		HDpSubmissionFormat submissionFormat=null;
		return submissionFormat;
	}
	
	private List<HDpProducer> CreateUserProducer()
	{
		List<HDpProducer> producerList=null;
		return producerList;
	}
}
