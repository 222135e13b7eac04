package com.meltevio.dps.deposit.utils;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtilFactory;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatNFS;
import com.meltevio.dps.deposit.acquiring.AcquiringManager;
import com.meltevio.dps.deposit.model.HDpDepositActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acquires a deposit from a mounted NFS path, reading files directly through java.io.File.
 */
public class SubmissionFormatNFSUtil extends SubmissionFormatUtilImpl {
	
	private static final ExLogger log = ExLogger.getExLogger(SubmissionFormatNFSUtil.class, "DEP");
	
	/**
	 * Acquire information from the NFS source
	 * @param depositActivity Deposit activity information
	 * @param submissionFormat Submission format information
	 * @param contentStructure Content structure information
	 * @throws Exception Throws Exception if error encountered
	 */	
	@Override
	public void acquireData(HashMap<String, String> params, HDpDepositActivity depositActivity, HDpSubmissionFormat submissionFormat, HDpContentStructure contentStructure) throws Exception {
		HDpSubmissionFormatNFS submissionFormatNFS = (HDpSubmissionFormatNFS) submissionFormat;
		params.put(AcquiringManager.ADAPTER_CLASS_NAME_PARAM, "com.meltevio.dps.deposit.acquiring.GenericNFSAdapter");
		String share =	submissionFormatNFS.getNfsShareName();

    	/*
    	 * The sub-directory and the user location are appended to the share name
    	 * An empty or null sub-directory or user location contributes nothing
    	 */
    	String subDirectory = submissionFormatNFS.getSubDirectory();
    	String userLocation = depositActivity.getUserDir();
    	// Share "/mnt/d", sub-directory "in" and user dir "u1" give "/mnt/d" + fixPathNFS("in") +
    	// fixPathNFS("u1").
    	String depositArea = share;
    	if(subDirectory != null && !subDirectory.trim().equals("")){
    		//fix path NFS
    		if(subDirectory.charAt(0)!=File.separatorChar)
    			subDirectory = fixPathNFS(subDirectory);
    		depositArea += subDirectory;     
    	}
    	if(userLocation != null && !userLocation.trim().equals("")){
    		//fix path NFS
    		if(userLocation.charAt(0)!=File.separatorChar)
    			userLocation = fixPathNFS(userLocation);
    		depositArea += userLocation;
    	}

    	// The adapter copies from the streams folder only.
    	params.put("directory", depositArea + File.separator + "content" + File.separator + "streams");

    	//	 -- Content folder

    	File streamsDirectory = new File(depositArea + File.separator + "content" + File.separator + "streams");
    	Set<File> streamFiles = getStreamFileArray(streamsDirectory);  
    	File contentFldrPath = new File(depositArea + File.separator + "content");
    	List<File> contentFldrFiles = getContentFldrFileArray(contentFldrPath); 	

		// The hrefs are rebuilt from streamFiles for each of the three calls.
		setHasCompressedFilesNFS(params, HrefUrlUtilFactory.getHrefsFromFiles(streamFiles));

		// run validation unless it should be skipped for this content structure
		if (!skipValidation(contentStructure, HrefUrlUtilFactory.getHrefsFromFiles(streamFiles), contentFldrPath)) {
			runValidationNFS(contentFldrFiles, HrefUrlUtilFactory.getHrefsFromFiles(streamFiles), submissionFormat, contentStructure, depositActivity, streamsDirectory.getAbsolutePath());
		}

		// Stored on the inherited field as the sum of the stream files and the content folder
		// files.
		newFilesDiskUsage = getFilesSize(streamFiles);
		newFilesDiskUsage += getFilesSize(contentFldrFiles);
		
		// Set after validation, so a validation exception leaves copy_method missing from params.
		if(submissionFormatNFS.getHandlingMethod().equalsIgnoreCase("move")) {
			params.put("copy_method", "move");
		} else {
			// Use copy method by default
			params.put("copy_method", "copy");
		}
		

		finishAcquire(params, depositActivity, contentStructure);
	
	}

}
