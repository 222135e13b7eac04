package com.meltevio.core.infra.svc.impl.resourcemanagement;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.queue.QueueConstants;
import com.meltevio.core.infra.svc.api.queue.WorkQueue;
import com.meltevio.core.infra.svc.api.queue.WorkQueueFactory;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The workers of one work queue. A dispatcher thread takes the queue's payloads in priority order,
 * each only when a pool thread is free, and runs it in that thread through a new receiver of the
 * given class. The threads are daemons: they run as long as the program.
 */
public class PausableWorkers<R extends JobReceiver<T>, T> {

	private static final ExLogger log = ExLogger.getExLogger(PausableWorkers.class);

	private final Class<R> receiverClass;

	private final String queueName;

	private final long waitingTimeOut;

	private final int corePoolSize;

	private final int maximumPoolSize;

	private final long keepAliveTime;

	/**
	 * @param receiverClass a receiver with a public no-argument constructor
	 * @param waitingTimeOut how long, in milliseconds, the dispatcher waits for a payload at a time
	 * @param corePoolSize the threads kept while idle
	 * @param maximumPoolSize the most payloads run at once
	 * @param keepAliveTime how long, in milliseconds, a thread beyond the core size stays idle
	 * @param type QUEUE: each payload is run once
	 */
	public PausableWorkers(Class<R> receiverClass, String queueName, long waitingTimeOut, int corePoolSize, int maximumPoolSize,
			long keepAliveTime, QueueConstants.messageType type) {
		this.receiverClass = receiverClass;
		this.queueName = queueName;
		this.waitingTimeOut = waitingTimeOut;
		this.corePoolSize = corePoolSize;
		this.maximumPoolSize = maximumPoolSize;
		this.keepAliveTime = keepAliveTime;
	}

	public void start() {
		// Queues are found by name alone, so the class argument does not decide which queue the
		// workers share with the producers.
		WorkQueue<T> queue = WorkQueueFactory.getWorkQueueFactory(Object.class).getWorkQueue(queueName);
		// Numbers the pool's threads in their names, from 1.
		AtomicInteger threads = new AtomicInteger();
		// a pool thread takes a payload only when idle: while all are busy the dispatcher waits
		ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
				new SynchronousQueue<>(), runnable -> daemon(runnable, queueName + "-worker-" + threads.incrementAndGet()),
				(runnable, executor) -> {
					try {
						// Rejection happens when every thread up to maximumPoolSize is busy: put
						// then blocks the dispatcher until a pool thread takes the task, so no
						// payload is dropped and the rest stay in priority order on the work
						// queue.
						executor.getQueue().put(runnable);
					} catch (InterruptedException e) {
						// Keeps the interrupt flag set for the dispatcher thread.
						Thread.currentThread().interrupt();
						throw new RejectedExecutionException(e);
					}
				});
		// One dispatcher per queue, so payloads leave the queue one at a time in priority order.
		daemon(() -> dispatch(queue, pool), queueName + "-dispatcher").start();
		log.info("Workers of " + queueName + " started: " + corePoolSize + " to " + maximumPoolSize + " threads");
	}

	private void dispatch(WorkQueue<T> queue, ThreadPoolExecutor pool) {
		try {
			while (true) {
				// Waits at most waitingTimeOut milliseconds, then loops; the timeout only bounds
				// each single wait.
				WorkQueue.Message<T> message = queue.poll(waitingTimeOut);
				if (message != null) {
					try {
						// A new receiver for each payload, so no receiver state carries over
						// between payloads.
						R receiver = receiverClass.getDeclaredConstructor().newInstance();
						pool.execute(() -> receiver.receive(queueName, queue, message));
					} catch (ReflectiveOperationException e) {
						// The message is already off the queue; when no receiver can be built it
						// is only logged.
						log.error("Unable to create a {0} for {1}", e, receiverClass.getName(), message.getProperty());
					}
				}
			}
		} catch (InterruptedException e) {
			// An interrupt ends the dispatcher; payloads still on the queue are then no longer
			// taken.
			Thread.currentThread().interrupt();
		}
	}

	private static Thread daemon(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		// Daemon threads do not keep the JVM alive: payloads queued or running when the program
		// exits are not finished.
		thread.setDaemon(true);
		return thread;
	}
}
