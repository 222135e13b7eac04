package com.meltevio.core.infra.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the service context (for example "repository" or "deposit") that the services of the
 * annotated package belong to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PACKAGE)
public @interface ServiceContext {

	/**
	 * The context name is read at run time from the package's annotation, for example "deposit".
	 */
	String name();
}
