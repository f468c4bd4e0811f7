package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the phone number is already registered. Created by name through {@link Exceptions}.
 */
public class DuplicatePhoneNumberException extends WelvavexException {
	public DuplicatePhoneNumberException() {
		super();
	}
}
