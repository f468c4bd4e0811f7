package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the in-app purchase account is closed. Created by name through {@link Exceptions}.
 */
public class InAppPurchaseAccountClosedException extends WelvavexException {
	public InAppPurchaseAccountClosedException() {
		super();
	}
}
