/*
 * Spring service that builds worker pools for two deposit queues from settings stored in the
 * database. addPausableWorkers reads each queue's configuration and, when it exists, puts a
 * PausableWorkers pool under the queue name in the inherited pausableWorkers map. SIP messages go
 * to DepositMessageJobReceiver and deposit activities to DepositWorkJobReceiver. The methods join
 * the caller's transaction, or start one if there is none.
 */
package com.meltevio.dps.deposit.resourcemanagement;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.model.resourcemanager.QueueWorkersConfiguration;
import com.meltevio.core.infra.svc.api.queue.QueueConstants;
import com.meltevio.core.infra.svc.api.resourcemanagement.DepositQueueWorkersManager;
import com.meltevio.core.infra.svc.impl.resourcemanagement.PausableWorkers;
import com.meltevio.core.infra.svc.impl.resourcemanagement.QueueWorkersManagerBean;
import com.meltevio.dps.deposit.model.HDpDepositActivity;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(propagation = Propagation.REQUIRED)
@Service("DepositQueueWorkersManager/local")
public class DepositQueueWorkersManagerBean extends QueueWorkersManagerBean implements DepositQueueWorkersManager {

	private static final long serialVersionUID = 1L;

	public static final String OBJECT_NAME = "dep:service=QueueWorkersManager";

	private static final ExLogger logger = ExLogger.getExLogger(DepositQueueWorkersManagerBean.class);
	
    protected void addPausableWorkers() throws Throwable {		
		QueueWorkersConfiguration m = reloadConfigurationFromDB("SIP_MESSAGE_WORK_QUEUE");
		// A missing SIP configuration skips only this queue, and the deposit queue below is still
		// tried.
		if (m != null) {
			// Timeout, core and maximum pool size and keep-alive all come from the database row.
			pausableWorkers.put("SIP_MESSAGE_WORK_QUEUE", new PausableWorkers(DepositMessageJobReceiver.class, "SIP_MESSAGE_WORK_QUEUE", m.getWaitingTimeOut(), m.getCorePoolSize(), m.getMaximumPoolSize(), m.getKeepAliveTime(), QueueConstants.messageType.QUEUE));
		}
		String queueName = "DEPOSIT_WORK_QUEUE";
		QueueWorkersConfiguration c = reloadConfigurationFromDB(queueName);
		// With no deposit configuration, the method returns and the SIP pool, if added, stays the
		// only new entry.
		if(c == null){
			return;
		}
	    // The raw constructor call needs these suppressions, and the declared generics tie this
	    // pool to DepositWorkJobReceiver and HDpDepositActivity.
	    @SuppressWarnings({ "unchecked", "deprecation", "rawtypes" })
		PausableWorkers<DepositWorkJobReceiver, HDpDepositActivity> w = new PausableWorkers(DepositWorkJobReceiver.class, queueName, c.getWaitingTimeOut(), c.getCorePoolSize(), c.getMaximumPoolSize(), c.getKeepAliveTime(), QueueConstants.messageType.QUEUE);
	    
		pausableWorkers.put(queueName, w);		
	}
}
