/*
 * Main page variant that skips the marketplace license check and its progress dialog by overriding
 * both with empty bodies. Lifecycle calls, activity results and dialog creation go through Kiwi in
 * the same pattern as the other activities here: the superclass runs first for lifecycle hooks,
 * and Kiwi runs first for results and dialogs.
 */
package com.welvavex.allsport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.android.Kiwi;

public class MainPageAmazonActivity extends MainPageActivity{
	
	@Override
	protected void checkAndroidMarketPlaceLicense() {
		/* Amazon: No Application Licensing or Market Download check performed. */
		return;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// A null from Kiwi passes this dialog id on to the superclass.
		if (dialog != null)
			return dialog;
		else
			return super.onCreateDialog(id);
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
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
	
	@Override
	protected void showLicenseVerificationProgressDialog() {
		/* Amazon: Do not show License check progress dialog */
		return;
	}
}
