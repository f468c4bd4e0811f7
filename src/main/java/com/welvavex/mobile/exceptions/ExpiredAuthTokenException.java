package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the auth token has expired; the caller clears the session key and retries. Created by name through {@link Exceptions}.
 */
public class ExpiredAuthTokenException extends WelvavexException {
	public ExpiredAuthTokenException() {
		super();
	}
}
