/*
 * Fills in speed for fixes that have none or a non-positive one, or for every fix when filterOnly
 * is set. It divides the distance to a buffered fix 5 to 7 seconds older by that time. The upper
 * limit becomes 16 seconds when the repeated-point filter is configured. A fix is rejected with
 * FIX_NOT_UPDATED when no buffered fix is in that window and none is older than it. The first
 * three fixes are never buffered, and the buffer holds at most 50.
 */
package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.GpsFixData;

import java.util.Vector;

public class CalculatedSpeedFilter implements GpsFixFilter {
	private long timeIntervalMin = 5000;
    private long timeIntervalMax = 7000;
	private int pointsSkipped = 3;
	private Vector buffer;
	private static int MAX_BUFFER_SIZE = 50;
	private boolean usesSystemTimeOnly = false;
    private boolean filterOnly = false;

	public CalculatedSpeedFilter(boolean filterOnly) {
		super();
        this.filterOnly = filterOnly;
		if (ConfigurationManager.Filters.repeatedPointFilter.get()) {
			// wider interval when repeated points are filtered
			this.timeIntervalMax = 16000;
		}
		reset();
	}

    @Override
    public GpsFixData getFilteredFix(GpsFixData newFix) {
        boolean newFixLostValidatedCalculatedSpeedFilter = false;
        boolean notInTimeIntervalFilter = false;
        if (!newFix.hasSpeed() || newFix.getSpeed() <= 0 || filterOnly) {
            GpsFixData comparisonFix = null;
            long timeDiff = 0;
            double speed = 0;
            double timeInHours = 0;
            // Walks newest to oldest and stops at the first fix in the window or beyond its upper
            // limit.
            for (int index = buffer.size() - 1; index >= 0; index--) {
                GpsFixData oldFix = (GpsFixData) buffer.elementAt(index);
                if (!usesSystemTimeOnly) {
                    timeDiff = newFix.getTimestamp() - oldFix.getTimestamp();
                } else {
                    timeDiff = newFix.getSystemTimestamp() - oldFix.getSystemTimestamp();
                }
                if (timeDiff >= timeIntervalMin && timeDiff <= timeIntervalMax) {
                    comparisonFix = oldFix;
                    // For example, 6000 ms is about 0.001667 h, so 50 m (0.05 km) gives about 30
                    // km/h.
                    timeInHours = ((double) timeDiff) / (1000.0 * 60.0 * 60.0);
                    break;
                } else if (timeDiff > timeIntervalMax) {
                    // A fix older than the window means the new fix is passed on with its own
                    // speed rather than rejected.
                    notInTimeIntervalFilter = true;
                    break;
                }
            }
            if (comparisonFix != null) {
                // dropping the fixes older than the comparison fix
                if (!buffer.isEmpty()) {
                    Object currentFix = buffer.elementAt(0);
                    while (comparisonFix != currentFix) {
                        buffer.removeElement(currentFix);
                        currentFix = buffer.elementAt(0);
                    }
                }
                if (timeDiff != 0) {
                    double distanceInKm = GeodeticUtil.getDistance(comparisonFix, newFix) / 1000.0;
                    // now we are getting the speed
                    // speed is distance[km]/time[h]
                    speed = (distanceInKm / timeInHours);
                    if (speed < 0) {
                        speed = 0;
                    }
                }
                // The incoming fix is modified in place and is also what gets buffered.
                newFix.setSpeed(speed);
            } else if (!notInTimeIntervalFilter) {
                // Every buffered fix is less than timeIntervalMin old, or the buffer is empty, so
                // no speed can be derived.
                newFixLostValidatedCalculatedSpeedFilter = true;
            }
        }
        // Counts down the initial skipped fixes; after that every processed fix is appended.
        if (pointsSkipped != 0) {
            pointsSkipped--;
        } else {
            while (buffer.size() >= MAX_BUFFER_SIZE) {
                buffer.removeElementAt(0);
            }
            buffer.addElement(newFix);
        }
        if (newFixLostValidatedCalculatedSpeedFilter) {
            return GpsFixData.FIX_NOT_UPDATED;
        } else {
            return newFix;
        }
    }

	@Override
	public void reset() {
		buffer = new Vector();
	}
}
