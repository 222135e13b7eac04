package com.meltevio.core.sdk.utils;

import java.io.File;
import java.io.IOException;

/**
 * Directory operations.
 */
public class FSDirUtil extends FSUtil {

	/**
	 * Creates the directory and any missing parents; an existing directory is left as it is.
	 *
	 * @throws IOException when the directory cannot be created
	 */
	public static void createDirectory(String path) throws IOException {
		File dir = new File(path);
		// isDirectory is checked first because mkdirs returns false for an existing directory. A
		// plain file at the path still fails.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create the directory " + path);
		}
	}
}
