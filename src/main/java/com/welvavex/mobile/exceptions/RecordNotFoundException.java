package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the requested record does not exist on the server. Created by name through {@link Exceptions}.
 */
public class RecordNotFoundException extends WelvavexException {
	public RecordNotFoundException() {
		super();
	}
}
