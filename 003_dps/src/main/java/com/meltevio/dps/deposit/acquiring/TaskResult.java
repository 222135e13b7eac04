package com.meltevio.dps.deposit.acquiring;

/**
 * The outcome of an adapter's acquire(): a code (1 done, 3 no files found) and a message.
 */
public class TaskResult {

	private final int code;
	private final String message;

	public TaskResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		// Code 3 with the message "empty" gives "3: empty".
		return code + ": " + message;
	}
}
