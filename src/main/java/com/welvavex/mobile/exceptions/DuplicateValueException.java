package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: a value that must be unique is already stored. Created by name through {@link Exceptions}.
 */
public class DuplicateValueException extends WelvavexException {
	public DuplicateValueException() {
		super();
	}
}
