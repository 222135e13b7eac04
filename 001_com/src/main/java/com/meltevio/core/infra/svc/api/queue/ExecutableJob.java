package com.meltevio.core.infra.svc.api.queue;

/**
 * A listener of a work queue: runs each payload a worker takes from that queue.
 */
public interface ExecutableJob<T> {

	/**
	 * An exception thrown here is logged by JobReceiver, and the other listeners still run.
	 */
	void execute(T job) throws Exception;
}
