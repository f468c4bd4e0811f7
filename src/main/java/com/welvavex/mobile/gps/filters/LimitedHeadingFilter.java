package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.gps.GpsFixData;

/**  
 * Wrap CalculatedHeadingFilter and add a limit on the headings reported.
 * If the heading is out of the range 0 to 359, return BAD_FIX.
 * A heading of 0 is passed to CalculatedHeadingFilter, any other fix
 * is returned as it is.
 */
public class LimitedHeadingFilter extends CalculatedHeadingFilter {
	/**
	 * Get Filtered Fix
	 * @param fix the fix that is in progress to get the heading from
	 * @return the GPS fix update
	 */
	@Override
	public GpsFixData getFilteredFix(GpsFixData fix) {
		int heading = fix.getHeading();
		if((heading >= 0 && heading < 360)){
			if(heading != 0)
				return fix;
			else
				return super.getFilteredFix(fix);
		}else{
			return GpsFixData.BAD_FIX;
		}
	}
}
