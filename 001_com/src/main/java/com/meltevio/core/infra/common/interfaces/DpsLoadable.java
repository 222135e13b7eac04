package com.meltevio.core.infra.common.interfaces;

/**
 * Marks a service whose state is loaded by the system.
 */
public interface DpsLoadable {
}
