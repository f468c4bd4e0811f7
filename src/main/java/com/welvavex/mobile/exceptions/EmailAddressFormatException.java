package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the e-mail address is malformed. Created by name through {@link Exceptions}.
 */
public class EmailAddressFormatException extends WelvavexException {
	public EmailAddressFormatException() {
		super();
	}
}
