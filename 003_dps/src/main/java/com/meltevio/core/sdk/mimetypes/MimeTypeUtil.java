package com.meltevio.core.sdk.mimetypes;

import java.net.URLConnection;

/**
 * The MIME types of file extensions, from the Java runtime's table.
 */
public class MimeTypeUtil {

	private static final MimeTypeUtil instance = new MimeTypeUtil();

	public static MimeTypeUtil getMimeTypeUtil() {
		return instance;
	}

	/**
	 * The MIME type of files with that extension (without the dot, any case), or null when unknown.
	 */
	public String getMimeType(String extension) {
		// The extension is lower-cased, so "PDF" and "pdf" give the same type; null or empty gives
		// null.
		return extension == null || extension.isEmpty() ? null : URLConnection.getFileNameMap().getContentTypeFor("file." + extension.toLowerCase());
	}
}
