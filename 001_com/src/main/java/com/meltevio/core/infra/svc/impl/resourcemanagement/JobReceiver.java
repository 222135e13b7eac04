package com.meltevio.core.infra.svc.impl.resourcemanagement;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.queue.ExecutableJob;
import com.meltevio.core.infra.svc.api.queue.WorkQueue;

/**
 * Runs one payload taken from a work queue through that queue's listeners. A listener that fails is
 * logged and the others still run; the worker goes on with the next payload.
 */
public class JobReceiver<T> {

	private static final ExLogger log = ExLogger.getExLogger(JobReceiver.class);

	public void receive(String queueName, WorkQueue<T> queue, WorkQueue.Message<T> message) {
		// The message is already off the queue, so with no listener it is only logged and then
		// lost.
		if (queue.getListeners().isEmpty()) {
			log.warn("No listener on {0}: {1} dropped", queueName, message.getProperty());
		}
		// Listeners run one after another in this thread, in the order they were added.
		for (ExecutableJob<T> job : queue.getListeners()) {
			try {
				job.execute(message.getPayload());
			} catch (Exception e) {
				log.error("{0} failed on {1} from {2}", e, job.getClass().getName(), message.getProperty(), queueName);
			}
		}
	}
}
