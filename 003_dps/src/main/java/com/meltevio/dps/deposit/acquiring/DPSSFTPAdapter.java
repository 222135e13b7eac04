/*
 * Acquires a deposit from an SFTP folder through Commons VFS, copies the folder's children with
 * copyToDir, and deletes the remote tree when the copy method is move. Authentication uses a key
 * file when the method parameter is "key"; when the method is absent or "password", the user and
 * password are encoded into the URI. The finally block closes the inherited streams and the remote
 * folder whatever the outcome.
 */
package com.meltevio.dps.deposit.acquiring;

import java.io.File;
import java.net.URI;

import org.apache.commons.vfs2.AllFileSelector;
import org.apache.commons.vfs2.FileSelector;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.sftp.SftpFileObject;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

public class DPSSFTPAdapter extends DPSFTPAdapter {

	/**
	 * Held in a field so the finally block can close it even when resolving or copying fails
	 * partway.
	 */
	private SftpFileObject sftpFile = null;

	@Override
	public TaskResult acquire() throws Exception {

		writeLog("Starting SFTP acquire...");

		copyMethod = getAcquireParameter(COPY_METHOD_PARAM);

		String host = getAcquireParameter(HOST_PARAM);
		String port = getAcquireParameter(PORT_PARAM);
		String path = getAcquireParameter(PATH_PARAM);
		// A relative path such as "in" becomes "/in" before it is appended to the URI.
		if (path != null && path.charAt(0) != ("/").charAt(0)) {
			path = "/" + path;
		}
		String user = getAcquireParameter(USER_PARAM);
		String password = getAcquireParameter(PASSWORD_PARAM);
		String key = getAcquireParameter(KEY_PARAM);
		String AuthMetdhod = getAcquireParameter(AUTHENTICATIONMETHOD_PARAM);
		Boolean isRelative = Boolean.parseBoolean(getAcquireParameter(IS_RELATIVE_PARAM));

		FileSystemOptions fsOptions = new FileSystemOptions();

		SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(fsOptions, "no");
		// When isRelative is true, the path resolves under the user's home directory instead of
		// the server root.
		SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fsOptions, isRelative);

		// Manager of files system remote server
		FileSystemManager fsManager = VFS.getManager();

		writeLog("Connecting to FTP server...");
		// Path to remote folder
		String fileURI = "";
		// A null or "password" method takes the credential branch below; any other value reaches
		// the key check.
		if((!"password".equals(AuthMetdhod)) && (AuthMetdhod != null)) {
			if("key".equals(AuthMetdhod)) {
				File[] identities = new File[1];

				identities[0]=new File(key);
				SftpFileSystemConfigBuilder.getInstance().setIdentities(fsOptions, identities);

				// An unparsable port leaves -1, which java.net.URI treats as no port. That URI
				// constructor also encodes the user and path.
				int portInt = -1;
				try {
					portInt = Integer.parseInt(port);
				}
				catch(Exception e) {}
				fileURI = new URI("sftp", user, host, portInt, path, null, null).toString();
			}
		}
		else {
			if (user != null && password != null) {
				// userInfo percent-encodes both credentials, so characters such as '@' in a
				// password do not split the host.
				fileURI = "sftp://" + userInfo(user, password) + host + ":" + port + path;
			} 
			else {
				fileURI = "sftp://" + host + ":" + port + path;
			}
		}
		try {

			sftpFile = (SftpFileObject) fsManager.resolveFile(fileURI, fsOptions);

			writeLog("Connected.");

			copyToDir(sftpFile.getChildren());
			// Deletion runs only after copyToDir returns without throwing, so a failed copy leaves
			// the remote files in place.
			if (copyMethod.equals(MOVE_METHOD)) {
				FileSelector fileSelector = new AllFileSelector();
				sftpFile.delete(fileSelector);
			}
		} finally {
			// Close failures are ignored so that cleanup never replaces an exception thrown by the
			// copy.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (sftpFile != null) {
				try {
					sftpFile.close();
				} catch (Exception e) {
				}
			}		}

		writeLog("process successfully completed.");
		return new TaskResult(1, "process successfully completed.");
	}

}
