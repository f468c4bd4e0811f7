/*
 * Logs in to the server and loads the account state it returns into ConfigurationManager.
 * getParameters builds the request from the stored credentials plus app and device details, and
 * processData parses the reply bytes. The reply is one serialized object whose optional fields
 * come in a fixed order: session id, weight, unit system and user id. Each field that is present
 * is stored. addUserId is kept separate so a subclass can swap the identity field while keeping
 * the rest of the request and all reply handling.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.InputStream;
import java.util.Hashtable;

public class GetLoginAuthToken extends RestAPIMethod {
    private String authToken;

    public GetLoginAuthToken(RestAPISuccessFailureListener listener) {
        super(listener);
        Debug.debugWrite("GetLoginAuthToken b4 server call");
    }

    /**
     * Hook for the identity parameter; this version sends the stored username, and a subclass
     * overrides it to send a different key.
     */
    protected void addUserId(Hashtable params) {
        params.put("username", ConfigurationManager.username.get());
    }

    public String getAuthToken() {
        return authToken;
    }

    protected InputStream getInputStream() {
        return null;
    }

    protected String getMethodName() {
        return "Account.Login";
    }

    protected Hashtable getParameters() {

        Hashtable params = new Hashtable();

        // Identity goes in first through the overridable hook; the password is added under its own
        // key whichever identity field was used.
        addUserId(params);
        params.put("password", ConfigurationManager.password.get());
        params.put("appName", Application.getInstance().getName());
        params.put("appVersion", Application.getInstance().getVersion());
        // Appending to an empty StringBuffer turns each device value into a String; a null value
        // becomes the text "null" rather than being left out.
        params.put("carrier", new StringBuffer().append(Application.getPlatformProvider().getCarrier())
                          .append("").toString());
        params.put("manufacturer", new StringBuffer().append(Application.getPlatformProvider().getManufacturerName())
                          .append("").toString());
        params.put("model", new StringBuffer().append(Application.getPlatformProvider().getDeviceName())
                               .append("").toString());
        params.put("firmware",
                   new StringBuffer().append(Application.getPlatformProvider().getProperty("firmware")).append("")
                                     .toString());
        params.put("buildLabel",
                   new StringBuffer().append(Application.getPlatformProvider().getProperty("Build-label"))
                                     .append("").toString());
        // The device id is the only value skipped when null, since Hashtable rejects null values
        // with a NullPointerException.
        String hardwareID = Application.getPlatformProvider().getDeviceId();
        if (hardwareID != null) {
            params.put("hardwareID", hardwareID);
        }

        return params;
    }

    protected byte[] getPostData() {
        return null;
    }

    /**
     * No auth token is sent with this call; the session key comes from this call's own reply in
     * processData.
     */
    protected boolean isAuthTokenRequired() {
        return false;
    }

    protected boolean isEncryptionRequired() {
        return true;
    }

    protected void processData(byte[] byteArray) throws Exception {
        if (byteArray != null) {
            PositionalInputStream positionIn = null;
            ObjectInputStream io = null;

            try {
                positionIn = new PositionalInputStream(byteArray);
                io = new ObjectInputStream(positionIn);

                // object type marker
                io.read();
                // The leading marker byte is consumed unchecked before the object body; fields
                // must then be read in the order the server writes them, each guarded by
                // nextFieldPresent.
                io.startReadingObject();
                // A session id marks the user as logged in and records when the key was set, using
                // the device clock in milliseconds.
                if (io.nextFieldPresent()) {
                    String sessionID = io.readUTF();
                    ConfigurationManager.isUserLoggedIn.set(true);
                    ConfigurationManager.sessionKey.set(sessionID);
                    ConfigurationManager.sessionKeyTimeStamp.set(System.currentTimeMillis());
                }

                if (io.nextFieldPresent()) {
                    int weightSi = io.readInt();
                    double weightWithUnitSystem = Serialization.deserializeWeight(weightSi);
                    // A weight of zero or less is not stored, so a previously saved weight
                    // survives; a deserialized 0.0 leaves the setting unchanged.
                    if (weightWithUnitSystem > 0.0) {
                        ConfigurationManager.weight.set(Double.toString(weightWithUnitSystem));
                    }
                }

                if (io.nextFieldPresent()) {
                    // The unit system is stored lower-cased, so a reply of "Metric" is kept as
                    // "metric".
                    String unitSystem = io.readUTF().toLowerCase();
                    ConfigurationManager.unitSystem.set(unitSystem);
                }

                if (io.nextFieldPresent()) {
                    int userId = io.readInt();
                    ConfigurationManager.userId.set(userId);
                }
                io.doneReadingObject();

                // This checks the stored setting, not the reply, so the prompt flag is raised only
                // when no positive weight exists from this or an earlier login; only the exact
                // texts "0" and "0.0" count.
                if (ConfigurationManager.weight.get().equals("0") || ConfigurationManager.weight.get().equals("0.0")) {
                    ConfigurationManager.showWeightMessage.set(true);
                }
                Debug.debugWrite(new StringBuffer().append("Login successful")
                                                   .append(" weight =").append(ConfigurationManager.weight.get())
                                                   .toString());
            } catch (Exception e) {
                Debug.debugWrite(new StringBuffer().append("GAAT:: IO exception deserializing private message: ")
                                                   .append(e).toString());
                // Logged and rethrown so the caller sees the failure; settings already written
                // from earlier fields stay changed.
                throw e;
            } finally {
                // Each close has its own try so one failure does not stop the other; if stream
                // construction failed, the exception from the null reference is swallowed here
                // too.
                try {
                    io.close();
                } catch (Exception e) {
                }
                try {
                    positionIn.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
