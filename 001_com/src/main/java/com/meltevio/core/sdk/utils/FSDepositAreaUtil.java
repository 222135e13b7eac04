package com.meltevio.core.sdk.utils;

import java.io.IOException;

/**
 * The deposit area: one folder per deposit activity, &lt;area&gt;/&lt;depositId&gt;/, holding the
 * deposit part ({@link DepositDirUtil}) and the SIP part ({@link SipDirUtil}).
 */
public class FSDepositAreaUtil {

	private final String depositArea;

	public FSDepositAreaUtil(String depositArea) {
		this.depositArea = depositArea;
	}

	public DepositDirUtil getDepositDirUtil(long depositId) {
		// The deposit id in decimal is the folder name.
		return new DepositDirUtil(depositArea, String.valueOf(depositId));
	}

	public SipDirUtil getSipDirUtil(long depositId) {
		return new SipDirUtil(depositArea, String.valueOf(depositId));
	}

	/** Creates the deposit part of the deposit's folder. */
	public void addDepositDir(long depositId) throws IOException {
		// createNewDirStructure reports failure by returning false; here it becomes an exception.
		if (!getDepositDirUtil(depositId).createNewDirStructure()) {
			throw new IOException("Cannot create the deposit directory of deposit " + depositId);
		}
	}

	/** Creates the SIP part of the deposit's folder. */
	public void addSipDir(long depositId) throws IOException {
		getSipDirUtil(depositId).createNewDirStructure();
	}
}
