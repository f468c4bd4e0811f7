/*
 * STAND-IN for the old Facebook Android SDK's Facebook class (no registry serves that API). A
 * plain sign-in stand-in written from the app's callers, not Facebook's code: authorize signs
 * in this device's local account at once (no dialog, no network) and hands the listener a
 * token for it; request("me") answers that account's id and name; logout ends the session.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session with the sign-in service.
 */
public class Facebook {
	/** Where the device's local account is kept. */
	private static final String ACCOUNT_PREFS = "facebook-local-account";
	private static final String LOCAL_NAME = "Local user";
	/** How long a session lasts, in seconds. */
	private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;

	String accessToken;
	long accessExpires;
	String userId;
	String userName;

	/**
	 * @param appId the app's id with the service
	 */
	public Facebook(String appId) {
	}

	/**
	 * Signs the device's local account in. The listener hears of it on the main thread, after
	 * the caller has returned, as it would after a sign-in dialog.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		SharedPreferences account = activity.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
		final String id;
		if (account.contains("id")) {
			id = account.getString("id", null);
		} else {
			id = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
			account.edit().putString("id", id).commit();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				userId = id;
				userName = LOCAL_NAME;
				accessToken = UUID.randomUUID().toString();
				accessExpires = System.currentTimeMillis() + SESSION_SECONDS * 1000;
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", Long.toString(SESSION_SECONDS));
				listener.onComplete(values);
			}
		});
	}

	/** Ends a sign-in started in another activity; this stand-in starts none. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** @return the session's token, null when signed out */
	public String getAccessToken() {
		return accessToken;
	}

	/** @return when the session ends, in milliseconds since 1970 */
	public long getAccessExpires() {
		return accessExpires;
	}

	/**
	 * Reads from the service's graph; only "me", the signed-in account, is served.
	 * 
	 * @return the answer as JSON text, an "error" object on failure
	 */
	public String request(String graphPath) {
		try {
			JSONObject answer = new JSONObject();
			if (accessToken == null) {
				answer.put("error", error("OAuthException", "Not signed in"));
			} else if (!"me".equals(graphPath)) {
				answer.put("error", error("GraphMethodException", "Unsupported path: " + graphPath));
			} else {
				answer.put("id", userId);
				answer.put("name", userName);
			}
			return answer.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject error(String type, String message) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("type", type);
		error.put("message", message);
		return error;
	}

	/**
	 * Ends the session.
	 * 
	 * @return "true"
	 */
	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		userId = null;
		userName = null;
		return "true";
	}

	/**
	 * Hears how a sign-in ended.
	 */
	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
