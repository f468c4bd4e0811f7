package com.welvavex.mobile.actions;

import com.welvavex.mobile.SuccessFailListener;

/**
 * A step of an {@link ActionSequence}. It reports its outcome to its listener.
 */
public interface Action {
	/**
	 * Runs the action.
	 * 
	 * @param sequence
	 *            the sequence that runs it
	 */
	public void execute(ActionSequence sequence);

	/**
	 * @param listener
	 *            told of success or failure
	 */
	public void setListener(SuccessFailListener listener);
}
