package com.meltevio.core.infra.svc.api.schema;

/**
 * The database schemas of the repository (REP) and shared (SHR) tables. Here every table is in
 * the database's default schema.
 */
public class DBSchemaUtil {

	/**
	 * Equal to REP_SCHEMA, since every table here is in the default schema.
	 */
	public static final String REP_SCHEMA = "PUBLIC";

	public static final String SHR_SCHEMA = "PUBLIC";
}
