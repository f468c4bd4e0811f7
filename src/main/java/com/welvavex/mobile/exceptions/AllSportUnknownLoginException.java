package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the login name is not known to AllSport. Created by name through {@link Exceptions}.
 */
public class AllSportUnknownLoginException extends WelvavexException {
	public AllSportUnknownLoginException() {
		super();
	}
}
