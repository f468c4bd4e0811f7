/*
 * Gives Profile a speed chart: x is elapsed time or distance in the long-distance unit, as in the
 * elevation chart, and y is GPS speed converted from km/h into the speed unit of the configured
 * system. The constructor sets a starting y scale of 1 that grows in steps of 5. Positions without
 * a speed value are left out of drawing through hasYValue.
 */
package com.welvavex.outdoors.gpsapp;

import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

public class SpeedProfile extends Profile {
    
    /**
     * Constructor.
     */
    public SpeedProfile() {
        defaultXScale = 0.1;
        defaultYScale = 1.0;
        yAxisInterval = 5.0;
    }
    
    public String getTitle() {
        return ResourceManager.getString("speed");
    }

    public String getXUnit() {
        return overTime ? "" : GeodeticUtil.getUnitsForLongDistance(unitSystem);
    }

    public double getXValue(GpsPosition fd) {
        double x;
        if (overTime) {
            x = fd.getTime();
        } else {
            String units = GeodeticUtil.getUnitsForLongDistance(unitSystem);
            x = GeodeticUtil.convert(fd.getDistance(), GeodeticUtil.meters, units);
        }
        return x;
    }

    public String getYUnit() {
        return GeodeticUtil.getUnitsForSpeed(unitSystem);
    }

    public double getYValue(GpsPosition fd) {
        String units = GeodeticUtil.getUnitsForSpeed(unitSystem);
        // Speed is taken as km/h and converted into the configured unit.
        return GeodeticUtil.convert(fd.getGpsFixData().getSpeed(), GeodeticUtil.kilometersPerHour, units);
    }

    public boolean hasYValue(GpsPosition fd) {
        // Positions without a speed are skipped when drawing but still count toward the axis
        // ranges in setUpScale.
        return fd.getGpsFixData().hasSpeed();
    }
}
