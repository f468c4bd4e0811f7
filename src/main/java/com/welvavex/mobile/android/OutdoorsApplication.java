/*
 * Acts as the app-wide Application and keeps state that many screens share. It holds the dialog
 * and request ids, the recording and guide trip, the current waypoint and the license status. The
 * guide trip, waypoint and license state live in the default SharedPreferences, and the recording
 * trip is tracked through ConfigurationManager.currentlyRecordingTripId, where -1 means none.
 * License checks go from verifyLicenseState through a checker built on first use to
 * MyLicenseCheckerCallback. That callback calls setLVLState, which notifies the listener and
 * stores the result. The in-app and purchase managers are also built on first use.
 */
package com.welvavex.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.welvavex.mobile.android.inapp.InAppManager;
import com.welvavex.mobile.android.inapp.SQLitePurchaseManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.vending.licensing.LVLLicenseListener;
import com.welvavex.mobile.vending.licensing.LVLState;
import com.welvavex.mobile.vending.licensing.WelvavexServerManagedPolicy;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;

public abstract class OutdoorsApplication extends WelvavexBaseApplication {

	/**
	 * Every value in this group and the next is distinct.
	 */
	public static final int DIALOG_POSITION_PROMPT = 2;
	public static final int DIALOG_MARK_PROMPT = 3;
	public static final int DIALOG_TRIP_CREATE = 4;
	public static final int DIALOG_TRIP_CONTINUE = 5;
	public static final int DIALOG_JUMP = 6;
	public static final int DIALOG_SEARCH_LOCATION = 7;
	public static final int DIALOG_WEATHER_DIALOG = 8;
	public static final int DIALOG_LAYER = 9;
	public static final int DIALOG_DATE_DIALOG = 10;
	public static final int DIALOG_POINT_CONTINUE = 14;	
	public static final int DIALOG_ADD_LOCATION = 15;
	public static final int DIALOG_DELETE_LOCATION = 16;	
	public static final int DIALOG_EDIT_POSITION_PROMPT = 17;
	public static final int DIALOG_VIEW_MEDIA_POSITION = 18;
	public static final int DIALOG_ADD__MEDIA_POSITION_PROMPT = 19;

	public static final int DIALOG_LICENSE = 20;
	public static final int DIALOG_POI_INFO = 21;
	public static final int DIALOG_POI_MENU = 22;
	public static final int DIALOG_LVL_DENIED = 23;
	public static final int DIALOG_TRIP_EDIT = 24;
	public static final int DIALOG_TRIP_SORT = 26;
	public static final int DIALOG_MESSAGE_LOGIN_REGISTER_PROMPT = 39;


	public static final int CHANGE_LOCATION_REQUEST = 27;
	public static final int GOTO_REQUEST = 28;
	public static final int ALERT_APP_EXIT = 29;
	public static final int ALERT_TRIP_DELETE = 30;
	public static final int ALERT_TRIP_CLOSE = 31;
	public static final int ALERT_TRIP_CLOSE_AND_CREATE = 32;
	public static final int ALERT_MESSAGE_DELETE = 33;
	public static final int ALERT_POI_DELETE = 34;
	public static final int ALERT_WAYPOINT_DELETE = 35;
	public static final int REGISTER_REQUEST = 36;
	public static final int ALERT_TRACK_DELETE = 37;
	public static final int DIALOG_TRACK_EDIT = 38;
	public static final int SHOW_STATS = 40;
	public static final int DIALOG_NEXT_FREE_ENTRY = 42;
	public static final int DIALOG_PICK_TRIP = 41;

	// Salt for the license response obfuscator; replace with the app's own value
	private static final byte[] SALT = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * Passed to LicenseChecker as its encoded key.
	 */
	public static final String LVL_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnIf77EPXCk53VT71JFEOqQmZf/DYzIXE3WAwhAKrWV4De4LxVHaNHIPZ528rA9HncadgeuhZ6uiC9Ys7GBZTnmSHnRHlJSQDU+JhwbVYbip2fu0M4ON0+sw+zmgM1+4cSFvSszzkZAKbzRjGmHt94WGN7n7cxEb9wBtAERTEQzQIDAQAB";
	/**
	 * isDebugBuild compares this with the character form of the package's first signing signature.
	 */
	private static final String DEBUG_KEY = "308201e53082014ea00302010202044c7c20b5300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3130303833303231323035335a170d3131303833303231323035335a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100afef8b45b43c2cdcb1aa2a58b007cf41db36007ac343ef2c70f19d42c7c7999b7607be7f17389e19f7d617755286d516ce42f360660a1f40eb18fa0d62e44f24d8d3e34deb4591d1eb703068792fa611b06fa6bd0fc2f9162929d420a60f2c5d2de87e5b2ea4f618b1fb3bf7cdab0afc626412eda6596f31a2c8a7e9b3d927b30203010001300d06092a864886f70d010105050003818100ac664c12cb6e0d7da9d711d572759ae071c68457e4e3f011b62c844845c95a4414ec7dc1cc96660f59f8fdfd033297fbd13ec7ecc607097069e1db2635330084a85e9dba39639b8a8ed3f92404d18786f573afc19738528fb274dd490802a486e31a94bbd13f5289e22c7d0c252c2c4236ad4dcd0588ec941e56f6b4fe77d732";

	/**
	 * Static, so one value is shared by every instance. getCurrentTrip sets it, and closeTrip and
	 * continueActiveTrip clear it.
	 */
	private static boolean tripWasSuspended;

	private LVLLicenseListener licenseListener;
	private LicenseChecker licenseChecker;
	private MyLicenseCheckerCallback licenseCheckerCallback;
	private WelvavexServerManagedPolicy licensePolicy;
	private Trip guideTrip;
	private Typeface titleFont;
	private InAppManager inAppManager;
	private SQLitePurchaseManager purchaseManager;
	public boolean bloodInfoShown=false;
	private boolean updateInfoShown=false;

	private LVLState getLVLState() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The state is stored as an enum ordinal, with UNVERIFIED used when nothing is stored.
		// Reordering LVLState would change the meaning of stored values, and an out-of-range
		// ordinal throws.
		int ordinal = pref.getInt(this.getString(R.string.pref_lvl_state), LVLState.UNVERIFIED.ordinal());
		return LVLState.values()[ordinal];
	}	

	private int getTripId() {
		return (int)ConfigurationManager.currentlyRecordingTripId.get();
	}

	public void closeTrip() {
		currentTrip = null;
		activityRecorder = null;
		tripWasSuspended = false;

	}

	public void continueActiveTrip() {
		tripWasSuspended = false;
	}

	public abstract Class getMainActivityClass();

	@Override
	public Trip getCurrentTrip() {
		if (currentTrip == null) {
			// A stored trip id with no trip loaded in memory means recording was interrupted. For
			// example, an id of 12 after a restart marks the trip as suspended.
			tripWasSuspended = getTripId()!= -1;
		}

		return super.getCurrentTrip();
	}

	public InAppManager getInAppManager() {
		if (inAppManager==null)
			inAppManager=new InAppManager(getApplicationContext());
		return inAppManager;
	}


	public LicenseChecker getLicenseChecker(String packageName) {
		if (licenseChecker == null) {
			String deviceId = ((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			licenseCheckerCallback = new MyLicenseCheckerCallback();
			// The policy's cipher is keyed by SALT, the package name and the device id. Later
			// calls return the cached checker and ignore packageName.
			licensePolicy = new WelvavexServerManagedPolicy(this, new AESObfuscator(SALT, packageName, deviceId));
			licenseChecker = new LicenseChecker(this, licensePolicy, LVL_KEY);
		}
		return licenseChecker;
	}

	public SQLitePurchaseManager getPurchaseManager() {
		if (purchaseManager==null)
			purchaseManager=new SQLitePurchaseManager(this);
		return purchaseManager;
	}

	public Trip guideTrip() {
		SharedPreferences guidePref = PreferenceManager.getDefaultSharedPreferences(this);

		int guideTripId = guidePref.getInt(this.getString(R.string.pref_guide_trip), -1);
		// A stored -1 clears the cache. Otherwise the trip is loaded once and then returned from
		// the field, and setGuideTrip keeps the field and the stored id in step.
		if (guideTripId == -1) {
			guideTrip = null;
		}
		else if (guideTrip == null) {
			guideTrip = TripManager.getInstance().getFullTrip(guideTripId);
		}
		return guideTrip;
	}

	public boolean guideTripActive() {
		return guideTrip() != null;
	}

	protected boolean isDebugBuild(String packageName) {
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature sig = pinfo.signatures[0];
			String sigStr = sig.toCharsString();
			return sigStr.equals(DEBUG_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is treated as a fatal error rather than as a non-debug build.
			throw new RuntimeException(e);
		}
	}

	public boolean isRecording() {
		ActivityRecorder recorder = getActivityRecorder();
		// Returns true only when a recorder exists, is recording and is not paused.
		return recorder != null && recorder.isRecording() && !recorder.isPaused();
	}

	public void onCreate() {
		super.onCreate();
		
	}

	public void resetGuideTrip() {
		setGuideTrip(null);
	}

	@Override
	public void setActivityRecorder(ActivityRecorder recorder) {
		super.setActivityRecorder(recorder);

		// guideTripActive() refreshes the guideTrip field through guideTrip(), so the race is
		// started with the current guide trip.
		if (recorder != null && guideTripActive()) {
			recorder.startRace(guideTrip, false);
		}
	}

	public void setCurrentWaypointLocation(PointOfInterest wp) {
		
		if (wp == null) {
			// A null waypoint clears the stored waypoint by passing a null name.
			this.setCurrentWaypointLocation(null, 0, 0, 0);
		}
		else {
			this.setCurrentWaypointLocation(wp.getName(), wp.getId(), wp.getLatitude(), wp.getLongitude());
		}

	}
	
	public void setCurrentWaypointLocation(String name, int id, double lat, double lon) {
		SharedPreferences guidePref = PreferenceManager.getDefaultSharedPreferences(this);
		Editor e = guidePref.edit();
		if (name == null) {
			// Editor.putString with null removes the key. The id and coordinates stay stored, so
			// readers must test the name.
			e.putString(this.getString(R.string.pref_cwp_name), null);
		}
		else {
			e.putInt(this.getString(R.string.pref_cwp_id), id);
			e.putString(this.getString(R.string.pref_cwp_name), name);
			// Coordinates are stored as whole millionths of a degree, and the cast truncates
			// toward zero. For example, 47.1234567 becomes 47123456.
			e.putLong(this.getString(R.string.pref_cwp_lat), (long)(lat * 1000000));
			e.putLong(this.getString(R.string.pref_cwp_long), (long)(lon * 1000000));
		}
		e.commit();
	}

	public void setGuideTrip(Trip guideTrip) {
		this.guideTrip = guideTrip;
		if (getActivityRecorder() != null) {
			if (this.guideTrip == null) {
				getActivityRecorder().stopRace();
			}
			else {
				getActivityRecorder().startRace(this.guideTrip, false);
			}
		}
		SharedPreferences guidePref = PreferenceManager.getDefaultSharedPreferences(this);
		Editor e = guidePref.edit();
		// -1 is the value that guideTrip() reads as "no guide trip".
		e.putInt(this.getString(R.string.pref_guide_trip), guideTrip == null ? -1 : guideTrip.getId());
		e.commit();
	}

	public void setLVLState(LVLState licenseState) {
		if (this.licenseListener != null) {
			// The listener is told before the state is stored.
			licenseListener.setLVLState(licenseState);
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Editor  e = pref.edit();
		e.putInt(this.getString(R.string.pref_lvl_state), licenseState.ordinal());
		e.commit();
	}

	public void terminateLicenseChecker() {
		if (this.licenseChecker != null) {
			licenseChecker.onDestroy();
		}
		// Every license field is cleared, so the next getLicenseChecker call builds a new checker,
		// callback and policy.
		licenseChecker = null;
		licenseListener = null;
		licensePolicy = null;
		licenseCheckerCallback = null;
	}

	public boolean tripActive() {
		// The id test comes first, so getCurrentTrip, which may also set tripWasSuspended, runs
		// only when an id is stored.
		return getTripId() != -1 && getCurrentTrip() != null;
	}

	public boolean tripWasSuspended() {
		return tripWasSuspended;
	}

	public void verifyLicenseState(LVLLicenseListener lvlLicenseListener,
			String packageName) {
		this.licenseListener = lvlLicenseListener;
		// Java evaluates getLicenseChecker(packageName) before its argument, so
		// licenseCheckerCallback is already set on the first call. The listener is stored first so
		// that the callback's setLVLState can reach it.
		getLicenseChecker(packageName).checkAccess(licenseCheckerCallback);

	}

	public boolean wasRecording() {
		return (int)ConfigurationManager.currentlyRecordingTripId.get() != -1;
	}

	/**
	 * Turns each checker outcome into an LVLState. An application error leaves the state
	 * UNVERIFIED and does not record a denial.
	 */
	protected class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		public void allow() {
			setLVLState(LVLState.VERIFIED);
		}

		public void applicationError(
				com.android.vending.licensing.LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			setLVLState(LVLState.UNVERIFIED);
		}

		public void dontAllow() {
			setLVLState(LVLState.DENIED);
		}
	}
}
