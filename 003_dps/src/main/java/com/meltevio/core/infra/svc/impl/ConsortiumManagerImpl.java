/*
 * Looks institutions up with JPQL and turns the result list into the first match or null, so an
 * empty result never raises an exception.
 */
package com.meltevio.core.infra.svc.impl;

import com.meltevio.core.infra.model.consortium.HFrInstitution;
import com.meltevio.core.infra.svc.api.ConsortiumManager;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Institutions from HFrInstitution.
 */
@Transactional
@Service("ConsortiumManager/local")
public class ConsortiumManagerImpl implements ConsortiumManager {

	@PersistenceContext
	private EntityManager em;

	public HFrInstitution findInstitutionByCode(String code) {
		List<HFrInstitution> institutions = em.createQuery("select i from HFrInstitution i where i.code = :code", HFrInstitution.class)
				.setParameter("code", code).getResultList();
		return institutions.isEmpty() ? null : institutions.get(0);
	}

	public String getUiCustomizationId(String owner) {
		// The owner may be an institution's code or its path. Without an order by, the row taken
		// when several match depends on the database, and a matching row with no customization id
		// also gives null.
		List<String> ids = em.createQuery("select i.uiCustomizationId from HFrInstitution i where i.code = :owner or i.path = :owner", String.class)
				.setParameter("owner", owner).getResultList();
		return ids.isEmpty() ? null : ids.get(0);
	}
}
