package com.meltevio.digitool.exceptions;

import com.meltevio.core.infra.common.exceptions.logging.Descriptor;

/**
 * An error of a deposit operation (deposit activities, their contents and their validation).
 */
public class DepositException extends DigitoolException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param params the values of the descriptor's placeholders; the last Throwable among them
	 *               becomes the cause
	 */
	public DepositException(Descriptor descriptor, Object... params) {
		// params is passed whole, so the Throwable taken as cause also stays among the placeholder
		// values.
		super(descriptor, params, causeOf(params));
	}
}
