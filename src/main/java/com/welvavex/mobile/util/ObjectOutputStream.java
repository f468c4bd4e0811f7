package com.welvavex.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The ObjectOutputStream is an implementation of ByteArrayOutputStream that makes it easy to work with
 * WelvavexBinary objects. Each time an object is started and modified, the length and object fields
 * must be checked and updated; the ObjectOutputStream takes care of this when the startObject()
 * and endObject() methods are called.
 */
public class ObjectOutputStream extends ByteArrayOutputStream {
    /**
     * The index of the object's size in the buffer of data
     */
    private int objectSizeIndex;

    /**
     * The index of the object's fields in the byte array
     */
    private int flagsIndex;

    /**
     * The object flags of the object that is currently being written
     */
    private Flags flags;

    /**
     * The entire size of the buffer before the current object was written
     */
    private int previousBufferSize;

    /**
     * The size of the current object that was written out
     */
    private int objectSize;

    /**
     * Creates a new, empty ObjectOutputStream
     */
    public ObjectOutputStream() {
        super();

        // startObject replaces this with a fresh Flags instance for each object, so its index
        // starts over.
        this.flags = new Flags();
    }

    /**
     * Converts an integer to its byte array representation in big-endian order
     *
     * @param value the integer to convert
     * @return a big-endian byte representation of the given int
     */
    private static byte[] intToBytes(int value) {
        // Big-endian, as DataInputStream.readInt expects: 0x01020304 becomes {1, 2, 3, 4}.
        return new byte[]{
                (byte) ((value & 0xFF000000) >>> 24),
                (byte) ((value & 0x00FF0000) >>> 16),
                (byte) ((value & 0x0000FF00) >>> 8),
                (byte) ((value & 0x000000FF))
        };
    }

    /**
     * Marks the next optional field as present.
     */
    public void addField() {
        this.addField(true);
    }

    /**
     * Marks whether the next optional field is present.
     *
     * @param value the object field flag value to add (true or false)
     */
    public void addField(boolean value) {
        this.flags.setNextFlag(value);
    }

    /**
     * Ends the current object that is being written to the stream. It is important that this method
     * is called to correctly update the object's length and fields
     */
    public void endObject() {
        // Counts from just after the size slot, so it covers the 4 flag bytes plus the fields,
        // excluding the type and size.
        this.objectSize = this.count - this.previousBufferSize;

        byte[] size = ObjectOutputStream.intToBytes(this.objectSize);
        for (int i = 0; i < size.length; i++) {
            // Writes into the 4 placeholder bytes reserved by startObject.
            this.buf[this.objectSizeIndex + i] = size[i];
        }

        byte[] fields = ObjectOutputStream.intToBytes(this.flags.getIntegerValue());

        for (int i = 0; i < fields.length; i++) {
            this.buf[this.flagsIndex + i] = fields[i];
        }
    }

    /**
     * Starts writing a brand new object to the stream. It is important that endObject() is called when
     * you are done writing to the object so that the object length and object fields are calculated properly
     *
     * @param type the object type
     * @throws IOException if there is a problem with the underlying stream
     */
    public void startObject(byte type) throws IOException {
        // Layout is type (1 byte), size (4), flags (4). Only one object can be open at a time,
        // because a second startObject overwrites the saved indices.
        this.write(type);

        this.objectSizeIndex = this.count;
        this.write(new byte[4]); //this is the object's size. Filled in automatically when endObject() is called

        this.previousBufferSize = this.count;

        //the next 4 bytes in the stream are the object field's flags. The object field flags indicate
        //which optional fields are present for the object. Filled in when endObject() is called.
        this.flagsIndex = this.count;
        this.flags = new Flags();
        this.write(new byte[4]);
    }
}
