/*
 * Remote view of RemoteCallManager; declares nothing beyond the base interface.
 */
package com.meltevio.dps.deposit.api;

public interface RemoteCallManagerRemote extends RemoteCallManager {
	
}
