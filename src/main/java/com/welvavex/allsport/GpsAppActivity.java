/*
 * Base activity for the sport screens. It forwards each lifecycle step, activity result and dialog
 * request to Kiwi, routes the search key to TripSearchActivity, reports login and weight results
 * to the login manager, and builds a non-cancellable loading dialog for PROGRESS_DIALOG. Results
 * and dialog ids that Kiwi does not handle fall through to the protected ...GpsAppActivity
 * methods, which subclasses can override.
 */
package com.welvavex.allsport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.Application;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.login.LoginManager;
import com.welvavex.mobile.debug.Debug;

public class GpsAppActivity extends WelvavexBaseActivity {
	public static final int PROGRESS_DIALOG = 42;

	/**
	 * Returns false for one device model outright. Otherwise it returns true unless the code saved
	 * under beta_unlock_code matches getUnlockCode, ignoring case, so a missing preference counts
	 * as no match.
	 */
	private boolean getShowBeta() {
		String model = Application.getPlatformProvider().getDeviceName();
		if (model.equalsIgnoreCase("P8000")) {
			return false;
		}
		String val = PreferenceManager.getDefaultSharedPreferences(this).getString("beta_unlock_code", null);
		Debug.debugWrite("getShowBeta savedCode=" + val);
		boolean showBeta = true;
		if (val != null && val.equalsIgnoreCase(getUnlockCode())) {
			showBeta = false;
		}
		return showBeta;
	}

	/** Override to change the unlock code. */
	protected String getUnlockCode() {
		String model = Application.getPlatformProvider().getDeviceName();
		Debug.debugWrite("model: " + model);
		String unlockCode = "a1l$p0rt4";
		long myId = 1234567891011121314l;
		// An id that is not valid hex or does not fit in a long keeps the default number.
		try {
			myId = Long.parseLong(Application.getPlatformProvider().getDeviceId(), 16);
		}
		catch (Exception e) {
			Debug.debugWrite("invalid deviceId =" + Application.getPlatformProvider().getDeviceId());
			e.printStackTrace();
		}
		// The device id read as hex is divided by 3 and written back in hex, keeping its last 9
		// digits. For example, id ffffffffff is 1099511627775, and divided by 3 that is
		// 366503875925 = 5555555555 hex, giving 555555555; a hex result shorter than 9 digits
		// keeps the fixed code.
		String myIdStr = Long.toHexString(myId / 3);
		if (myIdStr.length() >= 9) {
			unlockCode = myIdStr.substring(myIdStr.length() - 9);
		}

		return unlockCode;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean processed = Kiwi.onActivityResult(this, requestCode, resultCode, data);
		if (!processed) {
			onActivityResultGpsAppActivity(requestCode, resultCode, data);
		}
	}

	protected void onActivityResultGpsAppActivity(int requestCode, int resultCode, Intent data) {
		// Only login and weight results are handled, and result codes other than OK or CANCELED
		// are ignored.
		if (requestCode == LoginManager.LOGIN_REQUEST || requestCode == LoginManager.WEIGHT_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				getLoginManager().loginSuccessful();
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				getLoginManager().loginFailedOrAborted(R.string.error_login_failed, null);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean setupCrashReporter = true;
		Kiwi.onCreate(this, setupCrashReporter);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null)
			return dialog;
		else
			return onCreateDialogGpsAppActivity(id);
	}

	protected Dialog onCreateDialogGpsAppActivity(int id) {
		Dialog dialog = null;
		// Any other id yields null, so no dialog is built for ids that neither Kiwi nor this
		// method knows.
		if (id == PROGRESS_DIALOG) {
			dialog = new ProgressDialog(this, R.style.DefaultProgressDialogTheme);
			((ProgressDialog) dialog).setMessage(getString(R.string.loading));
			dialog.setCancelable(false);
		}

		return dialog;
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
		// TripSearchActivity itself returns false, so the search request is reported as not
		// handled rather than opening another copy of that screen.
		if (!(this instanceof TripSearchActivity)) {
			startActivity(new Intent(this, TripSearchActivity.class));
			return true;
		}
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
