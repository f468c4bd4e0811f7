/*
 * Builds the Account.RegisterBP registration request by extending RegisterUser's parameters with a
 * display name, a region code and a newsletter opt-in, and by putting the email under emailAddress
 * through addUserId. The three setters must run before the request's parameters are built.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.util.Hashtable;

public class RegisterUserBP extends RegisterUser {

    public RegisterUserBP(RestAPISuccessFailureListener listener,
            String userName, String password) {
        super(listener, userName, password);

    }
    String email;
    String newsLetterOptIn;
    String stateOrRegionCode;

    protected String getMethodName() {
        return "Account.RegisterBP";
    }

    /**
     * Hashtable rejects null values, so a null username or an unset region code or opt-in makes
     * put throw NullPointerException.
     */
    protected Hashtable getParameters() {
        Hashtable parameters = super.getParameters();
        parameters.put("displayName", username);
        parameters.put("stateOrRegionCode", stateOrRegionCode);
        parameters.put("newsLetterOptIn", newsLetterOptIn);
        return parameters;
    }

    protected void addUserId(Hashtable parameters) {
        parameters.put("emailAddress", email);
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public void setNewsLetterOptIn(String newsLetterOptIn) {
        this.newsLetterOptIn = newsLetterOptIn;
    }
    public void setStateOrRegionCode(String stateOrRegionCode) {
        this.stateOrRegionCode = stateOrRegionCode;
    }

}
