/*
 * Fetches one stored file's content as text by key with a native SQL query, preferring the owner's
 * own row over the shared one.
 */
package com.meltevio.core.infra.svc.impl;

import com.meltevio.core.infra.svc.api.FileTableManager;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Files from HFrFileTable; a row without owner is shared by every owner.
 */
@Transactional
@Service("FileTableManager/local")
public class FileTableManagerImpl implements FileTableManager {

	@PersistenceContext
	private EntityManager em;

	public String getFileByKeyAsString(String key, String owner) {
		// When owner is null the clause becomes only owner is null, and :owner is left out of the
		// SQL. Otherwise the case puts owner rows (0) before shared rows (1), and setMaxResults(1)
		// keeps the first: rows for owner X and for null give X's.
		Query query = em.createNativeQuery("select cast(file_content as varchar) from HFrFileTable where file_key = :key and (owner is null"
				+ (owner == null ? "" : " or owner = :owner") + ") order by case when owner is null then 1 else 0 end")
				.setParameter("key", key).setMaxResults(1);
		// Bound only when the fragment was added, since setting a parameter that is not in the
		// query fails.
		if (owner != null) {
			query.setParameter("owner", owner);
		}
		List<?> files = query.getResultList();
		return files.isEmpty() ? null : (String) files.get(0);
	}
}
