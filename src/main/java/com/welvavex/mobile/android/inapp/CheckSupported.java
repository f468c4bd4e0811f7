/*
 * Asks the billing service whether in-app billing is available and passes the answer to the
 * current InAppManager, which broadcasts it to the app's receiver.
 */
package com.welvavex.mobile.android.inapp;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

public class CheckSupported extends InAppRequest {

	public CheckSupported() {
		super(-1);
	}

	@Override
	protected long executeRequest(IMarketBillingService marketBillingService)
	throws RemoteException {
		Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		Bundle response = marketBillingService.sendBillingRequest(request);
		int responseCode = response.getInt("RESPONSE_CODE");
		// Only a code equal to RESULT_OK's ordinal counts as supported, and any other code is
		// reported as unsupported.
		boolean supported = (responseCode == ResponseCode.RESULT_OK.ordinal());
		InAppManager.getCurrent().inAppSupported(supported);
		return InAppRequest.BILLING_RESPONSE_IGNORE_REQUEST_ID;
	}
	
	@Override
	protected void responseCodeReceived(ResponseCode responseCode) {
		// When a response code comes back for this request, unsupported is reported before the
		// base handling runs.
		InAppManager.getCurrent().inAppSupported(false);
		super.responseCodeReceived(responseCode);
	}

}
