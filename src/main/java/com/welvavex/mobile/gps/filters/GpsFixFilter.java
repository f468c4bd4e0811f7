package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.gps.GpsFixData;

/**
 * One step of the GPS filter chain that the LocationManager runs each fix through.
 */
public interface GpsFixFilter {
	/**
	 * @param fix
	 *            the fix from the previous step
	 * @return the fix to hand on, GpsFixData.BAD_FIX to drop it, or
	 *         GpsFixData.FIX_NOT_UPDATED to stop without a change
	 */
	public GpsFixData getFilteredFix(GpsFixData fix);

	/**
	 * Forgets the fixes seen so far.
	 */
	public void reset();
}
