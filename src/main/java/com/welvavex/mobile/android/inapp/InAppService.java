/*
 * Connects the app to the Market billing service. executeRequest sends a request at once when a
 * binder is held; otherwise it binds and queues the request until onServiceConnected drains the
 * queue. Requests that received a non-negative id are kept by id until a RESPONSE_CODE intent
 * routes the code back to them. An IN_APP_NOTIFY intent triggers a GET_PURCHASE_INFORMATION
 * request with a fresh nonce. The following PURCHASE_STATE_CHANGED data is checked for signature
 * and nonce, broadcast through InAppManager, and its notification ids are confirmed. The queue,
 * the id map, the binder and the nonce set are static, so every instance shares them.
 */
package com.welvavex.mobile.android.inapp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppService extends Service
implements ServiceConnection {
    private static final String TAG = "InAppBillingService";

    /**
     * Intent actions delivered to this service, read in handleCommand.
     */
    public static final String ACTION_RESPONSE_CODE =
    	"com.android.vending.billing.RESPONSE_CODE";
    
    public static final String ACTION_PURCHASE_STATE_CHANGED =
    	"com.android.vending.billing.PURCHASE_STATE_CHANGED";
    
    public static final String ACTION_NOTIFY =
    	"com.android.vending.billing.IN_APP_NOTIFY";

    /**
     * Extra keys read from those intents in handleCommand.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";
    public static final String INAPP_RESPONSE_CODE = "response_code";
    public static final String INAPP_REQUEST_ID = "request_id";

    /**
     * Requests waiting for a binder, kept in FIFO order and drained by runPendingRequests.
     */
    private static LinkedList<InAppRequest> pendingBillingRequests =
    	new LinkedList<InAppRequest>();

    /**
     * Requests keyed by the id the billing service returned. An entry is removed when its response
     * code arrives.
     */
    private static HashMap<Long, InAppRequest> sentBillingRequests =
    	new HashMap<Long, InAppRequest>();
   
    /**
     * Null until a connection is made and reset to null on disconnect. executeRequest treats null
     * as a signal to bind first.
     */
    private static IMarketBillingService marketBillingService;

    /**
     * The public key for the application.
     */
    private static final String PUB_KEY =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnIf77EPXCk53VT71JFEOqQmZf/"
        + "DYzIXE3WAwhAKrWV4De4LxVHaNHIPZ528rA9HncadgeuhZ6uiC9Ys7GBZTnmSHnRHlJ"
        + "SQDU+JhwbVYbip2fu0M4ON0+sw+zmgM1+4cSFvSszzkZAKbzRjGmHt94WGN7n7cxEb9w"
        + "BtAERTEQzQIDAQAB";

    public static final String MARKET_BILLING_SERVICE_ACTION =
    	"com.android.vending.billing.MarketBillingService.BIND";

    // Used for generating nonces.
    private static final SecureRandom RANDOM = new SecureRandom();

    // A cache of valid nonces minted by the application
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();
	
    /**
     * Sends queued requests in order, and a request leaves the queue only when it gets a
     * non-negative id. A negative id or a RemoteException starts a rebind and stops the loop,
     * leaving that request at the head for the next connection. When the queue is empty, stopSelf
     * is called with the highest start id sent. For example, sent requests with start ids -1 and 5
     * give stopSelf(5). Requests built with -1 never raise that maximum, so if only such requests
     * were sent, stopSelf is not called.
     */
    private void runPendingRequests() {
    	int maxStartId = -1;
    	while(true) {
    		InAppRequest request = pendingBillingRequests.peek();
    		if (request == null) {
    			if (maxStartId >= 0) {
    				// stopSelf(int) stops the service only if this id is the most recent start id.
    				stopSelf(maxStartId);
    			}
    			return;
    		}
    		try {
				long requestId = request.executeRequest(marketBillingService);
	    		if (requestId >= 0 ) {
	    			pendingBillingRequests.remove();
	    			if (maxStartId < request.getStartId()) {
	    				maxStartId = request.getStartId();
	    			}
	    		}
	    		else {
	    			bindToMarketBillingService();
	    			return;
	    		}
			} catch (RemoteException e) {
				e.printStackTrace();
				bindToMarketBillingService();
				return;
			}
    	}
    }

    /**
     * Mints a new nonce and remembers it.
     * @return a nonce that will be sent to Android Market
     */
    public static long generateNonce() {
        // The nonce is added to the known set before it is returned, so a reply can never arrive
        // before its nonce is known.
        long nonce = RANDOM.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }

    public static void removeNonce(long nonce) {
        sKnownNonces.remove(nonce);
    }

    public static boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }
    

    private void checkResponseCode(long requestId, InAppRequest.ResponseCode responseCode) {
    	// An unknown id, including the -1 used when the extra is missing, finds no request and is
    	// ignored. The entry is removed either way, so each id is handled at most once.
    	InAppRequest request = sentBillingRequests.get(requestId);
    	if(request != null) {
    		request.responseCodeReceived(responseCode);
    	}
    	sentBillingRequests.remove(requestId);
    }

    private void confirmNotifications(int startId, String[] orders) {
    	try {
			executeRequest(new ConfirmNotifications(startId, orders));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    private void inAppNotifyReceived(int startId, String notifyId) {
    	try {
    		// The fetching broadcast is sent before the request, so listeners learn of the wait
    		// even if the request then fails.
    		InAppManager.getCurrent().fetchingPuchaseInfo();
    		executeRequest(new GetPurchaseInformation(startId, notifyId, generateNonce()));
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Decodes the application's public key.
     */
    private PublicKey getPublicKey() {
        // The key is decoded on every call, and a bad key or missing RSA support surfaces as an
        // unchecked exception.
        try {
            byte[] decodedKey = Base64.decode(PUB_KEY, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            // The key string is malformed; treated as unrecoverable.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Checks run in a fixed order: missing data or signature, then the signature, then a known
     * nonce. A failure at any step returns silently. The nonce is removed once it is found, so a
     * second delivery of the same data is ignored. The raw data is broadcast once, and only
     * transactions with a notification id are confirmed. JSON errors are swallowed, so nothing is
     * broadcast for malformed data.
     */
    private void purchaseStateChanged(int startId, String signedData, String signature) {
        if ((signedData == null) || signedData.isEmpty()){
            return;
        }

        JSONObject jObject;
        ArrayList<VerifiedTransaction> purchases = null;
        long nonce = -1;
        boolean verifiedPurchase = false;

        // First check that the signed data has not been tampered and is signed by Google Play.
        if (TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase data has no signature.");
            return;
        }
        PublicKey key = this.getPublicKey();
        verifiedPurchase = verify(key, signedData, signature);
        if (!verifiedPurchase) {
            return;
        }

        // Now parse the validated JSON data.
        try {
            jObject = new JSONObject(signedData);
            // A missing nonce reads as 0, which is accepted only if RANDOM happened to mint 0.
            nonce = jObject.optLong("nonce");
            JSONArray jTransactionsArray = jObject.optJSONArray("orders");
            if (isNonceKnown(nonce)) {
                // Parse the JSON array of individual purchase states.
                purchases = VerifiedTransaction.parsePurchaseData(jTransactionsArray, verifiedPurchase);

            	removeNonce(nonce);
            	if (purchases != null) {
            		ArrayList<String> notifyList = new ArrayList<String>();
	                for (VerifiedTransaction purchase : purchases) {
	                    if (purchase.notificationId != null) {
	                        notifyList.add(purchase.notificationId);
	                    }
	                }
	                InAppManager.getCurrent().purchaseResponse(signedData, signature);
	                String[] orders = new String[notifyList.size()];
	           	 	notifyList.toArray(orders);
                	// An empty list sends no confirmation request.
                	if (notifyList.size() != 0) {
               	 		confirmNotifications(startId, orders);
                	}
            	}
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Verifies that the data was signed with the given signature. The data is
     * in JSON format and signed with a private key.
     * @param publicKey the public key associated with the developer account
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     * @return true if the signature matches or no key is given
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        
        try {
            // A null key skips the check and counts as verified, as the doc comment says. Crypto
            // exceptions are logged and return false.
            if (publicKey == null) return true;
        	sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update( signedData.getBytes() );
            if (sig.verify( Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            Log.e(TAG, "Signature verification failed.");
            return false;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        }
        return false;
    }
    
    /**
     * Binds the service to Android Market.
     *
     * @return true if the binding succeeded, false if it failed
     */
    boolean bindToMarketBillingService() {
        try {
        	Intent intent = new Intent(MARKET_BILLING_SERVICE_ACTION);
            // Binding is asynchronous: true only means onServiceConnected will be called later
            // with the binder. A SecurityException is logged and returns false.
            boolean bindResult = bindService(intent, this,
            		Context.BIND_AUTO_CREATE);
            if (bindResult) {
            	return true;
            } else {
                Log.e(TAG, "Could not bind to service.");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
        }
        return false;
    }

    /**
     * There are three outcomes. A non-negative id is stored until its response code arrives. The
     * ignore id returns without storing. Any other negative id throws. Without a binder, the
     * request is queued only if binding starts, and otherwise a RemoteException is thrown.
     */
    void executeRequest(InAppRequest request) throws RemoteException {
    	if (marketBillingService != null) {
    		long requestId = request.executeRequest(marketBillingService);
    		if (requestId >= 0) {
    			sentBillingRequests.put(requestId, request);
    		}
    		else if (requestId != InAppRequest.BILLING_RESPONSE_IGNORE_REQUEST_ID) {
    			throw new RemoteException();
    		}
    	} else {
    		if (bindToMarketBillingService()) {
    			pendingBillingRequests.add(request);
    		}
    		else {
    			throw new RemoteException();
    		}
    	}
    }
    
    public void handleCommand(Intent intent, int startId) {
    	Log.d("command ", " " + startId);
    	String action = intent.getAction();
    	if (ACTION_NOTIFY.equals(action)) {
    		String notifyId = intent.getStringExtra(NOTIFICATION_ID);
    		Log.d("startId", "notify" + notifyId);
    		inAppNotifyReceived(startId, notifyId);
    	}
    	else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
    		String signedData = intent.getStringExtra(INAPP_SIGNED_DATA);
    		String signature = intent.getStringExtra(INAPP_SIGNATURE);
    		Log.d("state change", "notify" + startId);
    		purchaseStateChanged(startId, signedData, signature);
    	}
    	else if (ACTION_RESPONSE_CODE.equals(action)) {
    		// A missing response code defaults to RESULT_ERROR's ordinal.
    		long requestId = intent.getLongExtra(INAPP_REQUEST_ID, -1L);
    		InAppRequest.ResponseCode responseCode = InAppRequest.ResponseCode.valueOf(
    				intent.getIntExtra(INAPP_RESPONSE_CODE, InAppRequest.ResponseCode.RESULT_ERROR.ordinal()));
    		Log.d("response", "response" + requestId);
    		checkResponseCode(requestId, responseCode);
    	}
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        marketBillingService = IMarketBillingService.Stub.asInterface(service);
        // Sends the requests queued while the service was unbound.
        runPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "Billing service disconnected");
        // The next executeRequest sees null and binds again.
        marketBillingService = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	// A null intent carries no command and is skipped.
    	if (intent != null) {
    		handleCommand(intent, startId);
    	}
    }

    public void setContext(Context context) {
    	// ContextWrapper allows the base context to be set only once, so this can be called only
    	// once per instance.
    	attachBaseContext(context);
    }
    
    public void unbind() {
        try {
			// unbindService throws IllegalArgumentException when this connection is not bound, for
			// example after a failed bind. That exception is only printed here.
			unbindService(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
    }
}
