package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the in-app purchase account does not exist. Created by name through {@link Exceptions}.
 */
public class InAppPurchaseAccountNotFoundException extends WelvavexException {
	public InAppPurchaseAccountNotFoundException() {
		super();
	}
}
