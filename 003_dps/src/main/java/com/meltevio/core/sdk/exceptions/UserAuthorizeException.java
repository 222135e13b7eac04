package com.meltevio.core.sdk.exceptions;

/**
 * A caller is not allowed to do what it asked: wrong credentials, an unreadable authorization
 * header or a missing privilege.
 */
public class UserAuthorizeException extends Exception {

	/**
	 * A checked exception, so callers must catch or declare it.
	 */
	private static final long serialVersionUID = 1L;

	public UserAuthorizeException(String message) {
		super(message);
	}
}
