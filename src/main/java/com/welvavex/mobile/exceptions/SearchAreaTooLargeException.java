package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the search area is too large. Created by name through {@link Exceptions}.
 */
public class SearchAreaTooLargeException extends WelvavexException {
	public SearchAreaTooLargeException() {
		super();
	}
}
