package com.welvavex.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welvavex.mobile.android.locations.UserLocationManager;
import com.welvavex.mobile.android.login.LoginActivity;
import com.welvavex.mobile.android.login.LoginManager;
import com.welvavex.mobile.android.login.RegisterActivity;
import com.welvavex.mobile.android.media.MediaActivity;
import com.welvavex.mobile.android.messages.MessageManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.android.AndroidWeatherManager;
import com.welvavex.outdoors.gpsapp.android.GpsAppActivities;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;

/**
 * Application-wide holder for lazily created managers and the trip being recorded. The two static
 * flags are shared by every instance in the process, and nothing in this class sets them back to
 * false.
 */
public class WelvavexBaseApplication extends Application {
	public final static int DIALOG_INITIAL_LOGIN_PROMPT = 25;

	private static boolean initialized = false;
	private static boolean socialNetworksUpdated = false;

	protected ActivityRecorder activityRecorder;
	protected Trip currentTrip;

	protected LoginManager loginManager;

	private MessageManager messageManager;

	private UserLocationManager userLocationManager;
	private AndroidWeatherManager weatherManager;

	public WelvavexBaseApplication() {

	}

	/*
	 * stores the selected map type in the default shared preferences.
	 */
	public boolean changeMapType(int mapType, Context context) {
		// commit() writes synchronously, so a read right after this call sees the new map type.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("mapType", mapType);
		editor.commit();
		return true;

	}

	/**
	 * Accepts sizes in MB from 1 to 4096 inclusive, so 0 and 4097 are rejected with a long toast
	 * on act, while 4096 passes.
	 */
	public boolean checkCacheSizeLimits(Activity act, long longCacheSize) {
		final long MINIMUM_CACHE_SIZE = 1;
		final long MAXIMUM_CACHE_SIZE = 4096;

		if ((longCacheSize >= MINIMUM_CACHE_SIZE) && (longCacheSize <= MAXIMUM_CACHE_SIZE)) {
			return true;
		}

		Toast.makeText(act,
				"Cache Size should be between " + MINIMUM_CACHE_SIZE + " MB and " + MAXIMUM_CACHE_SIZE + " MB",
				Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Subclasses override this to supply their own LoginManager. It is called only on the first
	 * getLoginManager() call.
	 */
	protected LoginManager createLoginManager() {
		return new LoginManager(this);
	}

	public ActivityRecorder getActivityRecorder() {
		return activityRecorder;
	}

	/**
	 * returns the GpsAppActivities corresponding to what the user selected in
	 * the Activity Menu.
	 */
	public GpsAppActivities getCurrentActivity() {
		// The stored id is narrowed to int before lookup, and the result is cast to
		// GpsAppActivities.
		return (GpsAppActivities) ActivityManager.getActivityById((int) ConfigurationManager.lastUsedActivityId.get());
	}

	/**
	 * Returns the trip that is currently recording
	 */
	public Trip getCurrentTrip() {
		// there isn't have currentTrip so we need to get if from the DB if the
		// ID
		// is valid
		Trip trip;
		// With no trip in memory, the trip is restored from the persisted id, where -1 means
		// nothing is recording. If the database returns null, currentTrip stays null and the next
		// call tries again.
		if (this.currentTrip == null) {
			int tripId = (int) ConfigurationManager.currentlyRecordingTripId.get();
			if (tripId != -1) {
				trip = TripManager.getInstance().getFullTrip(tripId);
				if (trip != null) {
					// This must run first, because the debug line and the new recorder read
					// currentTrip, not the local trip.
					this.setCurrentTrip(trip);
					Debug.debugWrite("getCurrentTrip tripId=" + tripId + " trip.getTripID=" + currentTrip.getId());
					// Any previous recorder is replaced by one built for the current activity and
					// the restored trip.
					this.setActivityRecorder(new ActivityRecorder(this.getCurrentActivity(), currentTrip));
				} else {
					Debug.debugWrite("TBA:getCurrentTrip() trip with tripId= " + tripId + " was null from the DB!!");
				}
			} else {
				Debug.debugWrite("TBA:getCurrentTrip() currentlyRecordingTripId was -1");
			}

		}
		return this.currentTrip;
	}

	public LoginManager getLoginManager() {
		// Created lazily without synchronization, so this expects calls from a single thread.
		if (loginManager == null) {
			loginManager = createLoginManager();
		}
		return loginManager;
	}

	protected String getMessageAppName() {
		return getApplicationContext().getString(R.string.app_name_internal);
	}

	public MessageManager getMessageManager() {
		if (messageManager == null) {
			messageManager = new MessageManager(getApplicationContext());
			messageManager.setAppName(getMessageAppName());
		}

		return messageManager;
	}

	/**
	 * Returns the string that identifies the user
	 */
	public String getUserIdentification() {
		return ConfigurationManager.username.get();
	}

	public UserLocationManager getUserLocationManager() {
		if (userLocationManager == null) {
			userLocationManager = new UserLocationManager(getApplicationContext());
		}
		return userLocationManager;
	}

	public AndroidWeatherManager getWeatherManager() {
		if (weatherManager == null) {
			weatherManager = new AndroidWeatherManager();
		}
		return weatherManager;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public Class loginActivityClass() {
		return LoginActivity.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created at startup so the message manager exists, with its app name set, before any
		// activity asks for it.
		getMessageManager();
	}

	public Class registerActivityClass() {
		return RegisterActivity.class;
	}

	public void setActivityRecorder(ActivityRecorder ar) {
		this.activityRecorder = ar;
	}

	/**
	 * sets which activity the app is currently recording in activity activity
	 * param should never be null
	 */
	public void setCurrentActivity(GpsAppActivities activity) {
		ConfigurationManager.lastUsedActivityId.set(activity.getId());
		// Also clear any filters that may exist for the activity
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Stores -1 as the filter index so that filters chosen under the previous activity are not
		// applied to the new one.
		editor.putInt("search_filters_activity_index", -1);
		editor.commit();
	}

	/**
	 * copies the param into currentTrip and updates the currentTrip's data
	 * fields.
	 * 
	 * @param newTrip
	 */
	public void setCurrentTrip(Trip newTrip) {
		currentTrip = newTrip;
		// updateFields runs on the same object that was just stored, so the trip held here is the
		// refreshed one.
		Trip.updateFields(currentTrip);
	}

	/**
	 * Sets initialized as true after first built.
	 */
	public void setInitialized() {
		WelvavexBaseApplication.initialized = true;
	}

	/**
	 * This is called whenever the social networks preferences have been
	 * updated.
	 */
	public void setSocialNetworksUpdated() {
		WelvavexBaseApplication.socialNetworksUpdated = true;
	}

	public boolean socialNetworksUpdated() {
		return socialNetworksUpdated;
	}

	/**
	 * Starts an intent to capture a picture
	 * 
	 * @param a
	 *            Activity that should receive the onActivityResult callback.
	 * @param uri
	 *            the location to which the image should be saved
	 */
	public void takePhoto(Activity a, Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Request code 101 marks a photo and 100 a video, so the caller's onActivityResult can
		// tell them apart.
		a.startActivityForResult(intent, MediaActivity.TAKE_PHOTO);
	}

	/**
	 * Starts an intent to capture a video.
	 * 
	 * @param a
	 *            Activity that should receive the onActivityResult callback.
	 */
	public void takeVideo(Activity a) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

		// "Low" is matched ignoring case, and any other value selects 1, the high-quality setting
		// of EXTRA_VIDEO_QUALITY.
		int videoQuality = 0;
		if (ConfigurationManager.androidVideoCameraQuality.get().equalsIgnoreCase("Low")) {
			videoQuality = 0; // QUALITY_LOW
		} else {
			videoQuality = 1; // QUALITY_HIGH
		}
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);

		if (ConfigurationManager.androidVideoCameraQuality.get().equalsIgnoreCase("Low")) {
			// Only low quality gets a limit, 30 seconds, since EXTRA_DURATION_LIMIT is in seconds.
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
		}
		a.startActivityForResult(intent, MediaActivity.VIDEO_CAPTURE);
	}
}
