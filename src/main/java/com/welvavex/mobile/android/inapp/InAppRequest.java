package com.welvavex.mobile.android.inapp;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

/**
 * 
 * A request to the market's billing service. InAppService runs it once the service is bound
 * and keeps it under the request id the market answers, until the market's response code for
 * that id arrives.
 * 
 */
public abstract class InAppRequest {
	/** The market gave no request id: the request failed and is tried again after a rebind. */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
	/** The request is answered at once and expects no response code later. */
	public static final long BILLING_RESPONSE_IGNORE_REQUEST_ID = -2;

	/** This app's package, sent with every request. Set by InAppManager. */
	static String packageName;

	private final int startId;

	/**
	 * The market's response codes, in the order of their numbers on the wire.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		// Converts from an ordinal value to the ResponseCode
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	/**
	 * @param startId the service start this request belongs to, -1 for none
	 */
	public InAppRequest(int startId) {
		this.startId = startId;
	}

	public int getStartId() {
		return startId;
	}

	protected Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", packageName);
		return request;
	}

	/**
	 * Sends the request.
	 * @return the market's request id, or BILLING_RESPONSE_INVALID_REQUEST_ID or
	 * BILLING_RESPONSE_IGNORE_REQUEST_ID
	 */
	protected abstract long executeRequest(IMarketBillingService marketBillingService)
	throws RemoteException;

	/**
	 * The market's response code for this request. Anything but RESULT_OK is reported as an
	 * API error.
	 */
	protected void responseCodeReceived(ResponseCode responseCode) {
		if (responseCode != ResponseCode.RESULT_OK) {
			InAppManager.getCurrent().apiError(responseCode.toString());
		}
	}
}
