/*
 * Shows a title-less help screen with the application's version string, and passes lifecycle
 * calls, activity results and dialog requests to Kiwi. Creation runs the screen setup first and
 * only then calls Kiwi.onCreate. The other lifecycle hooks call the superclass before Kiwi.
 * Results and dialogs go to Kiwi first and reach the superclass only when Kiwi does not take them.
 */
package com.welvavex.allsport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.Application;

public class HelpActivity extends GpsAppActivity {
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A false return from Kiwi hands the result on to the superclass.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateHelpActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null)
			return dialog;
		else
			return super.onCreateDialog(id);
	}
	
	protected void onCreateHelpActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, since Android accepts window
		// features only before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		((TextView) findViewById(R.id.help_version)).setText(Application.getInstance().getVersion());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);	
	}
	
	@Override
	public boolean onSearchRequested() {
		// disable search
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
