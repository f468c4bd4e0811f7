/*
 * Holds one immutable drag sample: a screen position and the timestamp the caller supplied, read
 * through a getter.
 */
package com.welvavex.mobile.ui.throwing;

/**
 * One sample of a drag gesture.
 */
public class PointerEvent {

    public final int x;
    public final int y;
    private final long timestamp;

    public PointerEvent(int x, int y, long timestamp) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
