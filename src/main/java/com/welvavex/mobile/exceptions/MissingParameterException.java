package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: a required request parameter is missing. Created by name through {@link Exceptions}.
 */
public class MissingParameterException extends WelvavexException {
	public MissingParameterException() {
		super();
	}
}
