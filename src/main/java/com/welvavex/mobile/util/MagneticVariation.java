package com.welvavex.mobile.util;

import android.hardware.GeomagneticField;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Magnetic declination from the platform's world magnetic model.
 */
public class MagneticVariation {

    /**
     * @param timestamp
     *            milliseconds since the epoch
     * @return the year with its elapsed part as a fraction, e.g. 2010.5 in early July 2010
     */
    public double computeYear(long timestamp) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        long start = startOfYear(year);
        return year + (double) (timestamp - start) / (startOfYear(year + 1) - start);
    }

    /**
     * @param latitude
     *            degrees
     * @param longitude
     *            degrees
     * @param year
     *            the year as {@link #computeYear(long)} gives it
     * @param altitude
     *            metres above sea level
     * @return the declination in degrees, east positive
     */
    public double getDeclination(double latitude, double longitude, double year, int altitude) {
        int wholeYear = (int) Math.floor(year);
        long start = startOfYear(wholeYear);
        long time = start + (long) ((year - wholeYear) * (startOfYear(wholeYear + 1) - start));
        return new GeomagneticField((float) latitude, (float) longitude, altitude, time).getDeclination();
    }

    private static long startOfYear(int year) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar.getTimeInMillis();
    }
}
