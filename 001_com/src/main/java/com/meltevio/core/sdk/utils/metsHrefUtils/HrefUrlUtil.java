package com.meltevio.core.sdk.utils.metsHrefUtils;

import java.io.File;

/**
 * A stream named by a METS FLocat href, a DC stream source or a CSV location: a local file
 * (HrefUrlLocalUtil) or an http URL (HrefUrlHttpUtil). Two instances are equal when they name the
 * same file or URL, so sets of them hold each stream once.
 */
public abstract class HrefUrlUtil {

	/** Makes the stream ready to be measured and copied. */
	public abstract void init() throws Exception;

	/** The location as given: the path without a "file://" prefix, or the URL. */
	public abstract String getFormattedFilePath();

	/**
	 * The location as a relative path, to place a copy under a streams directory: a local path
	 * without its root ("/in/a.pdf" gives "in/a.pdf"), or the URL's host and path ending in the file
	 * name.
	 */
	public abstract String getFormattedAbsolutePath();

	/**
	 * The file name as given in the location; the last part of getFormattedAbsolutePath ends in
	 * it.
	 */
	public abstract String getFileName();

	public abstract long getFileSize();

	/** Copies the stream to the file destPath. */
	public abstract void copyTo(String destPath) throws Exception;

	/** Whether the location is a path relative to the streams directory. */
	public boolean isRelative() {
		return false;
	}

	/** The normalised relative path, for a relative location. */
	public String getRelativePath() {
		return null;
	}

	/**
	 * False by default; a subclass returns true to report that its stream can be moved rather than
	 * copied.
	 */
	public boolean supportsMove() {
		return false;
	}

	/** The local file, or null for a remote stream. */
	public File getFile() {
		return null;
	}

	/**
	 * Does nothing by default, so callers may call it on every stream, local or remote.
	 */
	public void closeFileConnection() throws Exception {
	}
}
