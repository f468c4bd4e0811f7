/*
 * Shows an alert with its title and message through the application container and, once the user
 * confirms, reports success to its listener so an ActionSequence can go on to its next action; a
 * declined confirmation reports nothing.
 */
package com.welvavex.mobile.actions;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.IConfirmationListener;
import com.welvavex.mobile.SuccessFailListener;

public class AlertAction implements Action, IConfirmationListener {

	private String title, message;

	private SuccessFailListener listener;

	public AlertAction(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public void confirmAction(boolean confirm, String message) {
		if (confirm) {
			listener.success(this);
		}
	}

	public void execute(ActionSequence sequence) {
		Application.getApplicationContainer().alert(title, message, this);
	}

	public String getTitle() {
		return this.title;
	}

	public void setListener(SuccessFailListener listener) {
		this.listener = listener;
	}
}
