package com.welvavex.mobile;

/**
 * Receives the answer of a yes/no (or ok) dialog.
 */
public interface IConfirmationListener {
	/**
	 * Called when the user answers the dialog.
	 * 
	 * @param isAffirmative
	 *            true for yes/ok
	 * @param name
	 *            the action name the dialog was opened with
	 */
	public void confirmAction(boolean isAffirmative, String name);
}
