/*
 * Builds a RESTORE_TRANSACTIONS billing request carrying a nonce, sends it to the billing service
 * and returns the request ID from the reply.
 */
package com.welvavex.mobile.android.inapp;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

/**
 * 
 * Google Play In-App Billing API helper class
 * 
 * 
 */
public class RestoreTransactions extends InAppRequest {
	/**
	 * Stays 0 when the no-argument constructor is used, and that 0 is then sent as NONCE.
	 */
	long nonce;

	public RestoreTransactions() {
		super(-1);
	}

	public RestoreTransactions(final long nonce) {
		this();
		this.nonce = nonce;
	}

	@Override
	protected long executeRequest(IMarketBillingService service) throws RemoteException {
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", nonce);
		Bundle response = service.sendBillingRequest(request);
		// A reply without REQUEST_ID yields BILLING_RESPONSE_INVALID_REQUEST_ID instead.
		return response.getLong("REQUEST_ID", BILLING_RESPONSE_INVALID_REQUEST_ID);
	}
}
