package com.meltevio.core.infra.common.exceptions;

import com.meltevio.core.infra.common.exceptions.logging.Descriptor;

/**
 * Base of the product's checked exceptions. It carries the descriptor of the error and the values
 * of this occurrence; {@link #getMessage()} is the descriptor's message with those values.
 */
public class MeltevioException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Descriptor descriptor;

	private final Object[] params;

	protected MeltevioException(Descriptor descriptor, Object[] params, Throwable cause) {
		super(cause);
		this.descriptor = descriptor;
		// Null params become an empty array, so getMessage can read params.length without a null
		// check.
		this.params = params == null ? new Object[0] : params;
	}

	/**
	 * An exception with the descriptor and values of the given one, which becomes its cause.
	 */
	protected MeltevioException(MeltevioException e) {
		// The new exception holds the same params array, not a copy, and so gives the same
		// message.
		this(e.descriptor, e.params, e);
	}

	/**
	 * The last Throwable among the values, taken as the cause of the exception; null if none.
	 */
	protected static Throwable causeOf(Object[] params) {
		if (params != null) {
			// Scanned from the end, so with values (ex1, "x", ex2) the cause is ex2.
			for (int i = params.length - 1; i >= 0; i--) {
				if (params[i] instanceof Throwable) {
					return (Throwable) params[i];
				}
			}
		}
		return null;
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * The descriptor's detailed message; without a descriptor, the first value as text.
	 */
	@Override
	public String getMessage() {
		if (descriptor == null) {
			return params.length > 0 && params[0] != null ? params[0].toString() : null;
		}
		return descriptor.getDetailedMessage(params);
	}
}
