package com.meltevio.dps.deposit.utils;

import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsSFTP;
import com.meltevio.dps.backoffice.svc.api.SubmissionFormatManager;
import com.meltevio.dps.deposit.acquiring.AcquiringManager;
import com.meltevio.dps.deposit.acquiring.GenericFTPAdapter;
import com.meltevio.dps.deposit.model.HDpDepositActivity;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.FileTypeSelector;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.sftp.SftpFileObject;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

/**
 * Acquires a deposit from an SFTP location. It fills the adapter parameters, lists the files of
 * the two deposit folders over VFS and validates them.
 */
public class SubmissionFormatDpsSFTPUtil extends SubmissionFormatUtilImpl {
	
	private static final ExLogger log = ExLogger.getExLogger(SubmissionFormatDpsSFTPUtil.class, "DEP");
	private static final String BACK_SLASH = "\\";
	private static final String FORWARD_SLASH = "/";
	/**
	 * Holds the last folder resolved in acquireData. Its path is read again for validation after
	 * the listing finishes.
	 */
	protected SftpFileObject sftpFile = null;
	
	/**
	 * Acquire information from the SFTP source
	 * @param depositActivity Deposit activity information
	 * @param submissionFormat Submission format information
	 * @param contentStructure Content structure information
	 * @throws Exception Throws Exception if error encountered
	 */	
	@Override
	public void acquireData(HashMap<String, String> params, HDpDepositActivity depositActivity, HDpSubmissionFormat submissionFormat, HDpContentStructure contentStructure) throws Exception {
		// Stays -1 unless the key branch parses a port, and java.net.URI leaves the port out when
		// it is -1.
		int portInt = -1;
		HDpSubmissionFormatDpsSFTP submissionFormatDpsSFTP = (HDpSubmissionFormatDpsSFTP) submissionFormat;
		params.put(AcquiringManager.ADAPTER_CLASS_NAME_PARAM, "com.meltevio.dps.deposit.acquiring.DPSSFTPAdapter");
		params.put(GenericFTPAdapter.HOST_PARAM, submissionFormatDpsSFTP.getFtpServerName());
		params.put(GenericFTPAdapter.PORT_PARAM, submissionFormatDpsSFTP.getFtpServerPort());
		
		// Any value other than "move", case-insensitively, gives "copy". A null handling method
		// throws here.
		if(submissionFormatDpsSFTP.getHandlingMethod().equalsIgnoreCase("move")) {
			params.put("copy_method", "move");
		} else {
			// Use copy method by default
			params.put("copy_method", "copy");
		}
		
		/* 	if the sub-directory is null or doesn't start with a slash, the path is relative to home
		*   if the sub-directory starts with a slash, the path is absolute
		*/
		
		String subDirectoryTemp = submissionFormatDpsSFTP.getSubDirectory();
		// Decided before the path is normalised below, so "/in" is absolute while "in" or null is
		// relative to the user's home. The same flag drives setUserDirIsRoot.
		Boolean isRelativePath = subDirectoryTemp == null||((!subDirectoryTemp.startsWith(FORWARD_SLASH)&&!subDirectoryTemp.startsWith(BACK_SLASH)));
		
		
		/*		
		* The user location is appended to the sub-directory
		* An empty or null sub-directory or user location contributes nothing
		*/
		String userLocation = depositActivity.getUserDir();
		// Sub-directory "in" and user dir "u1" give fixPathFTP("in") + fixPathFTP("u1"). When both
		// are blank the path is "".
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
			// The two parts are concatenated with no separator added here.
			subDirectory = subDirectory + userLocation;
		}
		
		
		// Decrypt password from DB.	
		SubmissionFormatManager submissionFormatManager = ServiceLocator.getInstance().lookUp(SubmissionFormatManager.class);
		// The adapter gets the bare deposit folder, whereas the FTP kind adds "/content/streams".
		params.put(GenericFTPAdapter.PATH_PARAM, subDirectory);
		params.put(GenericFTPAdapter.USER_PARAM, submissionFormatDpsSFTP.getFtpServerUserName());
		params.put(GenericFTPAdapter.PASSWORD_PARAM, submissionFormatManager.decryptPassword(submissionFormatDpsSFTP.getFtpServerPassword()));
		params.put(GenericFTPAdapter.KEY_PARAM, submissionFormatDpsSFTP.getFtpServerPublicKeyPath());
		params.put(GenericFTPAdapter.AUTHENTICATIONMETHOD_PARAM, submissionFormatDpsSFTP.getAuthenticationMethod());
		params.put(GenericFTPAdapter.IS_RELATIVE_PARAM, isRelativePath.toString());
		
		String host = submissionFormatDpsSFTP.getFtpServerName();
		String port = submissionFormatDpsSFTP.getFtpServerPort();
		String user = submissionFormatDpsSFTP.getFtpServerUserName();
		String password = submissionFormatManager.decryptPassword(submissionFormatDpsSFTP.getFtpServerPassword());
		
		//create fileURI for accessing the directory from ftp
		FileObject[] contentFolderObjectArray = null;
		FileObject[] streamsFolderObjectArray = null;
						
		try {
			String fileURI = "";
			// Set the SFTP configuration builder
			FileSystemOptions fsOptions = new FileSystemOptions();
			// Host keys are not checked against known hosts for this connection.
			SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(fsOptions, "no");
			// With true, paths resolve from the login user's home rather than the server root.
			SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(fsOptions, isRelativePath);

			// File URL
			if("password".equals(submissionFormatDpsSFTP.getAuthenticationMethod()) || submissionFormatDpsSFTP.getAuthenticationMethod() == null) {
				if(user != null && password != null) {
					fileURI = "sftp://" + GenericFTPAdapter.userInfo(user, password) + host + ":" + port + subDirectory;
				} else {
					fileURI = "sftp://" + host + ":" + port + subDirectory;
				}
			} else if("key".equals(submissionFormatDpsSFTP.getAuthenticationMethod())) {
				// Get private key path
				String privKeyPath = submissionFormatDpsSFTP.getFtpServerPublicKeyPath();
	
				// Set key path for building URI
				File keyFile = new File(privKeyPath);
				// The configured key path is the only identity offered.
				File[] identities = {keyFile};
				
				SftpFileSystemConfigBuilder.getInstance().setIdentities(fsOptions, identities);
				
				// Build URI while using session properties set in the configuration builder
				try {
					portInt = Integer.parseInt(submissionFormatDpsSFTP.getFtpServerPort());
				} catch(Exception e) {
					// Leave the port with a negative value so that the port will not be set while creating the URI.
				}
				fileURI = new URI("sftp", user, host, portInt, subDirectory , null, null).toString();
			} 

			// BagIt deposits list the root and its "data" folder, while other structures list
			// "content" and "content/streams". findFiles descends into subfolders, so the first
			// listing also holds the nested files.
			if("BagItCSConverter".equals(contentStructure.getContentStructureType().toString())){
				sftpFile = (SftpFileObject) VFS.getManager().resolveFile(fileURI, fsOptions);
				sftpFile.refresh();
				contentFolderObjectArray = sftpFile.findFiles(new FileTypeSelector(FileType.FILE)); 
				// Appended to the previous URI, not rebuilt, so the second folder is nested inside
				// the first.
				fileURI += File.separator + "data";
				// The previous object is closed before the field is reassigned.
				sftpFile.close();
				sftpFile = (SftpFileObject) VFS.getManager().resolveFile(fileURI, fsOptions);
				sftpFile.refresh();
				streamsFolderObjectArray = sftpFile.findFiles(new FileTypeSelector(FileType.FILE)); 
				
			}else{
				fileURI += File.separator + "content";
				sftpFile = (SftpFileObject) VFS.getManager().resolveFile(fileURI, fsOptions);
				sftpFile.refresh();
				contentFolderObjectArray = sftpFile.findFiles(new FileTypeSelector(FileType.FILE)); 
				fileURI += File.separator + "streams";
				sftpFile.close();
				sftpFile = (SftpFileObject) VFS.getManager().resolveFile(fileURI, fsOptions);
				sftpFile.refresh();
				streamsFolderObjectArray = sftpFile.findFiles(new FileTypeSelector(FileType.FILE)); 
			}

		} catch (FileSystemException e) { 
			// Only VFS failures are wrapped with the deposit id. Other exceptions propagate
			// unchanged.
			throw new DepositProcessingException(DescriptorConstants.DP_AcquiringFailed, 
					depositActivity.getId(), "Failed processing deposit " + depositActivity.getId() + " due to FileSystemException", e);
		} finally {
			// Clears the cached entries of the last resolved folder's file system, so a later run
			// resolves the folders afresh.
			if (sftpFile != null) {
				// Clear the cache for the file system and close the sftpFile object
				VFS.getManager().getFilesCache().clear(sftpFile.getFileSystem());
			}
		}

		setHasCompressedFilesFTP(params, streamsFolderObjectArray);
		
		// run validation unless it should be skipped for this content structure
		if (!skipValidation(contentStructure, streamsFolderObjectArray)) {
			// sftpFile still refers to the streams or data folder here, and that path is the
			// validation root.
			runValidationFTP(contentFolderObjectArray, streamsFolderObjectArray, submissionFormat, depositActivity, sftpFile.getName().getPath());	 	
		}
		
		finishAcquire(params, depositActivity, contentStructure);
		
	}

}
