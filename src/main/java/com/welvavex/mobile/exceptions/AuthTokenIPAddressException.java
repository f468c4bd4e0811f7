package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the auth token was issued to another IP address. Created by name through {@link Exceptions}.
 */
public class AuthTokenIPAddressException extends WelvavexException {
	public AuthTokenIPAddressException() {
		super();
	}
}
