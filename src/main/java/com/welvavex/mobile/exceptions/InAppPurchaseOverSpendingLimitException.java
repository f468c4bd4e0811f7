package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the purchase exceeds the account's spending limit. Created by name through {@link Exceptions}.
 */
public class InAppPurchaseOverSpendingLimitException extends WelvavexException {
	public InAppPurchaseOverSpendingLimitException() {
		super();
	}
}
