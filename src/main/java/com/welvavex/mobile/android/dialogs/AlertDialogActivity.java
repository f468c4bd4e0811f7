package com.welvavex.mobile.android.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvavex.mobile.android.R;

/**
 * Yes/no prompt shown as an activity. Extras: "title", "pos" and "neg" are string resource ids;
 * the message is either the text "messageText" or the string resource id "message". Finishes with
 * result 2 for the positive button and 3 for the negative one (back gives RESULT_CANCELED).
 */
public class AlertDialogActivity extends Activity {
	public static final int RESULT_POSITIVE = 2;
	public static final int RESULT_NEGATIVE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);

		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.title_view)).setText(extras.getInt("title"));
		String message = extras.getString("messageText");
		((TextView) findViewById(R.id.message_view)).setText(message != null ? message : getString(extras.getInt("message")));
		setupButton(R.id.positive_button, extras.getInt("pos"), RESULT_POSITIVE);
		setupButton(R.id.negative_button, extras.getInt("neg"), RESULT_NEGATIVE);
	}

	private void setupButton(int buttonId, int textId, final int result) {
		Button button = (Button) findViewById(buttonId);
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(result);
				finish();
			}
		});
	}
}
