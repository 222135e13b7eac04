package com.meltevio.core.infra.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The queries that must all count zero before a plugin of the annotated type may be deleted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PluginDeleteValidationQueries {

	/**
	 * Deletion is allowed only when every query here counts zero; an empty array blocks nothing.
	 */
	PluginDeleteValidationQuery[] value();
}
