package com.welvavex.mobile;

/**
 * Receives the result of a multiple-choice dialog.
 */
public interface UserChoiceListener {
	/**
	 * Called when the user picks a choice.
	 * 
	 * @param name
	 *            the name of the choice
	 * @param identifier
	 *            the identifier the choice was added with
	 */
	public void userSelected(String name, Object identifier);

	/**
	 * Called with the state of a check box of the dialog.
	 * 
	 * @param checkboxName
	 *            the check box name
	 * @param checked
	 *            its state
	 */
	public void userCheckBoxSelections(String checkboxName, boolean checked);
}
