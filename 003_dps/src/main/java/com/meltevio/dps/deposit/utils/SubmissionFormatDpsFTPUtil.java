/*
 * Gathers the settings a deposit needs from an FTP source and lists the remote files so the
 * deposit can be validated before acquisition finishes. acquireData fills the shared params map
 * with the adapter class, host, port, path, user, password, copy method and relative-path flag. It
 * then builds an ftp URI from the same values and lists every file under the content and streams
 * folders through Commons VFS, or under the bag root and its "data" folder for BagIt. The streams
 * listing feeds the compressed-file check and, unless skipped, validation. finishAcquire runs
 * last.
 */
package com.meltevio.dps.deposit.utils;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsFTP;
import com.meltevio.dps.backoffice.svc.api.SubmissionFormatManager;
import com.meltevio.dps.deposit.acquiring.AcquiringManager;
import com.meltevio.dps.deposit.acquiring.GenericFTPAdapter;
import com.meltevio.dps.deposit.model.HDpDepositActivity;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.FileTypeSelector;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.ftp.FtpFileObject;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;

public class SubmissionFormatDpsFTPUtil extends SubmissionFormatUtilImpl {

	private static final ExLogger log = ExLogger.getExLogger(SubmissionFormatDpsFTPUtil.class, "DEP");

	private final static String BACK_SLASH = "\\";
	private final static String FORWARD_SLASH = "/";
	
	/**
	 * Holds the folder most recently resolved by acquireData; after the listing it still points at
	 * the streams (or "data") folder, whose path is then passed to validation.
	 */
	FtpFileObject ftpFile = null;

	@SuppressWarnings("unused")
	@Override
	public void acquireData(HashMap<String, String> params, HDpDepositActivity depositActivity, HDpSubmissionFormat submissionFormat,
			HDpContentStructure contentStructure) throws Exception {
		HDpSubmissionFormatDpsFTP submissionFormatDpsFTP = (HDpSubmissionFormatDpsFTP) submissionFormat;
		
		params.put(AcquiringManager.ADAPTER_CLASS_NAME_PARAM, "com.meltevio.dps.deposit.acquiring.DPSFTPAdapter");
		params.put(GenericFTPAdapter.HOST_PARAM, submissionFormatDpsFTP.getFtpServerName());
		params.put(GenericFTPAdapter.PORT_PARAM, submissionFormatDpsFTP.getFtpServerPort());
		
		// Any handling method other than "move", compared ignoring case, falls back to "copy".
		if (submissionFormatDpsFTP.getHandlingMethod().equalsIgnoreCase("move"))
			params.put("copy_method", "move");
		else
			params.put("copy_method", "copy");
		
		String subDirectory = submissionFormatDpsFTP.getSubDirectory();
		// Computed from the raw sub-directory before fixPathFTP can change it: null, empty, or a
		// value not starting with "/" or "\" counts as relative. This flag later sets VFS's
		// user-dir-is-root option and is also passed to the adapter.
		Boolean isRelativePath = subDirectory == null || (!subDirectory.startsWith(FORWARD_SLASH) && !subDirectory.startsWith(BACK_SLASH)); 
		String userDir = depositActivity.getUserDir();
		
		String directory = "";
		// The directory is the sub-directory followed by the user dir, each skipped when blank.
		// For example, "/deposits" and "/u1" give "/deposits/u1", with no fixing because both
		// start with "/".
		if (subDirectory != null && !subDirectory.trim().equals("")) {
			if (subDirectory.charAt(0) != FORWARD_SLASH.charAt(0)) {
				subDirectory = fixPathFTP(subDirectory);
			}
			directory = subDirectory;
		}

		if (userDir != null && !userDir.trim().equals("")) {
			if (userDir.charAt(0) != FORWARD_SLASH.charAt(0)) {
				userDir = fixPathFTP(userDir);
			}
			directory += userDir;
		}

		SubmissionFormatManager manager = ServiceLocator.getInstance().lookUp(SubmissionFormatManager.class);
		params.put(GenericFTPAdapter.PATH_PARAM, directory);
		params.put(GenericFTPAdapter.USER_PARAM, submissionFormatDpsFTP.getFtpServerUserName());
		params.put(GenericFTPAdapter.PASSWORD_PARAM,
				manager.decryptPassword(submissionFormatDpsFTP.getFtpServerPassword()));
		params.put(GenericFTPAdapter.IS_RELATIVE_PARAM, isRelativePath.toString());
		
		String serverName = submissionFormatDpsFTP.getFtpServerName();
		String serverPort = submissionFormatDpsFTP.getFtpServerPort();
		String ftpUserName = submissionFormatDpsFTP.getFtpServerUserName();
		// The password is decrypted a second time here to build the URI; the params map already
		// holds the decrypted value for the adapter.
		String ftpPassword = manager.decryptPassword(submissionFormatDpsFTP.getFtpServerPassword());
		//if FTP with anonymous user
		String basicFileUri = null;
		if(ftpUserName != null && ftpPassword!= null) {
			basicFileUri = "ftp://"+GenericFTPAdapter.userInfo(ftpUserName, ftpPassword)+serverName+":"+serverPort+directory;	
	    } else {
	    	basicFileUri = "ftp://"+serverName+":"+serverPort+directory;
	    }
			
		FileSystemOptions fsOptions = new FileSystemOptions();
		FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fsOptions,isRelativePath);
		// Passive mode has the client open the data connections to the server, which is the usual
		// way through firewalls and NAT.
		FtpFileSystemConfigBuilder.getInstance().setPassiveMode(fsOptions, true);
		
		FileObject[] contentFolderObjectArray = null;
		FileObject[] streamsFolderObjectArray = null;
		FileSystemManager fsManager = VFS.getManager();
		try {
			String fileUri = basicFileUri;
			// A BagIt bag keeps its metadata at the bag root and its payload under "data". Other
			// structures use "content" and "content/streams".
			if("BagItCSConverter".equals(contentStructure.getContentStructureType().toString())) {
				ftpFile = (FtpFileObject) fsManager.resolveFile(fileUri, fsOptions);
				ftpFile.refresh();
				// FileTypeSelector descends into subfolders. The root listing therefore also
				// includes the files under "data", just as the "content" listing includes those
				// under "streams".
				contentFolderObjectArray = ftpFile.findFiles(new FileTypeSelector(FileType.FILE));
				// streams folder 
				fileUri = fileUri + File.separator + "data";
				// The folder just listed is closed before the field is pointed at the next one.
				ftpFile.close();
				ftpFile = (FtpFileObject) fsManager.resolveFile(fileUri, fsOptions);
				ftpFile.refresh();
				streamsFolderObjectArray = ftpFile.findFiles(new FileTypeSelector(FileType.FILE));
			}else {
				//content folder
				fileUri = fileUri + File.separator + "content";
				ftpFile = (FtpFileObject) fsManager.resolveFile(fileUri, fsOptions);
				ftpFile.refresh();
				contentFolderObjectArray = ftpFile.findFiles(new FileTypeSelector(FileType.FILE));
				// streams folder			
				fileUri = fileUri + File.separator + "streams";
				ftpFile.close();
				ftpFile = (FtpFileObject) fsManager.resolveFile(fileUri, fsOptions);
				ftpFile.refresh();
				streamsFolderObjectArray = ftpFile.findFiles(new FileTypeSelector(FileType.FILE));
			}			
		} catch (FileSystemException fse) {
			// Only FileSystemException is wrapped, with its cause, into a deposit failure. Other
			// exceptions and the ClassCastException from the FtpFileObject casts propagate
			// unchanged.
			throw new DepositProcessingException(
					DescriptorConstants.DP_AcquiringFailed,
					depositActivity.getId(),
					"Failed processing deposit " + depositActivity.getId() + " due to FileSystemException", fse);
		} finally {
			// Clearing the VFS cache for this file system makes a later resolve of the same paths
			// read the server again, not a cached listing.
			if (ftpFile != null) {
				fsManager.getFilesCache().clear(ftpFile.getFileSystem());
			}
		}

		
		// Runs only after both listings succeeded; on failure the method has already thrown.
		setHasCompressedFilesFTP(params, streamsFolderObjectArray);
		// Check if Skip validation
		if (!skipValidation(contentStructure, streamsFolderObjectArray)) { //NOSONAR
			// The streams path passed to validation is the folder listed: "content/streams", or
			// "data" for BagIt.
			runValidationFTP(contentFolderObjectArray, streamsFolderObjectArray, submissionFormat, depositActivity, ftpFile.getName().getPath());
		}
		
		// Runs after any validation, so a validation exception stops the acquisition before this
		// step.
		finishAcquire(params, depositActivity, contentStructure);
	}

	
}
