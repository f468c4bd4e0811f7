package com.welvavex.mobile.ui;

/**
 * Render a modal dialog with no buttons, denoting just the status of some action.
 */

public class WaitMessageWidget extends AlertWidget{
	/**
	 * Same dialog set-up as UserChoiceWidget, but nothing is added to choose.
	 */
	public WaitMessageWidget(String title, String message){
		super (title, message, false);
		this.setStandardAlertWidget(false);
	}
}
