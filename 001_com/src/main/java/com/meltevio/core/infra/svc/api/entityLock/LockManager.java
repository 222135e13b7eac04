package com.meltevio.core.infra.svc.api.entityLock;

import com.meltevio.repository.persistence.digitalentity.HDeControl;

/**
 * Locks repository objects for an agent.
 */
public interface LockManager {

	/**
	 * Locks the object for the agent. True when the agent now holds the lock (also when it held it
	 * already), false when another agent holds it.
	 */
	boolean lockEntity(HDeControl control, String agent);
}
