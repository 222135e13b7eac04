package com.meltevio.dps.backoffice.svc.api;

import com.meltevio.dps.backoffice.model.CSVTemplate;

/**
 * Content structures' settings: the CSV templates that map CSV columns to metadata.
 */
public interface ContentStructureManager {

	/**
	 * The CSV template with that id, or null.
	 */
	CSVTemplate getCSVTemplateByTempalteId(Long templateId);
}
