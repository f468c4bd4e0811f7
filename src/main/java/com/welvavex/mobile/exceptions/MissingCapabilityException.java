package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the account or device lacks a capability the request needs. Created by name through {@link Exceptions}.
 */
public class MissingCapabilityException extends WelvavexException {
	public MissingCapabilityException() {
		super();
	}
}
