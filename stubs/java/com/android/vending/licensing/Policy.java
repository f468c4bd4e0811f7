/*
 * STAND-IN for the License Verification Library's Policy interface (com.android.vending.licensing,
 * old API; no registry serves it). Written from the app's callers, not Google's code.
 */
package com.android.vending.licensing;

/**
 * Decides from the licence server's answers whether the app may be used.
 */
public interface Policy {

	/** The licence server's verdict. */
	public enum LicenseResponse {
		LICENSED, NOT_LICENSED, RETRY
	}

	/**
	 * Records an answer of the licence server.
	 * 
	 * @param response the verdict
	 * @param rawData the answer's data, null when the server gave none
	 */
	void processServerResponse(LicenseResponse response, ResponseData rawData);

	/** @return true if the answers recorded so far allow the app to be used */
	boolean allowAccess();
}
