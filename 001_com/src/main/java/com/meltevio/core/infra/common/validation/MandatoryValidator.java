/*
 * Accepts a value unless commons-lang finds it blank: null, empty or whitespace-only. The
 * parameters are ignored.
 */
package com.meltevio.core.infra.common.validation;

import org.apache.commons.lang.StringUtils;

public class MandatoryValidator implements ColumnValidator {

	public MandatoryValidator() {
	}

	public boolean isValid(String value, String[] parameters) {
		return !StringUtils.isBlank(value);
	}

}
