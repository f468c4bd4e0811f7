package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the display name is already taken. Created by name through {@link Exceptions}.
 */
public class DuplicateDisplayNameException extends WelvavexException {
	public DuplicateDisplayNameException() {
		super();
	}
}
