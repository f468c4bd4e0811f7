package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the login name looks like an e-mail address that has no AllSport account. Created by name through {@link Exceptions}.
 */
public class AllSportEmailLoginException extends WelvavexException {
	public AllSportEmailLoginException() {
		super();
	}
}
