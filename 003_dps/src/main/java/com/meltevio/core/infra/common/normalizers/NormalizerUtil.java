package com.meltevio.core.infra.common.normalizers;

import java.text.Normalizer;

/**
 * Normalizes text by a named profile before it is compared.
 */
public class NormalizerUtil {

	/**
	 * The "search" profile (the only one) puts search text in Unicode compatibility form (NFKC),
	 * trims it and collapses its runs of white space. Null stays null.
	 */
	public static String normalizeWithProfileName(String profileName, String text) {
		if (!"search".equals(profileName)) {
			throw new IllegalArgumentException("Unknown normalization profile: " + profileName);
		}
		return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFKC).trim().replaceAll("\\s+", " ");
	}
}
