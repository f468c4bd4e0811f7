package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the username is already taken. Created by name through {@link Exceptions}.
 */
public class DuplicateUsernameException extends WelvavexException {
	public DuplicateUsernameException() {
		super();
	}
}
