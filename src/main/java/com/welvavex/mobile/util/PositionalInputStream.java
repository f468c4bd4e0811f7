package com.welvavex.mobile.util;

import java.io.ByteArrayInputStream;

/**
 * The PositionalInputStream is an implementation of ByteArrayInputStream that provides access to the current position
 * in the byte array via the getCurrentPosition() method.
 */
public class PositionalInputStream extends ByteArrayInputStream {
    /**
     * Creates a new PositionalInputStream with a byte array as input
     *
     * @param buf the input
     */
    public PositionalInputStream(byte[] buf) {
        super(buf);
    }

    /**
     * Returns the next position in the buffer that will be read from
     *
     * @return the next position in the buffer that will be read from
     */
    public int getCurrentPosition() {
        // pos is ByteArrayInputStream's own cursor. It starts at 0 and moves with reads, skips and
        // reset.
        return this.pos;
    }
}
