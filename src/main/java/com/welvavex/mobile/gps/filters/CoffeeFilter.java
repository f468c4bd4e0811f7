/*
 * Smooths positions by blending two estimates from the last filtered position. The first is a
 * dead-reckoned step: speed times elapsed seconds, in the direction from the previous raw fix to
 * this one. The second is the raw offset to the new fix. A speed-dependent gain weights the first,
 * and the rest goes to the second. Only positions change, and the output always reports hasSpeed
 * true. The first fix after creation or reset passes through unchanged.
 */
package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.geodetic.Datum;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.util.MathUtil;

/**
 * Coffee filter implementation. Filters out noise from the rawFixes.
 * Adds small delay in output.
 */
public class CoffeeFilter implements GpsFixFilter {
	private GpsFixData lastRawFix = null;
	private GpsFixData lastFilteredFix = null;

	@Override
	public GpsFixData getFilteredFix(GpsFixData rawFix) {
		// BAD_FIX is returned without touching the stored fixes.
		if (rawFix == GpsFixData.BAD_FIX) {
			return rawFix;
		}
		
		//Convert to radians:
		final double lat = Math.toRadians(rawFix.getLatitude());
		final double lon = Math.toRadians(rawFix.getLongitude());
		
		double filteredLat=0;
		double filteredLon=0;
		
		if(lastRawFix==null){
			//first point, just return
			filteredLat=Math.toDegrees(lat);
			filteredLon=Math.toDegrees(lon);
		} else{

			//Last point conversion to radians
			final double lastRawLat = Math.toRadians(lastRawFix.getLatitude());
			final double lastRawLon = Math.toRadians(lastRawFix.getLongitude());

			//get gain depending on speed
			double gain;
			final double speed=rawFix.getSpeed();
			// The gain drops as speed rises and is nearly continuous at the bounds: 15 gives 0.305
			// or 0.30, 25 gives 0.22 and 40 gives 0.10.
			if(speed>40){
				gain=0.1;
			} else if (speed>15){
				gain=0.42-0.008*speed;
			} else {
				gain=0.95-0.043*speed;
			}

			final long diffTime = rawFix.getTimestamp() - lastRawFix.getTimestamp(); //in ms
			
			//Compute radii of curvatures for each point
		    final Datum wgs84 = Datum.WGS84;
		    // These are the WGS84 prime-vertical radius a/sqrt(1-e2 sin²lat) and the meridian
		    // radius a(1-e2)/(1-e2 sin²lat)^1.5. They convert between angle and ground distance.
		    final double radiusPrimeVertical = wgs84.getA() / Math.sqrt(1 - wgs84.getE2() * Math.sin(lat) * Math.sin(lat));
		    double radiusMeridian = radiusPrimeVertical *(1-wgs84.getE2()) / (1 - wgs84.getE2() * Math.sin(lat) * Math.sin(lat));
		    
		    //find direction
		    double direction =  MathUtil.atan2( (lon-lastRawLon) *radiusPrimeVertical* Math.cos(lat), (lat-lastRawLat) * radiusMeridian) ;

			//get vertical and horizontal differences, and apply gain, and add to old differences
		    final double newNorthDiff  = speed*diffTime/1000*Math.cos(direction);
		    final double newEastDiff = speed*diffTime/1000*Math.sin(direction);
		    
		    final double lastFilteredLat = Math.toRadians(lastFilteredFix.getLatitude());
		    final double lastFilteredLon = Math.toRadians(lastFilteredFix.getLongitude());
		    
			// The metric step is turned back into radians by dividing by the meridian radius, or
			// by the prime-vertical radius times cos(lat) for longitude.
			filteredLat = Math.toDegrees(lastFilteredLat + (gain*newNorthDiff / radiusMeridian) + (1 - gain) * (lat - lastFilteredLat));
			filteredLon = Math.toDegrees(lastFilteredLon + (gain*newEastDiff / radiusPrimeVertical / Math.cos(lastFilteredLat)) + (1 - gain) * (lon - lastFilteredLon));
		}
		// The filtered fix is stored because the next call blends from it, not from the raw
		// position.
		lastRawFix = rawFix;
		lastFilteredFix = GpsFixData.create(filteredLat, 
				filteredLon, 
				rawFix.getAltitude(), 
				rawFix.getLatLonAccuracy(), 
				rawFix.getAltitudeAccuracy(), 
				rawFix.getSpeedAccuracy(), 
				rawFix.getSatCount(), 
				rawFix.getSpeed(), 
				rawFix.getHeading(), 
				rawFix.getTimestamp(), 
				rawFix.getQuality(), 
				true, 
				rawFix.hasSatCount(), 
				rawFix.hasAltitudeAccuracy(), 
				rawFix.hasLatLonAccuracy(), 
				rawFix.getSystemTimestamp());
		
		return lastFilteredFix;
	}

	@Override
	public void reset() {
		// Clearing lastRawFix alone is enough: the next fix takes the first-point path and
		// overwrites lastFilteredFix.
		lastRawFix = null;
	}
}
