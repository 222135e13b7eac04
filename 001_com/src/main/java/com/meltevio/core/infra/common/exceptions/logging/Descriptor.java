package com.meltevio.core.infra.common.exceptions.logging;

import java.text.MessageFormat;

/**
 * Describes an error: a numeric id and a message, which may hold {0}, {1}... placeholders for the
 * values of one occurrence. The shared descriptors are the constants of
 * {@link DescriptorConstants}; an empty one can be filled by a method that reports an error to its
 * caller.
 */
public class Descriptor {

	private long id;

	private String message;

	/**
	 * An empty descriptor has id 0 and a null message until the setters fill it.
	 */
	public Descriptor() {
	}

	public Descriptor(long id, String message) {
		this.id = id;
		this.message = message;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The message with its placeholders replaced by the given values, each written with
	 * String.valueOf (so numbers are not grouped). Placeholders without a value stay as they are.
	 */
	public String getDetailedMessage(Object... params) {
		if (message == null || params == null || params.length == 0) {
			return message;
		}
		Object[] values = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			values[i] = String.valueOf(params[i]);
		}
		// MessageFormat treats single quotes as quoting, so an apostrophe in a message that gets
		// values must be written twice.
		return new MessageFormat(message).format(values);
	}

	@Override
	public String toString() {
		return "[" + id + "] " + message;
	}
}
