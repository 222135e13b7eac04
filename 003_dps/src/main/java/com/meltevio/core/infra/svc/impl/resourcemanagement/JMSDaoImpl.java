package com.meltevio.core.infra.svc.impl.resourcemanagement;

import com.meltevio.core.infra.svc.api.queue.QueueConstants;
import com.meltevio.core.infra.svc.api.queue.WorkQueueFactory;
import com.meltevio.core.infra.svc.api.resourcemanagement.JMSDao;

import java.util.HashMap;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Records each index request in the table index_request and puts it, as a map with the keys pid,
 * operation, indexXml and dcPath, on the work queue INDEX_WORK_QUEUE (after the commit). A SIP is
 * in the index shard once a request for it is recorded.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Repository("JMSDao/local")
public class JMSDaoImpl implements JMSDao {

	@PersistenceContext
	private EntityManager em;

	public void enqueueIndex(String pid, QueueConstants.operationIndex operation, int priority, String indexXml, String dcPath) {
		// The row is written first; existInIdxShard depends on it, and it rolls back with the
		// caller's transaction.
		em.createNativeQuery("insert into index_request (id, pid, operation) values (hibernate_sequence.nextval, :pid, :operation)")
				.setParameter("pid", pid).setParameter("operation", operation.name()).executeUpdate();
		HashMap<String, String> request = new HashMap<>();
		request.put("pid", pid);
		request.put("operation", operation.name());
		request.put("indexXml", indexXml);
		request.put("dcPath", dcPath);
		WorkQueueFactory.getWorkQueueFactory(HashMap.class).<HashMap<String, String>>getWorkQueue("INDEX_WORK_QUEUE")
				.enqueue(request, "pid", pid, priority, QueueConstants.messageType.QUEUE);
	}

	/**
	 * Commits the row on its own, even when the caller's transaction later rolls back. This holds
	 * only for calls through the Spring proxy.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void enqueueIndexWithNewTransaction(String pid, QueueConstants.operationIndex operation, int priority, String indexXml, String dcPath) {
		enqueueIndex(pid, operation, priority, indexXml, dcPath);
	}

	public boolean existInIdxShard(String pid) {
		// The database decides the numeric type of count(*), so it is read as a Number.
		return ((Number) em.createNativeQuery("select count(*) from index_request where pid = :pid")
				.setParameter("pid", pid).getSingleResult()).intValue() > 0;
	}
}
