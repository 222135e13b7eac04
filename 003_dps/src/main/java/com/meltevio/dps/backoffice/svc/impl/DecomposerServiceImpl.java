/*
 * Checks the plug-in name against the one supported name and unzips the archive. It reports an
 * unknown plug-in or an IOException as a logged false result.
 */
package com.meltevio.dps.backoffice.svc.impl;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.sdk.utils.ZipUtil;
import com.meltevio.dps.backoffice.svc.api.DecomposerService;

import java.io.File;
import java.io.IOException;

import org.springframework.stereotype.Service;

/**
 * Decomposes archives; the plug-in "ZIP" extracts zip archives. The rules DEPOSIT_DECOMPOSITION_RULES
 * name the plug-in for a file extension.
 */
@Service("DecomposerService/local")
public class DecomposerServiceImpl implements DecomposerService {

	private static final ExLogger log = ExLogger.getExLogger(DecomposerServiceImpl.class);

	static final String ZIP_PLUGIN = "ZIP";

	public boolean decomposeFile(String archivePath, String targetDir, String pluginName) {
		if (!ZIP_PLUGIN.equals(pluginName)) {
			// String.valueOf turns a null name into the text null for the message.
			log.error("No decomposer plug-in named {0} for {1}", String.valueOf(pluginName), archivePath);
			return false;
		}
		try {
			ZipUtil.unzip(new File(archivePath), new File(targetDir), true);
			return true;
		} catch (IOException e) {
			// Only IOException is caught; other exceptions from the unzip reach the caller.
			log.error("Unable to extract {0} into {1}", e, archivePath, targetDir);
			return false;
		}
	}
}
