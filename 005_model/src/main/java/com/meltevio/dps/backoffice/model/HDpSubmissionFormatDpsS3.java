/*
 * Describes an S3 source for deposit files as one more kind in the shared submission format table,
 * adding its own columns beside the inherited limits and settings; its values are only read
 * through getters, so they come from the stored row.
 */
package com.meltevio.dps.backoffice.model;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Deposit files taken from an S3 bucket, within the format's limits.
 */
@Entity
public class HDpSubmissionFormatDpsS3 extends HDpSubmissionFormat {

	private String endpoint;

	@Column(name = "access_key_id")
	private String accessKeyId;

	@Column(name = "secret_key")
	private String secretKey;

	@Column(name = "bucket_name")
	private String bucketName;

	private String region;

	private String prefix;

	@Column(name = "max_waiting_time")
	private String maxWaitingTime;

	public String getEndpoint() {
		return endpoint;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getRegion() {
		return region;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getMaxWaitingTime() {
		return maxWaitingTime;
	}
}
