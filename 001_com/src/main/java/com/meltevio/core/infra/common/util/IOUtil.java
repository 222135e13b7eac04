package com.meltevio.core.infra.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers.
 */
public class IOUtil {

	/**
	 * Reads the whole stream as UTF-8 text. The stream is left open.
	 */
	public static String toString(InputStream in) throws IOException {
		// Loads the whole stream into memory at once; the caller still owns the stream and must
		// close it.
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Closes the stream, ignoring null and any error on closing.
	 */
	public static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
			// nothing to do: the stream is no longer used
		}
	}
}
