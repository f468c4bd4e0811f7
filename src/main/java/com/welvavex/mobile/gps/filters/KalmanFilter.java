package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.gps.GpsFixData;

/**
 * This class is a wrapper around the stateful KalmanGpsProcessor.
 */
public class KalmanFilter implements GpsFixFilter {
    /**
     * Speed is converted from km/h to mm/s and truncated to int. For example, 36 km/h gives 36 *
     * 1,000,000 / 3600 = 10,000.
     */
    private static final long KM_TO_MM = 1000000;
    private static final int HR_TO_MIN = 60;
    private static final int MIN_TO_SEC = 60;
    private static final int HR_TO_SEC = HR_TO_MIN * MIN_TO_SEC;

    private KalmanGpsProcessor gpsProcessor;
    private int lastGoodHeading = 0;

    public KalmanFilter() {
        gpsProcessor = new KalmanGpsProcessor();
    }
    
    /**
     * Processes a position
     * @param repairedFix fix to use
     * @return the filtered fix, or the given fix if the processor rejected it
     */
    @Override
    public GpsFixData getFilteredFix(GpsFixData repairedFix) {
    	GpsFixData result = repairedFix;
    	
        final boolean boolValidPt = gpsProcessor.processPosition(repairedFix.getTimestamp(),
        						   repairedFix.getLatSubMin(), repairedFix.getLonSubMin(),
        						   repairedFix.hasSpeed(), repairedFix.hasSpeed() ? (int)(repairedFix.getSpeed()*KM_TO_MM/HR_TO_SEC) : 0);
        // A point rejected by the processor is returned unchanged.
        if (boolValidPt) {
            // fall back to the last good heading when the processor has none
        	int requestedHeading = gpsProcessor.getHeadingDeg();
            // -720 means the processor has no heading. The last one is reused instead, starting
            // from 0.
            if (requestedHeading == KalmanHelper.INVALID_ANGLE) {
                requestedHeading = lastGoodHeading;
            }
            lastGoodHeading = requestedHeading;
        	
            result = GpsFixData.create(
                    repairedFix.getLatitude(),
                    repairedFix.getLongitude(),
                    repairedFix.getAltitude(),
                    repairedFix.getLatLonAccuracy(),
                    repairedFix.getAltitudeAccuracy(),
                    repairedFix.getSpeedAccuracy(),
                    repairedFix.getSatCount(),
                    repairedFix.getSpeed(),
                    requestedHeading,
                    repairedFix.getTimestamp(),
                    repairedFix.getQuality(),
                    true,
                    repairedFix.hasSatCount(),
                    repairedFix.hasAltitudeAccuracy(),
                    repairedFix.hasLatLonAccuracy(),
                    repairedFix.getSystemTimestamp()
                );

            // The processor's filtered position replaces the copied latitude and longitude. Speed
            // and the other fields stay as received.
            result.setLatitude(gpsProcessor.getFilteredLatSMin());
            result.setLongitude(gpsProcessor.getFilteredLonSMin());
        }
        return result;
    }

    /**
     * Resets the filter to its initial state
     */
    @Override
    public void reset() {
        // Reinitialises the processor only. lastGoodHeading survives a reset.
        gpsProcessor.initMonitor();
    }
}
