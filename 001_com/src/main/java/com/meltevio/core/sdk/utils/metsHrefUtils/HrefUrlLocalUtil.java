package com.meltevio.core.sdk.utils.metsHrefUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * A local file: an absolute path, or a path relative to the streams directory; a "file://" prefix
 * is dropped.
 */
public class HrefUrlLocalUtil extends HrefUrlUtil {

	private static final String FILE_PREFIX = "file://";

	private final String path;
	private final File file;

	public HrefUrlLocalUtil(String filePath, String sipStreamsPath) {
		path = filePath.startsWith(FILE_PREFIX) ? filePath.substring(FILE_PREFIX.length()) : filePath;
		// path must be set first, since isRelative reads it; without a streams directory a
		// relative path resolves against the working directory.
		file = isRelative() && sipStreamsPath != null ? new File(sipStreamsPath, path) : new File(path);
	}

	/** Nothing to open: the file is read when it is copied or measured. */
	public void init() {
	}

	public String getFormattedFilePath() {
		return path;
	}

	public String getFormattedAbsolutePath() {
		String normalized = normalized();
		// Drops the prefix that FilenameUtils finds, so "/data/a.tif" gives "data/a.tif".
		return normalized.substring(FilenameUtils.getPrefixLength(normalized));
	}

	public String getFileName() {
		return file.getName();
	}

	public long getFileSize() {
		return file.length();
	}

	public void copyTo(String destPath) throws IOException {
		FileUtils.copyFile(file, new File(destPath));
	}

	@Override
	public boolean isRelative() {
		return FilenameUtils.getPrefixLength(path) == 0;
	}

	@Override
	public String getRelativePath() {
		return normalized();
	}

	@Override
	public boolean supportsMove() {
		return true;
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof HrefUrlLocalUtil && key().equals(((HrefUrlLocalUtil) other).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}

	private String normalized() {
		String normalized = FilenameUtils.normalize(path);
		// normalize gives null when ".." climbs above the root, as in "../a.tif"; the raw path is
		// used then.
		return normalized != null ? normalized : path;
	}

	private String key() {
		// The file's absolute, normalized path, so "./a.tif" and "a.tif" under one streams
		// directory are equal.
		return file.toPath().toAbsolutePath().normalize().toString();
	}
}
