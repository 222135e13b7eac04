/*
 * Looks up CSV templates by primary key in the persistence context, and returns null for a null or
 * unknown id.
 */
package com.meltevio.dps.backoffice.svc.impl;

import com.meltevio.dps.backoffice.model.CSVTemplate;
import com.meltevio.dps.backoffice.svc.api.ContentStructureManager;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Content structures' CSV templates over the database.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service("ContentStructureManager/local")
public class ContentStructureManagerImpl implements ContentStructureManager {

	@PersistenceContext
	private EntityManager em;

	public CSVTemplate getCSVTemplateByTempalteId(Long templateId) {
		// The null check is needed because find rejects a null key; an unknown id already gives
		// null from find.
		return templateId == null ? null : em.find(CSVTemplate.class, templateId);
	}
}
