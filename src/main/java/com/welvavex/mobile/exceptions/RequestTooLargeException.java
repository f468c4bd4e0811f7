package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the request is too large. Created by name through {@link Exceptions}.
 */
public class RequestTooLargeException extends WelvavexException {
	public RequestTooLargeException() {
		super();
	}
}
