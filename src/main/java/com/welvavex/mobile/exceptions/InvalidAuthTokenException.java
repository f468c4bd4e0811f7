package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the auth token is not valid; the caller clears the session key and retries. Created by name through {@link Exceptions}.
 */
public class InvalidAuthTokenException extends WelvavexException {
	public InvalidAuthTokenException() {
		super();
	}
}
