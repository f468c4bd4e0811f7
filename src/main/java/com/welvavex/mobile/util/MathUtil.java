package com.welvavex.mobile.util;

/**
 * Math functions the older platforms lacked; they hand on to java.lang.Math.
 */
public class MathUtil {

    public static double acos(double a) {
        return Math.acos(a);
    }

    public static double atan(double a) {
        return Math.atan(a);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double exp(double a) {
        return Math.exp(a);
    }

    public static double log(double a) {
        return Math.log(a);
    }

    public static double pow(double a, double b) {
        return Math.pow(a, b);
    }

    /**
     * @return the value rounded to the nearest whole number
     */
    public static double round(double value) {
        return Math.round(value);
    }

    /**
     * @param value
     *            the value to round
     * @param decimals
     *            the number of decimals to keep
     * @return the value rounded half up to the given number of decimals, e.g. 2.345 to 2 decimals
     *         gives 2.35
     */
    public static double round(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }
}
