/*
 * Loads one metadata form together with its fields in a single query, and throws an InfraException
 * when the id matches nothing.
 */
package com.meltevio.core.infra.svc.impl;

import com.meltevio.core.infra.common.exceptions.InfraException;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.model.HDpForm;
import com.meltevio.core.infra.svc.api.FormManager;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Metadata forms from HDpForm and HDpFormField.
 */
@Transactional
@Service("FormManager/local")
public class FormManagerImpl implements FormManager {

	@PersistenceContext
	private EntityManager em;

	public HDpForm getFormByIdWithFields(Long id) throws InfraException {
		// The fetch join returns one row per field, so distinct folds them into one form, and the
		// left join keeps a form that has no fields.
		List<HDpForm> forms = em.createQuery("select distinct f from HDpForm f left join fetch f.formFields where f.id = :id", HDpForm.class)
				.setParameter("id", id).getResultList();
		// A null id matches no row and also ends here.
		if (forms.isEmpty()) {
			throw new InfraException(DescriptorConstants.GN_Exception, "no metadata form " + id);
		}
		return forms.get(0);
	}
}
