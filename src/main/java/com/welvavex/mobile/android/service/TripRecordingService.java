/*
 * Records GPS fixes in a background service that clients bind to through LocalBinder. Each fix
 * from the GPS provider becomes a GpsFixData, or a timestamped bad fix when it is poor or missing.
 * Each one is written both to the SQLite table behind GpsPointsDbAdapter and to a static vector.
 * onCreate takes one of two paths depending on whether the Application instance exists: when it is
 * null recording continues on top of the stored points, otherwise the points are wiped.
 * reacquireRecording hands every stored point to the caller and then stops updates and clears the
 * table, and onDestroy clears the table as well.
 */
package com.welvavex.mobile.android.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import java.lang.reflect.Method;
import java.util.Vector;

public class TripRecordingService extends Service implements LocationListener {
	/**
	 * Set true only on the onCreate path where the Application instance is null. The other
	 * onCreate path and every stop path set it false.
	 */
	public static boolean isRecording = false;
	LocationManager androidLocationManager; 
	private IBinder binder = new LocalBinder();
	private GpsPointsDbAdapter db;
	private static Vector<GpsFixData> locations = new Vector<GpsFixData>();

    private void removeUpdates() {
    	androidLocationManager.removeUpdates((LocationListener)this);
	}


	/**
	 * Stops location updates, then deletes the stored points while the database is still open, and
	 * closes it afterwards.
	 */
	private void stopServicing() {
        if (androidLocationManager != null) {
        	removeUpdates();
        }
    	//clear all previous points
        if(db != null && db.isOpen()){
        	try{
        		db.deleteAllGpsPoints();
        		db.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        } 
        isRecording = false;
	}
	public IBinder onBind(Intent intent) {
		Debug.debugWrite("TRS onBind()");
		return binder;
	}

  public void onCreate() {
	  super.onCreate();
	  Debug.debugWrite("TRS oncreate () called");
	  // Build.VERSION.SDK is a string. If it does not parse, version 3 is assumed, which takes the
	  // setForeground branch.
	  int sdkVer = 3;
	  try{
		  sdkVer = Integer.parseInt(Build.VERSION.SDK);
	  }catch(NumberFormatException nfe){
		  //keep the default sdk version
	  }
	  // startForeground is invoked with notification id 1000 and an empty Notification. Any
	  // failure there is only printed.
	  if(sdkVer >= 5){
		// startForeground is looked up by reflection so this still runs on older sdks
		try {
			Class sdkClass = Class.forName("android.app.Service");
			Method m;
			m = sdkClass.getMethod("startForeground", new Class[]{int.class, Notification.class});
			m.invoke(this, new Object[]{new Integer(1000), new Notification()});
		} catch (Exception e) {
			e.printStackTrace();
		} 
	  } else {
		  setForeground(true);
	  }
	  try{
		  // The log text calls this the restart case. Points already in the database are kept, and
		  // new fixes are appended to them.
		  if( Application.getInstance() == null ){
			  isRecording = true;
			  Debug.debugWrite("TRS onCreate(): Is it restart.........YES" );

			  if( db != null && db.isOpen()){
				  try {				  
					  db.close();
				  }
				  catch (Exception e) {			  			  
				  }
			  }
			  db = new GpsPointsDbAdapter(this);
			  try {
				  db = db.open();
			  }
			  catch (SQLException e) {
				  e.printStackTrace();
			  }    	

			  androidLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			  // Uses a 1000 ms minimum interval and a 1 metre minimum distance, with fixes
			  // delivered to onLocationChanged.
			  androidLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1f, TripRecordingService.this);

		  } else {
			  
			  isRecording = false;
			  Debug.debugWrite("TRS onCreate():Is it restart.........NO, NOT currently recording, do nothing" );

			  // Delete all points in DB no matter what
			  if( db ==  null){
				  db = new GpsPointsDbAdapter(TripRecordingService.this);
			  } else if( db.isOpen() ){
				  try {
					  db.close();
				  }catch(Exception e ) {
					  
				  }
			  }
			  try {
				  db = db.open();
				  db.deleteAllGpsPoints();
				  db.close();
			  }catch (SQLException e) {
				  e.printStackTrace();
			  }

		  }
	  }catch(Exception e){
		  e.printStackTrace();
	  }
  }

  @Override
public boolean onUnbind(Intent intent) {
	  Debug.debugWrite("TRS onUnbind()");
	return super.onUnbind(intent);
}

  @Override
public void onRebind(Intent intent) {
	  Debug.debugWrite("TRS onRebind()");
	super.onRebind(intent);
}

 @Override 
 public int onStartCommand(Intent intent, int flags, int startId)
 {
     Debug.debugWrite("TRS onStartCommand()");
     /*
     * We want this service to continue running until it is explicitly
     * stopped, so return sticky.
     */
     return START_STICKY;
 }
  
  @Override
 public void onDestroy() {
	 Debug.debugWrite("TRS:: onDestroy()");
	 isRecording = false;
	if(androidLocationManager != null){
		removeUpdates();
	}
	try{
		// The adapter is recreated or reopened as needed, so the table is emptied even after
		// stopServicing has already closed it.
		if( db == null ){
			db = new GpsPointsDbAdapter(this);
		}
		if( !db.isOpen() ) {
			db = db.open();
		}
		db.deleteAllGpsPoints();		
		
		Debug.debugWrite("TRS:: onDestroy.. calling db.close()");
		db.close();
	}catch(SQLException e){
		e.printStackTrace();
	}
	super.onDestroy();
 }

public class LocalBinder extends Binder {
	  public TripRecordingService getService() {
		  Debug.debugWrite("TRS:: getService()");
		  return TripRecordingService.this;
	  }
  }

@Override
public void onLocationChanged(Location location) {
	
	GpsFixData gpsPoint = null;
	// Accuracy is passed in thousandths of a metre and speed is converted from m/s to km/h. For
	// example, an accuracy of 12.5 m becomes 12500 and a speed of 10 m/s becomes 36.0. Altitude
	// and bearing are truncated to int.
	if(location != null && location.getAccuracy() <= 64.0){
		//fixes with an accuracy worse than 64 m are stored as bad fixes
        gpsPoint = GpsFixData.create( 
                location.getLatitude(),
                location.getLongitude(),
                (int)location.getAltitude(),
                (int)(location.getAccuracy() * 1000.0),              
                0,
                0,
                4,
                location.getSpeed() * 3.6,
                (int)location.getBearing(),
                location.getTime(),
                GpsFixData.qualityFromAccuracy( (int)(location.getAccuracy() * 1000.0) ),
                location.hasSpeed(),
                false,
                false,
                location.hasAccuracy(),
                System.currentTimeMillis());               
	}else{
		//saving the point time to reflect time the point was created.
		gpsPoint = GpsFixData.clone( GpsFixData.BAD_FIX);
		gpsPoint.setSystemTimestamp(System.currentTimeMillis());
	}
	// createGpsPoint returns -1 without inserting when the database is not open.
	locations.addElement(gpsPoint);
	db.createGpsPoint(gpsPoint);
	Debug.debugWrite("TRS onLocationChanged() saved gpsPoint="+gpsPoint);
}

public void onStart() {
	Debug.debugWrite("TRS onStart()");
}

public void onProviderDisabled(String provider) {
	
}

public void onProviderEnabled(String provider) {
	
}

public void onStatusChanged(String provider, int status, Bundle extras) {
	
}

/**
 * Returns the stored points in ascending timestamp order. It then stops updates, deletes the
 * points and closes the database.
 */
public Vector<GpsPosition> reacquireRecording(){
	Debug.debugWrite("reacquireRecording called");
	Vector<GpsPosition> allLocations= new Vector<GpsPosition>();
	if(db != null){
		allLocations=db.fetchAllGpsPoints();
	}	
	else {
		Debug.debugWrite("reacquireRecording oops db was null Why?");
	}
	stopServicing();
	Debug.debugWrite("reacquireRecording returing alllocation with size ="+allLocations.size());
	return allLocations;
}
/**
 * Stops updates and clears the table before the service stops itself.
 */
@Override
public boolean stopService(Intent name) {
	Debug.debugWrite("TRS stopService()");
	
	stopServicing();
	stopSelf();
	return super.stopService(name);
}

}
