/*
 * Provides the shared lifecycle, trip-recording and current-waypoint behaviour for outdoor
 * activity screens. On creation it reconnects to a running TripRecordingService so the
 * ActivityRecorder can take back its recording, and it restarts the service if the application is
 * still recording. onResume and onPause attach and detach the GPS, recording and sync listeners,
 * and they switch location tracking on or off depending on whether the recorder is actively
 * recording. The current waypoint is kept in default shared preferences, where id 0 means none,
 * and also in the application object. Confirmations go through AlertDialogActivity, and
 * onActivityResult handles the answers by request code.
 */
package com.welvavex.mobile.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.dialogs.AlertDialogActivity;
import com.welvavex.mobile.android.gps.AndroidLocationManager;
import com.welvavex.mobile.android.locations.UserLocation;
import com.welvavex.mobile.android.service.TripRecordingService;
import com.welvavex.mobile.android.service.TripSyncService;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.mobile.android.widgets.GPSIndicator;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.LocationListener;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.outdoors.gpsapp.TripFieldManager;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;

/**
 * Implements ServiceConnection so that the activity itself can be passed to bindService; those
 * callbacks only update the shared connected flag.
 */
public abstract class OutdoorsBaseActivity extends WelvavexBaseActivity implements ServiceConnection {

	/**
	 * Static, so every instance shares it. It becomes true after startService succeeds or a
	 * binding to this activity connects, and stopTripRecordingService resets it to false. While it
	 * is true, ensureRecordingService does not start the service.
	 */
	private static boolean connected = false;

	protected static final String BROADCAST_ACTION_TRIP_UPLOAD_FINISHED = AndroidOnlineTripManager.BROADCAST_ACTION_TRIP_UPLOAD_FINISHED;
	protected LocationListener gpsListener;
	protected CallbackHandler currentPOIUpdater;
	/**
	 * Non-null only while bound through tripRecordingServiceConnection; onServiceDisconnected
	 * clears it.
	 */
	protected TripRecordingService tripRecordingService = null;
	protected ServiceConnection tripRecordingServiceConnection;

	/**
	 * Binds to TripRecordingService only when its static isRecording flag is set. On connect, if
	 * the application, the recorder or the service is missing, or recording is no longer flagged,
	 * it unbinds and stops the service. Otherwise it hands the service's recording back to the
	 * recorder and unbinds, so the binding lasts only as long as that handover.
	 */
	private void initRecordingServiceConnection() {

		Debug.debugWrite("CBA:initRecordingServiceConnection TRS.isRecording =" + TripRecordingService.isRecording);

		this.tripRecordingServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				final OutdoorsApplication outdoorsApplication = getOutdoorsApplication();
				if (outdoorsApplication == null) {
					Debug.debugWrite("CBA:initRecordingServiceConnection application was null.. returning ");
					return;
				}

				ActivityRecorder rec = outdoorsApplication.getActivityRecorder();

				OutdoorsBaseActivity.this.tripRecordingService = ((TripRecordingService.LocalBinder) service).getService();
				Debug.debugWrite("CBA:initRecordingServiceConnection tripRecordingService  "
						+ OutdoorsBaseActivity.this.tripRecordingService);
				Debug.debugWrite("CBA:initRecordingServiceConnection recorder  " + rec);
				Debug.debugWrite("CBA:initRecordingServiceConnection TripRecordingService.isRecording  "
						+ TripRecordingService.isRecording);

				// Each of these conditions means there is nothing to hand back, so the service is
				// shut down instead of being left running.
				if (OutdoorsBaseActivity.this.tripRecordingService == null || rec == null || !TripRecordingService.isRecording) {
					Debug.debugWrite("CBA:initRecordingServiceConnection unbinding  tripRecordingServiceConnection ");
					// A failing unbind is only logged, so stopService below still runs.
					try {
						unbindService(OutdoorsBaseActivity.this.tripRecordingServiceConnection);
					} catch (Exception e) {
						Debug.debugWrite("initRecordingServiceConnection e while unbinding. : " + e.getMessage());
					}

					Intent trsIntent = new Intent(OutdoorsBaseActivity.this, TripRecordingService.class);
					stopService(trsIntent);
				} else {

					// reacquireRecording supplies the state that the recorder resumes from, and
					// the binding is released right after.
					rec.resumeRecording(tripRecordingService.reacquireRecording());

					unbindService(tripRecordingServiceConnection);

				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				OutdoorsBaseActivity.this.tripRecordingService = null;

			}

		};

		if (TripRecordingService.isRecording) {

			Debug.debugWrite("CBA:initRecordingServiceConnection calling bindService()");

			// BIND_AUTO_CREATE creates the service if it is not running; the connection callback
			// above then decides whether the service keeps running.
			bindService(new Intent(this, TripRecordingService.class), this.tripRecordingServiceConnection, Context.BIND_AUTO_CREATE);
		}

	}

	/**
	 * Asks for confirmation when p is the current navigation target; the answer comes back through
	 * onActivityResult under ALERT_WAYPOINT_DELETE. Because a stored id of 0 means no target, a
	 * point with id 0 never matches.
	 */
	protected void checkForDeletingCurrentWaypoint(PointOfInterest			p) {

		int currentPOI = PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.pref_cwp_id), 0);

		if (currentPOI != 0 && currentPOI == p.getId()) {

			showAlertDialog(OutdoorsApplication.ALERT_WAYPOINT_DELETE, R.string.title_confirm_deletion_point,
					getString(R.string.action_confirm_deletion_waypoint), R.string.button_continue_navigation,
					R.string.button_clear_navigation);
		}

	}

	/**
	 * When the edited point p is the current target, pushes its new name and coordinates into the
	 * application and then lets the subclass refresh.
	 */
	protected void checkUpdateCurrentWaypoint(PointOfInterest p) {

		int currentPOI = PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.pref_cwp_id), 0);

		if (currentPOI != 0 && currentPOI == p.getId()) {

			this.getOutdoorsApplication().setCurrentWaypointLocation(p.getName(), p.getId(), p.getLatitude(), p.getLongitude());

			updatedWaypointLocation();
		}

	}

	/**
	 * cancelled selects ALERT_TRIP_CLOSE_AND_CREATE instead of ALERT_TRIP_CLOSE. onActivityResult
	 * here handles only ALERT_TRIP_CLOSE, so the other code is passed to the superclass.
	 */
	public void closeActiveTrip(boolean cancelled) {
		showAlertDialog(cancelled ? OutdoorsApplication.ALERT_TRIP_CLOSE_AND_CREATE : OutdoorsApplication.ALERT_TRIP_CLOSE,
				R.string.close_trip_title, getString(R.string.close_trip_text), R.string.yes_button, R.string.no_button);
	}

	/**
	 * override this to change the default tracking mode
	 */
	protected int defaultTrackMode() {
		return AndroidLocationManager.TRACK_MODE_IDLE;
	}

	/**
	 * Clears the target. The sync listener is removed, ignoring the failure if it was never
	 * registered. The stored id is reset to 0 and the name to empty, which getCurrentWaypoint
	 * reads as no waypoint.
	 */
	protected void detachCurrentWaypoint() {
		if (currentPOIUpdater != null) {
			try {
				TripSyncService.removeListner(currentPOIUpdater);
			} catch (Exception e) {
				// ignore not there
			}
		}
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
		e.putInt(getString(R.string.pref_cwp_id), 0);
		e.putString(getString(R.string.pref_cwp_name), "");
		// commit writes synchronously, so the updatedWaypointLocation call below sees the cleared
		// values.
		e.commit();
		updatedWaypointLocation();
	}

	/**
	 * Starts the service without binding to it, and only while connected is false. If startService
	 * throws, connected stays false, so a later call tries again.
	 */
	protected void ensureRecordingService() {
		Debug.debugWrite("CBA::ensureRecordingService connected=" + connected);
		if (!connected) {
			try {
				startService(new Intent(this, TripRecordingService.class));
				connected = true;
			} catch (Exception e) {
				Debug.debugWrite("Exception creating trs service: " + e);
			}
		}
	}

	/**
	 * Latitude and longitude are stored as longs in millionths of a degree and divided by 1e6
	 * here, so 47123456 becomes 47.123456.
	 */
	public UserLocation getCurrentWaypoint() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String name = sp.getString(getString(R.string.pref_cwp_name), null);
		// A missing name or a stored id of 0 means no current waypoint is set.
		if (name == null || sp.getInt(getString(R.string.pref_cwp_id), 0) == 0) {
			return null;
		}
		return new UserLocation(sp.getInt(getString(R.string.pref_cwp_id), 0), name,
				sp.getLong(getString(R.string.pref_cwp_lat), 0) / 1e6, sp.getLong(getString(R.string.pref_cwp_long), 0) / 1e6, "");
	}

	public OutdoorsApplication getOutdoorsApplication() {
		return (OutdoorsApplication) this.getApplication();
	}

	/**
	 * Registers a resource alias and sets the production and test host names. serverUrl stays on
	 * the test host only if its current value contains "vdev"; any other value is replaced by the
	 * production host.
	 */
	@Override
	protected void initAppSpecifics() {
		ResourceManager.addResource("lap", "track");
		ConfigurationManager.SERVER_PRODUCTION = "trailmap.example";
		ConfigurationManager.SERVER_TEST = "vdev.trailmap.example";
		if (ConfigurationManager.serverUrl.get().indexOf("vdev") == -1) {
			ConfigurationManager.serverUrl.set(ConfigurationManager.SERVER_PRODUCTION);
		} else {
			ConfigurationManager.serverUrl.set(ConfigurationManager.SERVER_TEST);
		}
	}

	/**
	 * A positive ALERT_TRIP_CLOSE result closes the trip. For ALERT_WAYPOINT_DELETE, a positive
	 * result detaches the waypoint and a negative one clears it through
	 * setCurrentWaypointLocation(null). Other results for these two codes are ignored, and all
	 * other codes go to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case OutdoorsApplication.ALERT_TRIP_CLOSE:
				if (resultCode == AlertDialogActivity.RESULT_POSITIVE) {
					reallyCloseActiveTrip();
				}
				break;
			case OutdoorsApplication.ALERT_WAYPOINT_DELETE:
				if (resultCode == AlertDialogActivity.RESULT_POSITIVE) {
					detachCurrentWaypoint();
				} else if (resultCode == AlertDialogActivity.RESULT_NEGATIVE) {
					setCurrentWaypointLocation(null);
					updatedWaypointLocation();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Acts only when the application reports an earlier recording. If the service still flags
	 * recording, the trip is continued and the recording is reclaimed from the service.
	 * Separately, if the application is recording, the service is started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (this.getOutdoorsApplication().wasRecording()) {

			this.getOutdoorsApplication().getCurrentTrip();

			if (TripRecordingService.isRecording) {
				this.getOutdoorsApplication().continueActiveTrip();

				initRecordingServiceConnection();

			}

			if (this.getOutdoorsApplication().isRecording()) {
				ensureRecordingService();
			}
		}
	}

	/**
	 * Releases what onResume attached. Tracking is turned off unless a recorder exists, is
	 * recording and is not paused, so an active recording keeps GPS running after the screen is
	 * left.
	 */
	@Override
	public void onPause() {
		if (gpsListener != null) {
			LocationManager.removeListener(gpsListener);
		}

		if (currentPOIUpdater != null) {
			TripSyncService.removeListner(currentPOIUpdater);
			currentPOIUpdater = null;
		}

		ActivityRecorder rec = getOutdoorsApplication().getActivityRecorder();
		if (rec != null) {
			rec.setRecordingListener(null);
		}

		// A non-null tripRecordingService means the connection is currently bound; unbind errors
		// are swallowed.
		if (this.tripRecordingServiceConnection != null && this.tripRecordingService != null) {
			try {
				unbindService(this.tripRecordingServiceConnection);
			} catch (Exception e) {
			}
		}

		if (!(rec != null && rec.isRecording() && !rec.isPaused())) {
			LocationManager.getActiveLocationManager().setTracking(false);
		}

		super.onPause();
	}

	/**
	 * Mirrors onPause: it reattaches the GPS listener, lets subclasses attach to the recorder,
	 * re-registers the recorder for location and tracks unless paused. With no recorder, or a
	 * paused one, the location manager falls back to defaultTrackMode.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (gpsListener != null) {
			LocationManager.addListener(gpsListener);
		}

		ActivityRecorder rec = getOutdoorsApplication().getActivityRecorder();
		if (rec != null) {
			registerRecordingListener(rec);

			rec.reRegisterForLocation();
			if (!rec.isPaused()) {
				LocationManager.getActiveLocationManager().setTracking(true);
			}
		}

		if (rec == null || rec.isPaused()) {
			((AndroidLocationManager) LocationManager.getActiveLocationManager()).setTrackMode(defaultTrackMode());
		}

	}

	/**
	 * Called only for bindings that pass this activity itself, and it only sets the static flag.
	 */
	@Override
	public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
		Debug.debugWrite("CBA onServiceConnected");
		connected = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName paramComponentName) {
	}

	/**
	 * Only an active recording is affected: it switches to the default track mode, pauses the
	 * recorder, stops the service and saves the trip. showNotification runs whenever a recorder
	 * exists, even when it was not recording.
	 */
	protected void pauseTracking() {
		ActivityRecorder rec = getOutdoorsApplication().getActivityRecorder();
		if (rec != null) {
			if (rec.isRecording()) {
				((AndroidLocationManager) LocationManager.getActiveLocationManager()).setTrackMode(defaultTrackMode());
				rec.pause();
				stopTripRecordingService();
				TripManager.getInstance().saveTrip(this.getOutdoorsApplication().getCurrentTrip());
			}
			showNotification();
		}
	}

	/**
	 * Runs after the user confirms closing. The waypoint, the persisted recording id (-1) and the
	 * pause flag are reset first, so they are reset even without a recorder. With a recorder, it
	 * stops and closes the recorder, stops the service, saves the trip, starts an upload when the
	 * user is logged in, then closes the trip and resets the trip fields.
	 */
	protected void reallyCloseActiveTrip() {

		setCurrentWaypointLocation(null);
		updatedWaypointLocation();
		ConfigurationManager.currentlyRecordingTripId.set(-1L);
		ConfigurationManager.currentlyRecordingTripPaused.set(false);

		getOutdoorsApplication().getCurrentTrip().setFlag(Trip.FLAG_UPLOAD_SKIPPED, false);

		ActivityRecorder rec = getOutdoorsApplication().getActivityRecorder();
		if (rec != null) {
			rec.stop();
			rec.close();

			// stop
			stopTripRecordingService();

			// save the trip
			TripManager.getInstance().saveTrip(this.getOutdoorsApplication().getCurrentTrip());

			// set online sync text
			if (this.getOutdoorsApplication().getLoginManager().isUserLoggedIn()) {
				// Toasts and status changes go through runOnUiThread, so they run on the main
				// thread whichever thread calls back. An Exception as source marks a failed
				// upload. The finished broadcast is sent in both cases.
				showTripSyncStatus(true);
				((AndroidOnlineTripManager) OnlineTripManager.getInstance()).saveAndSync(this.getOutdoorsApplication().getCurrentTrip(),
						new CallbackHandler() {
							@Override
							public boolean callbackAction(final Object source, String response) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (source instanceof Exception) {
											showTripSyncStatus(false);
											Toast.makeText(OutdoorsBaseActivity.this, R.string.error_trip_upload, Toast.LENGTH_SHORT).show();
											Log.w("CBA>reallyCloseActiveTrip", getString(R.string.error_trip_upload), (Exception) source);
										} else {
											showTripSyncStatus(false);
											Toast.makeText(OutdoorsBaseActivity.this, R.string.trip_uploaded, Toast.LENGTH_SHORT).show();
										}
									}
								});
								sendBroadcast(new Intent(BROADCAST_ACTION_TRIP_UPLOAD_FINISHED));
								return true;
							}
						});
			}

			// The application closes the trip immediately after the upload starts, without waiting
			// for it to finish.
			this.getOutdoorsApplication().closeTrip();

			TripFieldManager.resetAllValues();

			((AndroidLocationManager) LocationManager.getActiveLocationManager()).setTrackMode(defaultTrackMode());
		}
	}

	/**
	 * Hook for subclasses to attach to the recorder in onResume; onPause detaches it with
	 * setRecordingListener(null).
	 */
	protected void registerRecordingListener(ActivityRecorder rec) {
	}

	/**
	 * A null point clears the target by passing a null name and zero id and coordinates.
	 */
	public void setCurrentWaypointLocation(PointOfInterest l) {
		if (l == null) {
			setCurrentWaypointLocation(null, 0, 0, 0);
		} else {
			setCurrentWaypointLocation(l.getName(), l.getId(), l.getLatitude(), l.getLongitude());
		}
	}

	/**
	 * Creates the sync listener once and registers it with TripSyncService, so that after a sync
	 * the waypoint is reloaded from the database. The listener is registered even when the target
	 * is being cleared.
	 */
	public void setCurrentWaypointLocation(String name, int id, double lat, double lng) {
		if (currentPOIUpdater == null) {
			currentPOIUpdater = new CallbackHandler() {

				@Override
				public boolean callbackAction(Object source, String response) {
					updateCurrentWaypoint();
					return true;
				}
			};
		}
		TripSyncService.registerListener(currentPOIUpdater);
		getOutdoorsApplication().setCurrentWaypointLocation(name, id, lat, lng);
		updatedWaypointLocation();
	}

	/**
	 * Display a alert dialog to the user. This method will call
	 * {@link #showAlertDialog(Fragment, int, int, String, int, int)} with null source fragment.
	 * 
	 * @param requestCode
	 *            The request code used to identify source activity could use same code again if needed.
	 * @param titleStringID
	 *            Title of the alert dialog.
	 * @param messageTextStringID
	 *            Message to be displayed in the alert dialog.
	 * @param buttonStringIDPositive
	 *            Text for the positive button.
	 * @param buttonStringIDNegative
	 *            Text for the negative button.
	 */
	public void showAlertDialog(int requestCode, int titleStringID, int messageTextStringID, int buttonStringIDPositive,
			int buttonStringIDNegative) {

		showAlertDialog(null, requestCode, titleStringID, getString(messageTextStringID), buttonStringIDPositive, buttonStringIDNegative);
	}

	/**
	 * Display a alert dialog to the user. This call will call
	 * {@link #showAlertDialog(Fragment, int, int, String, int, int)} with null source fragment.
	 * 
	 * @param requestCode
	 *            The request code used to identify source activity could use same code again if needed.
	 * @param titleStringID
	 *            Title of the alert dialog.
	 * @param messageText
	 *            Message to be displayed in the alert dialog.
	 * @param buttonStringIDPositive
	 *            Text for the positive button.
	 * @param buttonStringIDNegative
	 *            Text for the Negative button.
	 */
	public void showAlertDialog(int requestCode, int titleStringID, String messageText, int buttonStringIDPositive,
			int buttonStringIDNegative) {

		showAlertDialog(null, requestCode, titleStringID, messageText, buttonStringIDPositive, buttonStringIDNegative);

	}

	/**
	 * Display a alert dialog to the user.
	 * 
	 * @param source
	 *            The source fragment if any. It can be null.
	 * @param requestCode
	 *            The request code used to identify source activity could use same code again if needed.
	 * @param titleStringID
	 *            Title of the alert dialog.
	 * @param messageText
	 *            Message to be displayed in the alert dialog.
	 * @param buttonStringIDPositive
	 *            Text for the positive button.
	 * @param buttonStringIDNegative
	 *            Text for the Negative button.
	 */
	public void showAlertDialog(Fragment source, int requestCode, int titleStringID, String messageText, int buttonStringIDPositive,
			int buttonStringIDNegative) {

		// Title and buttons are passed as string resource ids, while the message is already
		// resolved text. When a fragment is given, the result goes to that fragment instead of to
		// onActivityResult here.
		Intent i = new Intent(this, AlertDialogActivity.class);
		i.putExtra("title", titleStringID);
		i.putExtra("messageText", messageText);
		i.putExtra("pos", buttonStringIDPositive);
		i.putExtra("neg", buttonStringIDNegative);

		if (source == null)
			startActivityForResult(i, requestCode);
		else
			startActivityFromFragment(source, i, requestCode);
	}

	/**
	 * Empty here; pauseTracking calls it so subclasses can react.
	 */
	public void showNotification() {
	}

	/**
	 * Empty here; it is called with true when an upload starts and with false when it ends.
	 */
	protected void showTripSyncStatus(boolean show) {
	}

	/**
	 * Acts only while connected is set. After stopService it drops the connection and clears the
	 * flag; if stopService throws, both are left unchanged.
	 */
	protected void stopTripRecordingService() {
		Debug.debugWrite("CBA::stopTripRecordingService + connected=" + connected);
		if (connected) {
			try {
				stopService(new Intent(this, TripRecordingService.class));
				this.tripRecordingServiceConnection = null;
				connected = false;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reloads the target from the POI table by its stored id, so the application holds the latest
	 * synced name and position. Nothing changes when the id is 0 or no row is found. TripManager's
	 * instance must be an SQLiteTripManager for the cast to succeed.
	 */
	protected void updateCurrentWaypoint() {

		final int currentPOI = PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.pref_cwp_id), 0);

		if (currentPOI != 0) {

			SQLiteTripManager tm = (SQLiteTripManager) TripManager.getInstance();
			Cursor p = tm.getPoi(currentPOI);
			try {
				if (p.moveToFirst()) {

					this.getOutdoorsApplication().setCurrentWaypointLocation(p.getString(p.getColumnIndex("name")),
							p.getInt(p.getColumnIndex("_id")), p.getDouble(p.getColumnIndex("latitude")),
							p.getDouble(p.getColumnIndex("longitude")));
				}
			} finally {
				p.close();
			}
		}
	}

	/**
	 * Creates a listener only when the view id is positive. onResume adds the listener, so this
	 * has to be called before then to take effect. The fix quality sets the indicator level, while
	 * null fixes and BAD_FIX are ignored.
	 */
	protected void updateGPSIndicator(final int gpsIndicatorId) {

		if (gpsIndicatorId > 0) {
			gpsListener = new LocationListener() {

				@Override
				public void gpsStatusChange(int newState, long paramLong) {
					// any state other than 1 clears the indicator
					if (newState != LocationManager.GPS_OK) {
						((GPSIndicator) OutdoorsBaseActivity.this.findViewById(gpsIndicatorId)).setGpsLevel(0);
					}
				}

				@Override
				public void positionChanged(GpsFixData location) {
					if (location != null && location != GpsFixData.BAD_FIX) {
						((GPSIndicator) OutdoorsBaseActivity.this.findViewById(gpsIndicatorId)).setGpsLevel(location.getQuality());
					}
				}
			};
		}
	}

	/**
	 * Empty hook, called after each change to the current waypoint.
	 */
	protected void updatedWaypointLocation() {
	}
}
