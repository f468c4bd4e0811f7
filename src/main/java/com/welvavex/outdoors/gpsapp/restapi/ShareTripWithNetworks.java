/*
 * Asks Trip.Share to publish a trip to social networks, always with share set to true. A network
 * is listed in publishTo only when it is both configured on the device and requested by the trip's
 * share flag; once the call succeeds, processData marks the trip as shared and turns each pending
 * request flag into its matching done flag.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.io.InputStream;
import java.util.Hashtable;

public class ShareTripWithNetworks extends RestAPIMethod {

    private Trip trip;
    public ShareTripWithNetworks(RestAPISuccessFailureListener listener, Trip trip){
        super(listener);
        this.trip = trip;
    }


    @Override
    protected InputStream getInputStream() {
        return null;
    }

    @Override
    protected String getMethodName() {
        return "Trip.Share";
    }

    @Override
    protected Hashtable getParameters() {
        Hashtable parameters = new Hashtable();
        parameters.put("share", "true");
        parameters.put("tripID", trip.getServerId()+"");
        StringBuffer publishTo = new StringBuffer();
        // A comma goes before Facebook only when Twitter was appended: both give Twitter,Facebook,
        // Facebook alone gives Facebook, and neither sends an empty string.
        boolean twitterSeparatorNeeded = false;
        if (ConfigurationManager.twitterSetup.get()) {
            if (trip.getFlag(Trip.FLAG_SHARE_TWITTER)) {
                publishTo.append("Twitter");
                twitterSeparatorNeeded = true;
            }
        }
        if (ConfigurationManager.facebookSetup.get()) {
            if (trip.getFlag(Trip.FLAG_SHARE_FB)) {
                if (twitterSeparatorNeeded) {
                    publishTo.append(",");
                }
                publishTo.append("Facebook");
            }
        }
        parameters.put("publishTo", publishTo.toString());

        return parameters;
    }

    @Override
    protected byte[] getPostData() {
        return null;
    }

    @Override
    protected void processData(byte[] data) throws Exception {
        // Only the trip's flags are checked here, not the configuration, so a requested network
        // left out of publishTo is still moved to its shared flag.
        trip.setFlag(Trip.FLAG_SHARE_NET, true);
        if(trip.getFlag(Trip.FLAG_SHARE_TWITTER)) {
            trip.setFlag(Trip.FLAG_SHARE_TWITTER, false);
            trip.setFlag(Trip.FLAG_SHARED_TWITTER, true);
        }
        if(trip.getFlag(Trip.FLAG_SHARE_FB)) {
            trip.setFlag(Trip.FLAG_SHARE_FB, false);
            trip.setFlag(Trip.FLAG_SHARED_FB, true);
        }
    }


    @Override
    protected boolean isEncryptionRequired() {
        return false;
    }


    @Override
    protected boolean isAuthTokenRequired() {
        return true;
    }
}
