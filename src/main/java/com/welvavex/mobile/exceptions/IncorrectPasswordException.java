package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the password is wrong. Created by name through {@link Exceptions}.
 */
public class IncorrectPasswordException extends WelvavexException {
	public IncorrectPasswordException() {
		super();
	}
}
