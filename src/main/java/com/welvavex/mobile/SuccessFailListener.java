package com.welvavex.mobile;

/**
 * Receives the outcome of an action.
 */
public interface SuccessFailListener {
	/**
	 * @param source
	 *            the action that succeeded
	 */
	public void success(Object source);

	/**
	 * @param source
	 *            the action that failed
	 * @param message
	 *            the reason
	 */
	public void failure(Object source, String message);
}
