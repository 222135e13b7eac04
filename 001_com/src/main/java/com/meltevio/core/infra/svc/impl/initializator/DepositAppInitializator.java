package com.meltevio.core.infra.svc.impl.initializator;

/**
 * A service's actions once the program has started, such as registering the listeners of the work
 * queues it consumes. The start class calls start() on every such bean before the workers start.
 */
public interface DepositAppInitializator {

	/**
	 * Listeners registered here are in place before any worker takes a payload.
	 */
	void start();
}
