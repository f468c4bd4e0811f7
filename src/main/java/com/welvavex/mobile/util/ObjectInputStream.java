package com.welvavex.mobile.util;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The ObjectInputStream is an implementation of DataInputStream that makes it easy to work with
 * WelvavexBinary objects.
 */
public class ObjectInputStream extends DataInputStream {
    /**
     * A PositionalInputStream from which the object contents are read. This must be the same PositionalInputStream
     * used to construct the DataInputStream that this class builds on top of
     */
    private PositionalInputStream pis;

    /**
     * The length of the data for the object that is currently being read
     */
    private int dataLength;

    /**
     * The position in the InputStream where the object begins
     */
    private int startPosition;

    /**
     * The object fields of the object that is currently being read
     */
    private Flags objectFields;

    /**
     * Creates a new ObjectInputStream that peforms I/O on top of the given PositionalInputStream
     *
     * @param pis a PositionalInputStream to peform I/O on top of
     */
    public ObjectInputStream(PositionalInputStream pis) {
        // pis must be the stream wrapped by super, or positions will not match what has been read.
        super(pis);
        this.pis = pis;
    }

    /**
     * Skips any additional object data and ensures that the expected amount of data has been consumed. This
     * method should always be called when you are done reading the object contents so that the correct number of
     * bytes have been consumed
     *
     * @throws IOException if there is a problem with the underlying stream
     */
    public void doneReadingObject() throws IOException {
        // Counting starts after the length int, so the flags int counts toward dataLength. This
        // matches ObjectOutputStream.endObject.
        int totalRead = this.pis.getCurrentPosition() - this.startPosition;

        // If more than dataLength was read, nothing is undone.
        if (totalRead < this.dataLength) {
            //there are remaining bytes that we should skip
            this.skipBytes(this.dataLength - totalRead);
        }
    }

    /**
     * Allows the use of flag-based "object" fields.  When optional fields are
     * present in an object, a flag is set denoting the field(s) that follow.
     * This feature provides an easier way to check for optional fields such
     * that checks can be called in order with actual field reads.
     * <p>
     * <code>
     * if (oos.nextFieldPresent()) {
     * myValue = oos.readInt();
     * }
     * if (oos.nextFieldPresent()) {
     * myString = oos.readUTF();
     * }
     * </code>
     *
     * @return true if the next optional field is present, else false
     */
    public boolean nextFieldPresent() {
        // Needs startReadingObject first, or objectFields is null. Fields past index 30 always
        // read as absent.
        return this.objectFields.getNextFlag();
    }

    /**
     * Reads the next byte of data from the underlying InputStream and doesn't actually consume it. Peek() can be
     * used to figure out which object/type the next object in the stream is.
     *
     * @return the next byte of data, or -1 if the end of the stream is reached.
     * @throws IOException if there is a problem peforming the I/O operations.
     */
    public int peek() throws IOException {
        //set a mark at the current position, read the data, then reset
        this.mark(1);
        // mark and reset work because the stream is byte-array backed. At the end of the stream
        // this returns -1 without moving.
        int c = this.read();
        this.reset();

        return c;
    }

    /**
     * Skips the type and then skips the rest of the object data.
     *
     * @throws IOException if there is a problem with the underlying stream
     */
    public void skipObject() throws IOException {
        this.read(); // skip the type
        // The length covers the flags and the fields, so skipping it lands on the next object's
        // type byte.
        this.skipBytes(this.readInt());
    }

    /**
     * Starts reading the next object in this stream. When an object is written to a stream, the data length and the object
     * fields are  written to the stream. Use this method to prepare ObjectInputStream to read
     * the contents of the object. In particular, the data length and object field are stored and the object field is decoded
     * because it is needed to determine the presence of optional fields.
     * <p>
     * This read assumes that the type has already been read and only the data length and object field are
     * read and the data length is set
     *
     * @throws IOException if there is a problem with the underlying stream
     */
    public void startReadingObject() throws IOException {
        //read the data length of this object, which is the next int
        this.dataLength = this.readInt();

        // Recorded after the length and before the flags. doneReadingObject relies on this point.
        this.startPosition = this.pis.getCurrentPosition();

        this.objectFields = new Flags(this.readInt());
    }
}
