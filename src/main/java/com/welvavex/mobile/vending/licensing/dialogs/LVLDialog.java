package com.welvavex.mobile.vending.licensing.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvavex.allsport.map.R;
import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;

/**
 * Custom LVL dialog with options to buy/extend a subscription, email support or exit the app
 * in the event of a licence check fail
 */

public class LVLDialog extends Dialog {
	private Activity activity;

	public LVLDialog(final Context context, int message) {
		super(context, R.style.DefaultDialogTheme);
		final Activity activity = this.activity = (Activity) context;
		setContentView(R.layout.lvl_dialog);

		//Set message
		final TextView title = (TextView) findViewById(android.R.id.title);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setText(context.getResources().getString(message));

		// Buy/extend button
		final Button buyButton = (Button) findViewById(R.id.buy_button);
		buyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss(); //close this dialog
				// Go to Google market and buy app
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + activity.getPackageName() + "&feature=search_result"));
				activity.startActivity(goToMarket);

				activity.finish(); //close the app
			}
		});

		//Email support button
		final Button emailSupportButton = (Button) findViewById(R.id.email_support_button);
		emailSupportButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss(); //close this dialog
				// Pass user details to support in a pre-populated email
				Intent sendEmailToLVLsupport = new Intent(Intent.ACTION_SEND);
				sendEmailToLVLsupport.setType("text/plain");
				sendEmailToLVLsupport.putExtra(Intent.EXTRA_EMAIL,
						new String[] { activity.getString(R.string.support_email_address) });
				String messageText = "\nUser Name: "
						+ ConfigurationManager.userEmail.get();
				messageText += "\nVersion: "
						+ Application.getInstance().getVersion();
				messageText += "\nManufacturer: "
						+ Application.getPlatformProvider()
								.getManufacturerName();
				messageText += "\nModel: "
						+ Application.getPlatformProvider().getDeviceName();
				messageText += "\nFirmware: "
						+ Application.getPlatformProvider().getProperty("firmware");
				sendEmailToLVLsupport.putExtra(Intent.EXTRA_TEXT, messageText);

				activity.startActivity(sendEmailToLVLsupport);

				// Close application
				activity.finish();
			}
		});

		//Exit button closes the app
		final Button exitButton = (Button) findViewById(R.id.exit_button);
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				activity.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (event.getRepeatCount() == 0) {
				/* Close the dialog and the app when the back button is pressed
				 */
				dismiss();
				activity.finish();
	        	return true;
	        }
		}
		return false;
	}

}
