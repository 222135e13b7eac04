/*
 * Shared base for deposit acquisition from NFS, FTP/SFTP and S3 sources: subclasses implement
 * acquireData, while this class validates the found files against the submission format and the
 * producer's quota, then finishAcquire completes the deposit. finishAcquire runs the acquiring
 * adapter, optionally decomposes compressed stream files, records disk usage, converts a metadata
 * file to dc.xml for XSL content structures and writes Dublin Core records for every stream file.
 * The hasDecompose flag is set by the setHasCompressedFiles* methods and is read later by
 * skipValidation and finishAcquire, so one instance carries state across a single deposit's steps.
 * init must be called before any method that touches the deposit area.
 */
package com.meltevio.dps.deposit.utils;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.util.IOUtil;
import com.meltevio.core.infra.svc.api.FileTableManager;
import com.meltevio.core.infra.svc.api.RulesManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.xml.XmlUtil;
import com.meltevio.core.sdk.formatting.DublinCore;
import com.meltevio.core.sdk.formatting.DublinCoreFactory;
import com.meltevio.core.sdk.utils.DepositDirUtil;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.core.sdk.utils.FileUtil;
import com.meltevio.core.sdk.utils.SipDirUtil;
import com.meltevio.core.sdk.utils.metsHrefUtils.HrefUrlUtil;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.rules.enums.DEPOSIT_DECOMPOSITION_RULES_IN;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpProducerProfile;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsFTP;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsNFS;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsS3;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsSFTP;
import com.meltevio.dps.backoffice.svc.api.ProducerManager;
import com.meltevio.dps.deposit.acquiring.AcquiringManager;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.api.DepositWorkflowManager;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;
import com.meltevio.dps.deposit.validators.DepositValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.vfs2.FileObject;

public abstract class SubmissionFormatUtilImpl implements SubmissionFormatUtil {
	private static final ExLogger log = ExLogger.getExLogger(SubmissionFormatNFSUtil.class, "DEP");

	/**
	 * Service references start as null and are looked up on first use through ServiceLocator, then
	 * cached for the life of the instance.
	 */
	private DepositActivityManager actMngr = null;
	private ProducerManager producerMngr = null;
	private DepositWorkflowManager wfMngr = null;
	
	/**
	 * Set only by init; every method that builds a DepositDirUtil dereferences depositAreaUtil, so
	 * init must come first.
	 */
	ConsoleReporter reporter=null;
	FSDepositAreaUtil depositAreaUtil=null;
	private RulesManager rulesManager = null;
	
	/**
	 * Disk usage in MB, written to the deposit activity by finishAcquire; only
	 * decomposeCompressedFiles recomputes it here.
	 */
	Double newFilesDiskUsage = 0.0D;
	/**
	 * True once a stream file with a compressed extension is found while decomposition is
	 * requested; it turns on decomposition in finishAcquire and makes skipValidation return true.
	 */
	boolean hasDecompose = false;
	
	/**
	 * The prefix equals the package of AcquiringManager; the constants below hold adapter simple
	 * names.
	 */
	protected static final String ACQUIRING_FULL_PATH ="com.meltevio.dps.deposit.acquiring.";
	protected static final String ACQUIRING_GENERIC_NFS ="GenericNFSAdapter";
	protected static final String ACQUIRING_DPS_NFS ="DPSNFSAdapter";
	protected static final String ACQUIRING_GENERIC_FTP ="GenericFTPAdapter";
	protected static final String ACQUIRING_DPS_FTP ="DPSFTPAdapter";
	protected static final String ACQUIRING_DPS_SFTP ="DPSSFTPAdapter";
	protected static final String ACQUIRING_GENERIC_S3 ="GenericS3Adapter";
	protected static final String ACQUIRING_DPS_S3 ="DPSS3Adapter";
	protected static final String KB = "KB";
	protected static final String MB = "MB";
	protected static final String GB = "GB";
	protected static final String TB = "TB";
	/**
	 * Binary units, so ONE_KB_IN_BYTE is 1024 and ONE_MB_IN_BYTE is 1048576.
	 */
	protected static final double ONE_KB_IN_BYTE = Math.pow(2, 10);
	protected static final double ONE_MB_IN_BYTE = Math.pow(2, 20);
	protected static final double ONE_GB_IN_BYTE = Math.pow(2, 30);
	protected static final double ONE_TB_IN_BYTE = Math.pow(2, 40);
	private static final String XSL_TYPE = "XSL";
	private static final String DC_TYPE = "DC";
	protected static final String SET_OF_FILES_TYPE = "SetOfFiles";
	protected static final String BAGIT_TYPE = "bagit";
	/**
	 * Content structure types whose converter builds the structure itself, so an acquisition with
	 * no stream files can still be valid for them.
	 */
	private static final List<String> STRUCTURAL_CONTENT_STRUCTURE = Arrays.asList("CSVCSConverter","METSCSConverter");
	
	/**
	 * Stores the reporter and deposit area helper used by finishAcquire, the validators and the
	 * directory helpers.
	 */
	@Override
	public void init(ConsoleReporter reporter, FSDepositAreaUtil depositAreaUtil) {
		this.reporter=reporter;
		this.depositAreaUtil=depositAreaUtil;
	
	}

	@Override
	public abstract void acquireData(HashMap<String, String> params, HDpDepositActivity depositActivity, HDpSubmissionFormat submissionFormat, HDpContentStructure contentStructure) throws Exception ;

	/**
	 * The order matters: the adapter must fill the deposit directories first, decomposition then
	 * replaces archives with their contents, and only after that are disk usage and the Dublin
	 * Core records derived from what is on disk.
	 */
	public void finishAcquire(HashMap<String, String> params, HDpDepositActivity depositActivity, HDpContentStructure contentStructure) throws Exception {
		AcquiringManager acquiringManager = new AcquiringManager();
		acquiringManager.runAdapter(params, reporter, depositActivity.getId(), depositAreaUtil);
		// decompose compressed files in the streams directory
    	if (hasDecompose) {
    		decomposeCompressedFiles(depositActivity.getId());
    	}
        // Without decomposition this writes the current field value, 0.0 on a new instance, rather
        // than a fresh measurement.
        depositActivity.setDiskUsageMB(newFilesDiskUsage);
        
        String streamSource=null;
        // The params map must contain the content structure type key, otherwise equals is called
        // on null.
        if (params.get(AcquiringManager.CONTENT_STRUCTURE_TYPE).equals(XSL_TYPE)) {
        	// convert the md file to dc xml
        	 try {
         		convertMDFileToDC(depositActivity.getId(),contentStructure);
			} catch (Exception e) {
		     	// Any failure during the XSL step is rewrapped so the error names the content
		     	// structure by name and id.
		     	throw new DepositProcessingException(DescriptorConstants.DP_FailedXSLTransform, contentStructure.getName(), contentStructure.getId(), e);
			}
        }
        
        addDcsXML(depositActivity.getId());

	}
	
	/**
	 * If the lookup throws, the error is logged and null is returned; the field stays null, so the
	 * next call tries the lookup again.
	 */
	private DepositActivityManager getDepositActivityManager() {
		if (actMngr == null) {
			try {
				actMngr = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
			} catch (Exception e) {
				log.error(DescriptorConstants.GN_UnableToInitEJBHome, "DepositActivityManager", e.getCause(), e.getClass());
			}
		}
		return actMngr;
	}

	private ProducerManager getProducerManager() {
		if (producerMngr == null) {
			try {
				producerMngr = ServiceLocator.getInstance().lookUp(ProducerManager.class);
			} catch (Exception e) {
				log.error(DescriptorConstants.GN_UnableToInitEJBHome, "ProducerManager", e.getCause(), e.getClass());
			}
		}
		return producerMngr;
	}

	
	/**
	 * Validation is skipped when the streams directory already holds files, which lets a repeated
	 * acquisition of the same deposit pass without checking again. The map keys are base names, so
	 * two files with the same name in different folders share one entry, while the file count uses
	 * the array length.
	 */
	protected void runValidationFTP(FileObject [] contentFiles, FileObject [] streamFiles, HDpSubmissionFormat submissionFormat, HDpDepositActivity depositActivity, String streamPath) throws Exception {
		if (checkWhetherValidationWasDone(depositActivity.getId())) {
			// validation was already done
			return;
		}

		HashMap<String, Float> newStreamFiles = new HashMap<String, Float>();
		HashMap<String, Float> newContentFiles = new HashMap<String, Float>();
		if (streamFiles == null || streamFiles.length < 1) {
			// An empty upload fails before any quota or format check; contentFiles, unlike
			// streamFiles, is not null-checked and must be an array.
			throw new DepositProcessingException(DescriptorConstants.DP_AcquiringFailed, depositActivity.getId(), " No files found in the upload directory - " + streamPath);
		}
		
		// Sizes come from the VFS content in bytes and include content files as well as stream
		// files, so the quota check sees the whole upload.
		long uploadedUsage = 0;
		for (int i=0;i<streamFiles.length;i++) {
			newStreamFiles.put(streamFiles[i].getName().getBaseName(),Float.valueOf(streamFiles[i].getContent().getSize()));
			uploadedUsage += streamFiles[i].getContent().getSize();
		}
		
		for (int i=0;i<contentFiles.length;i++) {
			newContentFiles.put(contentFiles[i].getName().getBaseName(),Float.valueOf(contentFiles[i].getContent().getSize()));
			uploadedUsage += contentFiles[i].getContent().getSize();
		}
	
		validateSize(uploadedUsage, submissionFormat, depositActivity);
		validateNumberOfFiles(streamFiles.length, submissionFormat);
		// Extension and per-file size rules are applied to stream files only; content files are
		// checked separately by DepositValidator.
		validateFilesExt(newStreamFiles, submissionFormat);
		validateFilesSize(newStreamFiles, submissionFormat);		
		
		DepositValidator.validateCSVCSFilesExt(newContentFiles, newStreamFiles, submissionFormat);				
	}
	
	/**
	 * NFS variant: stream files come as HrefUrlUtil entries keyed by file name, and the content
	 * files are checked against the content structure instead of the submission format. Unlike the
	 * FTP and S3 variants, content file sizes are not added to the uploaded usage.
	 */
	protected void runValidationNFS(List<File> contentFiles, Set<HrefUrlUtil> set, HDpSubmissionFormat submissionFormat, HDpContentStructure contentStruct, HDpDepositActivity depositActivity, String streamPath) throws Exception {
		if (checkWhetherValidationWasDone(depositActivity.getId())) {
			// validation was already done
			return;
		}
	    HashMap<String, Float> newFiles = new HashMap<String, Float>();
	    // The set must not be null; an empty set fails the acquisition with the upload path in the
	    // message.
	    if (set.size() < 1) {
	      throw new DepositProcessingException(DescriptorConstants.DP_AcquiringFailed, depositActivity.getId(), " No files found in the upload directory - " + streamPath);
	    }

	    long uploadedUsage = 0;
	    for (Iterator<HrefUrlUtil> itr=set.iterator();itr.hasNext();) {
	    	HrefUrlUtil file = itr.next();
	      newFiles.put(file.getFileName(), Float.valueOf(file.getFileSize()));
	      uploadedUsage += file.getFileSize();
	    }

	    validateSize(uploadedUsage, submissionFormat, depositActivity);
	    validateNumberOfFiles(set.size(), submissionFormat);
	    validateFilesExt(newFiles, submissionFormat);
	    validateFilesSize(newFiles, submissionFormat);		
		
		DepositValidator.validateCSVCSFilesExt(contentFiles, set, contentStruct);				
	}
	
	/**
	 * S3 variant: object keys serve as map keys, so files are identified by their full key and not
	 * by a base name. contentFiles must be a non-null list because it is iterated directly.
	 */
	protected void runValidationS3(List<S3ObjectSummary> contentFiles, List<S3ObjectSummary> streamFiles, HDpSubmissionFormat submissionFormat, HDpDepositActivity depositActivity, String streamPath) throws Exception {
		if (checkWhetherValidationWasDone(depositActivity.getId())) {
			// validation was already done
			return;
		}

		HashMap<String, Float> newStreamFiles = new HashMap<String, Float>();
		HashMap<String, Float> newContentFiles = new HashMap<String, Float>();
		if (streamFiles == null || streamFiles.size() < 1) {
			throw new DepositProcessingException(DescriptorConstants.DP_AcquiringFailed, depositActivity.getId(), " No files found in the upload directory - " + streamPath);
		}
		
		// S3 object sizes are in bytes, matching the unit that validateSize expects.
		long uploadedUsage = 0;
		for(S3ObjectSummary stream : streamFiles) {
			newStreamFiles.put(stream.getKey(),Float.valueOf(stream.getSize()));
			uploadedUsage += stream.getSize();
		}
		
		for(S3ObjectSummary content : contentFiles) {
			newContentFiles.put(content.getKey(),Float.valueOf(content.getSize()));
			uploadedUsage += content.getSize();
		}
		
		validateSize(uploadedUsage, submissionFormat, depositActivity);
		validateNumberOfFiles(streamFiles.size(), submissionFormat);
		validateFilesExt(newStreamFiles, submissionFormat);
		validateFilesSize(newStreamFiles, submissionFormat);		
		
		DepositValidator.validateCSVCSFilesExt(newContentFiles, newStreamFiles, submissionFormat);				
	}	
	
	/**
     * Decompose all compressed files in streams directory and recalculate the disk usage
     */
    private void decomposeCompressedFiles(Long depositActivityId) throws Exception {
    	// Streams are listed recursively, so archives in nested folders are decomposed too.
    	DepositDirUtil depositDirUtil = depositAreaUtil.getDepositDirUtil(depositActivityId);
    	File streamsDir = new File (depositDirUtil.getStreamsDirName());
    	List<File> streamFiles = new ArrayList<File>(FileUtils.listFiles(streamsDir, null, true));
    	Collection<String> compressedExtensions = getCompressedExtensions();
    	for (File file: streamFiles) {
    		// The file name is lowercased before its extension is looked up, so the configured
    		// rule values must be lowercase to match.
    		if (compressedExtensions.contains(FileUtil.getExtension(file.getName().toLowerCase()))) {
    			getDepositWorkflowManager().decomposeFile(file, true, false, null);
    		}
    	}
        File contentRoot = new File(depositDirUtil.getContentDirName());
        List<File> contentFiles = getContentFldrFileArray(contentRoot);
        // The streams directory is listed again because decomposition changed its contents; the
        // old list would still name the archives. Only top-level content files are added, as
        // getContentFldrFileArray does not recurse.
        streamFiles = new ArrayList<File>(FileUtils.listFiles(streamsDir, null, true));
        newFilesDiskUsage = getFilesSize(streamFiles);
        newFilesDiskUsage = newFilesDiskUsage + getFilesSize(contentFiles);
    	
    }

	/**
	 * Runs only when the decompose parameter parses as true, which Boolean.valueOf accepts
	 * case-insensitively; an absent parameter gives false and leaves hasDecompose untouched.
	 */
	protected void setHasCompressedFilesNFS(HashMap<String, String> params, Set<HrefUrlUtil> set) throws IOException {
		if (Boolean.valueOf(params.get(AcquiringManager.MF_DECOMPOSE_PARAM)).booleanValue()) {
    		Collection<String> compressedExtensions = getCompressedExtensions();
    		for (HrefUrlUtil file : set) {
    			// Each file overwrites the flag and the loop returns at the first match, so after
    			// a non-empty set the flag is true exactly when some file is compressed.
    			hasDecompose = compressedExtensions.contains(FileUtil.getExtension(file.getFileName().toLowerCase()));
    			if (hasDecompose) {
    				return;
    			}
    		}
    	}
	}

	/**
	 * FTP variant of the same scan, using the VFS base name of each stream file.
	 */
	protected void setHasCompressedFilesFTP(HashMap<String, String> params, FileObject[] streamFiles) {
		if (Boolean.valueOf(params.get(AcquiringManager.MF_DECOMPOSE_PARAM)).booleanValue()) {
    		Collection<String> compressedExtensions = getCompressedExtensions();
    		for (FileObject file : streamFiles) {
    			hasDecompose = compressedExtensions.contains(FileUtil.getExtension(file.getName().getBaseName().toLowerCase()));
    			if (hasDecompose) {
    				return;
    			}
    		}
    	}
	}
	
	/**
	 * S3 variant of the same scan; the whole object key is passed in, so the extension is taken
	 * from its last segment as FileUtil computes it.
	 */
	protected void setHasCompressedFilesS3(HashMap<String, String> params, List<S3ObjectSummary> streamObjects) {
		if (Boolean.valueOf(params.get(AcquiringManager.MF_DECOMPOSE_PARAM)).booleanValue()) {
    		Collection<String> compressedExtensions = getCompressedExtensions();
    		for (S3ObjectSummary file : streamObjects) {
    			hasDecompose = compressedExtensions.contains(FileUtil.getExtension(file.getKey().toLowerCase()));
    			if (hasDecompose) {
    				return;
    			}
    		}
    	}
	}
	
	/**
	 * Reads the decomposition rule parameters for every institution and returns just their values,
	 * the configured compressed extensions.
	 */
	protected Collection<String> getCompressedExtensions()  {
		return getRulesManager().getParamValuesByKeyAndRuleTypeForAllInstitution("DEPOSIT_DECOMPOSITION_RULES", DEPOSIT_DECOMPOSITION_RULES_IN.FileExt.toString()).values();
	}
	
	/**
	 * Checks whether validation was already done, i.e. whether the streams directory of the deposit
	 * already contains files.
	 */
	protected boolean checkWhetherValidationWasDone(long depId) {
		// Any file in the streams directory, searched with the true flag, counts as proof that an
		// earlier run already acquired and validated this deposit.
		DepositDirUtil depositDirUtil = depositAreaUtil.getDepositDirUtil(depId);
		if (depositDirUtil.getAllFilesFromDeposit(DepositDirUtil.depositDirectories.STREAMS_DIR,true).length > 0) {
			return true;
		}
		return false;
	}
	
	
    /**
     * The producer's active-deposit quota is a string where "0" means unlimited and null also
     * skips the check. The current usage is scaled by 2^20 and the quota by 2^30, so they are
     * treated as MB and GB and compared in bytes with the upload. For example, a quota of "2"
     * allows 2147483648 bytes, and with 1.5 GB already active a 600 MB upload exceeds it.
     */
    protected void validateSize(long uploadedUsage, HDpSubmissionFormat submissionFormat, HDpDepositActivity depositActivity) throws Exception {
        //get producer Quota
        HDpProducerProfile producerProfile = getProducerManager().getProducerWithoutDBSync(depositActivity.getProducerId()).getProducerProfile();
        String maxActiveDeposits = producerProfile.getActiveDepositsQuota();
        
        //Max disk usage for active deposits is defined
        if (!"0".equals(maxActiveDeposits)) {
        	long currentActiveUsage = (long)(getDepositActivityManager().getTotalActiveDiskUsage(depositActivity.getProducerAgentId(), depositActivity.getProducerId()) * ONE_KB_IN_BYTE * ONE_KB_IN_BYTE);
        	if (maxActiveDeposits != null) {
        		long maxDiskActiveDep = (long)(Double.valueOf(maxActiveDeposits) * ONE_KB_IN_BYTE * ONE_KB_IN_BYTE * ONE_KB_IN_BYTE);
        		if (currentActiveUsage + uploadedUsage > maxDiskActiveDep)
        			throw new DepositProcessingException(DescriptorConstants.DP_MaxActiveActivitiesExceeded, String.valueOf(uploadedUsage / 1024L), String.valueOf(currentActiveUsage / 1024L), String.valueOf(maxDiskActiveDep / 1024L));
        	}
        }
    }

	/**
	 * Defaults allow up to 1000000000 files and at least 0; only NFS, FTP and S3 formats override
	 * them, and a non-numeric setting throws NumberFormatException.
	 */
	protected void validateNumberOfFiles(int numberOfFiles, HDpSubmissionFormat submissionFormat) throws DepositProcessingException {
        int maxNumberOfFiles = 1000000000;
        int minNumberOfFiles = 0;
        if (submissionFormat instanceof HDpSubmissionFormatDpsNFS) {
            HDpSubmissionFormatDpsNFS submissionFormatDpsNFS = (HDpSubmissionFormatDpsNFS) submissionFormat;
          if (submissionFormatDpsNFS.getMaxNumOfFiles() != null) {
            maxNumberOfFiles = Integer.parseInt(submissionFormatDpsNFS.getMaxNumOfFiles());
          }
          if (submissionFormatDpsNFS.getMinNumOfFiles() != null) {
            minNumberOfFiles = Integer.parseInt(submissionFormatDpsNFS.getMinNumOfFiles());
          }
        }
    
		if (submissionFormat instanceof HDpSubmissionFormatDpsFTP) {
			HDpSubmissionFormatDpsFTP submissionFormatDpsFTP = (HDpSubmissionFormatDpsFTP) submissionFormat;
			if (submissionFormatDpsFTP.getMaxNumOfFiles() != null) {
				maxNumberOfFiles = Integer.parseInt(submissionFormatDpsFTP.getMaxNumOfFiles());
			}
			if (submissionFormatDpsFTP.getMinNumOfFiles() != null) {
				minNumberOfFiles = Integer.parseInt(submissionFormatDpsFTP.getMinNumOfFiles());
			}
		}
		
		if (submissionFormat instanceof HDpSubmissionFormatDpsS3) {
			HDpSubmissionFormatDpsS3 submissionFormatDpsS3 = (HDpSubmissionFormatDpsS3) submissionFormat;
			if (submissionFormatDpsS3.getMaxNumOfFiles() != null) {
				maxNumberOfFiles = Integer.parseInt(submissionFormatDpsS3.getMaxNumOfFiles());
			}
			if (submissionFormatDpsS3.getMinNumOfFiles() != null) {
				minNumberOfFiles = Integer.parseInt(submissionFormatDpsS3.getMinNumOfFiles());
			}
		}		
    
		log.info("min file defined  = " + minNumberOfFiles);
		log.info("max file defined  = " + maxNumberOfFiles);
		log.info("num file acquired = " + numberOfFiles);
		
		// A maximum of 0 disables the upper limit, so a format with max "0" and min "2" accepts 5
		// files but rejects 1.
		if ((maxNumberOfFiles < numberOfFiles) && maxNumberOfFiles != 0) {
			throw new DepositProcessingException(DescriptorConstants.DP_MaxNumberOfFilesExceeded, String.valueOf(maxNumberOfFiles));
		}
		if (minNumberOfFiles > numberOfFiles) {
			throw new DepositProcessingException(DescriptorConstants.DP_MinNumberOfFilesNotExceeded, String.valueOf(minNumberOfFiles));
		}
	}

    /**
     * Every offending file is collected before failing, so a single error lists all of them. The
     * extension setting is split on commas and each entry is trimmed and compared without case, so
     * "pdf, TIF" accepts a file whose extension is "tif".
     */
    protected void validateFilesExt(HashMap<String, Float> newFiles, HDpSubmissionFormat submissionFormat) throws DepositProcessingException {
        List<String> filesToRemove = new ArrayList<String>();
        String[] exts = new String[0];

        if (submissionFormat instanceof HDpSubmissionFormatDpsNFS) {
            HDpSubmissionFormatDpsNFS submissionFormatDpsNFS = (HDpSubmissionFormatDpsNFS) submissionFormat;
          // An empty extensions setting, or a format of any other type, accepts every extension.
          exts = submissionFormatDpsNFS.getFileExtensions() != null ? submissionFormatDpsNFS.getFileExtensions().split(",") : new String[0];
        }
    
		// SFTP formats are matched here as well as FTP; if a format were of both types, the later
		// block would win.
		if (submissionFormat instanceof HDpSubmissionFormatDpsFTP) {
			HDpSubmissionFormatDpsFTP submissionFormatDpsFTP = (HDpSubmissionFormatDpsFTP) submissionFormat;
			exts = submissionFormatDpsFTP.getFileExtensions() != null ? submissionFormatDpsFTP.getFileExtensions().split(",") : new String[0];
		}
		
		if (submissionFormat instanceof HDpSubmissionFormatDpsSFTP) {
			HDpSubmissionFormatDpsSFTP submissionFormatDpsSFTP = (HDpSubmissionFormatDpsSFTP) submissionFormat;
			exts = submissionFormatDpsSFTP.getFileExtensions() != null ? submissionFormatDpsSFTP.getFileExtensions().split(",") : new String[0];
		}
		
		if (submissionFormat instanceof HDpSubmissionFormatDpsS3) {
			HDpSubmissionFormatDpsS3 submissionFormatDpsS3 = (HDpSubmissionFormatDpsS3) submissionFormat;
			exts = submissionFormatDpsS3.getFileExtensions() != null ? submissionFormatDpsS3.getFileExtensions().split(",") : new String[0];
		}

        Iterator<String> itr = newFiles.keySet().iterator();
        while (itr.hasNext()) {
          String newFile = itr.next();
          String ext = FileUtil.getExtension(newFile);
          boolean fileExtOk = false;
          // No configured entries means every extension is accepted.
          if (exts.length == 0) {
            fileExtOk = true;
          }
          for (int i = 0; i < exts.length; i++) {
            if (exts[i].trim().equalsIgnoreCase(ext)) {
              fileExtOk = true;
              break;
            }
          }
          if (!fileExtOk)
            filesToRemove.add(newFile);
        }
        // Each name is prefixed with a comma and the first comma is then removed, so files a.exe
        // and b.bat give "a.exe,b.bat".
        if (filesToRemove.size() > 0) {
          StringBuffer sb = new StringBuffer();
          for (Iterator<String> removeItr = filesToRemove.iterator(); removeItr.hasNext(); ) {
            sb.append(",");
            sb.append(removeItr.next());
          }
          String msg = sb.toString().replaceFirst(",", "");
          throw new DepositProcessingException(DescriptorConstants.DP_WrongFileExt, msg);
        }
	}
	
    /**
     * A maximum of 0, or no setting, disables the check. The size unit defaults to KB, and a null
     * or unrecognised unit also stays KB.
     */
    protected void validateFilesSize(HashMap<String, Float> newFiles, HDpSubmissionFormat submissionFormat) throws DepositProcessingException {

        List<String> filesToRemove = new ArrayList<String>();
        float maxSize = 0F;
        String sizeType = KB;
        if (submissionFormat instanceof HDpSubmissionFormatDpsNFS) {
            HDpSubmissionFormatDpsNFS submissionFormatDpsNFS = (HDpSubmissionFormatDpsNFS) submissionFormat;

	      maxSize = (submissionFormatDpsNFS.getMaxFileSize() != null) ? Float.parseFloat(submissionFormatDpsNFS.getMaxFileSize()) : 0.0F;
	      sizeType = submissionFormatDpsNFS.getSizeType();
        }
    
    if (submissionFormat instanceof HDpSubmissionFormatDpsFTP) {
      HDpSubmissionFormatDpsFTP submissionFormatDpsFTP = (HDpSubmissionFormatDpsFTP)submissionFormat;
      
      maxSize = 
        (submissionFormatDpsFTP.getMaxFileSize() != null) ? 
        Float.parseFloat(submissionFormatDpsFTP.getMaxFileSize()) : 
        0.0F;
      sizeType = submissionFormatDpsFTP.getSizeType();
    } 
    
		if (submissionFormat instanceof HDpSubmissionFormatDpsS3) {
			HDpSubmissionFormatDpsS3 submissionFormatDpsS3 = (HDpSubmissionFormatDpsS3) submissionFormat;

			maxSize = (submissionFormatDpsS3.getMaxFileSize() != null) ? Float.parseFloat(submissionFormatDpsS3.getMaxFileSize()) : 0.0F;
			sizeType = submissionFormatDpsS3.getSizeType();
		}    

        for (Iterator<String> itr = newFiles.keySet().iterator(); itr.hasNext();) {
		String newFile = itr.next();
		boolean fileSizeOk = true;

	        double sizeTypeInBytes = ONE_KB_IN_BYTE;
        	if (sizeType != null) {
	            if (sizeType.equals(KB)) {
	        	sizeTypeInBytes = ONE_KB_IN_BYTE;
	            }
	            if (sizeType.equals(MB)) {
	        	sizeTypeInBytes = ONE_MB_IN_BYTE;
	            }
	            if (sizeType.equals(GB)) {
	        	sizeTypeInBytes = ONE_GB_IN_BYTE;
	            }
	            if (sizeType.equals(TB)) {
	        	sizeTypeInBytes = ONE_TB_IN_BYTE;
	            }
	        }
          // Bytes are divided by the unit size; a 3145728-byte file with unit MB becomes 3.0 and
          // fails a maximum of 2, while with unit KB it becomes 3072.0.
          float fsize = (float)((newFiles.get(newFile).floatValue()) / sizeTypeInBytes);
          if (fsize > maxSize)
            fileSizeOk = false; 
          // This check runs after the comparison, so a maximum of 0 overrides any size.
          if (maxSize == 0.0F)
            fileSizeOk = true;
          if (!fileSizeOk)
            filesToRemove.add(newFile);
        } 
        if (filesToRemove.size() > 0) {
          StringBuffer sb = new StringBuffer();
          for (Iterator<String> removeItr = filesToRemove.iterator(); removeItr.hasNext(); ) {
            sb.append(",");
            sb.append(removeItr.next());
          } 
          // The same comma joining as in validateFilesExt produces the list of oversized files in
          // the error.
          String msg = sb.toString().replaceFirst(",", "");
          throw new DepositProcessingException(DescriptorConstants.DP_MaxFileSize, msg);
        } 
		}
	
	/**
	 * Ensures the path starts with exactly the platform separator: "in/dep" becomes "/in/dep" on
	 * Unix, and a leading slash or backslash is replaced by File.separator. A null path throws.
	 */
	protected String fixPathNFS (String path) {
		if (!path.startsWith("/") && !path.startsWith("\\")) {
			path = File.separator + path;
		} else {
				path =	  File.separator + path.substring(1);
		}
		return path;
	}
	
	/**
	 * Forces a forward slash at the start for FTP: a leading backslash is replaced, anything else
	 * gets "/" prepended, so "in" becomes "/in". An empty path throws
	 * StringIndexOutOfBoundsException from charAt.
	 */
	protected String fixPathFTP (String path) {
		if (path.charAt(0) == '\\') {
			path = "/" + path.substring(1);
		} else {
			path = "/" + path;
		}
		return path;
	}
	
	/**
	 * Recursively collects every regular file below the given path, or the path itself if it is a
	 * file; directories are not included, and a folder that cannot be listed adds nothing.
	 */
	protected Set<File> getStreamFileArray(File file) {
		Set<File> streamFiles = new HashSet<File>();
		if (file.isFile()) {
			streamFiles.add(file);
			return streamFiles;
		}
		File files[] = file.listFiles();
		if (files != null) {
			for (int i=0;i<files.length;i++) {
				streamFiles.addAll(getStreamFileArray(files[i]));
			}
			
		}
		return streamFiles;
	}
	
	/**
	 * Unlike getStreamFileArray this does not recurse: only files directly in the content root are
	 * returned, and a missing root gives an empty list.
	 */
	protected List<File> getContentFldrFileArray(File contentRoot) {
		List<File> streamFiles = new ArrayList<File>();
		File files[] = contentRoot.listFiles();
		if (files != null) {
			for (int i=0;i<files.length;i++) {
				if (!files[i].isDirectory()) {
					streamFiles.add(files[i]);
				}
			}
			
		}
		return streamFiles;
	}
	
	// total size of the files in MB
	protected Double getFilesSize(Collection<File> streamFiles){
		Double filesSize=0.0D;
		Iterator<File> itr = streamFiles.iterator();
		while (itr.hasNext()){
			filesSize = filesSize + itr.next().length();
		}
		
		// Summed byte lengths are divided by 1024 twice, so 5242880 bytes give 5.0 MB; an empty
		// collection gives 0.0.
		return filesSize/ONE_KB_IN_BYTE/ONE_KB_IN_BYTE;
	}
	
	/**
	 * Takes the first entry listed in the deposit directory as the metadata file and does nothing
	 * if there is none, so which file is used depends on that listing's order.
	 */
	protected void convertMDFileToDC(long depositActivityID, HDpContentStructure contentStructure) throws Exception{
		DepositDirUtil depositDirUtil = depositAreaUtil.getDepositDirUtil(depositActivityID);
		SipDirUtil sipDirUtil= depositAreaUtil.getSipDirUtil(depositActivityID);
		if (depositDirUtil.getAllFiles(depositDirUtil.getDepositDirName(), false).length >0) {
			File mdFile = (depositDirUtil.getAllFiles(depositDirUtil.getDepositDirName(), false))[0];
			FileInputStream fin = null;
			String MDFilaAsString;
			// The whole file is read into memory as a string; the stream is closed in finally even
			// if reading fails.
			try{ 
					fin = new FileInputStream(mdFile); 
					MDFilaAsString = IOUtil.toString(fin);
		        }
		        finally{ 
		        	IOUtil.closeQuietly(fin); 
		        }
			FileTableManager fileMng = ServiceLocator.getInstance().lookUp(FileTableManager.class);
			// The XSL is fetched from the file table by the content structure's xsl_file_key
			// parameter, scoped to the structure's owner.
			String xslStr = fileMng.getFileByKeyAsString(contentStructure.getParamValueByName("xsl_file_key"), contentStructure.getOwner());
			
			StringWriter output = new StringWriter();
			XmlUtil.runXSL(MDFilaAsString, output, xslStr);
			String dcString = output.getBuffer().toString();
			// The transformed output is saved as dc.xml in the SIP's shared directory.
			depositDirUtil.addFile(dcString, "dc.xml", sipDirUtil.getSharedDirName());
			
		}
	}
	
	/**
	 * Builds one Dublin Core record per stream file, with dc:identifier set to the path after the
	 * streams directory prefix. The records are written even when the list is empty.
	 */
	private void addDcsXML(long depositActivityID) throws Exception{
		DepositDirUtil depositDirUtil = depositAreaUtil.getDepositDirUtil(depositActivityID);
    	File[] files = depositDirUtil.getAllFilesFromDeposit(DepositDirUtil.depositDirectories.STREAMS_DIR,true);
    	Collection<DublinCore> dublinCoreRecords = new ArrayList<DublinCore>();
    	if (files.length > 0) {
	    
	    	final String DC_FILE_NODE_NAME = "dc:identifier";
	    	for (int i = 0; i < files.length; i++) {  
	    		DublinCore dublinCore = DublinCoreFactory.getInstance().createDocument();
	    		String fullPath = files[i].getAbsolutePath();
	    		
	    		// remove the streams dir from the path
	    		String fileName = fullPath.substring(depositDirUtil.getStreamsDirName().length());
	
	    		dublinCore.addElement(DC_FILE_NODE_NAME, fileName);
	    	    dublinCoreRecords.add(dublinCore);
	    	}
    	}
    	
 		depositDirUtil.addRecordsToDcsXml(dublinCoreRecords);
	}
	
	/**
	 * Unlike the other lookups this one has no catch, so a lookup failure propagates to the
	 * caller, such as getCompressedExtensions.
	 */
	private RulesManager getRulesManager(){
		if (rulesManager == null){
			rulesManager = ServiceLocator.getInstance().lookUp(RulesManager.class);
		}
		return rulesManager;
	}
	
	/**
	 * Same lazy lookup as the other managers; a failed lookup leaves null, and
	 * decomposeCompressedFiles would then throw when calling decomposeFile.
	 */
	private DepositWorkflowManager getDepositWorkflowManager()
	{
		if (wfMngr == null) {
			try {
				wfMngr = ServiceLocator.getInstance().lookUp(DepositWorkflowManager.class);
			} catch (Exception e) {
				log.error(DescriptorConstants.GN_UnableToInitEJBHome, "DepositWorkflowManagerImpl", e.getCause(), e.getClass());
			}
		}
		return wfMngr;
	}

	/**
	 * Validation is skipped when decomposition is pending, as the final file set is not known yet,
	 * or when a CSV or METS converter structure came with no streams but has an existing content
	 * root to build from.
	 */
	protected boolean skipValidation(HDpContentStructure contentStructure,
			Set<HrefUrlUtil> initedStreams, File contentRoot) {
		
		return  hasDecompose || 
				(STRUCTURAL_CONTENT_STRUCTURE.contains(contentStructure.getContentStructureType().toString()) 
				&& initedStreams.isEmpty() 
				&& contentRoot.exists());
	}
	
	/**
	 * FTP form: a null or empty stream folder listing counts as no streams; no content-root check
	 * is made here.
	 */
	protected boolean skipValidation(HDpContentStructure contentStructure,
			FileObject[] streamsFolderObjectArray) {
		return hasDecompose || 
				(STRUCTURAL_CONTENT_STRUCTURE.contains(contentStructure.getContentStructureType().toString())
				&& (streamsFolderObjectArray == null || streamsFolderObjectArray.length == 0));
	}
	
	/**
	 * S3 form of the same rule, with a null or empty object list counting as no streams.
	 */
	protected boolean skipValidation(HDpContentStructure contentStructure,
			List<S3ObjectSummary> streamsFolderObjectArray) {
		return hasDecompose || 
				(STRUCTURAL_CONTENT_STRUCTURE.contains(contentStructure.getContentStructureType().toString())
				&& (streamsFolderObjectArray == null || streamsFolderObjectArray.isEmpty()));
	}

}
