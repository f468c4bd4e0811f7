package com.welvavex.mobile;

/**
 * Told when the user cancels a long-running operation.
 */
public interface CancelListener {
	/**
	 * @param source
	 *            the screen or object that was cancelled
	 */
	public void Cancelled(Object source);
}
