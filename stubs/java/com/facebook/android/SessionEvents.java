/*
 * STAND-IN for the SessionEvents helper of the old Facebook Android SDK's examples (no registry
 * serves it), written from the app's callers: it passes sign-in outcomes to the listeners.
 */
package com.facebook.android;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners how sign-ins end.
 */
public final class SessionEvents {
	private static final CopyOnWriteArrayList<AuthListener> authListeners = new CopyOnWriteArrayList<AuthListener>();

	private SessionEvents() {
	}

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners) {
			listener.onAuthFail(error);
		}
	}

	/**
	 * Hears how a sign-in ended.
	 */
	public static interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}
}
