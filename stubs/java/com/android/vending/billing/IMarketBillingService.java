/*
 * STAND-IN for Android Market's in-app billing service interface (version 1, AIDL form; no
 * registry serves it). Written from the app's callers, not Google's code. It answers unpaid:
 * whatever service the app binds to, every request gets RESPONSE_CODE 3 (billing unavailable),
 * with no request id and no purchase intent, so nothing is ever bought.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The market's billing service: one call that takes a request bundle and answers with a bundle.
 */
public interface IMarketBillingService extends IInterface {

	/**
	 * @param request BILLING_REQUEST names the request; the other keys depend on it
	 * @return RESPONSE_CODE, and REQUEST_ID or PURCHASE_INTENT where the request has them
	 */
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	/**
	 * Base of a service implementation, and the way from a bound binder to the interface.
	 */
	public static abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
		/** RESULT_BILLING_UNAVAILABLE of the billing protocol. */
		private static final int RESULT_BILLING_UNAVAILABLE = 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * @return the service itself when it lives in this process, else the market's answer,
		 *         which is always "billing unavailable"
		 */
		public static IMarketBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService) {
				return (IMarketBillingService) local;
			}
			return new Stub() {
				public Bundle sendBillingRequest(Bundle request) {
					Bundle response = new Bundle();
					response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
					return response;
				}
			};
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
