package com.welvavex.mobile.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.android.login.LoginManager;
import com.welvavex.mobile.android.login.LoginManager.LoginListener;
import com.welvavex.mobile.android.utilities.TLog;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.gpsapp.android.GpsApp;

import java.util.HashMap;

/**
 * This is intended to be common, deriving activity for our Android Activity
 * implementations to share common code related to log or Application usage.
 * 
 * 
 */
abstract public class WelvavexBaseActivity extends FragmentActivity implements BaseActivity {
	private HashMap messagesMap;

	private static final MediaPlayer.OnCompletionListener RELEASE_ON_COMPLETION = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	// requestCodes for onActivityResult
	protected static final int SPLASH = 100;

	protected static final int BETA = 200;
	
	private boolean initialLoginChecked = false;

	/**
	 * Check if initial login is required. Login if allowed (current login credentials exist) or prompted.
	 * 
	 * Note: Application or WelvavexBaseApplication must implement Logins.
	 */
	protected void checkLogin() {
		// The flag is set before any login attempt, so each activity instance checks at most once,
		// even if the login fails.
		if (!initialLoginChecked) {
			initialLoginChecked = true;
			if (getLoginManager().credentialsSet()) {
				tryLogin(initialLoginListener());
			}
			else {
				initialLoginPrompt();
			}
		}
	}

	public WelvavexBaseActivity() {
		messagesMap = new HashMap(5);
	}

	public WelvavexBaseApplication getBaseApplication() {
		return (WelvavexBaseApplication) getApplication();
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvavex.mobile.android.BaseActivity#getLoginManager()
	 */
	public LoginManager getLoginManager() {
		return getBaseApplication().getLoginManager();
	}

	/**
	 * Initialize the com.welvavex.mobile Application subclass instance.
	 * 
	 * Must be overriden for correct Application class.
	 * 
	 * @throws WelvavexException
	 *             ...
	 */
	protected void initAppInstance() throws WelvavexException {
		Application.setInstance(new GpsApp(this));
	}

	/**
	 * Initialize any app specific specifics. Many apps will have none.
	 * 
	 * Must be overriden for correct Application class.
	 */
	protected void initAppSpecifics() {}

	/**
	 * @return LoginListener
	 */
	protected LoginListener initialLoginListener() {
		return new LoginListener() {

			public void onLogin() {
				if (getBaseApplication().getCurrentTrip() != null) {
					getBaseApplication().getCurrentTrip().setServerOwnerId((int) ConfigurationManager.userId.get());
				}
			}

			// A failed silent login falls back to the same prompt used when no credentials exist.
			public void onLoginFailed(String errMsg) {
				initialLoginPrompt();
			}
		};
	}

	/**
	 * Prompt User for initial login only if required based on environment.
	 */
	protected void initialLoginPrompt() {
		if (getLoginManager().shouldPromptForLogin()) {
			showInitialLoginPrompt();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == LoginManager.LOGIN_REQUEST) {
			if (resultCode == RESULT_OK) {
				getLoginManager().loginSuccessful();
			}
			else if (resultCode == RESULT_CANCELED) {
				// The persisted listeners are turned off before the failure is reported; other
				// result codes are ignored.
				getLoginManager().setPersistListeners(false);
				getLoginManager().loginFailedOrAborted(R.string.error_login_failed, null);
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.GpsAppTheme);
		// Only initialize once: onCreate may be called again with a previous bundle
		// after the app was killed.
		if (!getBaseApplication().isInitialized()) {
			// Runs only while the application is uninitialized. The splash is started before
			// initialization so it covers the setup work.
			startActivityForResult(new Intent(this, splashActivityClass()), SPLASH);
			// Disable animations between splash <-> app
			overridePendingTransition(0, 0);
			try {
				initAppInstance();
				initAppSpecifics();
				// Reached only if both init steps succeed; after a Throwable the app stays
				// uninitialized, so the next onCreate starts the splash and retries.
				getBaseApplication().setInitialized();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	protected Dialog onCreateDialog(int id) {
		// Every id produces a progress dialog. Its message is looked up by id, so an id never
		// stored by showProgressDialog gets a null message.
		ProgressDialog dialog = new ProgressDialog(this, R.style.DefaultProgressDialogTheme);
		dialog.setMessage((String) messagesMap.get(id));
		return dialog;
	}

	public void openSettings() {
		Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(settingsIntent);
	}

	public void playGpsFoundTone() {
		if (ConfigurationManager.sound.get()) {
			try {
				// Play a sound
				MediaPlayer mp = MediaPlayer.create(this, R.raw.gpsin);
				mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
				mp.start();
			}
			catch (Exception e) {
				e.printStackTrace();
				TLog.log("AMP play e " + e.toString());
			}
		}
	}

	public void playGpsLostTone() {
		if (ConfigurationManager.sound.get()) {
			try {
				// Play a sound
				MediaPlayer mp = MediaPlayer.create(this, R.raw.gpsout);
				mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
				mp.start();
			}
			catch (Exception e) {
				e.printStackTrace();
				TLog.log("AMP play e " + e.toString());
			}
		}
	}

	public void playNotificationTone() {
		if (ConfigurationManager.sound.get()) {
			try {
				// Play a sound
				MediaPlayer mp = MediaPlayer.create(this, R.raw.lap);
				mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
				mp.start();
			}
			catch (Exception e) {
				e.printStackTrace();
				TLog.log("AMP play e " + e.toString());
			}
		}
	}

	/**
	 * Convenience method that sets up the menu button used for navigating to other {@link Activity}s.
	 * 
	 * @param viewId
	 *            The id of the {@link View} to use.
	 * @param activityClass
	 *            The {@link Class} of the activity that should be opened when the button is clicked.
	 */
	public void setupMenuButton(final int viewId, final Class activityClass) {
		final Button button = (Button) findViewById(viewId);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent(WelvavexBaseActivity.this, activityClass));
			}

		});
	}

	/**
	 * Convenience method to quickly pop-up a dialog to the user.
	 * 
	 * @param titleId
	 *            {@link String} resource id of the title of the dialog to display to the user.
	 * @param messageId
	 *            {@link String} resource id of the message of the dialog to display to the user.
	 */
	public void showDialog(final int titleId, final int messageId) {
		showDialog(getString(titleId), getString(messageId));
	}

	/**
	 * Convenience method to quickly pop-up a dialog to the user.
	 * 
	 * @param title
	 *            {@link String} value of the title of the dialog to display to the user.
	 * @param message
	 *            {@link String} value of the message of the dialog to display to the user.
	 */
	public void showDialog(final String title, final String message) {
		// Not a managed dialog, so it is not tied to an id and removeDialog does not affect it.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked OK, nothing else to do */
					}
				}).show();
	}

	/**
	 * Default show initial Login Request Prompt.
	 * 
	 * Note: override by derived class.
	 */
	protected void showInitialLoginPrompt() {
		showDialog(WelvavexBaseApplication.DIALOG_INITIAL_LOGIN_PROMPT);
	}

	/**
	 * Convenience method to display a progress dialog to the user.
	 * 
	 * @param message
	 *            The message to be displayed on the progress dialog.
	 */
	public void showProgressDialog(final String message) {
		// The message's hashCode is both the map key and the dialog id, e.g. "A" gives 65. Equal
		// texts reuse one id, and a later message with the same hash replaces the stored text.
		messagesMap.put(message.hashCode(), message);
		showDialog(message.hashCode());
	}

	/**
	 * Convenience method to quickly show a toast to the user.
	 * 
	 * @param message
	 *            {@link String} resource id of the message to display to the user.
	 */
	public void showToast(final int message) {
		showToast(getString(message));
	}

	/**
	 * Convenience method to quickly show a toast to the user.
	 * 
	 * @param message
	 *            {@link String} value of the message to display to the user.
	 */
	public void showToast(final String message) {
		// Posted to the UI thread so it can be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(WelvavexBaseActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The class of the Activity that is responsible for being the splash activity of the application.
	 */
	protected Class splashActivityClass() {
		return SplashActivity.class;
	}

	/**
	 * Attempt to login with no login result listener necessary
	 */
	protected void tryLogin() {
		// The login manager takes a listener, so this passes one that ignores the result.
		LoginListener listener = new LoginListener() {

			public void onLogin() {
			}

			public void onLoginFailed(String errMsg) {
			}
		};
		getLoginManager().login(this, listener, false);
	}

	/**
	 * Attempt to login with a specific login result listener used if needs to utilize server login.
	 * 
	 * @param loginListener
	 *            LoginResultListener
	 */
	public void tryLogin(final LoginListener loginListener) {
		// loginListener must not be null; it is only dereferenced when the login result arrives.
		LoginListener listener = new LoginListener() {

			public void onLogin() {
				loginListener.onLogin();
			}

			public void onLoginFailed(String errMsg) {
				loginListener.onLoginFailed(errMsg);
			}
		};
		getLoginManager().login(this, listener, false);
	}
}
