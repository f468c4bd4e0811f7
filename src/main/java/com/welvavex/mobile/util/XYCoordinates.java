/*
 * Holds a point fixed at construction, of which only y can be read back.
 */
package com.welvavex.mobile.util;

/**
 * A screen point.
 */
public class XYCoordinates {
    private int x, y;

    public XYCoordinates(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getY() {
        return y;
    }
}
