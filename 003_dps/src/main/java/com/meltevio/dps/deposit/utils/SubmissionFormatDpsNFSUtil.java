/*
 * Acquires a deposit from an NFS share by walking the local folder tree directly. acquireData
 * builds the deposit directory from the share name, sub-directory and user dir. It reads the
 * content files to collect the stream references they hold, adds any stream files found on disk
 * that were not referenced, and opens each one. These opened references drive the compressed-file
 * check, the optional validation and the disk-usage figure. They are always closed in a finally
 * block before the copy method is set and finishAcquire runs.
 */
package com.meltevio.dps.deposit.utils;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtilFactory;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsNFS;
import com.meltevio.dps.deposit.acquiring.AbstractAdapter;
import com.meltevio.dps.deposit.acquiring.AcquiringManager;
import com.meltevio.dps.deposit.model.HDpDepositActivity;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SubmissionFormatDpsNFSUtil extends SubmissionFormatUtilImpl {
	
	private static final ExLogger log = ExLogger.getExLogger(SubmissionFormatDpsNFSUtil.class, "DEP");

	@Override
	public void acquireData(HashMap<String, String> params, HDpDepositActivity depositActivity, HDpSubmissionFormat submissionFormat,
			HDpContentStructure contentStructure) throws Exception {
		HDpSubmissionFormatDpsNFS submissionFormatDpsNFS = (HDpSubmissionFormatDpsNFS) submissionFormat;
		params.put(AcquiringManager.ADAPTER_CLASS_NAME_PARAM, "com.meltevio.dps.deposit.acquiring.DPSNFSAdapter");
		String nfsShareName = submissionFormatDpsNFS.getNfsShareName();
		String subDirectory = submissionFormatDpsNFS.getSubDirectory();
		String userDir = depositActivity.getUserDir();

		// Parts not starting with File.separatorChar go through fixPathNFS; on Unix, "/mnt/dep",
		// "/in" and "/u1" join to "/mnt/dep/in/u1".
		String directory = nfsShareName;
		if (subDirectory != null && !subDirectory.trim().equals("")) {
			if (subDirectory.charAt(0) != File.separatorChar) {
				subDirectory = fixPathNFS(subDirectory);
			}
			directory += subDirectory;
		}
		if (userDir != null && !userDir.trim().equals("")) {
			if (userDir.charAt(0) != File.separatorChar) {
				userDir = fixPathNFS(userDir);
			}
			directory += userDir;
		}
		params.put("directory", directory);
		File contentRoot = new File(directory + File.separator + "content");
		List<File> contentFiles = getContentFldrFileArray(contentRoot);
		File streamsRoot = new File(directory + File.separator + "content" + File.separator + "streams");
		// When the decompose flag in params is "true", no content file is parsed for references,
		// so only the files found on disk under the streams folder are counted.
		Set<HrefUrlUtil> initedStreamList = Boolean.valueOf(params.get(AcquiringManager.MF_DECOMPOSE_PARAM)).booleanValue() ?
				new HashSet<>() : getStreamHrefs(streamsRoot, contentFiles, params.get("stream_source_1"));
		Set<File> streamFiles = getStreamFileArray(streamsRoot);
		
		// For BagIt the roots are rebuilt: content files come from the bag root and streams from
		// "data". The references opened for the "content" layout are closed before the set is
		// replaced, so none stay open.
		if("BagItCSConverter".equals(contentStructure.getContentStructureType().toString())) {
			contentRoot = new File(directory);
			contentFiles = getContentFldrFileArray(contentRoot);
			streamsRoot = new File(directory+File.separator+"data");
			closeStreams(initedStreamList);
			initedStreamList = Boolean.valueOf(params.get(AcquiringManager.MF_DECOMPOSE_PARAM)).booleanValue() ? new HashSet<>() : getStreamHrefs(streamsRoot, contentFiles, params.get("stream_source_1"));
			streamFiles = getStreamFileArray(streamsRoot);
		}
		
			try {
			// Adding the stream files here, inside the try, means the references it opens are also
			// closed by the finally block if a later step throws.
			addStreamFiles(initedStreamList, streamFiles);
			setHasCompressedFilesNFS(params, initedStreamList);
			// Check if Skip validation
			if (!skipValidation(contentStructure, initedStreamList, contentRoot)) { //NOSONAR
				runValidationNFS(contentFiles, initedStreamList, submissionFormat, contentStructure, depositActivity, streamsRoot.getAbsolutePath());
			}
			//addStreamFiles() could fail if the HREF can't be read or doesn't exist, therefore set newFilesDiskUsage only after the function as gone all through properly.
			newFilesDiskUsage = getFilesSizeHref(initedStreamList);
			// Adds the content files' size to the size of all referenced and found streams.
			newFilesDiskUsage += getFilesSize(contentFiles);
			
			
		} finally {
			closeStreams(initedStreamList);
		}
		
		// Unlike the other sources, NFS also accepts "soft_link"; any other value becomes "copy".
		if (submissionFormatDpsNFS.getHandlingMethod().equalsIgnoreCase("move"))
			params.put("copy_method", "move");
		else if (submissionFormatDpsNFS.getHandlingMethod().equalsIgnoreCase("soft_link"))
			params.put("copy_method", "soft_link");
		else
			params.put("copy_method", "copy");

		finishAcquire(params, depositActivity, contentStructure);
	}

	/**
	 * Uses the set's equality to skip files that a content file already referenced. Each new
	 * reference is initialised before it is added, so every member of the set is open and must
	 * later be closed.
	 */
	private void addStreamFiles(Set<HrefUrlUtil> initedStreamList, Set<File> streamFiles) throws Exception {
		for (File file : streamFiles) {
			HrefUrlUtil hrefUrlUtil = HrefUrlUtilFactory.getHrefsFromFile(file);
			if(!initedStreamList.contains(hrefUrlUtil)) {
				hrefUrlUtil.init();
				initedStreamList.add(hrefUrlUtil);
			}
		}

	}

	/**
	 * Sums the byte sizes of every reference and divides twice by ONE_KB_IN_BYTE. An empty set
	 * yields 0.
	 */
	private Double getFilesSizeHref(Set<HrefUrlUtil> initedStreamList) throws Exception {
		Double filesSize = 0d;
		for (Iterator<HrefUrlUtil> itr = initedStreamList.iterator(); itr.hasNext();) {
			filesSize += itr.next().getFileSize();
		}
		return filesSize / ONE_KB_IN_BYTE / ONE_KB_IN_BYTE;
	}


	/**
	 * A failure to close one reference is logged and skipped, so the rest are still closed. A null
	 * set is ignored.
	 */
	private void closeStreams(Set<HrefUrlUtil> initedStreamList) {
		if (initedStreamList != null) {
			for (HrefUrlUtil hrefUrlUtil : initedStreamList) {
				try {
					hrefUrlUtil.closeFileConnection();
				} catch (Exception e) {
					log.warn("Couldn't close file connection for " + hrefUrlUtil.getFormattedFilePath(), e);
				}
			}
		}
	}

	/**
	 * The parser is chosen by file name: exactly "dc.xml", a ".csv" suffix, or METS for every
	 * other file. A content file whose read, parse or init fails is skipped, but references from
	 * it that were already initialised remain in the result.
	 */
	private Set<HrefUrlUtil> getStreamHrefs(File streamsRoot, List<File> contentFiles, String streamSource) {
		Set<HrefUrlUtil> allInitedStreamList = new HashSet<>();
		for (File contentFile : contentFiles) {
			try {
				String xmlContent = FileUtil.getContents(contentFile, "UTF-8");
				xmlContent = AbstractAdapter.normalizeXml(xmlContent);
				List<HrefUrlUtil> metsStreamList = null;
				if("dc.xml".equals(contentFile.getName())) {
					metsStreamList = HrefUrlUtilFactory.getDcStreamList(xmlContent, streamsRoot.getAbsolutePath(),
							streamSource);
				}
				else if(contentFile.getName().endsWith(".csv")) {
					metsStreamList = HrefUrlUtilFactory.getCsvStreamList(xmlContent, streamsRoot.getAbsolutePath(), contentFile);
				}
				else {
					metsStreamList = HrefUrlUtilFactory.geMetsStreamList(xmlContent, streamsRoot.getAbsolutePath());	
				}
				
				for (HrefUrlUtil hrefUrlUtil : metsStreamList) {
					hrefUrlUtil.init();
					allInitedStreamList.add(hrefUrlUtil);
				}
			} catch (Exception e) {
				//just skip content files whose streams can't be read
			}
		}
		return allInitedStreamList;
	}

}
