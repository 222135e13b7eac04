package com.meltevio.core.sdk.parser;

/**
 * An IE METS document, or a DNX or DC document inside it, could not be parsed.
 */
public class IEParserException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The parser's failure stays available as the cause.
	 */
	public IEParserException(Throwable cause) {
		super(cause);
	}
}
