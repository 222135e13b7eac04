package com.meltevio.dps.backoffice.svc.api;

/**
 * Unpacks archives with decomposer plug-ins. The only plug-in is "ZIP" (zip archives).
 */
public interface DecomposerService {

	/**
	 * Extracts the archive into targetDir, keeping its folders, with the plug-in named.
	 *
	 * @return false when there is no such plug-in or the archive cannot be extracted
	 */
	boolean decomposeFile(String archivePath, String targetDir, String pluginName);
}
