package com.welvavex.mobile.ui;

/**
 * Told when a list item is activated or the selection is cleared by a touch.
 */
public interface ListEventListener {

	public void onItemActivated();

	public void onItemUnselected();
}
