package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the username is malformed. Created by name through {@link Exceptions}.
 */
public class UsernameFormatException extends WelvavexException {
	public UsernameFormatException() {
		super();
	}
}
