package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.gps.GpsFixData;

/**
 * Hold back up to ten successive repeats of the same position while the fix
 * shows no speed.
 */
public class RepeatedPointFilter implements GpsFixFilter {
	/** The last fix latitude */
	private double lastLat;
	
	/** The last fix longitude */
	private double lastLong;
	
	/** the amount of fix repeats since the last fix that was sent through */
	private int count;
	
	/** was the filter initialized */
	private boolean initialized;
	
	/** Construct the object and call initialize */
	public RepeatedPointFilter() {
		initialize();
	}

	/** Initialize the member variables to starting values */
	private void initialize() {
		count = 0;
		initialized = false;
	}

	/** Get filtered fix:
	 * @param fix the fix that is in progress to get the heading from
	 * @return fix the data point to pass on. 
	 */
	@Override
	public GpsFixData getFilteredFix(GpsFixData fix) {
		if (!initialized) {
			lastLat = fix.getLatitude();
			lastLong = fix.getLongitude();		
			initialized = true;
		} else if(lastLat == fix.getLatitude() && lastLong == fix.getLongitude() && (!fix.hasSpeed() || !(fix.getSpeed() > 0.0))){
			if(count < 10){
				count++;
				return GpsFixData.FIX_NOT_UPDATED;
			} 
		} else {
			lastLat = fix.getLatitude();
			lastLong = fix.getLongitude();
			count = 0;
		}
		return fix;
	}

	/** reset the object back to its initialized state */
	@Override
	public void reset() {
		initialize();
	}
}
