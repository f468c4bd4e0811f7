/*
 * Shows a splash layout without a title bar for two seconds, then finishes with RESULT_OK and no
 * exit animation. Every lifecycle callback is also forwarded to Kiwi, which gets the first chance
 * to handle activity results and to create dialogs.
 */
package com.welvavex.mobile.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.amazon.android.Kiwi;

public class SplashActivity extends Activity {
	private static final int SPLASH_TIME_MS = 2000;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Kiwi returns true when it has handled the result; the default handling runs only
		// otherwise.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, intent)) {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateSplashActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	/**
	 * Performs the real creation, including super.onCreate, before Kiwi.onCreate runs.
	 * requestWindowFeature has to come before setContentView.
	 */
	public void onCreateSplashActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashActivity.this.setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			}
		}, SPLASH_TIME_MS);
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
}
