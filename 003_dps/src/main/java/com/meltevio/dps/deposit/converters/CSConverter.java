/*
 * Contract for deposit content-structure converters: init receives the deposit area utility,
 * deposit id, reporter and parameter map, and convert does the conversion.
 */
package com.meltevio.dps.deposit.converters;

import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;

import java.util.HashMap;

public interface CSConverter {
    
        
	public void convert() throws Exception;

    public void init(FSDepositAreaUtil depositAreaUtil, long depositId, ConsoleReporter reporter, HashMap<String, String> hashTable) throws DigitoolException;
}
