/*
 * Shows an on-screen keypad for editing a text box's text. A TouchTextAreaWidget holds a working
 * copy, and a key panel, alpha or numeric by the box's mode, types into that copy. The box keeps
 * its old text until done() writes the copy back and restores the screen given to the constructor.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;

public class TouchKeypad extends MultiWidget implements PrimaryWidget {
	PrimaryWidget previousWidget;
	CustomTextBoxWidget textWidget;
	TouchTextAreaWidget textAreaWidget;

	public TouchKeypad(PrimaryWidget prevScreen, CustomTextBoxWidget textWidget) {
		super();
		previousWidget = prevScreen;
		this.textWidget = textWidget;
		textAreaWidget = new TouchTextAreaWidget(this.textWidget);
		addWidget(textAreaWidget);
		
		// Any mode other than ALPHA_MODE gets the numeric keys, with symbols off.
		if (this.textWidget.getMode() == CustomTextBoxWidget.ALPHA_MODE) {
			addWidget(new AlphaTouchKeys(textAreaWidget, this));
		} else {
			addWidget(new NumericTouchKeys(textAreaWidget, this, false));
		}
		
	}
	
	/**
	 * Handles the back button action. Since this is a keyboard, do nothing.
	 */
	public void back() {}
	
	public void done(){
		textAreaWidget.done();
		Application.getApplicationContainer().setWidget(previousWidget);	
	}

	public String getBackText() {
		return null;
	}

	public String getCenterSoftkeyText() {
		return "";
	}

	public ContextMenu getContextMenu() {
		return null;
	}

	public PopupMenu getMenu() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	public boolean showMenuBar() {
		return false;
	}
	public boolean showTitle() {
		return false;
	}
	
	/**
	 * Reuses the same text area so typed text survives a mode switch, re-adding it first to keep
	 * its place ahead of the new keys.
	 */
	public void setAlphaMode(){
		removeAllWidgets();
		addWidget(textAreaWidget);
		addWidget(new AlphaTouchKeys(textAreaWidget, this));
		Application.repaint();
	}
	
	public void setNumericMode(boolean symbolMode){
		removeAllWidgets();
		addWidget(textAreaWidget);
		addWidget(new NumericTouchKeys(textAreaWidget, this, symbolMode));
		Application.repaint();
	}
}
