package com.welvavex.mobile.ui;

/**
 * Completion callback of an asynchronous job.
 */
public interface CallbackHandler {

	/**
	 * @param sender the object that finished
	 * @param action what finished
	 * @return true if handled
	 */
	public boolean callbackAction(Object sender, String action);
}
