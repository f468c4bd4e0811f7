/*
 * STAND-IN for the License Verification Library's LicenseChecker (com.android.vending.licensing,
 * old API; no registry serves it). Written from the app's callers, not Google's code. It is a
 * licence server that always refuses: every check hands the policy a NOT_LICENSED answer and
 * ends in the callback's dontAllow.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the licence server whether this app may be used, and tells a callback.
 */
public class LicenseChecker {
	/** The server's response code for an app that is not licensed. */
	private static final int NOT_LICENSED = 1;

	private final Policy policy;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @param context the app's context
	 * @param policy records the server's answers
	 * @param encodedPublicKey the app's licensing key, Base64
	 */
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		this.policy = policy;
	}

	/**
	 * Checks the licence. The answer arrives on the main thread, after the caller has returned.
	 */
	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				ResponseData data = new ResponseData();
				data.responseCode = NOT_LICENSED;
				policy.processServerResponse(Policy.LicenseResponse.NOT_LICENSED, data);
				callback.dontAllow();
			}
		});
	}

	/** Drops the answers not yet delivered. */
	public synchronized void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
