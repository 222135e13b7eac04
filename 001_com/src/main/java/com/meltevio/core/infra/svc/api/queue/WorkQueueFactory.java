package com.meltevio.core.infra.svc.api.queue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the in-process work queues, one per name for the whole program. The payload type a caller
 * names only types its view: a queue is found by its name alone, and its producers and workers must
 * agree on what it carries.
 */
public class WorkQueueFactory {

	private static final WorkQueueFactory instance = new WorkQueueFactory();

	private final Map<String, WorkQueue<?>> queues = new ConcurrentHashMap<>();

	public static WorkQueueFactory getWorkQueueFactory(Class<?> payloadType) {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public <T> WorkQueue<T> getWorkQueue(String queueName) {
		// computeIfAbsent creates one queue per name even under concurrent first calls; the
		// unchecked cast means a wrong payload type fails only where a payload is used.
		return (WorkQueue<T>) queues.computeIfAbsent(queueName, name -> new WorkQueue<>());
	}
}
