package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.gps.GpsFixData;

/**
 * Remove GPS fix updates that are not accurate enough based on the specified
 * accuracy criteria.
 */
public class RemoveInaccurateGpsDataFilter implements GpsFixFilter {
	/** Percentage of accuracy required in miles*/
	private double PERCENTAGE_ACCURACY_IN_MILES = ConfigurationManager.Filters.percentageAccuracyInMiles.getDouble();

	/** Accuracy required of data that is output.  Converted from percentage accuracy in miles to millimeters*/
	int mmAccuracy = new Double((5280 * PERCENTAGE_ACCURACY_IN_MILES) * 12 * 25.4).intValue();
	
	/**  Get filtered fix.
	 * @param fix the fix that is in progress to get the heading from
	 * @return the fix if it passes the checks, otherwise
	 * GpsFixData.FIX_NOT_UPDATED
	 */
	@Override
	public GpsFixData getFilteredFix(GpsFixData fix) {
		if (fix.getLatLonAccuracy() <= mmAccuracy) {
			return fix;
		}

		return GpsFixData.FIX_NOT_UPDATED;
	}

	/** Reset filter
	 */
	@Override
	public void reset() {}
}
