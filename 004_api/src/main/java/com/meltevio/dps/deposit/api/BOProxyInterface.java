/*
 * Declares lookups of back-office data that deposits use: a user's producers within a realm, the
 * producer profile and fast-track flag by producer id, forms, and the submission format and
 * content structure keyed by material flow id.
 */
package com.meltevio.dps.deposit.api;

import com.meltevio.core.infra.model.HDpForm;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpProducer;
import com.meltevio.dps.backoffice.model.HDpProducerProfile;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;

import java.util.List;
import java.util.Locale;

public interface BOProxyInterface {
	boolean isFastTrackEnabled(Long producerId);
	List<HDpProducer> getUserProducers(String userName, String realm);
	HDpProducerProfile getProducerProfileByProducerId(Long producerId);
	HDpSubmissionFormat getSubmissionFormatById(Long materialFlowId) throws DigitoolException;
	HDpForm getFormById(Long formId);
	String getBoilerPlateById(Long id, Locale locale);
	String getAccessRightById(Long accessRightId, Locale locale);
	HDpContentStructure getContentStructure(Long materialFlowId) throws DigitoolException;
	/**
	 * Keyed by producer agent id rather than producer id, and returns the producer as an XML
	 * string.
	 */
	String getProducerXml (Long producerAgentId) throws DigitoolException;
}
