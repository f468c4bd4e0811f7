package com.welvavex.mobile.util;

/**
 * An IntegerComparator can be used with Sort to easily sort Integers
 */
public class IntegerComparator implements Comparator {
    /**
     * Compares two Integer objects. Sorts from highest to lowest
     *
     * @param primary   The primary Integer for comparison
     * @param secondary The secondary Integer for comparison
     * @return > 0 if primary is less than secondary, 0 if they are equal, or < 0 if primary is greater than second
     */
    @Override
    public int compareTo(Object primary, Object secondary) {
        // Subtracting primary from secondary gives descending order: 3 against 5 returns 2, so 5
        // sorts before 3.
        return ((Integer) secondary).intValue() - ((Integer) primary).intValue();
    }
}
