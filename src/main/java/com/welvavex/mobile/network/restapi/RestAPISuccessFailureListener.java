package com.welvavex.mobile.network.restapi;

/**
 * Receives the outcome of a {@link RestAPIMethod} call.
 */
public interface RestAPISuccessFailureListener {
	/**
	 * Called when the method completed and its response was processed.
	 * 
	 * @param method
	 *            the completed method
	 */
	public void onRestAPIMethodCallSuccess(RestAPIMethod method);

	/**
	 * Called when the method failed.
	 * 
	 * @param method
	 *            the failed method
	 * @param e
	 *            the cause; a WelvavexException for server-reported errors
	 */
	public void onRestAPIMethodCallFailure(RestAPIMethod method, Exception e);
}
