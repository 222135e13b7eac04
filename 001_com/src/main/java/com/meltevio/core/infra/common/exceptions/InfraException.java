package com.meltevio.core.infra.common.exceptions;

import com.meltevio.core.infra.common.exceptions.logging.Descriptor;

/**
 * An error of the infrastructure layer, for example an invalid web-service parameter.
 */
public class InfraException extends MeltevioException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param params the values of the descriptor's placeholders; the last Throwable among them
	 *               becomes the cause
	 */
	public InfraException(Descriptor descriptor, Object... params) {
		// A Throwable value both fills its placeholder and becomes the cause; with values ("x",
		// ioEx) the cause is ioEx.
		super(descriptor, params, causeOf(params));
	}
}
