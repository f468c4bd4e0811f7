/*
 * Sends a free-form address and a culture code to the authenticated, unencrypted
 * Mapping.ForwardGeocode call. processData hands the response bytes to readLocations, which
 * decodes a run of marked Location records into results for getResults to return.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.mapping.Location;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class calls the Mapping.ForwardGeocode REST API method
 * and returns the list of locations that matched the Free Form Address string
 */
public class ForwardGeocode extends RestAPIMethod {

    /**
     * Grows each time a response is processed and is never cleared, so reusing an instance appends
     * to the old matches.
     */
    private Vector results = new Vector();
    /**
     * Assigned from readLocations, which returns 0 on every path; the number of matches is the
     * size of results.
     */
    private int numLocations;
    String freeFormAddress;
    String cultureCode;

    public ForwardGeocode(RestAPISuccessFailureListener success, String freeFormAddress, String cultureCode) {
        super(success);
        this.freeFormAddress = freeFormAddress;
        this.cultureCode = cultureCode;
    }

    private int readLocations(byte[] data) throws java.io.IOException {
        ObjectInputStream input = null;
        PositionalInputStream byteInput = null;

        try {
            // Null or empty data adds nothing and returns normally.
            if (data != null && data.length != 0) {
                byteInput = new PositionalInputStream(data);
                input = new ObjectInputStream(byteInput);
                byte objMarker = input.readByte();

                // each location is preceded by marker 14
                while (objMarker == Serialization.TYPE_LOCATION) {
                    Location l = new Location();

                    l.deserialize(input);

                    results.addElement(l);
                    // Reaching the end of the data after a record ends the loop normally instead
                    // of failing the whole read.
                    try {
                        objMarker = input.readByte();
                    } catch (IOException e) {
                        break;
                    }
                }

                return 0;
            }
            return 0;
        } finally {
            // Any Throwable from closing is swallowed, so closing never changes the outcome of the
            // read.
            try {
                input.close();
                byteInput.close();
            } catch (Throwable e) {

            }
        }
    }

    protected byte[] getPostData() {
        return null;
    }

    protected InputStream getInputStream() {
        return null;
    }

    protected boolean isEncryptionRequired() {
        return false;
    }

    protected boolean isAuthTokenRequired() {
        return true;
    }

    protected void processData(byte[] data) throws Exception {
        try {
            numLocations = readLocations(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected String getMethodName() {
        return "Mapping.ForwardGeocode";
    }

    protected Hashtable getParameters() {
        Hashtable ht = new Hashtable();
        // Both strings must be non-null, because Hashtable rejects null values.
        ht.put("freeFormAddress", freeFormAddress);
        ht.put("cultureCode", cultureCode);

        return ht;
    }

    /**
     * Returns the list of locations that matched the freeFormAddress String
     *
     * @return The list of locations
     */
    public Vector getResults() {
        return results;
    }

}
