package com.meltevio.core.infra.svc.api.resourcemanagement;

import com.meltevio.core.infra.svc.api.queue.QueueConstants;

/**
 * Index requests for SIPs: each is recorded and put on the work queue INDEX_WORK_QUEUE.
 */
public interface JMSDao {

	/**
	 * Requests the SIP pid be indexed, within the caller's transaction.
	 *
	 * @param indexXml the document to index, or null to index the Dublin Core record at dcPath
	 *        (or, when that is null too, the SIP's registry entry)
	 */
	void enqueueIndex(String pid, QueueConstants.operationIndex operation, int priority, String indexXml, String dcPath);

	/**
	 * As {@link #enqueueIndex}, in a transaction of its own, so the request stays when the caller's
	 * transaction rolls back.
	 */
	void enqueueIndexWithNewTransaction(String pid, QueueConstants.operationIndex operation, int priority, String indexXml, String dcPath);

	/**
	 * Whether an index request was ever recorded for the SIP pid.
	 */
	boolean existInIdxShard(String pid);
}
