package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.gps.GpsFixData;

public class ElevationSpikeFilter implements GpsFixFilter {

    private int lastAlt;
    private long lastTimeStamp;

    private static final int MAX_BAD = 3;
    //How many bad points we have had in a row
    private int badAltCount;
    private boolean initilized;

    public ElevationSpikeFilter() {
        reset();
    }

    @Override
    public GpsFixData getFilteredFix(GpsFixData newFix) {

        if (!initilized) {
            //This is the first point
            lastAlt = newFix.getAltitude();
            lastTimeStamp = newFix.getTimestamp();
            initilized = true;
        } else {
            // The allowed change is 135 per elapsed second, using integer division. For example,
            // 2500 ms allows 337. An interval under 8 ms allows 0, so any change there counts as a
            // spike.
            if (Math.abs(newFix.getAltitude() - lastAlt) > (135 * (newFix.getTimestamp() - lastTimeStamp) / 1000)) {
                //New fix is spiked, don't use the fix.
                if (badAltCount < MAX_BAD) {
                    //We don't really want to update the lastAlt or lastTimeStamp
                    badAltCount++;
                }
                else {
                    // We have received multiple bad points in a row, so we assume
                    // they are actually good for now.
                    lastAlt = newFix.getAltitude();
                    lastTimeStamp = newFix.getTimestamp();
                }
                // A spiked fix is always dropped. The first three in a row leave the reference
                // alone. From the fourth on, each one becomes the new reference, and the count is
                // not cleared until a normal fix arrives.
                return GpsFixData.FIX_NOT_UPDATED;
            } else {
                lastAlt = newFix.getAltitude();
                lastTimeStamp = newFix.getTimestamp();
                if (badAltCount != 0) {
                    badAltCount = 0;
                }
            }
        }
        return newFix;
    }

    @Override
    public void reset() {
        // The next fix becomes the reference without being checked.
        initilized = false;
        badAltCount = 0;
    }

}
