package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.ui.Widget;

/**
 * A form field that takes user input.
 */
public interface UserInputWidget extends Widget {

	public String getText();

	/**
	 * @return true if the user changed the value
	 */
	public boolean isChanged();
}
