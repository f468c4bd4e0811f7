package com.welvavex.mobile.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.login.LoginManager;

/**
 * Dialog notifying the user they are not logged in, but still have the ability to proceed.
 * 
 */
public class LoginRequiredDialog extends Dialog {
	/**
	 * Constructor for LoginRequired Dialog
	 * 
	 * @param context
	 *            the current activity
	 * @param loginManager
	 *            the instance of the manager providing login features
	 * @param loginListener
	 *            the listener for when we return from an activity launched to perform an actual login
	 */
	public LoginRequiredDialog(final Context context, final LoginManager loginManager,
			final LoginManager.LoginListener loginListener) {
		// The content view is set in the constructor, so the buttons can be looked up right away.
		super(context, R.style.DefaultDialogTheme);
		this.setTitle(context.getResources().getString(R.string.not_logged_in));
		setContentView(R.layout.not_logged_in);

		Button login = (Button)this.findViewById(R.id.button_login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// context must be an Activity, since login and registration are started from it.
				// The listener receives the outcome after this dialog is gone.
				loginManager.login((Activity)context, loginListener, false);
				LoginRequiredDialog.this.dismiss();
			}
		});

		Button register = (Button)this.findViewById(R.id.button_register);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginManager.register((Activity)context, loginListener);
				LoginRequiredDialog.this.dismiss();
			}
		});

		Button later = (Button)this.findViewById(R.id.button_skip);
		later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping only closes the dialog, and the user carries on without logging in.
				LoginRequiredDialog.this.dismiss();
			}

		});
	}
}
