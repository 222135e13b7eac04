package com.meltevio.dps.deposit.utils;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatFTP;
import com.meltevio.dps.backoffice.svc.api.SubmissionFormatManager;
import com.meltevio.dps.deposit.acquiring.AcquiringManager;
import com.meltevio.dps.deposit.acquiring.GenericFTPAdapter;
import com.meltevio.dps.deposit.model.HDpDepositActivity;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.FileTypeSelector;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;

/**
 * Acquires a deposit from a plain FTP location that holds "content" and "content/streams" folders.
 */
public class SubmissionFormatFTPUtil extends SubmissionFormatUtilImpl {
	
	private static final ExLogger log = ExLogger.getExLogger(SubmissionFormatNFSUtil.class, "DEP");
	
	/**
	 * Acquire information from the FTP source
	 * @param depositActivity Deposit activity information
	 * @param submissionFormat Submission format information
	 * @param contentStructure Content structure information
	 * @throws Exception Throws Exception if error encountered
	 */	
	@Override
	public void acquireData(HashMap<String, String> params, HDpDepositActivity depositActivity, HDpSubmissionFormat submissionFormat, HDpContentStructure contentStructure) throws Exception {

		HDpSubmissionFormatFTP submissionFormatFTP = (HDpSubmissionFormatFTP) submissionFormat;
		params.put(AcquiringManager.ADAPTER_CLASS_NAME_PARAM, "com.meltevio.dps.deposit.acquiring.GenericFTPAdapter");
		params.put(GenericFTPAdapter.HOST_PARAM, submissionFormatFTP.getFtpServerName());
		params.put(GenericFTPAdapter.PORT_PARAM, submissionFormatFTP.getFtpServerPort());
		
		// Any value other than "move", case-insensitively, gives "copy". A null handling method
		// throws here.
		if(submissionFormatFTP.getHandlingMethod().equalsIgnoreCase("move")) {
			params.put("copy_method", "move");
		} else {
			// Use copy method by default
			params.put("copy_method", "copy");
		}
		
		String subDirectoryTemp = submissionFormatFTP.getSubDirectory();
		// As for the DPS kind: relative to the FTP user's home unless it starts with a slash.
		Boolean isRelativePath = subDirectoryTemp == null || (!subDirectoryTemp.startsWith("/") && !subDirectoryTemp.startsWith("\\"));
		
		
		
		/*		
		* The user location is appended to the sub-directory
		* An empty or null sub-directory or user location contributes nothing
		*/
		String userLocation = depositActivity.getUserDir();
		// Built the same way as the SFTP kind: normalised sub-directory first, then the user dir,
		// with blank values skipped.
		String subDirectory = "";
		if(subDirectoryTemp != null && !subDirectoryTemp.trim().equals("")){
			//fix path FTP
			if(subDirectoryTemp.charAt(0)!='/')
				subDirectoryTemp = fixPathFTP(subDirectoryTemp);
			subDirectory = subDirectoryTemp;
		}
		if(userLocation != null && !userLocation.trim().equals("")){
			//fix path FTP
			if(userLocation.charAt(0)!='/')
				userLocation = fixPathFTP(userLocation);
			subDirectory = subDirectory + userLocation;
		}
		

		// Decrypt password from DB.
		SubmissionFormatManager submissionFormatManager = ServiceLocator.getInstance().lookUp(SubmissionFormatManager.class);
		// The adapter is pointed straight at the streams folder.
		params.put(GenericFTPAdapter.PATH_PARAM, subDirectory + "/content/streams");
		params.put(GenericFTPAdapter.USER_PARAM, submissionFormatFTP.getFtpServerUserName());
		params.put(GenericFTPAdapter.PASSWORD_PARAM, submissionFormatManager.decryptPassword(submissionFormatFTP.getFtpServerPassword()));
		params.put(GenericFTPAdapter.IS_RELATIVE_PARAM, isRelativePath.toString());
		
		
		String host = submissionFormatFTP.getFtpServerName();
		String port = submissionFormatFTP.getFtpServerPort();
		String user = submissionFormatFTP.getFtpServerUserName();
		String password = submissionFormatManager.decryptPassword(submissionFormatFTP.getFtpServerPassword());
		//create fileURI for accessing the directory from ftp
		String fileURI;
		// Without both user and password, the URI carries no user info.
		if(user != null && password != null) {
			fileURI = "ftp://" + GenericFTPAdapter.userInfo(user, password) + host + ":" + port + subDirectory;
		} else {
			fileURI = "ftp://" + host + ":" + port + subDirectory;
		}

		FileSystemOptions fsOptions = new FileSystemOptions();
		// With true, paths resolve from the FTP user's home rather than the server root.
		FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fsOptions, isRelativePath);
		fileURI += File.separator + "content";
		// findFiles descends into subfolders, so this listing also holds the files under streams.
		FileObject[] contentFolderObjectArray = VFS.getManager().resolveFile(fileURI, fsOptions).findFiles(new FileTypeSelector(FileType.FILE)); 
	
		// Appended to the content URI, giving .../content/streams.
		fileURI += File.separator + "streams";
		FileObject[] streamsFolderObjectArray = VFS.getManager().resolveFile(fileURI, fsOptions).findFiles(new FileTypeSelector(FileType.FILE)); 
		
		setHasCompressedFilesFTP(params, streamsFolderObjectArray);
		
		// run validation only when there is no decompose
		if (!hasDecompose){
			runValidationFTP(contentFolderObjectArray, streamsFolderObjectArray, submissionFormat, depositActivity, subDirectory + "/content/streams");
		}
		

		finishAcquire(params, depositActivity, contentStructure);
	
	}

}
