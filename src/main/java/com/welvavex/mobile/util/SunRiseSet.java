/*
 * Computes sunrise and sunset as minute counts for a given day and position. The constructor first
 * derives the equation of time and the solar declination from the day of year. It then finds the
 * hour angle at which the sun reaches the fixed zenith, and stores both results in package-visible
 * fields.
 */
package com.welvavex.mobile.util;

import java.util.Calendar;
import java.util.Date;

public class SunRiseSet {
    private double equationOfTime;
    private double declination;
    /**
     * In degrees; converted to radians before use in the hour-angle formula.
     */
    private final static double zenith = 90.833333;
    double sunRise;
    double sunSet;
    /**
     * Equals 2π/365, so theta advances one day's share of a full circle per day of year.
     */
    private final static double TPI = 0.01721420632103996;

    
    /**
     * @param day
     * @param latitude
     *            Latitude in radians.
     * @param longitude
     *            Longitude in radians.
     */
    public SunRiseSet (Date day, double latitude, double longitude) {
        computeEqTimeDecl(day);
        double ha = MathUtil.acos((Math.cos(Math.toRadians(zenith))/(Math.cos(latitude)*Math.cos(declination))) - (Math.tan(latitude)*Math.tan(declination)));
        // 720 is noon in minutes, and each degree of hour angle is 4 minutes. With longitude 0, ha
        // of 90° and equationOfTime 0, this gives 720 - 360 = 360.
        sunRise = 720 + (4 * Math.toDegrees(longitude - ha)) - equationOfTime; 
        sunSet = 720 + (4 * Math.toDegrees(longitude + ha)) - equationOfTime;
    }
    
    private int computeDayOfYear(Date currentDate){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        long currentTimePlusDST = currentDate.getTime();
        long startOfYearPlusDST = calendar.getTime().getTime();
        
        // Only day and month were reset, so the difference is whole days since January 1, and
        // January 1 yields 0.
        int day = (int)((currentTimePlusDST - startOfYearPlusDST) / DateTime.MILLIS_PER_DAY) ;
        return day;
    }
    
    /**
     * Computes the equation of time (in minutes) and the solar declination
     * (in radians) for the given day.
     * 
     * @param day
     */
    private void computeEqTimeDecl(Date day){
        double theta = TPI * (computeDayOfYear(day)-1);
        double y = Math.sin(theta);
        double x = Math.cos(theta);
        double sin2Theta = Math.sin(2 * theta);
        double cos2Theta = Math.cos(2 * theta);
        double sin3Theta = Math.sin(3 * theta);
        double cos3Theta = Math.cos(3 * theta);
        // 229.18 is 1440/2π, which turns the radian series into minutes.
        equationOfTime = 229.18 * (0.000075+0.001868*x-0.032077*y-0.014615*cos2Theta-0.040849*sin2Theta);
        declination = 0.006918 - 0.399912*x + 0.070257*y - 0.006758*cos2Theta + 0.000907*sin2Theta - 0.002697*cos3Theta +0.001480*sin3Theta;
    }
    
    
    public Date getSunRise() {
        Date sr = new Date();
        return sr;
    }
    
    public Date getSunSet() {
        Date ss = new Date();
        return ss;
    }
}
