package com.welvavex.mobile.ui.widgets;

/**
 * Builds a form out of the platform's native controls.
 */
public interface NativeItem {

	public void addButton(String command);

	public void addMenuItem(String command);

	public void addTextBox(String command, String label);
}
