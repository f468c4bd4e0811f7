/*
 * Orders Strings case-insensitively by upper-casing both before comparing; other types fail the
 * cast.
 */
package com.welvavex.mobile.util;

/**
 * Standard alphabetic comparison
 */
public class AlphabeticComparator implements Comparator {

    public int compareTo(Object str1, Object str2) {
        return ((String) str1).toUpperCase().compareTo(((String) str2).toUpperCase());
    }
}
