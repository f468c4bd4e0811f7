package com.welvavex.mobile.util;

/**
 * Orders two objects, for {@link Sort} and {@link AdvancedVector}.
 */
public interface Comparator {
    /**
     * @return a negative number, zero or a positive number as a is less than, equal to or
     *         greater than b
     */
    public int compareTo(Object a, Object b);
}
