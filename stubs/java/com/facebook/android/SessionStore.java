/*
 * STAND-IN for the SessionStore helper of the old Facebook Android SDK's examples (no registry
 * serves it), written from the app's callers: it keeps the stand-in session in the app's
 * preferences.
 */
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a session across starts of the app.
 */
public final class SessionStore {
	private static final String PREFS = "facebook-session";

	private SessionStore() {
	}

	/** @return true if the session was stored */
	public static boolean save(Facebook session, Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("access_token", session.accessToken)
				.putLong("expires", session.accessExpires)
				.putString("id", session.userId)
				.putString("name", session.userName)
				.commit();
	}

	/** @return true if a stored session that has not yet ended was put back into the session */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = stored.getString("access_token", null);
		long expires = stored.getLong("expires", 0);
		if (token == null || expires <= System.currentTimeMillis()) {
			return false;
		}
		session.accessToken = token;
		session.accessExpires = expires;
		session.userId = stored.getString("id", null);
		session.userName = stored.getString("name", null);
		return true;
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
