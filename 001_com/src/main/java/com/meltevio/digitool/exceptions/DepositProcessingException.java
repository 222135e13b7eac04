package com.meltevio.digitool.exceptions;

import com.meltevio.core.infra.common.exceptions.logging.Descriptor;

/**
 * An error found while processing a deposit (acquiring, validating or converting its files); the
 * deposit is then marked as failed.
 */
public class DepositProcessingException extends DigitoolException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param params the values of the descriptor's placeholders; the last Throwable among them
	 *               becomes the cause
	 */
	public DepositProcessingException(Descriptor descriptor, Object... params) {
		// As in DepositException, the cause chosen from params also remains one of the placeholder
		// values.
		super(descriptor, params, causeOf(params));
	}
}
