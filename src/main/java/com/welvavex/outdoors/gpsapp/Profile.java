/*
 * Base class for charts of a trip's GPS positions. Subclasses turn each position into x and y
 * values with units, and drawProfileData first calls setUpScale to derive axis ranges from all
 * tracks, then maps values to pixels and draws lines or filled areas. Raw extremes in minX..maxY
 * build up across setUpScale calls until resetScale; the axis fields it sets are read by
 * getXPosition, getYPosition and the axis getters. setChartOverTime switches x between time and
 * distance and adjusts the number of x labels.
 */
package com.welvavex.outdoors.gpsapp;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import java.util.Vector;

public abstract class Profile {
    
    /**
     * Raw data extremes; setUpScale does not reset them, so repeated draws keep the widest range
     * seen unless resetScale is called first.
     */
    double minX = Double.POSITIVE_INFINITY;
    double maxX = Double.NEGATIVE_INFINITY;
    double minY = Double.POSITIVE_INFINITY;
    double maxY = Double.NEGATIVE_INFINITY;
    protected boolean overTime;
    protected double xAxisMin;
    protected double xAxisMax;
    protected double yAxisMin;
    protected double yAxisMax;
    /**
     * Label counts; each axis spans (count - 1) steps of its scale.
     */
    protected int xValues = 5;
    protected int yValues = 5;
    protected double xAxisScale;
    protected double yAxisScale;
    /**
     * Step sizes added when setUpScale grows a scale; timeInterval replaces xAxisInterval when
     * charting over time.
     */
    protected double xAxisInterval = 0.25;
    protected double yAxisInterval = 1.0;
    protected double timeInterval = 30.0;
    /**
     * Starting scales set by each subclass constructor.
     */
    protected double defaultXScale;
    protected double defaultYScale;
    protected String unitSystem;

    public Profile() {
        // The unit system is read once here, so a later change in configuration does not affect an
        // existing profile.
        unitSystem = ConfigurationManager.unitSystem.get();
    }
    
    public void drawProfileData(Trip trip, GraphicsWrapper g, int x, int y, int w, int h, boolean fill) {
        setUpScale(trip);
    
        int yLast = 0;
        int xLast = 0;
        GpsPosition fdLast = null;
        
        // Minimum pixel move before a new point is drawn, e.g. a width of 200 gives 10 pixels.
        int xMax = w/20;
        int yMax = h/20;
        
        for (int i = 0; i < trip.getTracks().size(); i++) {
            Track track = (Track)trip.getTracks().elementAt(i);
            Vector fds = track.getPositions();
            
            for (int j = 0; j < fds.size(); j++) {
                GpsPosition fd = (GpsPosition)fds.elementAt(j);
                // type 3 positions are skipped
                if (fd != null && fd.hasPositionData() && fd.getType() != GpsPosition.TYPE_PAUSED  && hasYValue(fd)) {
                    double xValue = getXValue(fd);
                    double yValue = getYValue(fd);
                    int xPosition = x + getXPosition(xValue, w);
                    int yPosition = y + getYPosition(yValue, h);
                    if (fdLast != null && (Math.abs(xPosition - xLast) > xMax || Math.abs(yPosition - yLast) > yMax)) {
                        //Only move on to a point once it is more than 1/20 of the
                        //width or height away from the last drawn point
                        
                        //Paint a block to the bottom of the graph...but only if it's elevation
                        //TODO: refactor this to the elevation profile class when implementing more charts :(                        
                        if (this instanceof ElevationProfile && fill) {
                        
                            // The point lower on screen (larger y) sets the base of the triangle,
                            // e.g. last (10,50) and new (20,40) give corner (20,50): triangle
                            // (10,50),(20,40),(20,50).
                            int yAvg = yLast < yPosition ? yPosition : yLast;
                            int xAvg = yLast < yPosition ? xLast : xPosition;
                            g.fillTriangle(xLast, yLast, xPosition, yPosition, xAvg, yAvg);
                            // The rectangle fills from that base down to the bottom edge y + h,
                            // one pixel wider than the x step so that neighbouring blocks meet.
                            g.fillRect(xLast, yAvg, xPosition - xLast + 1, y + h - yAvg);
                        
                        } else {                    
                            g.drawLine(xLast, yLast, xPosition, yPosition, 2);
                        }
                        
                        
                        yLast = yPosition;
                        xLast = xPosition;
                        fdLast = fd;
                    }
                    // The first qualifying point only sets the starting position; nothing is drawn
                    // for it.
                    if (fdLast == null) {
                        yLast = yPosition;
                        xLast = xPosition;
                        fdLast = fd;
                    }
                }
            }
        }
    }
    
    public boolean getChartOverTime() {
        return overTime;
    }

    public abstract String getTitle();
    
    public double getXAxisMax() {
        return xAxisMax;
    }
    
    public double getXAxisMin() {
        return xAxisMin;
    }

    public int getXPosition(double value, int width) {
        // Linear map from axis units to pixels, e.g. axis 0..2 on 200 pixels puts 0.5 at 50.
        double xScale = (xAxisMax - xAxisMin) / width;
        return (int)((value - xAxisMin) / xScale);
    }
    
    public abstract String getXUnit();
    
    public abstract double getXValue(GpsPosition fd);

    public double getYAxisMax() {
        return yAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public int getYPosition(double value, int height) {
        double yScale = (yAxisMax - yAxisMin) / height;
        // Measured from the top, so yAxisMax maps to 0, e.g. axis 0..200 on 100 pixels puts 50 at
        // 75.
        return (int)((yAxisMax - value) / yScale);
    }
    
    public abstract String getYUnit();

    public abstract double getYValue(GpsPosition fd);

    public abstract boolean hasYValue(GpsPosition fd);
    
    public void resetScale() {
        minX = Double.POSITIVE_INFINITY;
        maxX = Double.NEGATIVE_INFINITY;
        minY = Double.POSITIVE_INFINITY;
        maxY = Double.NEGATIVE_INFINITY;
    }

    public void setChartOverTime(boolean v_ChartOverTime) {
        // The label count changes only when the mode changes, so repeated calls with the same
        // value do not keep shifting it; time charts show one x label fewer.
        if (v_ChartOverTime && !this.overTime) {
            xValues--;
        } else if (!v_ChartOverTime && this.overTime) {
            xValues++;
        }
            
        this.overTime = v_ChartOverTime;
    }
    
    protected void setUpScale(Trip trip) {
        xAxisScale = defaultXScale;
        yAxisScale = defaultYScale;
        for (int i = 0; i < trip.getTracks().size(); i++) {
            Track track = (Track)trip.getTracks().elementAt(i);
            Vector fds = track.getPositions();
            
            for (int j = 0; j < fds.size(); j++) {
                GpsPosition fd = (GpsPosition)fds.elementAt(j);
                // Unlike drawing, this ignores hasYValue, so positions without a y value still
                // count toward the ranges.
                if (fd != null && fd.hasPositionData() && fd.getType() != GpsPosition.TYPE_PAUSED) {
                    double xValue = getXValue(fd);
                    minX = Math.min(minX, xValue);
                    maxX = Math.max(maxX, xValue);
                    double yValue = getYValue(fd);
                    minY = Math.min(minY, yValue);
                    maxY = Math.max(maxY, yValue);
                }
            }
        }
        // With no usable positions the minimums become 0 while the maximums stay at negative
        // infinity, so both scale loops stop at once.
        if (minX == Double.POSITIVE_INFINITY) {
            minX = 0.0;
        }
        if (minY == Double.POSITIVE_INFINITY) {
            minY = 0.0;
        }

        //TODO: ABSTRACT THIS
        //Raise the elevation maximum by the threshold when the range is smaller than it
        //This makes flat or slightly sloped tracks look better
        
        if (elevationProfileClass == null) {
            elevationProfileClass = classForName("com.welvavex.outdoors.gpsapp.ElevationProfile");
        }
        if (elevationProfileClass.isInstance(this)) {
            double threshold = ((ElevationProfile)this).getElevationThreshold();
            // E.g. elevations from 100 to 150 feet with a threshold near 984 raise maxY to about
            // 1134.
            if (maxY - minY < threshold) {
                maxY += threshold;
            }
        }
        
        
        //Determine x scale
        boolean xScale = false;
        while (!xScale) {
            // Rounds minX down to a multiple of the scale and then truncates to an int, e.g. 3.7
            // with scale 0.25 gives 3.5 and then 3.
            xAxisMin = (int)(minX - Math.abs(minX % xAxisScale));
            // The axis must strictly exceed maxX; otherwise the scale is first raised to the
            // interval and then grows by it. With minX 0, maxX 2 and 5 labels, scales 0.1, 0.25
            // and 0.5 reach only 0.4, 1.0 and 2.0, and 0.75 gives 3.0.
            if (xAxisMin + (xValues - 1) * xAxisScale > maxX) {
                xScale = true;
            } else {
                if (xAxisScale < (overTime ? timeInterval : xAxisInterval)) {
                    xAxisScale = overTime ? timeInterval : xAxisInterval;
                } else {
                    xAxisScale += overTime ? timeInterval : xAxisInterval;
                }
            }
        }
        xAxisMax = xAxisMin + (xValues - 1) * xAxisScale;

        //Determine y scale
        boolean yScale = false;
        while (!yScale) {
            // yAxisMin is recomputed for each scale, e.g. min 100 and max 1134 with step 50 end at
            // scale 300 with axis 0..1200.
            yAxisMin = (int)(minY - Math.abs(minY % yAxisScale));
            if (yAxisMin + (yValues - 1) * yAxisScale > maxY) {
                yScale = true;
            } else {
                if (yAxisScale < yAxisInterval) {
                    yAxisScale = yAxisInterval;
                } else {
                    yAxisScale += yAxisInterval;
                }
            }
        }
        yAxisMax = yAxisMin + (yValues - 1) * yAxisScale;
    }
    
    //Cached class lookup for the elevation profile check
    static Class elevationProfileClass;
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class classForName(String p_classToLoad) {
        try {
            return Class.forName(p_classToLoad);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
