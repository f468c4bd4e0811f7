package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the phone number is malformed. Created by name through {@link Exceptions}.
 */
public class PhoneNumberFormatException extends WelvavexException {
	public PhoneNumberFormatException() {
		super();
	}
}
