/*
 * Finds material flows by primary key. All three lookups end in the same find, so within one
 * transaction they return the same managed instance.
 */
package com.meltevio.dps.backoffice.svc.impl;

import com.meltevio.dps.backoffice.model.HDpMaterialFlow;
import com.meltevio.dps.backoffice.svc.api.MaterialFlowManager;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Material flows over the database; the entity loads a flow's content structure, submission format
 * and form with it.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service("MaterialFlowManager/local")
public class MaterialFlowManagerImpl implements MaterialFlowManager {

	@PersistenceContext
	private EntityManager em;

	public HDpMaterialFlow findById(Long materialFlowId) {
		// A null id returns null before reaching find, which rejects null keys; an unknown id also
		// gives null.
		return materialFlowId == null ? null : em.find(HDpMaterialFlow.class, materialFlowId);
	}

	public HDpMaterialFlow findByIdWithProfiles(Long materialFlowId) {
		// Gives exactly what findById gives, including whatever the entity loads along with the
		// flow.
		return findById(materialFlowId);
	}

	public HDpMaterialFlow getMaterialFlowWithProfiles(Long materialFlowId) {
		return findById(materialFlowId);
	}
}
