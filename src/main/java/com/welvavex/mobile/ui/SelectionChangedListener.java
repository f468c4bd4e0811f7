package com.welvavex.mobile.ui;

/**
 * Told when the selected index of a choice widget changes.
 */
public interface SelectionChangedListener {

	/**
	 * @param index the new selected index
	 * @param identifier the identifier given with the listener
	 */
	public void onSelectionChanged(int index, Object identifier);
}
