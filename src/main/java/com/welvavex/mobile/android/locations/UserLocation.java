/*
 * Mutable holder for a named place: its coordinates, time zone name and database row id. Row id 0
 * marks the user's current location, the row the SQLite helper inserts with only its id set. The
 * id constructor rebuilds rows read from the table. The four-argument constructor is for new
 * entries, whose id saveLocation later fills with the new row id.
 */
package com.welvavex.mobile.android.locations;

import com.welvavex.mobile.geodetic.GeodeticCoordinate;

/**
 * A representation of a User Location - name, id, location, timezone name.
 */
public class UserLocation {

	private double latitude;
	private double longitude;
	private long id;
	private String name;
	private String timeZoneName; 
	
	public UserLocation() {
		
	}
	/**
	 * Delegates the shared fields to the four-argument constructor, then overwrites id, which that
	 * constructor leaves at its default of 0.
	 */
	public UserLocation(long id, String name, double latitude, double longitude, String timeZoneName) {
		this(name, latitude, longitude, timeZoneName);		
		this.id = id;
	}	
	public UserLocation(String name, double latitude, double longitude, String timeZoneName) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;		
		this.timeZoneName = timeZoneName;		
	}	
	public long getId() {
		return id;
	}
	public double getLatitude() {
		return latitude;
	}	
	public GeodeticCoordinate getLocation(){
		return new GeodeticCoordinate(getLatitude(), getLongitude());		
	}	
	public double getLongitude() {
		return longitude;
	}	
	public String getName() {
		return name;
	}
	public String getTimeZoneName() {
		return timeZoneName;
	}	
	/**
	 * Returns true if this location represents the users current location.  False otherwise.
	 */
	public boolean isCurrentLocation() {
		// Until setId is called, instances from the default or four-argument constructor also
		// report true here, since their id is still 0.
		return id == 0;
	}	
	public void setId(long id) {
		this.id = id;
	}	
	public void setTimeZoneName(String timeZoneName) {
		// Only the id and time zone name can change after construction; name and coordinates are
		// fixed.
		this.timeZoneName = timeZoneName;
	}	
}
