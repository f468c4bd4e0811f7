package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 
 * Provides Rest API method calls for Me360 GPS application.
 * 
 */
public class AddPoi extends RestAPIMethod {

    private PointOfInterest poi = null;
    private int tripId;
    /**
     * -1 means no media is attached, and no mediaId parameter is sent.
     */
    private int mediaId = -1;

    /**
     * Stays -1 until a response carrying the id is parsed.
     */
    private int serverId = -1;

    public AddPoi(RestAPISuccessFailureListener listener, final PointOfInterest poi, final int tripId, final int mediaId) {
        super(listener);
        this.poi = poi;
        this.tripId = tripId;
        this.mediaId = mediaId;
    }

    /**
     * Returns the REST API method name. This should be implemented by the implementing class
     */
    protected String getMethodName() {
        return "Trip.AddPoi";
    }

    /**
     * Returns a hash table with the query params to be used as part of the request. This should be implemented by the
     * implementing class
     */
    protected Hashtable getParameters() {
        Hashtable cmdParameters = new Hashtable();
        // The "" + prefix turns null names or descriptions into the string "null" instead of a
        // null Hashtable value.
        cmdParameters.put("tripID", "" + tripId);
        cmdParameters.put("latitude", "" + poi.getLatitude());
        cmdParameters.put("longitude", "" + poi.getLongitude());
        cmdParameters.put("altitude", "" + poi.getAltitude());
        cmdParameters.put("name", "" + poi.getName());
        cmdParameters.put("description", "" + poi.getDescription());
        cmdParameters.put("poiOrder", "" + poi.getOrderInTrip());
        if (mediaId != -1) {
            cmdParameters.put("mediaId", "" + mediaId);
        }
        // The type is sent only for a positive subtype. getPointOfInterestType must then be
        // non-null.
        if (poi.getSubType() > 0) {
            cmdParameters.put("pointOfInterestType", poi.getPointOfInterestType());
        }
        return cmdParameters;

    }

    /**
     * Returns true if the authToken is to be added to the URL. False otherwise. This should be implemented by the
     * implementing class
     */
    protected boolean isAuthTokenRequired() {
        return true;
    }

    protected InputStream getInputStream() {
        return null;
    }

    protected byte[] getPostData() {
        return null;
    }

    protected boolean isEncryptionRequired() {
        return false;
    }

    protected void processData(final byte[] results) throws Exception {

        // read the results
        PositionalInputStream pg = null;
        ObjectInputStream oin = null;
        try {
            pg = new PositionalInputStream(results);
            oin = new ObjectInputStream(pg);
            // One value is read and discarded before the object starts.
            oin.read();
            oin.startReadingObject();
            if (oin.nextFieldPresent()) {
                // The id is stored both here and on the poi. If the field is absent, both keep
                // their old values.
                serverId = oin.readInt();
                poi.setServerId(serverId);
            }

        } catch (IOException e) {
            // Parse errors are printed and rethrown.
            e.printStackTrace();
            throw e;
        } finally {
            // Errors while closing are swallowed, so they cannot replace the outcome of parsing.
            try {
                if (oin != null)
                    oin.close();
                if (pg != null)
                    pg.close();
            } catch (Throwable t) {
            }
        }
    }

    public int getServerId() {
        return serverId;
    }

}
