package com.welvavex.mobile.ui;

/**
 * Handles a selected menu item.
 */
public interface MenuItemHandler {

	/**
	 * @param details {widget, id}; the handler may replace the id
	 * @param index the selected index
	 */
	public void handleMenuItem(Object[] details, int index);
}
