package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the in-app purchase account is locked. Created by name through {@link Exceptions}.
 */
public class InAppPurchaseAccountLockedException extends WelvavexException {
	public InAppPurchaseAccountLockedException() {
		super();
	}
}
