package com.meltevio.core.infra.model.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A counting query that tells whether a plugin is still referenced: the plugin's name replaces
 * ":pluginName" in the query. The module name is the resource key naming where the reference is,
 * and the referenced column is the column the plugin name is matched against.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface PluginDeleteValidationQuery {

	// The empty @Target allows this only as a member of PluginDeleteValidationQueries; the query
	// must contain :pluginName.
	String query();

	String moduleName();

	String referencedColumn();
}
