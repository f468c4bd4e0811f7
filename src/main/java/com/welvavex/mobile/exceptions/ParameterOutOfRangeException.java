package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: a request parameter is out of range. Created by name through {@link Exceptions}.
 */
public class ParameterOutOfRangeException extends WelvavexException {
	public ParameterOutOfRangeException() {
		super();
	}
}
