/*
 * Logs in with the stored email address instead of the username and calls a separate server
 * method. All other parameters, the encryption setting and all reply handling are inherited
 * unchanged from GetLoginAuthToken.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.util.Hashtable;

public class GetLoginBPAuthToken extends GetLoginAuthToken {

    public GetLoginBPAuthToken(RestAPISuccessFailureListener listener) {
        super(listener);
    }

    protected void addUserId(Hashtable params) {
        params.put("emailAddress", ConfigurationManager.userEmail.get());
    }

    protected String getMethodName() {
        return "Account.LoginBP";
    }
}
