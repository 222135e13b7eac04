/*
 * Remote view of DepositContentManager; declares nothing beyond the base interface.
 */
package com.meltevio.dps.deposit.api;

public interface DepositContentManagerRemote extends DepositContentManager {

}
