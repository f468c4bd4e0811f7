/*
 * Builds a SocialNetworking request that asks the server to disconnect the account from one named
 * network; the network string given at construction is sent as the only parameter.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.util.Hashtable;

public class DisconnectSocialNetwork extends SocialNetworking {

    public DisconnectSocialNetwork(RestAPISuccessFailureListener success, String network) {
        super(success);
        this.network = network;

    }

    private String network;


    public static final String FACEBOOK = "Facebook";
    public static final String TWITTER = "Twitter";


    protected String getMethodName() {
        return "SocialNetworking.DisconnectFromNetwork";
    }

    protected Hashtable getParameters() {
        Hashtable parameters = new Hashtable();
        // Hashtable rejects null values, so network must be non-null by the time parameters are
        // built.
        parameters.put("network", network);
        return parameters;
    }
}
