/*
 * Pulls a deposit's objects from an S3 listing into local deposit folders, choosing a target for
 * each key from the configured content structure type. copyToDir first requires a content tree for
 * non-BagIt listings and drops marker and folder keys. It then passes each remaining key to
 * copyFile, which downloads it, sets its modification time and validates dcs.xml or METS files
 * that land in the content directory. Target paths built from the key itself go through
 * checkInsideDir first, so a key that resolves outside the streams directory stops the deposit.
 */
package com.meltevio.dps.deposit.acquiring;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.util.AmazonS3Util;
import com.meltevio.core.sdk.utils.ContentStructureValidator;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.svc.api.DpsEventFactory;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.vfs2.FileSystemException;

public class DPSS3Adapter extends GenericS3Adapter{
	
		
	@Override
	protected void copyToDir(List <S3ObjectSummary> folderObjectArray) throws Exception {
		
		writeLog("Searching files...");
		// The type must be set: every branch below compares it with equals, so a missing parameter
		// throws NullPointerException here.
		String contentStructureType = getAcquireParameter(AcquiringManager.CONTENT_STRUCTURE_TYPE);
			
		// BagIt listings skip the check because validateFolderStructure only looks for a /content/
		// tree.
		if (!contentStructureType.equals("BagIt")) {
			if (!validateFolderStructure(folderObjectArray, contentStructureType)) {
				writeLog("DescriptorConstants.DP_InvalidDirStructure");
				throw new DepositProcessingException(DescriptorConstants.DP_InvalidDirStructure);
			}
		}

		// Drops keys ending in /done, /locked or /error, and folder placeholders ending in "/"
		// such as "dep/". The logged count excludes them.
		folderObjectArray = folderObjectArray.stream().filter(e -> !e.getKey().endsWith("/done")).filter(e -> !e.getKey().endsWith("/locked")).filter(e -> !e.getKey().endsWith("/error")).filter(e -> !e.getKey().endsWith("/")).collect(Collectors.toList());
		
		writeLog("Found " + folderObjectArray.size() + " files.");

		for(S3ObjectSummary obj : folderObjectArray) {
			
			// This first routing applies only to non-BagIt types and is independent of the one
			// below, so one object can be copied twice. For example, under DC,
			// "dep/content/dc.xml" goes to the shared dir here and to the content dir below.
			if (!contentStructureType.equals("BagIt")) {
				if (contentStructureType.equals("XSL") && !obj.getKey().contains("/content")) {
						copyFile(obj, depositDirUtil.getDepositDirName(), getFileName(obj.getKey()), copyMethod);
				}
				else if (obj.getKey().endsWith("dc.xml")) {
						copyFile(obj, sipDirUtil.getSharedDirName(), getFileName(obj.getKey()), copyMethod);
				}
				else if (obj.getKey().endsWith("xml") && (contentStructureType.equals( "DC" ) || contentStructureType.equals( "SetOfFiles" ))) {
						// Under DC or SetOfFiles, any other XML outside /content/ is stored in the
						// shared dir under the fixed name ieMd.xml.
						copyFile(obj, sipDirUtil.getSharedDirName(), "ieMd.xml", copyMethod);
				}
			}
					
			// Stream keys keep their subfolders: "dep/content/streams/a/b.pdf" gives the relative
			// name "a/b.pdf", written as streams/a/b.pdf. Under CSV, a zip is instead stored as
			// CSV_STREAMS.zip.
			if (obj.getKey().contains("/content/streams/")) {
				if (contentStructureType.equals("CSV") && obj.getKey().endsWith("zip")) {
					copyFile(obj, depositDirUtil.getStreamsDirName(), "CSV_STREAMS.zip", copyMethod);
				}
				else {
					String relativeFileName = getRelativeFileName(obj.getKey(),"/content/streams/");
					checkInsideDir(depositDirUtil.getStreamsDirName(), depositDirUtil.getStreamsDirName(), relativeFileName);
					copyFile(obj, depositDirUtil.getStreamsDirName(), relativeFileName, copyMethod);
				}
			}
			else if (obj.getKey().contains("/content/")) {
				// Under DC or SetOfFiles, XML in /content/ other than dc.xml also becomes the
				// shared ieMd.xml; other content files are flattened to their base name.
				if (obj.getKey().endsWith("xml") && !obj.getKey().endsWith("dc.xml") &&  (contentStructureType.equals( "DC" ) || contentStructureType.equals( "SetOfFiles" ))) {
					copyFile(obj, sipDirUtil.getSharedDirName(), "ieMd.xml", copyMethod);
				}
				else {
					copyFile(obj, depositDirUtil.getContentDirName(), getFileName(obj.getKey()),copyMethod);
				}
		
			} 
			else if (contentStructureType.equals("BagIt")) {
				// Outside data/, only .txt keys (case-insensitive) are kept, and they go to the
				// content dir; anything else outside data/ is not copied.
				if(!obj.getKey().startsWith(folder(prefix) + "data/") && obj.getKey().toLowerCase().endsWith("txt")) {
					copyFile(obj, depositDirUtil.getContentDirName(), getFileName(obj.getKey()),copyMethod);
				}
				else if (obj.getKey().startsWith(folder(prefix) + "data/")) {
					// The target mirrors the path below data/. If folder(prefix) yields "bag1/",
					// key "bag1/data/img/a.tif" gives "/img", so the target is streams + "/img"
					// and the file name is "a.tif".
					String bagTargetDir = depositDirUtil.getStreamsDirName()+getRelativeFileName(obj.getKey().substring(0, obj.getKey().lastIndexOf("/")), folder(prefix) + "data");
					checkInsideDir(depositDirUtil.getStreamsDirName(), bagTargetDir, getFileName(obj.getKey()));
					copyFile(obj, bagTargetDir, getFileName(obj.getKey()),copyMethod);	
				}
			}
		}
	}
	
		/**
		 * Returns true on the first key under /content/streams/ for any type, or under /content/
		 * for METS. An empty listing returns false, which copyToDir turns into
		 * DP_InvalidDirStructure.
		 */
		private boolean validateFolderStructure(List<S3ObjectSummary> folderObjectArray, String contentStructureType) throws FileSystemException {
			for (S3ObjectSummary obj : folderObjectArray) {
				if (obj.getKey().contains("/content/streams/")) {
					return true;
				} 	
				else if ((obj.getKey().contains("/content/")) &&  contentStructureType.equals("METS")){
					return true;
				}
			}
			return false;
		}
		
		private String getFileName(String key) {
			// For a key with no slash, lastIndexOf returns -1, so the whole key is returned.
			return key.substring(key.lastIndexOf("/")+1,key.length());
		}
		
		private String getRelativeFileName(String key, String rootPath) {
			// Returns the text after the first occurrence of rootPath, so nested folders below it
			// are kept.
			return key.substring(key.indexOf(rootPath)+rootPath.length());			
		}

		/**
		 * Compares canonical paths, which resolves ".." and links, against the base plus a
		 * separator. For base /d/streams and file "../x", the destination /d/x lacks the prefix
		 * /d/streams/ and the deposit fails with DP_AcquiringFailed.
		 */
		private void checkInsideDir(String baseDir, String targetDir, String fileName) throws Exception {
			String basePath = new File(baseDir).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			String destPath = new File(targetDir, fileName).getCanonicalPath();
			if (!destPath.startsWith(prefix)) {
				throw new DepositProcessingException(DescriptorConstants.DP_AcquiringFailed,
						"File " + fileName + " is outside of directory " + baseDir);
			}
		}

		
		private File copyFile(S3ObjectSummary s3Object, String targetDir, String fileName, String copyMethod) throws Exception {
			String contentStructureType = getAcquireParameter(AcquiringManager.CONTENT_STRUCTURE_TYPE);

			StringBuffer validationErrorList = new StringBuffer();
					
			try {
				// Any download failure is rethrown as DP_AcquiringFailed carrying only the
				// original message.
				AmazonS3Util.copyFileToDestination(s3Client, bucketName, s3Object.getKey(), fileName, targetDir);
			} catch (Exception e) {
				throw new DepositProcessingException(DescriptorConstants.DP_AcquiringFailed,
						e.getMessage());
			}
			
			File destFile = new File(targetDir, fileName);
			// The local file takes the S3 object's last-modified time.
			destFile.setLastModified(s3Object.getLastModified().getTime());
			
			// A dcs.xml that fails validation is deleted and the deposit continues; only
			// exceptions raised during METS validation stop it below.
			if(((contentStructureType.equals("DC"))||(contentStructureType.equals("SetOfFiles"))||(contentStructureType.equals("BagIt"))) && targetDir.equals(depositDirUtil.getContentDirName())
					&& "dcs.xml".equalsIgnoreCase(fileName)){
				if (!ContentStructureValidator.validateDcsXML(new File(targetDir, fileName))) {
					depositDirUtil.removeFile(fileName, targetDir);
				}
			}
			else if (contentStructureType.equals("METS")&& targetDir.equals(depositDirUtil.getContentDirName())) {
				File metsXmlDest = new File(targetDir, fileName);
				try {
					if (!ContentStructureValidator.validateMetsXML(metsXmlDest)) {
						depositDirUtil.removeFile(fileName, targetDir);
					}else{
						// An invalid METS file is removed, and a valid one is passed to
						// normalizeXml.
						normalizeXml(metsXmlDest);
					}
				} catch (Exception e) {
					if (validationErrorList.length() > 0) { 
						validationErrorList.append(", ");
					}
					validationErrorList.append("XML "+fileName+" Failed validation with the following message - "+e.getMessage());
				}
				
			}

			// An event is fired before the throw, so the failure is reported even though the copy
			// aborts.
			if(validationErrorList.length()>0){
				createAndFireEvent(DpsEventFactory.METS_VALIDATION_FAILED, String.valueOf(depNumber),
						true, validationErrorList.toString());
				throw new DepositProcessingException(DescriptorConstants.DP_FailedValidateMets,
						validationErrorList.toString());
			}
			writeLog("OK: file " + fileName + " successfully written.");
			return destFile;
		}

	
}
