/*
 * Parses the value and both bounds as ints and accepts values in the inclusive range parameters[0]
 * to parameters[1].
 */
package com.meltevio.core.infra.common.validation;

public class MinMaxValidator implements ColumnValidator{

	public MinMaxValidator() {
	}

	public boolean isValid(String value, String[] parameters) {
		int min = Integer.parseInt(parameters[0]);
		int max = Integer.parseInt(parameters[1]);
		// Non-integer input throws NumberFormatException.
		int valueInt = Integer.parseInt(value);
		return valueInt <= max && valueInt >= min;
	}

}
