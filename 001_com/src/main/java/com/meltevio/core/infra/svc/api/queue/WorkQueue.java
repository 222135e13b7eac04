package com.meltevio.core.infra.svc.api.queue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * An in-process work queue. Payloads wait in priority order (the higher level first, first in first
 * out within a level) until a worker takes them and hands them to the queue's listeners. A payload
 * enqueued inside an active Spring transaction joins the queue only when that transaction commits
 * (and never if it rolls back), so the worker sees the committed data.
 */
public class WorkQueue<T> {

	/**
	 * Unbounded, so adding never blocks; the order comes from Message.compareTo.
	 */
	private final PriorityBlockingQueue<Message<T>> messages = new PriorityBlockingQueue<>();

	private final List<ExecutableJob<T>> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Stamps each message with its enqueue order, since a priority queue alone does not keep
	 * first-in first-out among equal priorities.
	 */
	private final AtomicLong sequence = new AtomicLong();

	public void addListener(ExecutableJob<T> listener) {
		listeners.add(listener);
	}

	public List<ExecutableJob<T>> getListeners() {
		return listeners;
	}

	/**
	 * Puts the payload on the queue. The property (for example sipID=12) names it in the log; the
	 * priority is a level from {@link QueueConstants#getPriorityLevel(int)}; with type QUEUE the
	 * payload is run once, by one worker.
	 */
	public void enqueue(T payload, String propertyName, String propertyValue, int priority, QueueConstants.messageType type) {
		// The sequence is taken at the enqueue call, not at commit, so within a level the order is
		// that of the calls.
		Message<T> message = new Message<>(payload, propertyName + "=" + propertyValue, priority, sequence.getAndIncrement());
		if (TransactionSynchronizationManager.isSynchronizationActive()) {
			// After a rollback afterCommit never runs, so the message never joins the queue.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCommit() {
					messages.add(message);
				}
			});
		} else {
			// Without a transaction a worker may take the payload at once.
			messages.add(message);
		}
	}

	/**
	 * The next message, waiting up to timeOut milliseconds for one; null when none came.
	 */
	public Message<T> poll(long timeOut) throws InterruptedException {
		return messages.poll(timeOut, TimeUnit.MILLISECONDS);
	}

	/**
	 * A payload on the queue with the property that names it.
	 */
	public static final class Message<T> implements Comparable<Message<T>> {

		private final T payload;

		private final String property;

		private final int priority;

		private final long sequence;

		private Message(T payload, String property, int priority, long sequence) {
			this.payload = payload;
			this.property = property;
			this.priority = priority;
			this.sequence = sequence;
		}

		public T getPayload() {
			return payload;
		}

		public String getProperty() {
			return property;
		}

		@Override
		public int compareTo(Message<T> other) {
			// Arguments are swapped for the priority so the higher level sorts first; ties go to
			// the lower sequence.
			return priority != other.priority ? Integer.compare(other.priority, priority) : Long.compare(sequence, other.sequence);
		}
	}
}
