package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.util.Hashtable;

/**
 * 
 * Provides Rest API method calls for Me360 GPS application.
 * 
 */
public class ConnectTwitter extends SocialNetworking {

    public ConnectTwitter(RestAPISuccessFailureListener listener) {
        super(listener);

    }

    /**
     * Returns the REST API method name. This should be implemented by the implementing class
     */
    protected String getMethodName() {
        return "SocialNetworking.ConnectTwitterUser";
    }

    /**
     * Returns a hash table with the query params to be used as part of the request. This should be implemented by the
     * implementing class
     */
    protected Hashtable getParameters() {

        Hashtable cmdParameters = new Hashtable();
        // The credentials are read from configuration when parameters are built. Both must be
        // non-null for Hashtable.
        cmdParameters.put("twitterUsername", ConfigurationManager.twitterUsername.get());
        cmdParameters.put("twitterPassword", ConfigurationManager.twitterPassword.get());

        return cmdParameters;
    }

    /**
     * Encryption is turned on for this call, which carries the password.
     */
    protected boolean isEncryptionRequired() {
        return true;
    }

}
