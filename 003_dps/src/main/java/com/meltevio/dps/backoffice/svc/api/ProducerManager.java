package com.meltevio.dps.backoffice.svc.api;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpProducer;
import com.meltevio.dps.backoffice.model.HDpProducerProfile;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.common.xmlbeans.category.CategoriesDocument;

import java.util.List;

/**
 * Producers, their profiles and their agents (the users who deposit for them). User ids are the
 * users' ids as text.
 */
public interface ProducerManager {

	/**
	 * Fails when the material flow does not exist. Gives null when the flow exists but has no
	 * submission format.
	 */
	HDpSubmissionFormat getSubmissionFormatByMaterialFlowId(Long materialFlowId) throws DigitoolException;

	/**
	 * Same rules as the submission format: a missing flow fails, and a missing content structure
	 * is null.
	 */
	HDpContentStructure getContentStructureByMaterialFlowId(Long materialFlowId) throws DigitoolException;

	/**
	 * Only the user's existence is checked. A null or unknown id fails with FR_UserNotExist.
	 */
	CategoriesDocument getProducerAgentInfo(Long producerAgentId) throws DigitoolException;

	/**
	 * The producer as this transaction holds it (read from the database only on first use).
	 */
	HDpProducer getProducerWithoutDBSync(Long producerId) throws InfraException;

	/**
	 * The producer as the database holds it now (read again).
	 */
	HDpProducer getProducer(Long producerId) throws InfraException;

	/**
	 * Fails for a null or unknown producer, as getProducer does, but with a DigitoolException.
	 */
	HDpProducerProfile getProducerProfileByProducerId(Long producerId) throws DigitoolException;

	/**
	 * The producers the user is an agent of, owned by the institution with that code ("all": any).
	 */
	List<HDpProducer> searchProducerByUserId(String userId, String institution) throws DigitoolException;

	/**
	 * The individual producer the user is the agent of, or null.
	 */
	HDpProducer searchIndividualProducerByUserId(String userId);

	/**
	 * The ids and names of the producers the user is an agent of, owned by the institution with
	 * that path.
	 */
	List<KeyValuePair<Long, String>> getProducersByAgentUserId(String userId, String institutionPath);
}
