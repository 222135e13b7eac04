package com.meltevio.core.sdk.utils.metsHrefUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A stream behind an http(s) URL. Its name is the original name when one is given, else the last
 * segment of the URL path.
 */
public class HrefUrlHttpUtil extends HrefUrlUtil {

	private final URL url;
	private final String fileOriginalName;
	private URLConnection connection;

	public HrefUrlHttpUtil(String filePath, String fileOriginalName) throws MalformedURLException {
		// A malformed URL fails here, before any connection is made.
		this.url = new URL(filePath);
		this.fileOriginalName = fileOriginalName;
	}

	/** Opens the connection; an http error status fails. */
	public void init() throws IOException {
		connection = url.openConnection();
		connection.connect();
		// Only HTTP connections have a status to check; other URL schemes pass unchecked.
		if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
			throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + url);
		}
	}

	public String getFormattedFilePath() {
		return url.toString();
	}

	public String getFormattedAbsolutePath() {
		return url.getHost() + FilenameUtils.getFullPath(url.getPath()) + getFileName();
	}

	public String getFileName() {
		// A blank original name counts as none. The query string is not part of getPath.
		return StringUtils.isNotBlank(fileOriginalName) ? fileOriginalName : FilenameUtils.getName(url.getPath());
	}

	/** The content length the server announced (0 when unknown); init must have run. */
	public long getFileSize() {
		// getContentLengthLong gives -1 when the length is unknown.
		return Math.max(0, connection.getContentLengthLong());
	}

	public void copyTo(String destPath) throws IOException {
		// The connection is opened on first use, and again after closeFileConnection.
		if (connection == null) {
			init();
		}
		InputStream in = connection.getInputStream();
		// Parent directories are created, an existing file is replaced and the stream is closed.
		FileUtils.copyInputStreamToFile(in, new File(destPath));
	}

	@Override
	public void closeFileConnection() {
		if (connection instanceof HttpURLConnection) {
			((HttpURLConnection) connection).disconnect();
		}
		connection = null;
	}

	@Override
	public boolean equals(Object other) {
		// The URL text is compared because URL.equals and hashCode may resolve host names.
		return other instanceof HrefUrlHttpUtil && url.toString().equals(((HrefUrlHttpUtil) other).url.toString());
	}

	@Override
	public int hashCode() {
		return url.toString().hashCode();
	}
}
