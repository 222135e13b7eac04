/*
 * Variant of the set-of-files converter with the same complex-mode check.
 */
package com.meltevio.dps.deposit.converters;

public class XSLCSConverter extends SetOfFilesCSConverter {

	protected boolean isCreateComplex() {
		return hashMap.get("create_complex").equals("true");
	}
}
