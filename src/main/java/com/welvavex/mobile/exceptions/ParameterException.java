package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: a request parameter is not valid. Created by name through {@link Exceptions}.
 */
public class ParameterException extends WelvavexException {
	public ParameterException() {
		super();
	}
}
