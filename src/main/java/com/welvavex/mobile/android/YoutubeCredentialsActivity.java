/*
 * Lets the user edit a YouTube username and password as preferences, copies each edit into
 * ConfigurationManager, and checks the pair in the background before uploads are enabled. onResume
 * registers the change listener and loads the stored values while initing is true, so change
 * callbacks caused by that loading skip the check; onPause unregisters the listener. After a user
 * edit that leaves both fields non-empty, a progress dialog is shown and UpdateYouTubeCredentials
 * runs. Its result sets uploadToYoutube and the activity result. Each lifecycle callback does its
 * own work first and then forwards to Kiwi.
 */
package com.welvavex.mobile.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.welvavex.mobile.android.utilities.AndroidYoutubeUploadHelper;
import com.welvavex.mobile.config.ConfigurationManager;

public class YoutubeCredentialsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	private EditTextPreference youTubeUser;
	private EditTextPreference youTubePass;

	private final int PROGRESS_DIALOG = 1;
	private SharedPreferences mSharedPreferences;
	private boolean initing = true;

	private class UpdateYouTubeCredentials extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			// A null or empty response string from authenticate counts as a failed login; any
			// other text counts as success.
			String authResp = AndroidYoutubeUploadHelper.authenticate();
			Boolean loginOk = new Boolean(authResp == null || authResp.equals("") ? false : true);

			return loginOk;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// dismissDialog throws IllegalArgumentException when no dialog with this id was
				// shown through showDialog, so that case is ignored and the result is still
				// handled.
				dismissDialog(PROGRESS_DIALOG);
			} catch (IllegalArgumentException e) {

			}
			Boolean loginSuccess = (Boolean) result;

			// On success the activity finishes with RESULT_OK. On failure it stays open so the
			// user can correct the fields, and its result is RESULT_CANCELED.
			if (loginSuccess) {
				Toast.makeText(YoutubeCredentialsActivity.this, getString(R.string.settings_updated), Toast.LENGTH_LONG)
						.show();
				ConfigurationManager.uploadToYoutube.set(true);
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(YoutubeCredentialsActivity.this, getString(R.string.invalid_credentials),
						Toast.LENGTH_LONG).show();
				ConfigurationManager.uploadToYoutube.set(false);
				setResult(RESULT_CANCELED);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the superclass sees it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate is called inside this helper, so it runs before Kiwi.onCreate.
		onCreateYoutubeCredentialsActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// A dialog built by Kiwi takes priority; a null return falls through to this activity's
		// own dialogs.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null) {
			return dialog;
		} else {
			return onCreateDialogYoutubeCredentialsActivity(id);
		}
	}

	protected Dialog onCreateDialogYoutubeCredentialsActivity(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this, R.style.DefaultProgressDialogTheme);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.updating));
			dialog = progressDialog;
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	public void onCreateYoutubeCredentialsActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preference keys in this resource must be "youtube_user" and "youtube_password",
		// which onSharedPreferenceChanged matches.
		addPreferencesFromResource(R.layout.youtube_login);

		mSharedPreferences = getPreferenceScreen().getSharedPreferences();

		youTubeUser = (EditTextPreference) getPreferenceScreen().findPreference("youtube_user");

		youTubePass = (EditTextPreference) getPreferenceScreen().findPreference("youtube_password");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		onPauseYoutubeCredentialsActivity();
		Kiwi.onPause(this);
	}

	protected void onPauseYoutubeCredentialsActivity() {
		super.onPause();
		// Unregistering stops later preference writes from starting a credential check while the
		// screen is paused.
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		onResumeYoutubeCredentialsActivity();
		Kiwi.onResume(this);
	}

	protected void onResumeYoutubeCredentialsActivity() {
		super.onResume();

		initing = true;
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// Only the username appears in the summary; the password is loaded into the field and
		// never shown as a summary.
		youTubeUser.setText(ConfigurationManager.youtubeUserName.get());
		youTubeUser.setSummary(getString(R.string.username) + " " + ConfigurationManager.youtubeUserName.get());
		youTubePass.setText(ConfigurationManager.youtubePassword.get());

		initing = false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("youtube_user".equals(key)) {
			// A missing key is read as "", which makes the fields empty and leads to the check
			// below.
			ConfigurationManager.youtubeUserName.set(sharedPreferences.getString("youtube_user", ""));
			youTubeUser.setSummary(this.getString(R.string.username) + " " + ConfigurationManager.youtubeUserName.get());
		} else if ("youtube_password".equals(key)) {
			ConfigurationManager.youtubePassword.set(sharedPreferences.getString("youtube_password", ""));
		}

		// No network check runs here, and uploads are turned off. For example, if the user clears
		// the password, youtubePassword becomes "", uploadToYoutube is set to false, and the
		// method returns.
		if (initing || ConfigurationManager.youtubeUserName.isEmpty() || ConfigurationManager.youtubePassword.isEmpty()) {
			ConfigurationManager.uploadToYoutube.set(false);
			return;
		}

		// The dialog is shown before the task starts so that onPostExecute has a dialog to
		// dismiss.
		showDialog(PROGRESS_DIALOG);
		new UpdateYouTubeCredentials().execute();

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
