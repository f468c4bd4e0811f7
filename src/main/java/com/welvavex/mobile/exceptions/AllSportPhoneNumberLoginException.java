package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the login name looks like a phone number that has no AllSport account. Created by name through {@link Exceptions}.
 */
public class AllSportPhoneNumberLoginException extends WelvavexException {
	public AllSportPhoneNumberLoginException() {
		super();
	}
}
