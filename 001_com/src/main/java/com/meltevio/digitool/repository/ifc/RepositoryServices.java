package com.meltevio.digitool.repository.ifc;

import com.meltevio.core.infra.model.entityLock.HFrLockedEntity;
import com.meltevio.repository.persistence.digitalentity.HDeControl;

/**
 * The repository's objects.
 */
public interface RepositoryServices {

	/**
	 * True when an IE with this PID is in the permanent repository.
	 */
	boolean isIeInPermanent(String pid);

	/**
	 * The lock on the object, or null when it is not locked.
	 */
	HFrLockedEntity getLockedEntity(String pid);

	/**
	 * The object's control record, or null when there is none.
	 */
	HDeControl getControlByPid(String pid);
}
