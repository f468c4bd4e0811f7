package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the caller is not allowed to make the request. Created by name through {@link Exceptions}.
 */
public class NotAuthorizedException extends WelvavexException {
	public NotAuthorizedException() {
		super();
	}
}
