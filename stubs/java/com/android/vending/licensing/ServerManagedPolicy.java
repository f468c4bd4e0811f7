/*
 * STAND-IN for the License Verification Library's ServerManagedPolicy
 * (com.android.vending.licensing, old API; no registry serves it). Written from the app's
 * callers, not Google's code: it allows access only after a LICENSED answer, and gives its
 * subclasses the last answer and a preference store.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A policy that follows the licence server's last answer.
 */
public class ServerManagedPolicy implements Policy {
	private static final String PREFS_FILE = "com.android.vending.licensing.ServerManagedPolicy";

	/** Preferences of the policy, for the subclasses' own values. */
	protected final Preferences mPreferences;
	/** The server's last verdict; RETRY until one arrives. */
	protected Policy.LicenseResponse mLastResponse = Policy.LicenseResponse.RETRY;

	/**
	 * @param context the app's context
	 * @param obfuscator hides the stored values
	 */
	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
		mPreferences = new Preferences(context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE));
	}

	public boolean allowAccess() {
		return mLastResponse == Policy.LicenseResponse.LICENSED;
	}

	public void processServerResponse(Policy.LicenseResponse response, ResponseData rawData) {
		mLastResponse = response;
	}

	/**
	 * String values of the policy; edits are kept until {@link #commit()}.
	 */
	protected static class Preferences {
		private final SharedPreferences preferences;
		private SharedPreferences.Editor editor;

		Preferences(SharedPreferences preferences) {
			this.preferences = preferences;
		}

		public String getString(String key, String defValue) {
			return preferences.getString(key, defValue);
		}

		public void putString(String key, String value) {
			if (editor == null) {
				editor = preferences.edit();
			}
			editor.putString(key, value);
		}

		public void commit() {
			if (editor != null) {
				editor.commit();
				editor = null;
			}
		}
	}
}
