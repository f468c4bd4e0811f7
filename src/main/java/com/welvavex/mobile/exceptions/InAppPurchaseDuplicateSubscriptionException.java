package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the subscription has already been bought. Created by name through {@link Exceptions}.
 */
public class InAppPurchaseDuplicateSubscriptionException extends WelvavexException {
	public InAppPurchaseDuplicateSubscriptionException() {
		super();
	}
}
