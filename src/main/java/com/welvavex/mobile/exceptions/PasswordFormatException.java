package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the password is malformed. Created by name through {@link Exceptions}.
 */
public class PasswordFormatException extends WelvavexException {
	public PasswordFormatException() {
		super();
	}
}
