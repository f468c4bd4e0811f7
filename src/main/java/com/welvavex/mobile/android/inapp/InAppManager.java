/*
 * Front end for in-app billing. The constructor records the new instance as the current one,
 * creates an InAppService attached to the given context, and stores the package name used by
 * requests. Public methods wrap a request and pass it to the service. Request and service code
 * call back through getCurrent() into the package methods, which turn each event into a broadcast
 * on the context. InAppBroadcastReceiver listens for those broadcasts and maps them to listener
 * calls. shutDown unbinds the service and clears the current instance.
 */
package com.welvavex.mobile.android.inapp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;

public class InAppManager{ 
    /**
     * Broadcast action names. Each one is paired with the extra keys below and is registered by
     * InAppBroadcastReceiver.
     */
    public static final String ACTION_INAPP_SUPPORTED = "com.welvavex.mobile.android.INAPP_SUPPORTED";
    public static final String ACTION_INAPP_ERROR = "com.welvavex.mobile.android.INAPP_ERROR";
    public static final String ACTION_INAPP_INITIATE = "com.welvavex.mobile.android.INAPP_INITIATE";
    public static final String ACTION_INAPP_CANCELED = "com.welvavex.mobile.android.INAPP_CANCELED";
    public static final String ACTION_INAPP_FETCHING = "com.welvavex.mobile.android.INAPP_FETCHING";
    public static final String ACTION_INAPP_COMPLETE = "com.welvavex.mobile.android.INAPP_COMPLETE";

    /**
     * Extra keys for the broadcasts. The fetching action has no key because it sends no data.
     */
    public static final String INAPP_SUPPORTED = "InApp_Supported";
    public static final String INAPP_ERROR = "InApp_Error";
    public static final String INAPP_INITIATE  = "InApp_Initiate";
    public static final String INAPP_CANCELED  = "InApp_Canceled";
    public static final String INAPP_COMPLETE  = "InApp_Complete";
    public static final String INAPP_COMPLETE_SIGNATURE  = "InApp_Complete_Signature";
    
	private Handler mHandler;
    private Context context;
    private InAppService inAppService;
    /**
     * Static, so requests and the service reach the manager through getCurrent() without a
     * reference. It holds the last constructed instance and is null after shutDown.
     */
    private static InAppManager current;

    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        // Converts from an ordinal value to the PurchaseState
        public static PurchaseState valueOf(int index) {
            // This overload takes an ordinal instead of a name. Indexes outside 0..2 fall back to
            // CANCELED, so for example 5 and -1 both give CANCELED.
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }

    public InAppManager(Context context) {
        // Assigned before setup so getCurrent() already returns this instance by the time any
        // request is built.
        current = this;
        this.context = context;
        setup(context);
        
        // Stored statically on InAppRequest, so every request created afterwards sees this package
        // name.
        InAppRequest.packageName = context.getPackageName();

    }
    /**
     * Returns the most recently created instance.
     * @return
     */
    public static InAppManager getCurrent() {
        return current;
    }

    private void requestPurchase(String productId, String developerPayload)
    throws RemoteException {
    	// The request is sent right away if the billing binder is held. Otherwise it is queued
    	// until binding completes, and RemoteException is thrown if binding fails.
    	PurchaseRequest request = new PurchaseRequest(productId, developerPayload);
    	inAppService.executeRequest(request);
    }
    
    
    void apiError(String errorDescription) {
		Intent intent = new Intent(InAppManager.ACTION_INAPP_ERROR);
		intent.putExtra(InAppManager.INAPP_ERROR, errorDescription);
		context.sendBroadcast(intent);
	}

    public void checkBillingSupported() {
    	try {
			// A RemoteException here is only printed, and no supported or unsupported broadcast is
			// sent in that case.
			inAppService.executeRequest(new CheckSupported());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    void fetchingPuchaseInfo() {
		Intent intent = new Intent(InAppManager.ACTION_INAPP_FETCHING);
		context.sendBroadcast(intent);
    }
    
    void inAppSupported(boolean supported) {
		Intent intent = new Intent(InAppManager.ACTION_INAPP_SUPPORTED);
		intent.putExtra(InAppManager.INAPP_SUPPORTED, supported);
		context.sendBroadcast(intent);
	}

    void initiatePurchase(PendingIntent purchaseIntent) {
		Intent intent = new Intent(InAppManager.ACTION_INAPP_INITIATE);
		intent.putExtra(InAppManager.INAPP_INITIATE, purchaseIntent);
		context.sendBroadcast(intent);
	}

    void purchaseResponse(String signedData, String signature) {
		Intent intent = new Intent(InAppManager.ACTION_INAPP_COMPLETE);
		intent.putExtra(InAppManager.INAPP_COMPLETE, signedData);
		intent.putExtra(InAppManager.INAPP_COMPLETE_SIGNATURE, signature);
		context.sendBroadcast(intent);
	}
    
    public void requestPurchase(String productId, int accountId)
    throws RemoteException {
        // The account id becomes the developer payload as decimal text, so 42 is sent as "42".
        String developerPayload = Integer.toString(accountId);
        requestPurchase(productId, developerPayload);
    }

    public void restoreTransactions()
    throws RemoteException {
    	// The nonce is registered in InAppService's known set, so the signed reply carrying it
    	// will be accepted once.
    	inAppService.executeRequest(new RestoreTransactions(InAppService.generateNonce()));
    }

    protected void setup(Context context) {
        mHandler = new Handler();
        inAppService = new InAppService();
        // Attaches the context as the service's base context, so this directly constructed service
        // can bind without being started by the system.
        inAppService.setContext(context);
    }

    protected void shutDown() {
        inAppService.unbind();
        // After this call, getCurrent() returns null until another manager is constructed.
        current = null;
    }
    public interface OnInAppSupportedListener{
        void onInAppSupported(boolean supported);

    }

    void userCanceled(String productId) {
		Intent intent = new Intent(InAppManager.ACTION_INAPP_CANCELED);
		intent.putExtra(InAppManager.INAPP_CANCELED, productId);
		context.sendBroadcast(intent);
	}
	public interface OnAPIErrorListener {
    	void onAPIError(String errorDescription);
    }
    
    /**
     * Receives the purchase-flow events dispatched by InAppBroadcastReceiver in the order the
     * broadcasts arrive.
     */
    public interface OnPurchaseListener {
    	void onInitiatePurchase(PendingIntent purchaseIntent);
        void onUserCanceled(String productId);
        /**
         * Indicates while the application is waiting for response from the the Android Market Server
         */
        void onFetchingPuchaseInfo();

        /**
         * Called only for PURCHASED transactions, together with the signed data and signature that
         * passed verification.
         */
        void onPurchaseVerified(VerifiedTransaction trans, String signedData, String signature);
        void onPurchaseCanceled(VerifiedTransaction trans);
        void onPurchaseRefunded(VerifiedTransaction trans);

    }
}
