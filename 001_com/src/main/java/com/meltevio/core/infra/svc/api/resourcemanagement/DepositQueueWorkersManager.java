package com.meltevio.core.infra.svc.api.resourcemanagement;

/**
 * Starts the workers of the deposit server's work queues.
 */
public interface DepositQueueWorkersManager {

	/**
	 * Runs after every DepositAppInitializator has registered its listeners.
	 */
	void start();
}
