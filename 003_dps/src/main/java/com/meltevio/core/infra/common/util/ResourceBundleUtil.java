package com.meltevio.core.infra.common.util;

import java.util.ResourceBundle;

/**
 * Reads texts from resource bundles without failing on missing ones.
 */
public class ResourceBundleUtil {

	/**
	 * The text under key; the key itself when the bundle is null or lacks it.
	 */
	public static String getString(ResourceBundle bundle, String key) {
		return getString(bundle, key, true);
	}

	/**
	 * The text under key; when the bundle is null or lacks it, the key itself if keyIfMissing,
	 * else null.
	 */
	public static String getString(ResourceBundle bundle, String key, boolean keyIfMissing) {
		// containsKey is checked first because getString throws MissingResourceException for a
		// missing key. Parent bundles count too.
		if (bundle != null && bundle.containsKey(key)) {
			return bundle.getString(key);
		}
		return keyIfMissing ? key : null;
	}
}
