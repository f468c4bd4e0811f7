package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.GpsFixData;

/**
 * If reaching a point needs a speed of MAX_SPEED or more from both the last good point
 * and the previous point, delete the point.
 */
public class SpuriousPointFilter implements GpsFixFilter {	
	private GpsFixData lastFix;
	private GpsFixData lastGoodFix;
	
	private static final int MAX_SPEED = 67;

	/** Filter the given fix speed based on spurious target.  If the target is 
	 * out of range by a given amount from the previous updates, remove the target. 
	 * @param fix location fix
	 * @return fix that is filtered
	 */
	@Override
	public GpsFixData getFilteredFix(GpsFixData fix) {
		
		GpsFixData returnFix;
		if (lastFix == null) {
			lastFix = fix;
			lastGoodFix = fix;
			returnFix = fix;
		} else {
			// find distance and time between points. 
			long distance = GeodeticUtil.getDistance(fix, lastGoodFix);
			
			long time = fix.getTimestamp() - lastGoodFix.getTimestamp();
			
			if (time > 0 && distance * 1000 / time < MAX_SPEED) {
				lastFix = fix;
				lastGoodFix = fix;
				returnFix = fix;
			} else {
				distance = GeodeticUtil.getDistance(fix, lastFix);
				
				time = fix.getTimestamp() - lastFix.getTimestamp();
				
				if (time > 0 && (distance * 1000 / time) < MAX_SPEED) {
					lastFix = fix;
					lastGoodFix = fix;
					returnFix = fix;
				} else {
					lastFix = fix;
					returnFix = GpsFixData.FIX_NOT_UPDATED;
				}
			}
		}
		
		return returnFix;
	}

	/** Reset the filter
	 */
	@Override
	public void reset() {
		lastFix = null;
		lastGoodFix = null;
	}
}
