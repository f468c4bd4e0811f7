/*
 * Holds one position fix: a geodetic coordinate plus accuracy, satellite count, speed, heading,
 * quality and two timestamps, with has-flags marking which optional values are known. Callers
 * outside subclasses build instances only through the static factories, since the constructor is
 * protected. The two shared sentinel instances are recognised elsewhere by reference, not by their
 * field values. A filtered fix can point back to the fix it came from through rawPosition.
 */
package com.welvavex.mobile.gps;

import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.gps.legacy.LightweightPosition;

/**
 * GpsFix. Internal representation of a position fix received from the GPS.
 */
public class GpsFixData extends GeodeticCoordinate
{
    /**
     * Both sentinels are compared with == in LocationManager, so only their identity matters; a
     * copy made with clone or create is not recognised as a sentinel.
     */
    public static GpsFixData BAD_FIX = new GpsFixData();
    public static GpsFixData FIX_NOT_UPDATED = new GpsFixData();
        
    protected int latLonAccuracy = 0;
    protected int altitudeAccuracy = 0;
    protected int speedAccuracy = 0;
    protected int satCount = 0;
    /**
     * A negative speed means unknown; clone and the short create derive hasSpeed from speed >= 0.
     */
    protected double speed = -1;
    protected int heading = 0;
    protected short quality = 0;
    protected long timestamp = 0;
    protected boolean hasSatCount = false;
    protected boolean hasAltitudeAccuracy = false;
    protected boolean hasLatLonAccuracy = false;
    protected boolean hasSpeed = false;
    
    /**
     * Compared with System.currentTimeMillis in LocationManager.getFastFixPosition, so this is
     * device clock time in milliseconds, kept apart from the fix's own timestamp.
     */
    protected long systemTimestamp = 0;
    
    // A pointer to the raw (unfiltered) position this fix was derived from.
    protected GpsFixData rawPosition = null;
    
    protected GpsFixData()
    {
    }
    
    public static GpsFixData FromGeodeticCoordinate(GeodeticCoordinate pos)
    {
        // Goes through the lightweight form, so the result carries only the fields
        // FromLightweightPosition copies.
        return FromLightweightPosition(pos.ToLightweightPosition());
    }
    
    public static GpsFixData FromLightweightPosition(LightweightPosition pos)
    {
        GpsFixData gpsFixData = new GpsFixData();
        gpsFixData.hasAltitudeAccuracy = false;
        gpsFixData.hasLatLonAccuracy = false;
        gpsFixData.hasSatCount = false;
        gpsFixData.heading = pos.getTravelDirection();
        // The int cast drops the fraction, so a speed of 3.7 is stored as 3.0. hasSpeed is set
        // true below even if this value is negative.
        gpsFixData.speed = (int) pos.getSpeed();
        gpsFixData.altitude = pos.getAltitude();
        gpsFixData.timestamp = pos.getTimestamp();
        gpsFixData.hasSpeed = true;
        // Without a lat/lon, latitude and longitude are not assigned here.
        if (pos.hasLatLon())
        {
            // The lightweight form keeps coordinates scaled by 6,000,000. For example, 312000000 /
            // 6E06 gives 52.0.
            gpsFixData.latitude = pos.getLatitude() / 6E06;
            gpsFixData.longitude = pos.getLongitude() / 6E06;
        }
        return gpsFixData;
    }
    
    /**
     * Copies only the coordinates, speed and both timestamps. Accuracy values, satellite count,
     * heading, quality, the other has-flags and rawPosition stay at their defaults in the copy.
     */
    public static GpsFixData clone(GpsFixData dataTemplate)
    {
        GpsFixData ret = new GpsFixData();
        ret.latitude = dataTemplate.latitude;
        ret.longitude = dataTemplate.longitude;
        ret.altitude = dataTemplate.altitude;
        ret.speed = dataTemplate.speed;
        ret.hasSpeed = ret.speed >= 0;
        ret.systemTimestamp = dataTemplate.systemTimestamp;
        ret.timestamp = dataTemplate.timestamp;
        return ret;
    }
    
    /**
     * The same ts is used as both the fix time and the system time.
     */
    public static GpsFixData create(double lat, double lon, int alt, double speed, long ts) {
    	GpsFixData ret = new GpsFixData();
    	ret.latitude = lat;
    	ret.longitude = lon;
    	ret.altitude = alt;
    	ret.speed = speed;
    	ret.hasSpeed = ret.speed >= 0;
    	ret.systemTimestamp = ts;
    	ret.timestamp = ts;
    	return ret;
    }
    
    /**
     * Copies every argument as given, with no checks between values and flags; rawPosition is left
     * null.
     */
    public static GpsFixData create(double latitude,
                           double longitude,
                           int altitude,
                           int latLonAccuracy,
                           int altitudeAccuracy,
                           int speedAccuracy,
                           int satCount,
                           double speed,
                           int heading,
                           long timestamp,
                           short quality,
                           boolean hasSpeed,
                           boolean hasSatCount,
                           boolean hasAltitudeAccuracy,
                           boolean hasLatLonAccuracy,
                           long systemTimestamp
                        )
                         
    {
        GpsFixData ret = new GpsFixData();
        ret.latitude = latitude;
        ret.longitude = longitude;
        ret.altitude = altitude;
        ret.latLonAccuracy = latLonAccuracy;
        ret.altitudeAccuracy = altitudeAccuracy;
        ret.speedAccuracy = speedAccuracy;
        ret.satCount = satCount;
        ret.speed = speed;
        ret.heading = heading;
        ret.quality = quality;
        ret.timestamp = timestamp;
        ret.hasSpeed = hasSpeed;
        ret.hasSatCount = hasSatCount;
        ret.hasAltitudeAccuracy = hasAltitudeAccuracy;
        ret.hasLatLonAccuracy = hasLatLonAccuracy;
        ret.systemTimestamp = systemTimestamp;
        return ret;
    }
    
    /**
     * Maps an accuracy in the range 0..45000 linearly onto quality 100..1. For example, 0 gives
     * 100 and 22500 gives 50. 44999 gives 100/45000 = 0, which is raised to 1, and anything at or
     * above 45000 returns 1 directly.
     */
    public static short qualityFromAccuracy(int accuracy)
    {
        return (accuracy >= 45000) ? 1 : (short)Math.max(1, (45000 - accuracy)*100 / 45000);
    }
    public int getAltitudeAccuracy() {    
        return altitudeAccuracy;
    }
    public int getHeading() {   
        return heading;
    }
    public int getLatLonAccuracy() {    
        return latLonAccuracy;
    }
    public short getQuality() {    
        return quality;
    }
    public GpsFixData getRawPosition() {
        return rawPosition;
    }
    public int getSatCount() { 
        return satCount;
    }
    public double getSpeed() {    
        return speed;
    }
    public int getSpeedAccuracy() {    
        return speedAccuracy;
    }
        
    public long getSystemTimestamp() {
        return systemTimestamp;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public boolean hasAltitudeAccuracy() {
        return hasAltitudeAccuracy;
    }
    public boolean hasLatLonAccuracy() {
        return hasLatLonAccuracy;
    }
    public boolean hasSatCount() { 
        return hasSatCount;
    }
    public boolean hasSpeed() {
        return hasSpeed;
    }
    public void setHeading(int heading) {    
        this.heading = heading;
    }
    public void setRawPosition(GpsFixData rawPosition) {
        this.rawPosition = rawPosition;
    }
    public void setSpeed(double speed) {    
        this.speed = speed;
    }
    public void setSystemTimestamp(long systemTimestamp) {
        this.systemTimestamp = systemTimestamp;
    }
    
    /**
     * Heading, satellite count, altitude accuracy and the has-flags are left out of the text.
     */
    public String toString() {    
        StringBuffer sb = new StringBuffer();
        sb.append(" ts: ");
        sb.append(timestamp);
        sb.append(" systs:");
        sb.append(systemTimestamp);
        sb.append("  lat:");
        sb.append(latitude);
        sb.append(" long: ");
        sb.append(longitude);
        sb.append(" alt:");
        sb.append(altitude);
        sb.append(" speed:");
        sb.append(speed);
        sb.append(" latLonAccuracy:");
        sb.append(latLonAccuracy);
        sb.append(" speedAccuracy:");
        sb.append(speedAccuracy);
        sb.append(" quality:");
        sb.append(quality);
        return sb.toString();
    }
}
