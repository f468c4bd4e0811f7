package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * 
 * Provides Rest API method calls for Me360 GPS application.
 * 
 */
public class AccountRequestBeta extends RestAPIMethod {

    private String emailAddress = null;
    private String unlockCode = null;
    private String betaName = null;

    /**
     * No auth token is attached to this call (isAuthTokenRequired returns false).
     */
    public AccountRequestBeta(RestAPISuccessFailureListener listener, String emailAddress, String unlockCode, String betaName) {
        super(listener);
        this.emailAddress = emailAddress;
        this.unlockCode = unlockCode;
        this.betaName = betaName;

    }

    /**
     * Returns the REST API method name. This should be implemented by the implementing class
     */
    protected String getMethodName() {
        return "Account.RequestBeta";
    }

    /**
     * Returns a hash table with the query params to be used as part of the request. This should be implemented by the
     * implementing class
     */
    protected Hashtable getParameters() {

        Hashtable cmdParameters = new Hashtable();
        // These three values go into the Hashtable as given, so they must be non-null;
        // Hashtable.put throws NullPointerException on a null value.
        cmdParameters.put("emailAddress", emailAddress);
        cmdParameters.put("unlockCode", unlockCode);
        cmdParameters.put("betaProgramName", betaName);
        // The "" + prefix turns a null from the platform into the string "null". Hashtable.put
        // would reject a null value.
        cmdParameters.put("appName", "" + Application.getInstance().getName());
        cmdParameters.put("appVersion", "" + Application.getInstance().getVersion());
        cmdParameters.put("carrier", "" + Application.getPlatformProvider().getCarrier());
        cmdParameters.put("manufacturer", "" + Application.getPlatformProvider().getManufacturerName());
        cmdParameters.put("model", "" + Application.getPlatformProvider().getDeviceName());
        cmdParameters.put("firmware", "" + Application.getPlatformProvider().getProperty("firmware"));
        cmdParameters.put("buildLabel", "" + Application.getPlatformProvider().getProperty("Build-label"));

        return cmdParameters;

    }

    /**
     * Returns true if the authToken is to be added to the URL. False otherwise. This should be implemented by the
     * implementing class
     */
    protected boolean isAuthTokenRequired() {
        return false;
    }

    protected byte[] getPostData() {
        return null;
    }

    protected boolean isEncryptionRequired() {
        // The request is encrypted even though no auth token is sent.
        return true;
    }

    /**
     * The response body is not read. Callers learn the result only through the listener.
     */
    protected void processData(final byte[] results) throws Exception {

    }

    protected InputStream getInputStream() {
        return null;
    }

}
