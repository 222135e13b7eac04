/*
 * Serves producer lookups in two ways. Primary-key finds go through the entity manager and throw a
 * descriptor-coded exception when the row is missing, while the agent searches use native SQL
 * joins over the producer-agent link. The material-flow getters share one private lookup, and
 * getProducer calls getProducerWithoutDBSync and then refreshes the entity it gets.
 */
package com.meltevio.dps.backoffice.svc.impl;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.core.infra.model.HFrUser;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpMaterialFlow;
import com.meltevio.dps.backoffice.model.HDpProducer;
import com.meltevio.dps.backoffice.model.HDpProducerProfile;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.svc.api.ProducerManager;
import com.meltevio.dps.common.xmlbeans.category.CategoriesDocument;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Producers over the database; a producer's agents are the users linked to it in HDpProducerAgent.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service("ProducerManager/local")
public class ProducerManagerImpl implements ProducerManager {

	/**
	 * Native SQL tail shared by the agent searches, using column names rather than entity fields.
	 * Callers put their own select list in front, add filters before the order by, and must bind
	 * :userId.
	 */
	private static final String AGENT_PRODUCERS = " from HDpProducer p join HDpProducerAgent a on a.producer_id = p.id where a.user_id = :userId";

	@PersistenceContext
	private EntityManager em;

	public HDpSubmissionFormat getSubmissionFormatByMaterialFlowId(Long materialFlowId) throws DigitoolException {
		// Returns null when the flow exists but has no submission format; a missing flow throws
		// instead.
		return getMaterialFlow(materialFlowId).getSubmissionFormat();
	}

	public HDpContentStructure getContentStructureByMaterialFlowId(Long materialFlowId) throws DigitoolException {
		return getMaterialFlow(materialFlowId).getContentStructure();
	}

	/**
	 * The agent's categories document (the schema gives it no content yet).
	 */
	public CategoriesDocument getProducerAgentInfo(Long producerAgentId) throws DigitoolException {
		// Only checks that the user exists; the returned document holds an empty categories
		// element and nothing read from the user.
		if (producerAgentId == null || em.find(HFrUser.class, producerAgentId) == null) {
			throw new DigitoolException(DescriptorConstants.FR_UserNotExist, producerAgentId);
		}
		CategoriesDocument document = CategoriesDocument.Factory.newInstance();
		document.addNewCategories();
		return document;
	}

	public HDpProducer getProducerWithoutDBSync(Long producerId) throws InfraException {
		// find returns the instance already in the persistence context if there is one, which is
		// why this can differ from the database.
		HDpProducer producer = producerId == null ? null : em.find(HDpProducer.class, producerId);
		if (producer == null) {
			throw new InfraException(DescriptorConstants.DP_ProducerNotExist, producerId);
		}
		return producer;
	}

	public HDpProducer getProducer(Long producerId) throws InfraException {
		HDpProducer producer = getProducerWithoutDBSync(producerId);
		// refresh replaces the entity's state, including changes made in this transaction and not
		// yet flushed, with the current database row.
		em.refresh(producer);
		return producer;
	}

	public HDpProducerProfile getProducerProfileByProducerId(Long producerId) throws DigitoolException {
		// Can return null when the producer exists but has no profile.
		HDpProducer producer = producerId == null ? null : em.find(HDpProducer.class, producerId);
		if (producer == null) {
			throw new DigitoolException(DescriptorConstants.DP_ProducerNotExist, producerId);
		}
		return producer.getProducerProfile();
	}

	@SuppressWarnings("unchecked")
	public List<HDpProducer> searchProducerByUserId(String userId, String institution) throws DigitoolException {
		Long agentId;
		try {
			// A user id that is not a number is reported as an unknown user rather than as a
			// NumberFormatException.
			agentId = Long.valueOf(userId);
		} catch (NumberFormatException e) {
			throw new DigitoolException(DescriptorConstants.FR_UserNotExist, userId);
		}
		// Only the word all skips the owner filter. Any other value, null included, is compared
		// with the owner column; a null equals nothing, so it gives an empty list.
		if ("all".equals(institution)) {
			return em.createNativeQuery("select p.*" + AGENT_PRODUCERS + " order by p.id", HDpProducer.class)
					.setParameter("userId", agentId).getResultList();
		}
		return em.createNativeQuery("select p.*" + AGENT_PRODUCERS + " and p.owner = :owner order by p.id", HDpProducer.class)
				.setParameter("userId", agentId).setParameter("owner", institution).getResultList();
	}

	@SuppressWarnings("unchecked")
	public HDpProducer searchIndividualProducerByUserId(String userId) {
		// Here a non-numeric userId throws NumberFormatException, unlike in
		// searchProducerByUserId. The type is compared by its enum name, and the lowest id wins
		// when the agent has several such producers.
		List<HDpProducer> producers = em.createNativeQuery("select p.*" + AGENT_PRODUCERS + " and p.producer_type = :type order by p.id", HDpProducer.class)
				.setParameter("userId", Long.valueOf(userId)).setParameter("type", HDpProducer.ProducerType.INDIVIDUAL.name()).getResultList();
		return producers.isEmpty() ? null : producers.get(0);
	}

	@SuppressWarnings("unchecked")
	public List<KeyValuePair<Long, String>> getProducersByAgentUserId(String userId, String institutionPath) {
		// Selects only id and name, so each row is an Object array; the subquery takes the codes
		// of every institution with that path.
		List<Object[]> rows = em.createNativeQuery("select p.id, p.authorative_name" + AGENT_PRODUCERS
				+ " and p.owner in (select i.code from HFrInstitution i where i.path = :path) order by p.id")
				.setParameter("userId", Long.valueOf(userId)).setParameter("path", institutionPath).getResultList();
		List<KeyValuePair<Long, String>> producers = new ArrayList<>();
		for (Object[] row : rows) {
			// The id is read through Number because a native query may return it as any numeric
			// type.
			producers.add(new KeyValuePair<>(((Number) row[0]).longValue(), (String) row[1]));
		}
		return producers;
	}

	private HDpMaterialFlow getMaterialFlow(Long materialFlowId) throws DigitoolException {
		// Null and unknown ids both end in DP_FailedToGetMaterialFlow.
		HDpMaterialFlow materialFlow = materialFlowId == null ? null : em.find(HDpMaterialFlow.class, materialFlowId);
		if (materialFlow == null) {
			throw new DigitoolException(DescriptorConstants.DP_FailedToGetMaterialFlow, materialFlowId);
		}
		return materialFlow;
	}
}
