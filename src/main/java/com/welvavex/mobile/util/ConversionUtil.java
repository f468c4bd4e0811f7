package com.welvavex.mobile.util;

/**
 * Utility for doing various conversions
 */
public class ConversionUtil {

    /**
     * Converts a double to an integer
     * 
     * @param d
     * @return The int
     */
    public static int doubleToInt(double d) {
        // Truncates toward zero like an (int) cast. NaN gives 0, and values out of range clamp to
        // the int limits.
        return (new Double(d).intValue());
    }

    /**
     * Converts a double to a short
     *
     * @param d
     * @return The short
     */
    public static short doubleToShort(double d) {
        // Narrows through int, so values outside the short range wrap: 40000.0 gives -25536.
        return (new Double(d).shortValue());
    }

    /**
     * Converts an integer to a short
     *
     * @param i
     * @return The short
     */
    public static short intToShort(int i) {
        // Keeps only the low 16 bits, so 70000 becomes 4464.
        return (new Integer(i).shortValue());
    }
}
