package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: a partner account error; its message comes from the server text. Created by name through {@link Exceptions}.
 */
public class CabelasAccountException extends WelvavexException {
	public CabelasAccountException() {
		super();
	}
}
