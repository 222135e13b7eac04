package com.meltevio.core.infra.common.fsutils;

import com.meltevio.core.infra.svc.api.config.GlobalProperties;

import java.io.File;

/**
 * Locations in the installation's file system.
 */
public class InfraFSUtil {

	/**
	 * The installation's root directory: the global property system.dir.
	 */
	public static String getSystemDir() {
		return GlobalProperties.getInstance().getProperty("system.dir");
	}

	/**
	 * The logo of a UI customization: customizations/&lt;id&gt;/logo.png under the system directory.
	 */
	public static File getLogoFile(String customizationId) {
		// Built with the platform separator, for example <system.dir>/customizations/7/logo.png on
		// Unix; the file may not exist.
		return new File(getSystemDir(), "customizations" + File.separator + customizationId + File.separator + "logo.png");
	}
}
