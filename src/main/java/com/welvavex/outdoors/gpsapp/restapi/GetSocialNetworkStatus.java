/*
 * Asks the server which social networks the logged-in user has connected, and records Facebook and
 * Twitter as set up in ConfigurationManager. The constructor logs both flags, and so does the
 * finally block in processData, giving before and after values around the call. processData reads
 * a single object whose one optional field is a list of network names running to the end of the
 * stream. Flags are only ever set to true here, so a network missing from the reply keeps whatever
 * value it had before.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class GetSocialNetworkStatus extends RestAPIMethod {

    public GetSocialNetworkStatus(RestAPISuccessFailureListener listener) {
        super(listener);
        Debug.debugWrite(new StringBuffer().append("GetSocialNetworkStatus b4 server call: fb=")
                                           .append(ConfigurationManager.facebookSetup.get())
                                           .append(" tw=")
                                           .append(ConfigurationManager.twitterSetup.get())
                                           .toString());
    }

    protected InputStream getInputStream() {
        return null;
    }

    protected String getMethodName() {
        return "SocialNetworking.GetConnectedNetworks";
    }

    protected Hashtable getParameters() {
        return new Hashtable();
    }

    protected byte[] getPostData() {
        return null;
    }

    protected boolean isAuthTokenRequired() {
        return true;
    }

    protected boolean isEncryptionRequired() {
        return false;
    }

    protected void processData(byte[] byteArray) throws Exception {
        // Appending the array itself logs its object reference, not its contents.
        Debug.debugWrite(new StringBuffer().append("processData() with data").append(byteArray).toString());
        if (byteArray != null) {
            PositionalInputStream positionIn = new PositionalInputStream(byteArray);
            ObjectInputStream io = new ObjectInputStream(positionIn);

            try {

                // peek for an object marker before reading the object
                if (io.peek() == 0) {
                    // Only a zero marker byte is treated as an object; any other first byte skips
                    // parsing and leaves both flags untouched.
                    io.read();
                    io.startReadingObject();

                    if (io.nextFieldPresent()) {
                        //read collection
                        while (io.peek() != -1) {
                            // Names are read until peek reports -1, the end of the data, so every
                            // remaining string in the reply is taken as a network name.
                            String s = io.readUTF();

                            Debug.debugWrite(new StringBuffer().append("getSocialNetworks s=").append(s).toString());

                            // Matching ignores case, so "facebook" and "FACEBOOK" both count;
                            // unknown names are only logged.
                            if ("Facebook".equalsIgnoreCase(s)) {
                                ConfigurationManager.facebookSetup.set(true);
                            } else if ("Twitter".equalsIgnoreCase(s)) {
                                ConfigurationManager.twitterSetup.set(true);
                            }
                        }
                    }
                }
                io.doneReadingObject();
            } catch (IOException e) {
                // Only an IOException is printed before being rethrown; other exceptions pass up
                // unprinted, and the finally block runs either way.
                e.printStackTrace();
                throw e;
            } finally {
                Debug.debugWrite(new StringBuffer().append("getSocialNetworks after server call: fb=")
                                                   .append(ConfigurationManager.facebookSetup.get())
                                                   .append(" tw=")
                                                   .append(ConfigurationManager.twitterSetup.get())
                                                   .toString());
                // Both streams are created before the try, so they are non-null here; a failure in
                // either close is ignored independently.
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
