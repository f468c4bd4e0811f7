package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.gps.GpsFixData;

/** Remove Zero elevation points and replace it with the last known good elevation point.  
 */
public class ZeroElevationFilter implements GpsFixFilter {

	/** last good altitude that will be reported back if the next
	 * altitude reported is zero. */
	private int lastAltitude;
	
	/** Construct the object and call initialize */
	public ZeroElevationFilter() {
		initialize();
	}

	/** Initialize the member variables to starting values */
	private void initialize() {
		lastAltitude = 0;
	}
	
	/**Filter for zero elevation points
	 * @param fix the fix that is in progress to get the heading from
	 * @return the fix if there isn't a zero elevation point, if the point is zero
	 * returns the fix with the last known good elevation point.
	 */
	@Override
	public GpsFixData getFilteredFix(GpsFixData fix) {
		int altitude = fix.getAltitude();
		
		//if altitude is zero, report last good altitude
		if (altitude == 0){
			fix.setAltitude(lastAltitude);
		}
		else{
			lastAltitude = altitude;
		}
		
		return fix;
	}

	/** reset the object back to its initialized state */
	@Override
	public void reset() {
		initialize();
	}
}
