/*
 * Runs a preference screen where the user enters Twitter credentials, and checks them against the
 * service once both are set. The stored values are loaded into the two fields in onResume, and
 * edits arrive through onSharedPreferenceChanged while the screen is resumed. Those edits copy the
 * values into ConfigurationManager and call updateTwitterInfo, which shows a progress dialog, runs
 * ConnectTwitter and records the outcome in twitterSetup and the activity result. Lifecycle and
 * dialog calls go first to this class's own ...EditTwitterPreference methods or to Kiwi, in a
 * fixed order.
 */
package com.welvavex.mobile.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.restapi.ConnectTwitter;

public class EditTwitterPreference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final int PROGRESS_DIALOG = 1;
	private EditTextPreference twitterUser;
	private EditTextPreference twitterPass;
	private SharedPreferences mSharedPreferences;
	
	private boolean initing=true;

	final Runnable mUpdateFailure = new Runnable() {
		public void run() {
			Toast.makeText(EditTwitterPreference.this, getString(R.string.invalid_credentials), Toast.LENGTH_LONG).show();
		}
	};

	final Runnable mUpdateSuccess = new Runnable() {
		public void run() {
			Toast.makeText(EditTwitterPreference.this, getString(R.string.settings_updated), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Only a success calls finish(), so the screen stays open after a failure and the user can
	 * correct the values. A failure toasts the exception's own message.
	 */
	private void updateTwitterInfo() {
		showDialog(PROGRESS_DIALOG);

		new ConnectTwitter(new RestAPISuccessFailureListener() {

			public void onRestAPIMethodCallFailure(
					RestAPIMethod method, final Exception e) {
				// dismissDialog throws IllegalArgumentException when the dialog was never shown
				// through showDialog, so that case is ignored and the result is still recorded.
				try {
					dismissDialog(PROGRESS_DIALOG);
				}
				catch (IllegalArgumentException ex) {
				}
				ConfigurationManager.twitterSetup.set(false);
				setResult(RESULT_CANCELED);

				// The toasts are posted through runOnUiThread because these callbacks are not
				// assumed to run on the UI thread.
				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(EditTwitterPreference.this, e.getMessage(), Toast.LENGTH_LONG).show();			
					}
				});

			}

			public void onRestAPIMethodCallSuccess(RestAPIMethod method) {
				try {
					dismissDialog(PROGRESS_DIALOG);
				}
				catch (IllegalArgumentException ex) {
				}
				runOnUiThread(mUpdateSuccess);
				ConfigurationManager.twitterSetup.set(true);
				setResult(RESULT_OK);

				finish();

			}
		}).execute();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first, and the superclass sees it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode,
				resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Lifecycle callbacks are relayed through Kiwi; this class's own
	 * handling lives in the matching ...EditTwitterPreference methods.
	 */	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateEditTwitterPreference(savedInstanceState);
		Kiwi.onCreate(this, true);		
	}


	@Override
	public Dialog onCreateDialog(int dialog_id) {
		// Any dialog Kiwi builds for the id takes priority. This class's own builder is used only
		// when Kiwi returns null.
		Dialog dialog = Kiwi.onCreateDialog(this, dialog_id);
		return dialog != null ? dialog : onCreateDialogEditTwitterPreference(dialog_id);
	}

	protected Dialog onCreateDialogEditTwitterPreference(int dialog_id) {
		Dialog dialog = null;
		switch (dialog_id) {
		case PROGRESS_DIALOG:
			dialog = new ProgressDialog(this, R.style.DefaultProgressDialogTheme);
			((ProgressDialog) dialog).setMessage(getString(R.string.updating));
			break;
		}
		// Any id other than PROGRESS_DIALOG returns null.
		return dialog;
	}


	public void onCreateEditTwitterPreference(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.twitter_pref);
		mSharedPreferences = getPreferenceScreen().getSharedPreferences();
		
		// These keys must match the keys in twitter_pref and the keys tested in
		// onSharedPreferenceChanged.
		twitterUser=(EditTextPreference)getPreferenceScreen().findPreference("twitter_user");
		twitterPass=(EditTextPreference)getPreferenceScreen().findPreference("twitter_password");

	}		

	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseEditTwitterPreference();
		Kiwi.onPause(this);
	}

	protected void onPauseEditTwitterPreference() {
		super.onPause();
		// This undoes the registration made in onResumeEditTwitterPreference, so edits made while
		// paused start no credential check.
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		onResumeEditTwitterPreference();
		Kiwi.onResume(this);

	}

	protected void onResumeEditTwitterPreference() {
		super.onResume();
		
		// Suppresses the credential check while the stored values are loaded
		initing=true;
		
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
		// setText stores the value in the shared preferences, so the listener registered just
		// above can fire here. Because initing is still true, that event starts no network call.
		twitterUser.setText(ConfigurationManager.twitterUsername.get());
		twitterUser.setSummary(getString(R.string.username)+" "+ConfigurationManager.twitterUsername.get());
		
		twitterPass.setText(ConfigurationManager.twitterPassword.get());		
		initing=false;
	}

	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if ("twitter_user".equals(key)) {
			ConfigurationManager.twitterUsername.set(preferences.getString("twitter_user", ""));
			twitterUser.setSummary(getString(R.string.username)+" "+ConfigurationManager.twitterUsername.get());
		}
		else if ("twitter_password".equals(key)) {
			ConfigurationManager.twitterPassword.set(preferences.getString("twitter_password", ""));
		}
		
		// A check starts only after loading is done and both values are non-empty. For example,
		// with a password already stored, typing a user name calls updateTwitterInfo. Any event
		// during loading, or with either value empty, sets twitterSetup to false.
		if (initing == false && !ConfigurationManager.twitterUsername.isEmpty() && !ConfigurationManager.twitterPassword.isEmpty()) {
			updateTwitterInfo();
		}
		else {
			ConfigurationManager.twitterSetup.set(false);
		}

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
