/*
 * Sends REQUEST_PURCHASE for one item with an optional developer payload. When the billing service
 * returns a purchase PendingIntent, InAppManager broadcasts it so the app can launch checkout, and
 * the request id is returned so the later response code can be matched to this request. For that
 * response code, a user cancel becomes a canceled broadcast, other failures go to the base
 * handling, and RESULT_OK is ignored because the purchase result arrives through
 * PURCHASE_STATE_CHANGED.
 */
package com.welvavex.mobile.android.inapp;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

class PurchaseRequest extends InAppRequest {
	public String productId;
	public String developerPayload;

	/**
	 * Leaves both the item and the payload null.
	 */
	public PurchaseRequest(int startId) {
		super(startId);
	}

	public PurchaseRequest(String productIdp, String developerPayloadp) {
		// A start id of -1 never raises the id passed to stopSelf in runPendingRequests.
		super(-1);
		this.productId = productIdp;
		this.developerPayload = developerPayloadp;
	}

	@Override
	protected long executeRequest(IMarketBillingService marketBillingService2)
	throws RemoteException {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", productId);
        // A null payload is left out of the bundle entirely.
        if (developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
        }
        Bundle response = marketBillingService2.sendBillingRequest(request);
        long requestId;
        PendingIntent pendingIntent
            = response.getParcelable("PURCHASE_INTENT");
        // Without a purchase intent, nothing is broadcast and the invalid id is returned, which
        // makes executeRequest fail.
        if (pendingIntent == null) {
            requestId = InAppRequest.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
        else {
            InAppManager.getCurrent().initiatePurchase(pendingIntent);
            requestId = response.getLong("REQUEST_ID",
            		InAppRequest.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
        return requestId;
	}

    @Override
    protected void responseCodeReceived(
        ResponseCode responseCode) {
        if (responseCode != ResponseCode.RESULT_OK) {
        	// A user cancel reports the item id instead of going through the base error handling.
        	if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
        		InAppManager.getCurrent().userCanceled(productId);
        	}
        	else {
        		super.responseCodeReceived(responseCode);
        	}
        }
    }


}
