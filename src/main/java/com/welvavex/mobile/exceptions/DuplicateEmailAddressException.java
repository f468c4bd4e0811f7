package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the e-mail address is already registered. Created by name through {@link Exceptions}.
 */
public class DuplicateEmailAddressException extends WelvavexException {
	public DuplicateEmailAddressException() {
		super();
	}
}
