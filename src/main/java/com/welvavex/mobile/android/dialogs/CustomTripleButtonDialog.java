package com.welvavex.mobile.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.welvavex.mobile.android.R;

/**
 * A three-button dialog built from a custom layout. Each button gets its label and click handler
 * later through its setter.
 */
public class CustomTripleButtonDialog extends Dialog {

	Button positiveButton;
	Button neutralButton;
	Button negativeButton;

	public CustomTripleButtonDialog(Context c) {
		super(c, R.style.DefaultDialogTheme);
		// The content view is set before the lookups below, because findViewById can only find the
		// buttons after the layout has been inflated.
		setContentView(R.layout.custom_three_button_dialog);

		positiveButton = (Button) findViewById(R.id.button_positive);
		neutralButton = (Button) findViewById(R.id.button_neutral);
		negativeButton = (Button) findViewById(R.id.button_negative);
	}

	/**
	 * textid is a string resource id. Setting a listener replaces any earlier one, and the click
	 * does not close the dialog unless the listener does so.
	 */
	public void setNegativeButton(int textid, View.OnClickListener listener) {
		negativeButton.setText(textid);
		negativeButton.setOnClickListener(listener);
	}

	public void setNeutralButton(int textid, View.OnClickListener listener) {
		neutralButton.setText(textid);
		neutralButton.setOnClickListener(listener);
	}

	public void setPositiveButton(int textid, View.OnClickListener listener) {
		positiveButton.setText(textid);
		positiveButton.setOnClickListener(listener);
	}
}
