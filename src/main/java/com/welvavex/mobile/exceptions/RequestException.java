package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the request is not valid. Created by name through {@link Exceptions}.
 */
public class RequestException extends WelvavexException {
	public RequestException() {
		super();
	}
}
