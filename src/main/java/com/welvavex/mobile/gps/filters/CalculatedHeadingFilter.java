/*
 * Replaces each fix's heading with the bearing from the newest buffered fix at least
 * meterThreshold away. If no buffered fix is that far, the previous heading is reused. The buffer
 * holds at most 50 fixes, and fixes older than the chosen comparison fix are dropped.
 */
package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.legacy.GeoFunctions;

import java.util.Vector;

public class CalculatedHeadingFilter implements GpsFixFilter {

	int lastHeading = 0;

	// distance from last fix to calculate heading
	int meterThreshold = 4;

	private Vector buffer = new Vector();

	private static int MAX_BUFFER_SIZE = 50;

	@Override
	public GpsFixData getFilteredFix(GpsFixData newFix) {
		// starting with the last fix
		GpsFixData comparisonFix = null;
		// Searches newest to oldest, so the closest fix in time that is far enough is chosen.
		for (int index = buffer.size() - 1; index >= 0; index--) {
			if (GeodeticUtil.getDistance((GpsFixData) buffer.elementAt(index), newFix) >= meterThreshold) {
				comparisonFix = (GpsFixData) buffer.elementAt(index);
				break;
			}
		}
		int heading = lastHeading;
		if (comparisonFix != null) {
			// cleaning old fixes
			Object currentFix = buffer.elementAt(0);
			// comparisonFix was taken from the buffer, so this loop stops once it reaches the
			// front.
			while (comparisonFix != currentFix) {
				buffer.removeElement(currentFix);
				currentFix = buffer.elementAt(0);
			}
			// Adding 720 before the modulo keeps negative bearings in 0..359, e.g. -90 becomes
			// 630, then 270.
			heading = ((int) GeoFunctions.findTc(comparisonFix.getLatitude(),
					comparisonFix.getLongitude(), newFix.getLatitude(), newFix
							.getLongitude())
					+ 720) % 360;
			lastHeading = heading;
		}
		while (buffer.size() >= MAX_BUFFER_SIZE) {
			buffer.removeElementAt(0);
		}
		buffer.addElement(newFix);
		GpsFixData result = GpsFixData.create(
            newFix.getLatitude(),
            newFix.getLongitude(),
            newFix.getAltitude(),
            newFix.getLatLonAccuracy(),
            newFix.getAltitudeAccuracy(),
            newFix.getSpeedAccuracy(),
            newFix.getSatCount(),
            newFix.getSpeed(),
            heading,
            newFix.getTimestamp(),
            newFix.getQuality(),
            newFix.hasSpeed(),
            newFix.hasSatCount(),
            newFix.hasAltitudeAccuracy(),
            newFix.hasLatLonAccuracy(),
            newFix.getSystemTimestamp()
        );
        return result;
	}

	@Override
	public void reset() {
		// Clears the buffer but keeps lastHeading, which is used until a new fix is far enough
		// away.
		buffer = new Vector();

	}

}
