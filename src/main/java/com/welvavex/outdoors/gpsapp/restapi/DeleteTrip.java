package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * 
 * Provides Rest API method calls for Me360 GPS application.
 * 
 */
public class DeleteTrip extends RestAPIMethod {

    /**
     * Replaced by the constructor argument. The -1 only shows before construction finishes.
     */
    private int tripServerId = -1;

    public DeleteTrip(RestAPISuccessFailureListener listener, final int tripServerId) {
        super(listener);
        this.tripServerId = tripServerId;

    }

    /**
     * Returns the REST API method name. This should be implemented by the implementing class
     */
    protected String getMethodName() {
        return "Trip.Delete";
    }

    /**
     * Returns a hash table with the query params to be used as part of the request. This should be implemented by the
     * implementing class
     */
    protected Hashtable getParameters() {

        Hashtable cmdParameters = new Hashtable();

        // This must be the trip's server id, not a local id. It is sent as a decimal string.
        cmdParameters.put("tripID", "" + tripServerId);

        return cmdParameters;

    }

    /**
     * Returns true if the authToken is to be added to the URL. False otherwise. This should be implemented by the
     * implementing class
     */
    protected boolean isAuthTokenRequired() {
        // Deleting needs the signed-in user's auth token.
        return true;
    }

    protected byte[] getPostData() {
        return null;
    }

    protected boolean isEncryptionRequired() {
        return false;
    }

    /**
     * No response data is read. The outcome reaches callers only through the listener's success or
     * failure call.
     */
    protected void processData(final byte[] results) throws Exception {

    }

    protected InputStream getInputStream() {
        return null;
    }
}
