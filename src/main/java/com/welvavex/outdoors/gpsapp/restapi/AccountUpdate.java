package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * 
 * Provides Rest API method calls for Me360 GPS application.
 * 
 */
public class AccountUpdate extends RestAPIMethod {

    private String emailAddress = null;

    public AccountUpdate(RestAPISuccessFailureListener listener, String emailAddress) {
        super(listener);
        this.emailAddress = emailAddress;

    }

    /**
     * Returns the REST API method name. This should be implemented by the implementing class
     */
    protected String getMethodName() {
        return "Account.Update";
    }

    /**
     * Returns a hash table with the query params to be used as part of the request. This should be implemented by the
     * implementing class
     */
    protected Hashtable getParameters() {

        Hashtable cmdParameters = new Hashtable();
        // Weight and units are always sent from the current configuration. Each must be non-null,
        // since Hashtable rejects null values.
        cmdParameters.put("weight", ConfigurationManager.weight.get());
        cmdParameters.put("units", ConfigurationManager.unitSystem.get());

        // The email parameter is left out when the address is null or empty.
        if (this.emailAddress != null && this.emailAddress.length() != 0)
            cmdParameters.put("emailAddress", this.emailAddress);
        return cmdParameters;

    }

    /**
     * Returns true if the authToken is to be added to the URL. False otherwise. This should be implemented by the
     * implementing class
     */
    protected boolean isAuthTokenRequired() {
        // Needs the signed-in user's auth token.
        return true;
    }

    protected byte[] getPostData() {
        return null;
    }

    protected boolean isEncryptionRequired() {
        return false;
    }

    protected void processData(final byte[] results) throws Exception {

    }

    protected InputStream getInputStream() {
        return null;
    }

}
