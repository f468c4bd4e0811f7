package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.util.Hashtable;

/**
 * 
 * 
 * Provides Rest API method calls for Me360 GPS application.
 * 
 */
public class ConnectFacebook extends SocialNetworking {

    /**
     * Auth, encryption and response handling come from SocialNetworking.
     */
    public ConnectFacebook(RestAPISuccessFailureListener listener) {
        super(listener);
    }

    /**
     * Returns the REST API method name. This should be implemented by the implementing class
     */
    protected String getMethodName() {
        return "SocialNetworking.ConnectFacebookUser";
    }

    /**
     * Returns a hash table with the query params to be used as part of the request. This should be implemented by the
     * implementing class
     */
    protected Hashtable getParameters() {

        Hashtable cmdParameters = new Hashtable();
        // The id is read from configuration when parameters are built, so it must be set and
        // non-null before the call runs.
        cmdParameters.put("facebookUserId", ConfigurationManager.facebookUserId.get());

        return cmdParameters;
    }

}
