/*
 * STAND-IN for the License Verification Library's LicenseCheckerCallback
 * (com.android.vending.licensing, old API; no registry serves it). Written from the app's
 * callers, not Google's code.
 */
package com.android.vending.licensing;

/**
 * Receives the outcome of {@link LicenseChecker#checkAccess}.
 */
public interface LicenseCheckerCallback {

	/**
	 * Errors of the app's own set-up. The stand-in checker never reports one, so it names none.
	 */
	public enum ApplicationErrorCode {
	}

	/** The app may be used. */
	void allow();

	/** The app may not be used. */
	void dontAllow();

	/** The check could not be made because of an error in the app. */
	void applicationError(ApplicationErrorCode errorCode);
}
