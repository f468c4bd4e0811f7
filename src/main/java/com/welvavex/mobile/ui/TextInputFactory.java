package com.welvavex.mobile.ui;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.widgets.CustomTextBoxWidget;

/**
 * Abstract Text Input Factory
 */
public abstract class TextInputFactory {

	/**
	 * Create an instance of the specified text input interface.
	 * 
	 * @param textInputClassName
	 *            The String class for the text input object
	 * @param binding
	 *            reference to the textbox we are going to bind to for alert
	 *            callback
	 * @return the text returned by the text input object
	 */
	public static String createTextInput(String textInputClassName, CustomTextBoxWidget binding)
			throws Exception {
		String text = null;
		// The named class needs a public no-argument constructor and must extend this class. Any
		// Throwable, including one from getTextInput, is logged and rethrown as a plain Exception
		// that keeps only the message.
		try {
			// does the class implement the factory?
			Class clazz = Class.forName(textInputClassName);
			TextInputFactory factory = (TextInputFactory) clazz.newInstance();

			// is there a UI for this object?
			text = factory.getTextInput(binding);
		} catch (Throwable e) {
			Debug.debugWrite("No TextInput Class: " + textInputClassName
					+ ", " + e.toString());
			throw new Exception(e.getMessage());
		}
		return text;
	}

	/**
	 * Gets the text input for the given textbox.
	 * 
	 * @return the text input
	 */
	public abstract String getTextInput(CustomTextBoxWidget binding);
}
