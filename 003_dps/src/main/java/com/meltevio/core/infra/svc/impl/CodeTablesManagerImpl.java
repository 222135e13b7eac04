/*
 * Builds each JPQL query by adding filters to one base selection by table name. It binds only the
 * named parameters those filters use and returns the rows ordered by id, so the order stays the
 * same across calls.
 */
package com.meltevio.core.infra.svc.impl;

import com.meltevio.core.infra.model.codetables.HCodeTables;
import com.meltevio.core.infra.svc.api.CodeTablesManager;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Code tables from HCodeTables. An entry without institution belongs to every institution.
 */
@Transactional
@Service("CodeTablesManager/local")
public class CodeTablesManagerImpl implements CodeTablesManager {

	private static final String BY_TABLE = "select c from HCodeTables c where c.tableName = :table";

	/**
	 * Works only after BY_TABLE, since it uses the alias c. A null institution makes the equality
	 * test fail, so only the rows with no institution remain.
	 */
	private static final String OF_INSTITUTION = " and (c.institution = :institution or c.institution is null)";

	@PersistenceContext
	private EntityManager em;

	/**
	 * Adds the enabled and language filters after the institution filter; every named parameter in
	 * the string must be bound, in any order.
	 */
	public List<HCodeTables> findEnabledCodeTableByLanguageAndNameNoCopy(String language, String tableName, String institution) {
		return em.createQuery(BY_TABLE + OF_INSTITUTION + " and c.enabled = true and c.language = :language order by c.id", HCodeTables.class)
				.setParameter("table", tableName).setParameter("institution", institution).setParameter("language", language).getResultList();
	}

	public List<HCodeTables> findCodeTablesByTableName(String tableName, String institution) {
		return em.createQuery(BY_TABLE + OF_INSTITUTION + " order by c.id", HCodeTables.class)
				.setParameter("table", tableName).setParameter("institution", institution).getResultList();
	}

	public List<HCodeTables> findCodeTablesByTableName(String tableName) {
		// Without the institution filter, this returns the rows of all institutions together with
		// the shared ones.
		return em.createQuery(BY_TABLE + " order by c.id", HCodeTables.class).setParameter("table", tableName).getResultList();
	}
}
