package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the stored login credentials were refused. Created by name through {@link Exceptions}.
 */
public class InvalidCredentialsException extends WelvavexException {
	public InvalidCredentialsException() {
		super();
	}
}
