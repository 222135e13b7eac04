package com.meltevio.core.infra.common.interfaces;

/**
 * Marks a loadable service whose state is guarded by a lock.
 */
public interface DpsLoadableLock {
}
