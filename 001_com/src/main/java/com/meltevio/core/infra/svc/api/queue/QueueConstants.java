package com.meltevio.core.infra.svc.api.queue;

/**
 * Constants of the work queues.
 */
public class QueueConstants {

	/**
	 * How a payload is delivered: QUEUE hands each payload to one worker.
	 */
	public enum messageType {
		QUEUE
	}

	/**
	 * What an index request asks of the index.
	 */
	public enum operationIndex {
		INSERT, UPDATE
	}

	private static final int MAX_PRIORITY_LEVEL = 9;

	/**
	 * The queue priority level, 0 to 9 (higher is taken first), of a SIP processing configuration's
	 * priority: the priority itself, held within that range.
	 */
	public static int getPriorityLevel(int priority) {
		// For example 12 becomes 9 and -3 becomes 0; levels within range pass unchanged.
		return Math.max(0, Math.min(MAX_PRIORITY_LEVEL, priority));
	}
}
