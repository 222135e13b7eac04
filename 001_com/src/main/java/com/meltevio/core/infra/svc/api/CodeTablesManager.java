package com.meltevio.core.infra.svc.api;

import com.meltevio.core.infra.model.codetables.HCodeTables;

import java.util.List;

/**
 * Reads code tables: named lists of codes with their descriptions, per institution and language.
 */
public interface CodeTablesManager {

	/**
	 * The enabled entries of the table for the language and institution, in table order.
	 */
	List<HCodeTables> findEnabledCodeTableByLanguageAndNameNoCopy(String language, String tableName, String institution);

	/**
	 * The entries of the table for the institution, in table order.
	 */
	List<HCodeTables> findCodeTablesByTableName(String tableName, String institution);

	/**
	 * The entries of the table, in table order.
	 */
	List<HCodeTables> findCodeTablesByTableName(String tableName);
}
