package com.welvavex.mobile.network;

import java.io.IOException;

/**
 * An object that writes itself in the binary wire format (see {@link Serialization}).
 */
public interface Serializable {
    /**
     * @param full
     *            true for the full copy kept on the phone, false for the server copy
     * @return the serialized object
     * @throws IOException
     *             if writing fails
     */
    public byte[] serialize(boolean full) throws IOException;
}
