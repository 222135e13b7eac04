package com.meltevio.dps.deposit.utils;

import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.dps.backoffice.model.HDpContentStructure;
import com.meltevio.dps.backoffice.model.HDpSubmissionFormat;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;

import java.util.HashMap;

/**
 * Acquires a deposit from one kind of source. The implementations shown fill the params map with
 * adapter settings in acquireData.
 */
public  interface SubmissionFormatUtil {
	/** Initialize required fields and information for the acquisition process
	 * @param consoleReporter Console reporter object
	 * @param fsDepositAreaUtil File system deposit area utility methods
	 */
	void init(ConsoleReporter consoleReporter, FSDepositAreaUtil fsDepositAreaUtil);
	
	/**
	 * Acquire information from the source location
	 * @param depositActivity Deposit activity information
	 * @param submissionFormat Submission format information
	 * @param contentStructure Content structure information
	 * @throws Exception Throws Exception if error encountered
	 */	
	void acquireData(HashMap<String, String> params, HDpDepositActivity depositActivity, HDpSubmissionFormat submissionFormat, HDpContentStructure contentStructure) throws Exception;
}
