package com.meltevio.dps.deposit.acquiring;

import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;

import java.io.IOException;
import java.util.HashMap;

/**
 * Generic interface to implementing classes running during the acquiring 
 * phase of SIP processing.  
 *
 */
public interface Adapter {

	/**
	 * method for implementing acquiring logic
	 * @return TaskResult containing result of the acquiring
	 * @throws Exception, IOException 
	 */
	public TaskResult acquire() throws Exception, IOException;
	
	/**
	 * Called once before acquire, with the parameters, reporter and deposit context.
	 */
	public void init(HashMap<String, String> paramTable, ConsoleReporter reporter, long depNumber, FSDepositAreaUtil depositAreaUtil) throws DigitoolException;
	
}
