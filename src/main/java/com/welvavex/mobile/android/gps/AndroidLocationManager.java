/*
 * Wraps the Android location service and orientation sensor in the app's LocationManager
 * abstraction, turning platform Location objects into GpsFixData and feeding them to the base
 * class. init must run first: it builds the per-mode Criteria and obtains the platform service
 * that setTrackMode, getFastFixPosition and resetGPS use without a null check. setTrackMode is the
 * single place that registers or removes GPS updates, and keepAlive, setTracking, resetGPS and
 * destroy all route through it. Preferred and last-used locations are kept in default
 * SharedPreferences as microdegree longs, and getUserLocation falls back from the preferred
 * location to a fast fix, then the last preferred location, then a fixed coordinate.
 */
package com.welvavex.mobile.android.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.android.AndroidPlatformProvider;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.gps.Orientation;

import java.util.Date;

public class AndroidLocationManager extends LocationManager implements LocationListener, SensorEventListener {

	// Mode for tracking, off is default.
	public final static int TRACK_MODE_OFF = 2;
	 
	/**
	 * Shares the value 1 with TRACK_MODE_RECORD, so the TRACK_MODE_LOCATION case in setTrackMode
	 * is the branch that record mode takes.
	 */
	public final static int TRACK_MODE_LOCATION = 1;

	// The criteria for tracking GPS while recording.
	// 1 second
	private final static long  TRACK_INTERVAL_RECORD = 1000;
	private final static float TRACK_DISTANCE_RECORD =  0;

	public final static int TRACK_MODE_RECORD = 1;

	// The criteria for how often we ask for location while idle.
	// 1 minute
	private static final long TRACK_INTERVAL_IDLE = 60000;
	private static final float TRACK_DISTANCE_IDLE = 5;

	/**
	 * Idle and record double as indexes into trackIntervals, trackDistances and powerModes, while
	 * TRACK_MODE_OFF (2) is never used as an index because setTrackMode skips the update request
	 * for it.
	 */
	public final static int TRACK_MODE_IDLE = 0;


	/**
	 * Indexed by track mode: idle (0) asks for a fix every 60000 ms or 5 m of movement, record (1)
	 * every 1000 ms with no distance threshold.
	 */
	private static final long[] trackIntervals = new long[] { TRACK_INTERVAL_IDLE , TRACK_INTERVAL_RECORD };
	private static final float[] trackDistances = new float[] { TRACK_DISTANCE_IDLE, TRACK_DISTANCE_RECORD };


	android.location.LocationManager androidLocationManager;
	/**
	 * One-shot listener that stores the first location it receives, wakes every thread waiting on
	 * the shared monitor, then quits the calling thread's Looper.
	 */
	private class NetworkLocationListener implements LocationListener 
	{
		private Object waitingObject;

		Location fastFixLocation;

		public NetworkLocationListener(Object locationAvailable){
			waitingObject = locationAvailable;
		}

		@Override
		public void onLocationChanged(Location location) {
			Debug.debugWrite("NLL: on location change obtained: provider: "+location.getProvider());
			fastFixLocation = location;
			synchronized (waitingObject) {
				Debug.debugWrite("Notifying that we have a location .....");
				// notifyAll must be called while holding the monitor of waitingObject, otherwise
				// it throws IllegalMonitorStateException.
				waitingObject.notifyAll();
			}
			try{
				// Any exception from quitting the Looper is swallowed, so a thread without a
				// Looper does not break the callback.
				Looper.myLooper().quit();
			}catch (Exception e) {
			}
		}

		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}

	}

	/**
	 * Accuracy is converted from metres to thousandths, e.g. 12.5 m becomes 12500, and that same
	 * value feeds the quality rating; speed goes from m/s to km/h, e.g. 10 m/s becomes 36;
	 * altitude and bearing are truncated to whole numbers; the last argument stamps the fix with
	 * the device clock at conversion time.
	 */
	private GpsFixData createGpsFix(Location l){
		return GpsFixData.create(
				l.getLatitude(),
				l.getLongitude(),
				(int)l.getAltitude(),
				(int)(l.getAccuracy() * 1000.0),
				0,
				0,
				4,
				l.getSpeed()*3.6,	// convert m/s to km/h 
				(int)l.getBearing(),
				l.getTime(),
				GpsFixData.qualityFromAccuracy((int) (l.getAccuracy() * 1000.0)),
				l.hasSpeed(),
				false,
				false,
				l.hasAccuracy(),
				System.currentTimeMillis());
	}

	// Last status reported by the provider; -99 means none reported yet.
	int gpsStatus = -99;

	/**
	 * Holds one Criteria per track mode, indexed by TRACK_MODE_IDLE and TRACK_MODE_RECORD.
	 */
	private Criteria[] powerModes;

	/**
	 * Starts as OFF, so the first setTrackMode call with any other mode always registers for
	 * updates.
	 */
	private int trackMode = TRACK_MODE_OFF;

	/**
	 * Records whether startCompass registered this object with the SensorManager, so stopCompass
	 * can unregister it even after the compass flag has been turned off.
	 */
	private boolean compassRegistered = false;


	private void initTrackModes() {
		powerModes = new Criteria[2];

		Criteria c;

		// Idle: coarse accuracy, low power, no altitude or bearing
		c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setPowerRequirement(Criteria.POWER_LOW);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);

		powerModes[TRACK_MODE_IDLE] = c;

		// Record: fine accuracy, high power, with altitude and bearing
		c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		c.setPowerRequirement(Criteria.POWER_HIGH);
		c.setAltitudeRequired(true);
		c.setBearingRequired(true);

		powerModes[TRACK_MODE_RECORD] = c;
	}

	/**
	 * Fetches the platform service itself rather than using the field, so it works as a static
	 * call before init.
	 */
	public static boolean isDeviceGPSSettingsOn(){
		android.location.LocationManager lm = (android.location.LocationManager)
		((AndroidPlatformProvider) Application.getPlatformProvider()).getContext().getSystemService(
                Context.LOCATION_SERVICE);

		Debug.debugWrite("GPS_PROVIDER = " +  lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER));

		return lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

	}


	@Override
	public void destroy() {
		// Going through setTrackMode removes the location-update registration unless the mode is
		// already OFF.
		setTrackMode(TRACK_MODE_OFF);

	}

	@Override
	public GpsFixData getFastFixPosition() {
		GpsFixData fix= null;
		// A last GPS fix is used only if it is at most 10 minutes (600000 ms) old: 9 minutes
		// passes, 11 minutes falls through to the network provider; a timestamp ahead of the
		// device clock gives a negative diff and also passes.
		Location myLoc = androidLocationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
		if (myLoc != null) {
			// check to see if the time is reasonable
			long diff = (System.currentTimeMillis() - myLoc.getTime());
			Debug.debugWrite("Last known location time diff is: "+ diff +", lT:"+ new Date(myLoc.getTime()) +", sT:" + new Date(System.currentTimeMillis()));
			if( diff <= 10*60*1000 ) {	// 10 minutes
				fix = createGpsFix(myLoc);

			}
		}

		if( fix == null ) {
			Location fastFixLocation;
			try {
				// The network fix has no age check, and an IllegalArgumentException from the
				// provider lookup is printed and leaves the result null.
				fastFixLocation = androidLocationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
				if (fastFixLocation != null) {
					fix = createGpsFix(fastFixLocation);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return fix;
	}

	/**
	 * Tries the last GPS fix, then the last network fix, with no age limit; if the platform
	 * service is not yet set up or both are empty, it returns the base class's last good position.
	 */
	public GpsFixData getLastKnownPosition() {
		Location lastGoodLocation = null;
		if (androidLocationManager != null) {
			lastGoodLocation =androidLocationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
			if (lastGoodLocation == null) {
				try {
					lastGoodLocation = androidLocationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			if (lastGoodLocation != null)
				return createGpsFix(lastGoodLocation);
		}
		return super.getLastGoodPosition();
	}

	public GeodeticCoordinate getLastPreferredLocation(){
		// Just return the last known (requested position)
		SharedPreferences  prefStore = PreferenceManager.getDefaultSharedPreferences(((AndroidPlatformProvider)Application.getPlatformProvider()).getContext());
		String name = prefStore.getString("pref_last_location_name", null);
		if(null == name) {
			return null;		
		}
		// Coordinates are stored as microdegrees, e.g. 33421155 becomes 33.421155; a missing
		// coordinate key reads as 0.
		long latl = prefStore.getLong("pref_last_location_lat", 0)  ;
		long longl = prefStore.getLong("pref_last_location_long", 0);

		GeodeticCoordinate userLocation= null;
		double lonDouble = ((double)longl/1e6);
		double latDouble = ((double)latl/1e6);
		userLocation = new GeodeticCoordinate(latDouble, lonDouble);
		return userLocation;
	}

	/* (non-Javadoc)
	 * @see com.welvavex.mobile.gps.LocationManager#getName()
	 */
	public String getName() {
		return "Android Location Manager";
	}

	public GeodeticCoordinate getPreferredLocation(){
		SharedPreferences  prefStore = PreferenceManager.getDefaultSharedPreferences(((AndroidPlatformProvider)Application.getPlatformProvider()).getContext());
		String name = prefStore.getString("pref_location_name", null);
		if(null == name) {
			return null;		
		}
		long latl = prefStore.getLong("pref_location_lat", 0)  ;
		long longl = prefStore.getLong("pref_location_long", 0);

		GeodeticCoordinate userLocation= null;
		double lonDouble = ((double)longl/1e6);
		double latDouble = ((double)latl/1e6);
		userLocation = new GeodeticCoordinate(latDouble, lonDouble);
		return userLocation;
	}

	public String getPreferredLocationName(){
		SharedPreferences  prefStore = PreferenceManager.getDefaultSharedPreferences(((AndroidPlatformProvider)Application.getPlatformProvider()).getContext());
		return prefStore.getString("pref_location_name", null);
	}
	public String getPreferredLocationTmz(){
		SharedPreferences  prefStore = PreferenceManager.getDefaultSharedPreferences(((AndroidPlatformProvider)Application.getPlatformProvider()).getContext());
		return prefStore.getString("pref_location_tmz", null);
	}

	/**
	 * Resolves in order: the preferred location, a fast fix from the active location manager
	 * (which may be another instance), the last preferred location, and finally a fixed
	 * coordinate.
	 */
	public GeodeticCoordinate getUserLocation() {
		GeodeticCoordinate userLocation = getPreferredLocation();
		if (userLocation == null) {

			GeodeticCoordinate lastLocation =
				LocationManager.getActiveLocationManager().getFastFixPosition();
			
			Debug.debugWrite("getUserLocation-- got lastLocation using fastfix as user set 'Current Location'");
			
			// this might be null if we don't have a lock. 
			// if we have a last location use that. 
			if(null == lastLocation )
			{
				lastLocation = getLastPreferredLocation();
				if(null != lastLocation ){
					userLocation = lastLocation;
				}

			} 
			
			if(null != lastLocation) {
				userLocation = lastLocation;
			}

			// if the location is still null
			if (lastLocation == null) {
				Debug.debugWrite("getUserLocation--  location was null so defaulting to  33.421155, -111.908855 ");
				userLocation = new GeodeticCoordinate(33.421155, -111.908855);
			}
		} else {
			Debug.debugWrite("getUserLocation-- user set location = "+getPreferredLocationName());
		}
		return userLocation;
	}

	@Override
	public void init() {
		initTrackModes();
		androidLocationManager = (android.location.LocationManager)
		((AndroidPlatformProvider) Application.getPlatformProvider()).getContext().getSystemService(
				Context.LOCATION_SERVICE);
		
	}


	/**
	 * Keeps the gps running in idle (low-rate) mode, or turns it off.
	 */
	public void keepAlive(boolean alive) {
		if (alive) {
			setTrackMode(TRACK_MODE_IDLE);
		} else {
			setTrackMode(TRACK_MODE_OFF);
		}
	}


	/* (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nothing to do
	}


	/* (non-Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	public void onLocationChanged(Location location) {
		// Only fixes with a reported accuracy of 64 m or better are passed on: 30 m becomes a real
		// fix, 100 m is reported as BAD_FIX with GPS_BAD_UNKNOWN.
		if (location.getAccuracy() <= 64) {
			int heading = (int) location.getBearing();
			
			if (ConfigurationManager.useMagneticCompass.get() && getOrientation() != null) {
				heading = (int) getOrientation().getCompassAzimuth();
			} 

			GpsFixData fixData = createGpsFix(location);
			// Overrides the truncated bearing that createGpsFix stored, so the compass azimuth
			// wins whenever it is enabled and a reading exists.
			fixData.setHeading(heading);
			super.positionChanged(fixData, GPS_OK);
		} else {
			super.positionChanged(GpsFixData.BAD_FIX, GPS_BAD_UNKNOWN);	// use an invalid fix
		}

	}


	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	public void onProviderDisabled(String provider) {
		// Other providers being switched off are ignored; only the GPS provider changes status and
		// the settings prompt flag.
		if (android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
			super.setGpsStatus(GPS_BAD_NOT_CONFIGURED);
			ConfigurationManager.showGPSSettingsMessage.set(true);
		}


	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	public void onProviderEnabled(String provider) {
		if (android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
			super.setGpsStatus(GPS_UNINITIALIZED);
			ConfigurationManager.showGPSSettingsMessage.set(false);
		}
	}


	/* (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	public void onSensorChanged(SensorEvent event) {
		// The inherited orientation is replaced only when the azimuth moves by more than 5
		// degrees, e.g. 100 to 103 is ignored and 100 to 106 is stored; pitch and roll are
		// refreshed only alongside it, and 359 to 1 counts as a 358-degree change.
		if (orientation== null || (Math.abs(orientation.getCompassAzimuth() - event.values[0]) > 5.0F)) {
			float azimuth = event.values[0];		// In degrees
			float pitch = event.values[1];
			float roll = event.values[2];

			orientation = new Orientation(azimuth, true, pitch, roll);
		}
	}


	/* (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Repeated reports of the same status are ignored; the provider name is not checked, so
		// any provider's status updates the cached value.
		if (status != gpsStatus) {
			gpsStatus = status;

			/*
			 * Only an available provider counts as ok; anything else is considered temporarily out
			 */
			if( status == LocationProvider.AVAILABLE) {
				super.setGpsStatus(GPS_OK);
			}else if( status == LocationProvider.TEMPORARILY_UNAVAILABLE ) {
				super.setGpsStatus(GPS_BAD_UNKNOWN);
			}else {
				super.setGpsStatus(GPS_BAD_UNKNOWN);
			}

		}
	}


	/**
	 * Resets the gps - temp turns off and back on.
	 */
	public void resetGPS(){
		// Passing through OFF matters because setTrackMode ignores a request for the current mode,
		// so this forces updates to be removed and then requested again.
		if( isTracking() ) {
			setTrackMode(TRACK_MODE_OFF);
			setTrackMode(TRACK_MODE_RECORD);
		}else {
			int previousMode = trackMode;
			setTrackMode(TRACK_MODE_OFF);
			// Only idle mode is restored; a manager that was already OFF stays off.
			if (previousMode == TRACK_MODE_IDLE) {
				setTrackMode(TRACK_MODE_IDLE);
			}
		}

	}


	/**
	 * Coordinates are truncated to microdegrees, e.g. 33.4211559 is stored as 33421155.
	 */
	public void setPreferredLocation(String name, double lat, double lon,String tzName) {

		SharedPreferences  prefStore = PreferenceManager.getDefaultSharedPreferences(((AndroidPlatformProvider)Application.getPlatformProvider()).getContext());

		SharedPreferences.Editor editor  = prefStore.edit();

		if(null == name) {	// set to current location
			// Clearing only the name makes getPreferredLocation return null, meaning current
			// location, while the old coordinates, time zone and last-location entries stay in
			// place.
			editor.putString("pref_location_name", null);		
		} else {
			editor.putString("pref_location_name", name);
			editor.putLong("pref_location_lat", (long)(lat*1e6));
			editor.putLong("pref_location_long", (long)(lon*1e6));
			editor.putString("pref_location_tmz", tzName);
			// User has provided the location, set it as the last provided location too.
			editor.putString("pref_last_location_name", name);
			editor.putLong("pref_last_location_lat", (long)(lat*1e6));
			editor.putLong("pref_last_location_long", (long)(lon*1e6));
		}
		// commit writes synchronously, so a following read on this thread sees the new values.
		editor.commit();
	}
	
	public void setTrackMode(int mode) {
		// Asking for the current mode does nothing, so no duplicate registration is made.
		if (trackMode  != mode) {
			trackMode = mode;
			

			switch (trackMode) {
			case TRACK_MODE_OFF:
				// Calls go to the superclass because this class's own setTracking maps back onto
				// setTrackMode.
				super.setTracking(false);
				androidLocationManager.removeUpdates(this);
				break;
			case TRACK_MODE_LOCATION:
				super.setTracking(true);
				break;
			case TRACK_MODE_IDLE:
				super.setTracking(false);
				break;
			}
			if (trackMode != TRACK_MODE_OFF) {
				// Updates come only from the GPS provider; the powerModes Criteria are not used in
				// this request, and a move between idle and record requests again with the same
				// listener without removing the earlier request first.
				androidLocationManager.requestLocationUpdates( android.location.LocationManager.GPS_PROVIDER,  
						trackIntervals[trackMode],
						trackDistances[trackMode],
						this);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.welvavex.mobile.gps.LocationManager#setTracking(boolean)
	 */
	public void setTracking(boolean track) {
		if (track) {
			// true always selects record mode and false always selects OFF, so idle mode is
			// reached only through keepAlive or resetGPS.
			setTrackMode(TRACK_MODE_RECORD);
		}else
			setTrackMode(TRACK_MODE_OFF);
	}

	public void startCompass(Context context){
		Debug.debugWrite("ALM startCompass()");
		// Starting depends on this flag; stopping also unregisters a listener registered while it
		// was set.
		if(ConfigurationManager.useMagneticCompass.get()) {
			SensorManager s = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			if (s != null) {
				// Uses the orientation sensor at normal delay; values[0] is the azimuth that
				// onSensorChanged reads.
				s.registerListener(this, s.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
				compassRegistered = true;
			}
		}
	}

	public void stopCompass(Context context){
		Debug.debugWrite("ALM stopCompass()");
		// Unregisters if the flag is set now or a registration was made while it was set.
		if(compassRegistered || ConfigurationManager.useMagneticCompass.get()) {
			SensorManager s = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			if (s != null) {
				s.unregisterListener(this);
				compassRegistered = false;
			}
		}
	}
}
