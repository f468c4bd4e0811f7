/*
 * Turns the app-level broadcasts sent by InAppManager back into listener calls.
 * registerInAppReceiver subscribes this receiver to the six InAppManager actions on a context.
 * onReceive picks the branch by action, reads that action's extras and calls one dispatch method.
 * Each dispatch method forwards to its listener only when a listener has been set with the
 * matching setter. Purchase-complete data is parsed again here into transactions, and each
 * transaction goes to the purchase listener by its purchase state.
 */
package com.welvavex.mobile.android.inapp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

public class InAppBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "InAppReceiver";
	/**
	 * Any listener may be left null. Events meant for a null listener are dropped without notice.
	 */
	private InAppManager.OnAPIErrorListener errorListener;
	private InAppManager.OnPurchaseListener purchaseListener;
	private InAppManager.OnInAppSupportedListener inAppSupportedListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (InAppManager.ACTION_INAPP_SUPPORTED.equals(action)) {
			// A missing extra reads as false, so it is reported as unsupported.
			boolean supported = intent.getBooleanExtra(InAppManager.INAPP_SUPPORTED, false);
			inAppSupported(supported);
		}
		else if (InAppManager.ACTION_INAPP_ERROR.equals(action)) {
			String errorDescription = intent.getStringExtra(InAppManager.INAPP_ERROR);
			apiError(errorDescription);
		}
		else if (InAppManager.ACTION_INAPP_INITIATE.equals(action)) {
			PendingIntent purchaseIntent = intent.getParcelableExtra(InAppManager.INAPP_INITIATE);
			initiatePurchase(purchaseIntent);
		}
		else if (InAppManager.ACTION_INAPP_CANCELED.equals(action)) {
			String productId = intent.getStringExtra(InAppManager.INAPP_CANCELED);
			userCanceled(productId);
		}
		else if (InAppManager.ACTION_INAPP_FETCHING.equals(action)) {
			// This action carries no extra and only signals that purchase information is being
			// fetched.
			fetchingPuchaseInfo();
		}
		else if (InAppManager.ACTION_INAPP_COMPLETE.equals(action)) {
			String signedData = intent.getStringExtra(InAppManager.INAPP_COMPLETE);
			String signature = intent.getStringExtra(InAppManager.INAPP_COMPLETE_SIGNATURE);
			purchaseResponse(signedData, signature);
		}
		else {
			// Any other action is logged and not dispatched.
			Log.w(TAG, "unexpected action: "+action);
		}
	}

	void inAppSupported(boolean supported) {
		if (inAppSupportedListener != null) {
			inAppSupportedListener.onInAppSupported(supported);
		}
	}

	void initiatePurchase(PendingIntent purchaseIntent) {
		if (purchaseListener != null) {
			purchaseListener.onInitiatePurchase(purchaseIntent);
		}
	}

	void userCanceled(String productId) {
		if (purchaseListener != null) {
			purchaseListener.onUserCanceled(productId);
		}
	}

	void fetchingPuchaseInfo() {
		if (purchaseListener != null) {
			purchaseListener.onFetchingPuchaseInfo();
		}
	}

	/**
	 * Parsing only happens when a purchase listener is set. The raw data and signature were
	 * already checked by InAppService before InAppManager broadcast them.
	 */
	void purchaseResponse(String signedData, String signature) {
		if (purchaseListener != null) {
			ArrayList<VerifiedTransaction> transactions = VerifiedTransaction.parsePurchaseData(signedData);
			for (VerifiedTransaction trans : transactions) {
				// Only PURCHASED transactions receive the signed data and signature, for example
				// for the listener to keep or check again. Refunds and cancellations pass only the
				// transaction.
				switch(trans.purchaseState) {
				case PURCHASED:
					purchaseListener.onPurchaseVerified(trans, signedData, signature);
					break;
				case REFUNDED:
					purchaseListener.onPurchaseRefunded(trans);
					break;
				case CANCELED:
					purchaseListener.onPurchaseCanceled(trans);
					break;
				}
			}
		}
	}

	void apiError(String errorDescription) {
		if (errorListener != null) {
			errorListener.onAPIError(errorDescription);
		}
	}

	/**
	 * The filter lists the same six actions that onReceive handles. Events are delivered only
	 * after this call.
	 */
	public void registerInAppReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(InAppManager.ACTION_INAPP_SUPPORTED);
		filter.addAction(InAppManager.ACTION_INAPP_ERROR);
		filter.addAction(InAppManager.ACTION_INAPP_INITIATE);
		filter.addAction(InAppManager.ACTION_INAPP_CANCELED);
		filter.addAction(InAppManager.ACTION_INAPP_FETCHING);
		filter.addAction(InAppManager.ACTION_INAPP_COMPLETE);
		context.registerReceiver(this, filter);
	}

	public void setErrorListener(InAppManager.OnAPIErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setInAppSupportedListener(InAppManager.OnInAppSupportedListener inAppSupportedListener) {
		this.inAppSupportedListener = inAppSupportedListener;
	}

	public void setPurchaseListener(InAppManager.OnPurchaseListener purchaseListener) {
		this.purchaseListener = purchaseListener;
	}
}
