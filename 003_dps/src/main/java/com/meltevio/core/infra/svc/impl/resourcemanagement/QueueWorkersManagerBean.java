package com.meltevio.core.infra.svc.impl.resourcemanagement;

import com.meltevio.core.infra.model.resourcemanager.QueueWorkersConfiguration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Base of the beans that start queue workers: a subclass puts the workers of its queues, sized by
 * their QueueWorkersConfiguration rows, into {@link #pausableWorkers}; {@link #start()} starts them.
 */
public abstract class QueueWorkersManagerBean {

	@PersistenceContext
	private EntityManager em;

	/**
	 * The workers by queue name.
	 */
	protected Map<String, PausableWorkers<?, ?>> pausableWorkers = new LinkedHashMap<>();

	public void start() {
		try {
			// Every worker is created before any starts, so a failure here starts none.
			addPausableWorkers();
		} catch (Throwable t) {
			// addPausableWorkers may throw any Throwable; it is wrapped as unchecked for the
			// caller.
			throw new IllegalStateException("Unable to create the queue workers", t);
		}
		for (PausableWorkers<?, ?> workers : pausableWorkers.values()) {
			// Started in the order they were added, as the map keeps insertion order.
			workers.start();
		}
	}

	protected abstract void addPausableWorkers() throws Throwable;

	/**
	 * The worker settings of the queue, or null when it has none.
	 */
	protected QueueWorkersConfiguration reloadConfigurationFromDB(String queueName) {
		List<QueueWorkersConfiguration> configurations = em.createQuery(
				"select c from QueueWorkersConfiguration c where c.queueName = :queueName", QueueWorkersConfiguration.class)
				.setParameter("queueName", queueName).getResultList();
		// With several rows for the queue, one of them is returned.
		return configurations.isEmpty() ? null : configurations.get(0);
	}
}
