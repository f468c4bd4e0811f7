/*
 * Builds trip statistics from the fixes passed to positionChanged: travelled distance, time spent
 * moving, the highest plausible speed and an average speed. The constructor calls resetStatistics,
 * which sets lastTimestamp to -1 so the first moving fix adds no time. BAD_FIX is ignored; status
 * and raw-position callbacks do nothing.
 */
package com.welvavex.mobile.gps;

import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.filters.OutOfBoundGpsDataFilter;

public class StatisticsBuilder implements LocationListener {
	long travelTime;
	long travelDistance;
	GpsFixData lastDistancePosition = null;
	double maxSpeed;
	double averageSpeed;
	long lastTimestamp;
	int lastValidDirection;
	public double getAverageSpeed() {
		return averageSpeed;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public long getTravelDistance() {
		return travelDistance;
	}

	public long getTravelTime() {
		return travelTime;
	}

	@Override
	public void gpsStatusChange(int gpsFixStatus, long timestamp) {
		// Not relevant for statistics
	}

	@Override
	public void positionChanged(GpsFixData gpsFix) {
        if(gpsFix != GpsFixData.BAD_FIX){
            // Distance is added only once the fix is more than 10 from the anchor position, and
            // only then does the anchor move, so small jitter around a stop never accumulates. The
            // compound assignment drops the fraction of each step.
            if (lastDistancePosition != null && GeodeticUtil.getDistance(lastDistancePosition, gpsFix) > 10) {
                travelDistance += GeodeticUtil.getDistance(gpsFix,
                        lastDistancePosition);
                lastDistancePosition = gpsFix;
            }
            long measureTime = 0;
            if (lastDistancePosition == null) {
                lastDistancePosition = gpsFix;
            }
            // Time counts only for fixes with non-zero speed; the interval runs on the system
            // clock from the previous non-BAD fix.
            if (gpsFix.getSpeed() != 0) {
                if (lastTimestamp != -1) {
                    measureTime = System.currentTimeMillis() - lastTimestamp;
                }
                if (gpsFix.getSpeed() > maxSpeed && gpsFix.getSpeed() < OutOfBoundGpsDataFilter.MAX_SPEED) {
                    maxSpeed = gpsFix.getSpeed();
                }
                if (travelDistance > 0 && travelTime > 0) {
                    // Distance over milliseconds times 3600, e.g. 1000 over 60000 ms gives 60; it
                    // uses totals from before this fix's time is added, and a value above maxSpeed
                    // is discarded.
                    double calculatedSpeed = ((double) travelDistance) / (travelTime) * 3600.0;
                    if (calculatedSpeed <= maxSpeed) {
                        averageSpeed = calculatedSpeed;
                    }
                }
                travelTime += measureTime;
            }
            // Updated for every accepted fix, including stationary ones, so a stop is not later
            // counted as travel time.
            lastTimestamp = System.currentTimeMillis();
        }
	}

	public void rawPositionChanged(GpsFixData gpsFix) {
		// Not relevant for statistics

	}

	/**
	 * resets all statistics.
	 */
	public void resetStatistics() {
		lastTimestamp = -1;
		averageSpeed = 0;
		maxSpeed = 0;
		travelDistance = 0;
		travelTime = 0;
		lastDistancePosition = null;
	}

	public StatisticsBuilder() {
		resetStatistics();
	}

}
