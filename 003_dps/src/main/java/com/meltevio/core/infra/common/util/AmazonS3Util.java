package com.meltevio.core.infra.common.util;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to an S3 server (AWS or any S3-compatible store) at a given endpoint, with path-style
 * bucket addressing.
 */
public class AmazonS3Util {

	/**
	 * A client for the endpoint and region with static credentials; maxWaitingTime (seconds) bounds
	 * the wait for a connection and for data.
	 */
	public static AmazonS3 getS3Client(String endpoint, String region, String accessKey, String secretKey, long maxWaitingTime) {
		// Seconds become milliseconds, capped at Integer.MAX_VALUE because the client takes an
		// int. For example, 30 gives 30000.
		int timeout = (int) Math.min(Integer.MAX_VALUE, maxWaitingTime * 1000);
		return AmazonS3ClientBuilder.standard()
				.withEndpointConfiguration(new EndpointConfiguration(endpoint, region))
				.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey)))
				.withPathStyleAccessEnabled(true)
				.withClientConfiguration(new ClientConfiguration().withConnectionTimeout(timeout).withSocketTimeout(timeout))
				.build();
	}

	/**
	 * Every object of the bucket whose key starts with prefix, through all pages of the listing.
	 */
	public static List<S3ObjectSummary> listObjectsWithPrefix(AmazonS3 s3, String bucket, String prefix) {
		ObjectListing listing = s3.listObjects(bucket, prefix);
		List<S3ObjectSummary> objects = new ArrayList<S3ObjectSummary>(listing.getObjectSummaries());
		// A listing returns one page at most, so pages are followed until it is no longer
		// truncated.
		while (listing.isTruncated()) {
			listing = s3.listNextBatchOfObjects(listing);
			objects.addAll(listing.getObjectSummaries());
		}
		return objects;
	}

	/**
	 * Downloads the object to targetDir/fileName; fileName may hold sub-folders, which are created.
	 */
	public static void copyFileToDestination(AmazonS3 s3, String bucket, String key, String fileName, String targetDir) {
		File target = new File(targetDir, fileName);
		// mkdirs returns false when the folders already exist, which is fine here.
		target.getParentFile().mkdirs();
		// Writes the object's content to the target file.
		s3.getObject(new GetObjectRequest(bucket, key), target);
	}
}
