package com.welvavex.mobile.network;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Utility methods used by serializable classes such as Trip, Track, Point etc.
 */
public abstract class Serialization
{
    /** No serialized data */
    public static final byte TYPE_UNKNOWN = 0;
    /** Used to pack a list of other objects */
    public static final byte TYPE_TRIP = 1;
    /** Used to pack a list of point objects */
    public static final byte TYPE_TRACK = 2;
    /** The actual, serializable point object */
    public static final byte TYPE_POINT = 3;
    /** The actual, serializable POI object */
    public static final byte TYPE_POINT_OF_INTEREST = 4;
    /** The actual, serializable media object */
    public static final byte TYPE_MEDIA = 5;
    /** The actual, serializable private message object */
    public static final byte TYPE_PRIVATE_MESSAGE = 7;

    public static final byte TYPE_TRIP_SOURCE= 9;
    public static final byte TYPE_MAP_TILE= 10;
    
    public static final byte TYPE_KEYVALUE_PAIR= 11;
    public static final byte TYPE_CURRENT_WEATHER= 12;
    public static final byte TYPE_WEATHER_FORECAST= 13;
    public static final byte TYPE_LOCATION= 14;
    public static final byte TYPE_IDPAIR = 15;
    //for in app purchase
    public static final byte TYPE_INAPP_PURCHASE = 16;
    public static final byte TYPE_INAPP_PRODUCT	= 17;
    public static final byte TYPE_INAPP_TRIP_PRODUCT = 18;

    /** Used to signal to client that all data has been sent */
    public static final byte TYPE_EOF = -1;

    /**
     * Values accepted by isKnownType. TYPE_EOF is listed but TYPE_UNKNOWN (0) is not, so a zero
     * type byte counts as unknown. A new type constant must be added here as well.
     */
    private static int [] objectTypes = {
        TYPE_EOF ,
        TYPE_TRIP,
        TYPE_TRACK,
        TYPE_POINT,
        TYPE_POINT_OF_INTEREST,
        TYPE_MEDIA,
        TYPE_PRIVATE_MESSAGE,
        TYPE_TRIP_SOURCE,
        TYPE_MAP_TILE,
		TYPE_KEYVALUE_PAIR,
		TYPE_CURRENT_WEATHER,
		TYPE_WEATHER_FORECAST,
		TYPE_LOCATION,
		TYPE_IDPAIR,
		TYPE_INAPP_PURCHASE,
		TYPE_INAPP_PRODUCT,
		TYPE_INAPP_TRIP_PRODUCT
	};

    /**
     * Checks whether or not the given type represents a known serializable object
     * @param type the data type
     * @return true if it is known, false if not
     */
    public static boolean isKnownType(int type)
    {
        // Linear scan over a short, unsorted list.
        for(int i = 0;i<objectTypes.length;i++)
        {
            if(type == objectTypes[i])
                return true;
        }

        return false;
    }

    /**
     * Reads a byte from the input stream and verifies that it matches the given type
     * @param dataIn the stream to read from
     * @param type the expected type
     * @throws IOException in case there was a problem reading the stream, or the incoming
     *  data does not match the expected type.
     */
    public static void verifyType(DataInputStream dataIn, int type) throws IOException
    {
        // readByte is signed, so TYPE_EOF arrives as -1 and matches. The byte is consumed even
        // when the check fails.
        int incomingType = dataIn.readByte();
        if (incomingType != type)
        {
            throw new IOException("Incoming data type (" + incomingType
                    + ") does not match what was expected (" + type + ")");
        }
    }

    /**
     * De-serializes a coordinate (between server and client), from an int representation
     * to a double representation.
     *
     * @param value the int value
     * @return the double value
     */
    public static double deserializeCoordinate(final int value)
    {
        // The wire value is degrees times 10^7, e.g. 451234567 -> 45.1234567.
        return value / 10000000.0;
    }

    /**
     * Serializes a coordinate (between server and client), from a double representation
     * to an int representation.
     *
     * @param value the double value
     * @return the int value
     */
    public static int serializeCoordinate(final double value)
    {
        // The cast truncates toward zero, dropping digits past the seventh decimal. 180 degrees
        // scales to 1,800,000,000, which is within int range.
        return (int)(value * 10000000);
    }

    /**
     * De-serializes a distance (between server and client), from an int representation
     * to a double representation.
     *
     * @param value the int distance
     * @return the double distance
     */
    public static double deserializeDistance(final int value)
    {
        // The wire value is in tenths, e.g. 123 -> 12.3.
        return value / 10.0;
    }

    /**
     * Serializes a distance (between server and client), from a double representation
     * to an int representation.
     *
     * @param value the double distance
     * @return the int distance
     */
    public static int serializeDistance(final double value)
    {
        // Truncates toward zero, e.g. 12.39 -> 123.
        return (int)(value * 10);
    }

    /**
     * De-serializes a speed (between server and client), from an int representation
     * to a double representation.
     *
     * @param value the int speed
     * @return the double speed
     */
    public static double deserializeSpeed(final int value)
    {
        // Each wire unit is 0.36 of the double unit, e.g. 100 -> 36.0.
        return value * 0.36;
    }

    /**
     * Serializes a speed (between server and client), from a double representation
     * to an int representation.
     *
     * @param value the double speed
     * @return the int speed
     */
    public static int serializeSpeed(final double value)
    {
        // Truncates toward zero, e.g. 36.1 / 0.36 = 100.27 -> 100.
        return (int)(value / 0.36);
    }

    /**
     * De-serializes a timstamp (between server and client), from an int representation
     * (seconds) to a long representation (milliseconds).
     *
     * @param value the int timestamp
     * @return the long timestamp
     */
    public static long deserializeTime(final int value)
    {
        // The long operand makes this a long multiply, so seconds above about 2,147,483 do not
        // overflow int.
        return value * 1000L;
    }

    /**
     * Serializes a timestamp (between server and client), from a long representation
     * (milliseconds) to an int representation (seconds).
     *
     * @param time the long timestamp
     * @return the int timestamp
     */
    public static int serializeTime(final long time)
    {
        // The sub-second part is dropped, e.g. 1500 ms -> 1. Values beyond int range clamp to
        // Integer.MAX_VALUE or MIN_VALUE under Java's double-to-int cast.
        return (int)(time / 1000.0);
    }

    /**
     * De-serializes a weight (between server and client), from an int representation
     * (tenth-kg) to a double representation (kg).
     *
     * @param value the int weight (tenth-kg)
     * @return the double weight (kg)
     */
    public static double deserializeWeight(final int value)
    {
        // e.g. 755 -> 75.5 kg.
        return value / 10.0;
    }

    /**
     * Serializes a weight (between server and client), from a double representation
     * (kg) to an int representation (tenth-kg).
     *
     * @param value the double weight (kg)
     * @return the int weight (tenth-kg)
     */
    public static int serializeWeight(final double value)
    {
        // Truncates toward zero, e.g. 75.59 kg -> 755.
        return (int)(value * 10);
    }
}
