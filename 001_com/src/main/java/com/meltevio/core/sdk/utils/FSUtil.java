package com.meltevio.core.sdk.utils;

import java.io.File;

/**
 * File-system constants.
 */
public class FSUtil {

	/** The file-name separator, as a string so that it can be appended to paths. */
	public static final String SEPARATOR = File.separator;
}
