package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.queue.WorkQueue;
import com.meltevio.core.infra.svc.api.queue.WorkQueueFactory;
import com.meltevio.core.infra.svc.impl.initializator.DepositAppInitializator;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.sip.message.xmlbeans.impl.SipMessageDocumentImpl;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * A class that implements the "{@link DepositAppInitializator}" interface - the interface that is responsible to enable personalized 
 * actions of the specific service after the initialization of it. Registering work queues which are consumed by the service, 
 * is a type of such actions. 
 */
@Transactional(propagation=Propagation.REQUIRED)
@Service("DepositAppInitializator/local")
public class ApplicationInitializator implements DepositAppInitializator {
	
	private static final ExLogger log = ExLogger.getExLogger(ApplicationInitializator.class);
	
	/**
	 * Registers the deposit work queue listener once the service has been initialized.
	 */
	public void start() {
		try {
			WorkQueueFactory workQueueFactory = WorkQueueFactory.getWorkQueueFactory(HDpDepositActivity.class);
			// The queue is looked up by this exact name, so the producer side must enqueue
			// activities under "DEPOSIT_WORK_QUEUE" for the listener to receive them.
			WorkQueue<HDpDepositActivity> workQueue = workQueueFactory.getWorkQueue("DEPOSIT_WORK_QUEUE");
			// Each HDpDepositActivity taken from the queue is handed to a DepositSubmissionJob.
			workQueue.addListener(new DepositSubmissionJob());
			workQueueFactory = WorkQueueFactory.getWorkQueueFactory(SipMessageDocumentImpl.class);
			workQueueFactory.<SipMessageDocumentImpl>getWorkQueue("SIP_MESSAGE_WORK_QUEUE").addListener(new DepositMessagesJob());
		}catch (Exception e){
			// Any failure is only logged, not rethrown, so service start continues without a
			// listener if registration fails.
			log.error(e);
		}
	}
}
