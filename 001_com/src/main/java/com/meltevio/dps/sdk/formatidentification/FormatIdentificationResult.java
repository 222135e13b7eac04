/*
 * Outcome of one identification: the matched format strings and the method that found them.
 */
package com.meltevio.dps.sdk.formatidentification;

import java.util.List;

public interface FormatIdentificationResult {

	public List<String> getFormats();

	public com.meltevio.core.sdk.consts.Enum.FormatIdentificationMethod getIdentificationMethod();

}
