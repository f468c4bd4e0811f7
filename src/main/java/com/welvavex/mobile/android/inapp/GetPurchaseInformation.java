/*
 * Builds a GET_PURCHASE_INFORMATION request for a single notification id. The request carries a
 * nonce so the signed reply can later be matched against the nonces InAppService minted.
 */
package com.welvavex.mobile.android.inapp;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

public class GetPurchaseInformation extends InAppRequest {
	final String notifyId;
	long nonce;

	public GetPurchaseInformation(int startId, String notifyId2, long nonce2) {
		super(startId);
		this.notifyId = notifyId2;
		this.nonce = nonce2;
	}

	@Override
	protected long executeRequest(IMarketBillingService marketBillingService)
	throws RemoteException {
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", nonce);
		// The service takes an array of ids, so the one id is wrapped in an array of length one.
		request.putStringArray("NOTIFY_IDS", new String[] { notifyId });
		Bundle response = marketBillingService.sendBillingRequest(request);
		// A reply without REQUEST_ID yields the invalid id. InAppService.executeRequest throws on
		// any negative id other than the ignore id.
		long requestId = response.getLong("REQUEST_ID", BILLING_RESPONSE_INVALID_REQUEST_ID);
		return requestId;
	}
}
