/*
 * Holds one position whose latitude and longitude are in degrees times 6,000,000, as ConvertUtil
 * and Datum.shiftDatums read and write them. Three flags mark which groups of values are
 * meaningful. The short constructors set only the coordinates (and altitude) with their flags,
 * leaving every other field zero or false. Only speed and travel direction can change after
 * construction.
 */
package com.welvavex.mobile.gps.legacy;

public class LightweightPosition {
	/**
	 * Example of the unit: 45.5 degrees is stored as 273,000,000.
	 */
	private long latitude, longitude;	
	private int altitude;
	private long speed;
	private int travelDirection;
	private int numberOfSatsUsed;
	private long timestamp;
	private boolean hasTimeStamp;
	private boolean hasLatLon;
	private boolean hasAltitude;

	/**
	 * Every flag stays false here, so a zero latitude or longitude means nothing unless hasLatLon
	 * is true.
	 */
	public LightweightPosition() {
		
	}
	
	public LightweightPosition(long lat, long lon) {
		latitude = lat; longitude = lon;
		hasLatLon = true;
	}
	
	public LightweightPosition(long lat, long lon, int alt) {
		latitude = lat; longitude = lon;
		hasLatLon = true;
		altitude = alt;
		hasAltitude = true;
	}
	
	/**
	 * Datum.shiftDatums uses this to copy an old position with new coordinates and altitude. The
	 * flags are taken as given and are not derived from the values.
	 */
	public LightweightPosition(long timestamp, boolean hasTimestamp, long lat, long lon, boolean hasLatLon, int alt, boolean hasAltitude,
			long speed, int travelDirection, int numSatsUsed) {
		this.timestamp = timestamp;
		this.hasTimeStamp = hasTimestamp;
		longitude = lon; latitude = lat; this.hasLatLon = hasLatLon;
		altitude = alt; this.hasAltitude = hasAltitude;
		this.speed = speed;
		this.travelDirection = travelDirection;
		this.numberOfSatsUsed = numSatsUsed;
	}

	public int getAltitude() {
		return altitude;
	}

	public long getLatitude() {
		return latitude;
	}

	public long getLongitude() {
		return longitude;
	}
	
	public int getNumberOfSatsUsed() {
		return numberOfSatsUsed;
	}
	
	public long getSpeed() {
		return speed;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public int getTravelDirection() {
		return travelDirection;
	}

	public boolean hasAltitude() {
		return hasAltitude;
	}

	public boolean hasLatLon() {
		return hasLatLon;
	}

	public boolean hasTimeStamp() {
		return hasTimeStamp;
	}
	
	/** Returns true if the position indicates that there is forward movement
	 * @return Returns true if speed is greater than zero
	 * 
	 */
	public boolean isMoving() {
		// A negative speed also counts as not moving.
		return speed > 0;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setTravelDirection( int travelDirection ) {
		this.travelDirection = travelDirection;
	}
	
}
