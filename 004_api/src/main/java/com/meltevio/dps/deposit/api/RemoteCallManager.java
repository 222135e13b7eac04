/*
 * Groups calls that deposits need: reading a parameter by module and name, generating a SIP id,
 * creating and submitting a deposit activity, and listing its contents that have a given status.
 */
package com.meltevio.dps.deposit.api;

import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.util.List;

public interface RemoteCallManager {

	String getParameterByModuleAndName(String module, String param) throws Exception;
	Long generateSipId(HDpDepositActivity depositActivity);
	Long createDepositActivity(HDpDepositActivity depositActivity) throws DepositException;
	List<HDpDepositContent> getInvalidDepositContentsOfActivity(HDpDepositActivity depositActivity, HDpDepositContent.DcStatus status) throws DepositException;	
	void submitDepositJob(HDpDepositActivity depositActivity) throws DepositException;

}
