/*
 * Implements NativeItem with button, menu item and text box methods whose bodies do nothing.
 */
package com.welvavex.mobile.ui.widgets;

public class NativeForm implements NativeItem {

	public void addButton(String command) {

	}

	public void addMenuItem(String command) {

	}

	public void addTextBox(String command, String label) {

	}

}
