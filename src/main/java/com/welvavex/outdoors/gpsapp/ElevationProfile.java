/*
 * Gives Profile an elevation chart: x is elapsed time or distance in the long-distance unit, and y
 * is GPS altitude converted from meters into the altitude unit of the configured system. The
 * constructor sets the starting scales and a y step of 50 that Profile.setUpScale grows from.
 * Every position counts as having a y value.
 */
package com.welvavex.outdoors.gpsapp;

import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

public class ElevationProfile extends Profile {
    /**
     * Value in meters; Profile.setUpScale adds it to the y maximum when the elevation range is
     * smaller than it.
     */
    private static final int ELEVATION_THRESHOLD = 300;
    
    /**
     * Constructor.
     */
    public ElevationProfile() {
        defaultXScale = 0.1;
        defaultYScale = 10.0;
        yAxisInterval = 50.0;
    }
    
    /**
     * Gets the elevation threshold in user-defined units.
     * This helps us know the range of elevations, even if these 
     * elevations are exactly the same.
     * 
     * @return the elevation threshold in user-defined units
     */
    public double getElevationThreshold() {
        // Converts the fixed 300 meters into the altitude unit, e.g. about 984 when that unit is
        // feet.
        String units = GeodeticUtil.getUnitsForAltitude(unitSystem);
        return GeodeticUtil.convert(ELEVATION_THRESHOLD, GeodeticUtil.meters, units);
    }
    
    public String getTitle() {
        return ResourceManager.getString("elevation");
    }

    public String getXUnit() {
        return overTime ? "" : GeodeticUtil.getUnitsForLongDistance(unitSystem);
    }

    public double getXValue(GpsPosition fd) {
        double x;
        if (overTime) {
            // Time is used as returned by the position, with no unit conversion.
            x = fd.getTime();
        } else {
            String units = GeodeticUtil.getUnitsForLongDistance(unitSystem);
            x = GeodeticUtil.convert(fd.getDistance(), GeodeticUtil.meters, units);
        }
        return x;
    }

    public String getYUnit() {
        return GeodeticUtil.getUnitsForAltitude(unitSystem);
    }

    public double getYValue(GpsPosition fd) {
        String units = GeodeticUtil.getUnitsForAltitude(unitSystem);
        return GeodeticUtil.convert(fd.getGpsFixData().getAltitude(), GeodeticUtil.meters, units);
    }

    public boolean hasYValue(GpsPosition fd) {
        // No position is left out for lack of an altitude; drawing still skips positions without
        // position data or marked as paused.
        return true;
    }
}
