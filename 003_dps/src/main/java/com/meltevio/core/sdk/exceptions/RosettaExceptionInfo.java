package com.meltevio.core.sdk.exceptions;

/**
 * What an error concerns, for the log: the error's descriptor and the objects involved, any of
 * which may be null.
 */
public class RosettaExceptionInfo {

	/**
	 * Must keep the order of the constructor's values: names[i] labels values[i].
	 */
	private final String[] names = { "descriptor", "pid", "sipId", "depositId", "fileName", "details" };

	private final String[] values;

	public RosettaExceptionInfo(String descriptor, String pid, String sipId, String depositId, String fileName, String details) {
		values = new String[] { descriptor, pid, sipId, depositId, fileName, details };
	}

	/**
	 * The values that are set, as "name=value" pairs separated by commas.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				// Null values are skipped, so an info with no values prints as "". Example: pid P1
				// and sipId 5 give "pid=P1, sipId=5".
				text.append(text.length() > 0 ? ", " : "").append(names[i]).append('=').append(values[i]);
			}
		}
		return text.toString();
	}
}
