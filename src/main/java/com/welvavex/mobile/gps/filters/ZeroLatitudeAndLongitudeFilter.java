package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.gps.GpsFixData;

/**
 *This filter changes the fix to the BAD_FIX data when the GPS data is in transition
 *at power on/off time and has 0 values for both latitude and longitude. 
 *
 */
public class ZeroLatitudeAndLongitudeFilter implements GpsFixFilter {

	public GpsFixData getFilteredFix(GpsFixData fix) {
		// Both must be exactly zero, and -0.0 also matches. A fix with only one of them zero
		// passes through unchanged.
		if (fix.getLatitude() == 0d && fix.getLongitude() == 0d){
			return GpsFixData.BAD_FIX;
		}
		return fix;
	}

	public void reset() {	
	}
}
