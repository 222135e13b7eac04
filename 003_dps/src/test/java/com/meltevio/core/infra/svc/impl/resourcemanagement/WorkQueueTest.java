/*
 * Tests in-process work queues through listeners that copy each delivered payload into a blocking
 * queue, which the tests poll with timeouts. Each test uses its own queue name and starts a single
 * worker thread; a poll that returns null after its wait shows that nothing was delivered. The
 * cases are: a payload enqueued in a transaction arrives only after commit and is dropped on
 * rollback; higher priority is served first, and equal priorities keep their order; and a listener
 * exception does not stop later deliveries.
 */
package com.meltevio.core.infra.svc.impl.resourcemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.meltevio.core.infra.svc.api.queue.ExecutableJob;
import com.meltevio.core.infra.svc.api.queue.QueueConstants;
import com.meltevio.core.infra.svc.api.queue.WorkQueue;
import com.meltevio.core.infra.svc.api.queue.WorkQueueFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The rules of the in-process work queues that the queue jobs rest on.
 */
class WorkQueueTest {

	/**
	 * A concrete receiver type for String payloads, handed to PausableWorkers.
	 */
	public static class StringReceiver extends JobReceiver<String> {
	}

	/**
	 * JUnit 5 creates a new test instance per test method by default, so each test starts with an
	 * empty queue.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	@Test
	void payloadEnqueuedInTransactionArrivesOnlyAfterCommit() {
		WorkQueue<String> queue = startQueue("COMMIT_TEST_QUEUE", received::add);
		JdbcDataSource dataSource = new JdbcDataSource();
		// A separate in-memory database whose only role is to give the transaction manager real
		// connections.
		dataSource.setURL("jdbc:h2:mem:queues");
		TransactionTemplate transaction = new TransactionTemplate(new DataSourceTransactionManager(dataSource));

		transaction.executeWithoutResult(status -> {
			enqueue(queue, "committed", 4);
			// The 500 ms wait runs inside the open transaction, so null shows the payload is held
			// back until commit.
			assertNull(next(500), "delivered before the commit");
		});
		assertEquals("committed", next(5000));

		transaction.executeWithoutResult(status -> {
			enqueue(queue, "rolled back", 4);
			status.setRollbackOnly();
		});
		// The rolled-back payload never arrives, so the poll times out and returns null.
		assertNull(next(500));
	}

	@Test
	void higherPriorityFirstThenInOrder() {
		// The payloads are enqueued before the worker starts, so all four are waiting together and
		// delivery order shows priority, not arrival.
		WorkQueue<String> queue = WorkQueueFactory.getWorkQueueFactory(String.class).getWorkQueue("PRIORITY_TEST_QUEUE");
		enqueue(queue, "low", 1);
		// Per the assertion below, this level outranks 5.
		enqueue(queue, "high", QueueConstants.getPriorityLevel(12));
		enqueue(queue, "middle", 5);
		enqueue(queue, "middle again", 5);
		startQueue("PRIORITY_TEST_QUEUE", received::add);
		List<String> order = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			order.add(next(5000));
		}
		assertEquals(List.of("high", "middle", "middle again", "low"), order);
	}

	@Test
	void failingJobDoesNotStopTheWorker() {
		WorkQueue<String> queue = startQueue("FAILING_TEST_QUEUE", payload -> {
			if (payload.equals("bad")) {
				throw new Exception("bad payload");
			}
			received.add(payload);
		});
		enqueue(queue, "bad", 4);
		enqueue(queue, "good", 4);
		assertEquals("good", next(5000));
	}

	/**
	 * The queue with the listener and one worker thread.
	 */
	private static WorkQueue<String> startQueue(String name, ExecutableJob<String> listener) {
		WorkQueue<String> queue = WorkQueueFactory.getWorkQueueFactory(String.class).getWorkQueue(name);
		queue.addListener(listener);
		new PausableWorkers<>(StringReceiver.class, name, 100, 1, 1, 1000, QueueConstants.messageType.QUEUE).start();
		return queue;
	}

	private static void enqueue(WorkQueue<String> queue, String payload, int priority) {
		queue.enqueue(payload, "payload", payload, priority, QueueConstants.messageType.QUEUE);
	}

	private String next(long millis) {
		try {
			return received.poll(millis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
