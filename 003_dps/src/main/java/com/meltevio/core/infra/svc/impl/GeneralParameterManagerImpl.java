/*
 * Resolves a parameter in two steps, first the global properties and then a native query on the
 * parameter table. It returns null when neither has a value.
 */
package com.meltevio.core.infra.svc.impl;

import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.config.GlobalProperties;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * General parameters: the setting "&lt;module&gt;.&lt;name&gt;" when one is set, else the row of
 * table HFrGeneralParameter.
 */
@Transactional
@Service("GeneralParameterManager/local")
public class GeneralParameterManagerImpl implements GeneralParameterManager {

	@PersistenceContext
	private EntityManager em;

	public String getParameter(String module, String name) {
		// A setting with an empty value still counts as set and beats the table, because only null
		// falls through.
		String setting = GlobalProperties.getInstance().getProperty(module + "." + name);
		if (setting != null) {
			return setting;
		}
		List<?> values = em.createNativeQuery("select parameter_value from HFrGeneralParameter where module = :module and parameter_name = :name")
				.setParameter("module", module).setParameter("name", name).getResultList();
		// With several rows for the same module and name, the first returned wins.
		return values.isEmpty() ? null : (String) values.get(0);
	}
}
