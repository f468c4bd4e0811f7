package com.welvavex.mobile.ui.widgets;

/**
 * Receives the softkey and button commands of a CustomForm.
 */
public interface CustomFormListener {

	public void commandAction(CustomFormCommand command, CustomForm form);
}
