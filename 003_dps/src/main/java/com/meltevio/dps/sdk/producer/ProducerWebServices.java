/*
 * Declares the operations a producer web service implementation must provide. They split into
 * lookups and maintenance calls that create, fetch, update, remove, link or unlink producers,
 * producer agents and contacts.
 */
package com.meltevio.dps.sdk.producer;

/**
 * The producer-agent web services: the active automated material flows of a producer, the
 * producers of an agent and a user's internal id; the producer, agent and contact maintenance
 * operations. Every reply is an XML string (or an id).
 */
public interface ProducerWebServices {

	/**
	 * This is the only operation that declares a checked exception, so callers must catch or
	 * declare Exception here.
	 */
	String getMaterialFlowsOfProducer(String producerId) throws Exception;

	String getProducersOfProducerAgent(String producerAgentId);

	String getProducersOfProducerAgentWithIns(String producerAgentId, String institution);

	String getInternalUserIdByExternalId(String externalId);

	/**
	 * Every operation from here through isUserExists takes a pdsHandle as its first argument; the
	 * lookups above and getHeartBit do not.
	 */
	String linkProducerAgentToProducer(String pdsHandle, String producerId, String producerAgentId);

	String unLinkProducerAgentFromProducer(String pdsHandle, String producerId, String producerAgentId);

	String linkContactToProducer(String pdsHandle, String producerId, String userId, String primaryContact);

	String unLinkContactFromProducer(String pdsHandle, String producerId, String userId);

	String createContact(String pdsHandle, String userInfoXML);

	String createProducer(String pdsHandle, String producerInfoXml);

	String createProducerAgent(String pdsHandle, String userInfoXML);

	String getContact(String pdsHandle, String userId);

	String getProducerAgent(String pdsHandle, String userId);

	String getProducerDetails(String pdsHandle, String prodcuerId);

	/**
	 * The four methods spelled Prodcuer are separate members with the same parameters as their
	 * Producer-spelled counterparts, so an implementation must supply both.
	 */
	String linkContactToProdcuer(String pdsHandle, String producerId, String userId, String primaryContact);

	String linkProducerAgentToProdcuer(String pdsHandle, String producerId, String producerAgentId);

	String removeContact(String pdsHandle, String userID);

	String removeProducer(String pdsHandle, String prodcuerId);

	String removeProducerAgent(String pdsHandle, String userId);

	String unLinkContactFromProdcuer(String pdsHandle, String producerId, String userId);

	String unLinkProducerAgentFromProdcuer(String pdsHandle, String producerId, String producerAgentId);

	String updateContact(String pdsHandle, String userId, String userInfoXML);

	String updateProducer(String pdsHandle, String prodcuerId, String producerInfoXml);

	String updateProducerAgent(String pdsHandle, String userId, String userInfoXml);

	/**
	 * The answer comes back as a string, not a boolean.
	 */
	String isUserExists(String pdsHandle, String userName);

	String getHeartBit();
}
