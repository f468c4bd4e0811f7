/*
 * Asks for the user's phone number on a form with next and close buttons and matching softkey
 * commands, shown when run as an action. The field is prefilled from the stored configuration
 * value, then from the platform's own number, then left empty. Next saves the entered number to
 * the configuration and reports success to the listener; close quits the application. Buttons and
 * softkeys share the commandAction path.
 */
package com.welvavex.mobile.ui.widgets.drm;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.actions.Action;
import com.welvavex.mobile.actions.ActionSequence;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.ButtonWidget;
import com.welvavex.mobile.ui.widgets.CustomForm;
import com.welvavex.mobile.ui.widgets.CustomFormCommand;
import com.welvavex.mobile.ui.widgets.CustomFormListener;
import com.welvavex.mobile.ui.widgets.CustomTextBoxWidget;
import com.welvavex.mobile.ui.widgets.SimpleTextWidget;

public class PhoneNumberForm extends CustomForm implements Action,
		CustomFormListener {

	private SuccessFailListener listener;

	private CustomTextBoxWidget phoneNumber;

	private ButtonWidget nextButton;
	private ButtonWidget closeButton;

	private CustomFormCommand doneCommand;
	private CustomFormCommand closeCommand;

	public PhoneNumberForm(String title, String message) {
		super(title, null);

		String phoneNumberVal = ConfigurationManager.phoneNumber.get();
		// An empty stored value falls back to the number reported by the platform, which may be
		// null; the next check turns null into an empty field.
		if (phoneNumberVal.length() == 0) {
			phoneNumberVal = Application.getPlatformProvider().getPhoneNumber();
		}

		if (phoneNumberVal == null) {
			phoneNumberVal = "";
		}

		// User's phone number text box
		phoneNumber = new CustomTextBoxWidget(ResourceManager
				.getString("phoneNumberFieldName"), phoneNumberVal, 20,
				CustomTextBoxWidget.PHONE_NUMER_MODE);

		append(phoneNumber);

		nextButton = new ButtonWidget(ResourceManager.getString("labelNext"), Application.getApplicationContainer().getWidth() * 2/5);
        closeButton = new ButtonWidget(ResourceManager.getString("closeLabel"), Application.getApplicationContainer().getWidth() * 2/5);
        
        append(nextButton);
        append(closeButton, 1);

		// Append message
		if (message != null && message.length() > 0) {
			append(new SimpleTextWidget("\n" + message));
		} else {
			append(new SimpleTextWidget("\n"
					+ ResourceManager.getString("plsEnterPhoneNumber")));
		}

		doneCommand = new CustomFormCommand(
		        ResourceManager.getString("labelNext"), 3, 1);
		addCommand(doneCommand);
		closeCommand = new CustomFormCommand(
		        ResourceManager.getString("closeLabel"), 5, 2);
		addCommand(closeCommand);

		// Set the listener
		setCommandListener(this);
	}

	public void commandAction(CustomFormCommand c, CustomForm d) {
		if (c == doneCommand) {
			// The number is saved before success is reported. setListener must have been called
			// before the user can pick next.
			ConfigurationManager.phoneNumber.set(phoneNumber.getText());
			listener.success(PhoneNumberForm.this);
		} else if (c == closeCommand) {
			Application.close();
		}
	}

	public void execute(ActionSequence actions) {
		// Running as an action just shows the form; the result arrives later through the listener.
		Application.setWidget(this);
	}

	public void setListener(SuccessFailListener listener) {
		this.listener = listener;
	}

	public void widgetSelected(Widget w) {
        if (w == nextButton) {
            commandAction(doneCommand, this);
        } else if (w == closeButton) {
        	commandAction(closeCommand, this);
        }
    }
}
