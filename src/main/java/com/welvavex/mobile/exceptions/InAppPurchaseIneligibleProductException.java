package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the product cannot be bought by this account. Created by name through {@link Exceptions}.
 */
public class InAppPurchaseIneligibleProductException extends WelvavexException {
	public InAppPurchaseIneligibleProductException() {
		super();
	}
}
