package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the request body length does not match its declared length. Created by name through {@link Exceptions}.
 */
public class ContentLengthMissmatchException extends WelvavexException {
	public ContentLengthMissmatchException() {
		super();
	}
}
