/*
 * Acquires a deposit from an S3 bucket by listing object keys, not by reading files. acquireData
 * copies the connection settings into params for the adapter and into fields for its own client.
 * It builds the key prefix from the configured prefix and the user dir, and lists the content and
 * streams objects, or the bag root and "data/" for BagIt. The client is shut down before those
 * listings drive the compressed-file check, the optional validation and finishAcquire.
 */
package com.meltevio.dps.deposit.utils;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.util.AmazonS3Util;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormatDpsS3;
import com.meltevio.dps.deposit.acquiring.AcquiringManager;
import com.meltevio.dps.deposit.acquiring.GenericS3Adapter;
import com.meltevio.dps.deposit.model.HDpDepositActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class SubmissionFormatDpsS3Util extends SubmissionFormatUtilImpl {

	private static final ExLogger log = ExLogger.getExLogger(SubmissionFormatDpsS3Util.class, "DEP");

	private final static String CONTENT_PREFIX = "/" + "content";
	private final static String STREAMS_PREFIX = CONTENT_PREFIX + "/" + "streams";

	/**
	 * Connection settings are overwritten on every acquireData call, so one instance carries the
	 * values of its latest deposit.
	 */
	private String region = null;
	private String endpoint = null;
	private String accessKey = null;
	private String secretKey = null;
	private String bucketName = null;
	private long maxWaitingTime = 0;
	private String prefix = null;

	@Override
	public void acquireData(HashMap<String, String> params, HDpDepositActivity depositActivity, HDpSubmissionFormat submissionFormat,
			HDpContentStructure contentStructure) throws Exception {

		HDpSubmissionFormatDpsS3 submissionFormatDpsS3 = (HDpSubmissionFormatDpsS3) submissionFormat;

		params.put(AcquiringManager.ADAPTER_CLASS_NAME_PARAM, "com.meltevio.dps.deposit.acquiring.DPSS3Adapter");

		if (submissionFormatDpsS3.getHandlingMethod().equalsIgnoreCase("move"))
			params.put("copy_method", "move");
		else
			params.put("copy_method", "copy");

		params.put("endpoint", submissionFormatDpsS3.getEndpoint());
		params.put("accessKeyId", submissionFormatDpsS3.getAccessKeyId());
		params.put("secretKey", submissionFormatDpsS3.getSecretKey());
		params.put("bucketName", submissionFormatDpsS3.getBucketName());
		params.put("region", submissionFormatDpsS3.getRegion());
		params.put("prefix", submissionFormatDpsS3.getPrefix());
		params.put("maxWaitingTime", submissionFormatDpsS3.getMaxWaitingTime());

		region = submissionFormatDpsS3.getRegion();
		endpoint = submissionFormatDpsS3.getEndpoint();
		accessKey = submissionFormatDpsS3.getAccessKeyId();
		secretKey = submissionFormatDpsS3.getSecretKey();
		bucketName = submissionFormatDpsS3.getBucketName();
		// Parsed from the configured string; a non-numeric value throws NumberFormatException
		// before any connection is made.
		maxWaitingTime = Long.valueOf(submissionFormatDpsS3.getMaxWaitingTime());
		prefix = submissionFormatDpsS3.getPrefix();

		String userDir = depositActivity.getUserDir();
		// For example, prefix "dep" with user dir "u1" gives "dep/u1", and a null prefix gives
		// "u1". A blank user dir leaves the prefix unchanged.
		if (userDir != null && !userDir.trim().equals("")) {
			// The user dir is added under the configured prefix with a "/"; without a prefix, the
			// user dir alone.
			prefix = (prefix == null ? "" : prefix + "/") + userDir;
		}
		params.put("directory", userDir);

		// Connect to S3
		log.info("Connecting to S3 server");
		AmazonS3 s3Client = AmazonS3Util.getS3Client(endpoint, region, accessKey, secretKey, maxWaitingTime);
		log.info("Connected");

		List<S3ObjectSummary> streamsFolderObjects = new ArrayList<>();
		List<S3ObjectSummary> contentFolderObjects = new ArrayList<>();
		
		// The streams location given to validation, such as endpoint +
		// "/bucket/dep/u1/content/streams".
		String fileUri = endpoint+"/"+bucketName+"/"+prefix+ STREAMS_PREFIX;
		try {
			if("BagItCSConverter".equals(contentStructure.getContentStructureType().toString())) {
							
				streamsFolderObjects = AmazonS3Util.listObjectsWithPrefix(s3Client, bucketName, GenericS3Adapter.folder(prefix) + "data/");
				// Listing the bag's folder also returns the "data" objects, so the keys under its
				// "data/" are filtered out of the content list.
				contentFolderObjects = AmazonS3Util.listObjectsWithPrefix(s3Client, bucketName, GenericS3Adapter.folder(prefix));
				
				contentFolderObjects = contentFolderObjects.stream()
						.filter(e -> !e.getKey().startsWith(GenericS3Adapter.folder(prefix) + "data/"))
						.collect(Collectors.toList());
				
			}else {
				streamsFolderObjects = AmazonS3Util.listObjectsWithPrefix(s3Client, bucketName, prefix + STREAMS_PREFIX);
				contentFolderObjects = AmazonS3Util.listObjectsWithPrefix(s3Client, bucketName, prefix + CONTENT_PREFIX);
				
				// A listing under ".../content" also returns the keys under ".../content/streams",
				// so any key containing the streams prefix is dropped from the content list.
				contentFolderObjects = contentFolderObjects.stream()
						.filter(e -> !e.getKey().contains(STREAMS_PREFIX))
						.collect(Collectors.toList());
			}
			// a folder placeholder (a key ending in "/") is no stream
			streamsFolderObjects = streamsFolderObjects.stream().filter(e -> !e.getKey().endsWith("/")).collect(Collectors.toList());
		} catch (Exception e) {
			// Any listing failure, not only S3 errors, becomes a deposit failure. The original
			// exception is not attached.
			throw new DepositProcessingException(
					DescriptorConstants.DP_AcquiringFailed,
					depositActivity.getId(),
					"Failed processing deposit " + depositActivity.getId() + " due to S3 Exception");
		} finally {
			// The client is shut down here, so the steps below work only from the object summaries
			// already listed.
			s3Client.shutdown();
		}

		setHasCompressedFilesS3(params, streamsFolderObjects);
		// Check if Skip validation
		if (!skipValidation(contentStructure, streamsFolderObjects)) { //NOSONAR
			runValidationS3(contentFolderObjects, streamsFolderObjects, submissionFormat, depositActivity, fileUri);
		}

		finishAcquire(params, depositActivity, contentStructure);
	}

}
