package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: an in-app purchase failed. Created by name through {@link Exceptions}.
 */
public class InAppPurchaseException extends WelvavexException {
	public InAppPurchaseException() {
		super();
	}
}
