/*
 * Sends the market a CONFIRM_NOTIFICATIONS request listing the notification ids. It returns the
 * request id the market answers, so the later response code can be matched to this request.
 */
package com.welvavex.mobile.android.inapp;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

/**
 * Tells the market that the purchase notifications were received, so it stops sending them.
 */
public class ConfirmNotifications extends InAppRequest {
	final String[] notifyIds;

	public ConfirmNotifications(int startId, String[] notifyIds) {
		super(startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected long executeRequest(IMarketBillingService marketBillingService)
	throws RemoteException {
		Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", notifyIds);
		Bundle response = marketBillingService.sendBillingRequest(request);
		// A response with no REQUEST_ID yields BILLING_RESPONSE_INVALID_REQUEST_ID, which marks
		// the request as failed.
		return response.getLong("REQUEST_ID", BILLING_RESPONSE_INVALID_REQUEST_ID);
	}
}
