/*
 * Posts a serialized trip to Trip.SynchronizedSave with no parameters and replaces the held trip
 * with the one the server sends back, so getTrip returns the server's version after a successful
 * call and the caller's trip before it.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class SynchronizedSave extends RestAPIMethod{
    
    private Trip trip;

    public SynchronizedSave(RestAPISuccessFailureListener listener, Trip trip){
        super(listener);
        this.trip = trip;
        
    }

    @Override
    protected InputStream getInputStream() {
        return null;
    }

    @Override
    protected String getMethodName() {
        return "Trip.SynchronizedSave";
    }

    @Override
    protected Hashtable getParameters() {
        return null;
    }

    @Override
    protected byte[] getPostData() {
        byte[] data = null;
        try {
            data = trip.serialize(false);
        } catch (IOException ex) {
            Debug.debugWrite("SyncedSave:: error serializing trip: " + ex);
        }
        // Null when serialization failed; the error is only logged.
        return data;
    }

	@Override
	protected void processData(byte[] data)
			throws Exception {
        try {
            trip = Trip.deserialize(false, data);
        } catch (IOException ex) {
            // After a failed read getTrip still returns the caller's trip.
            Debug.debugWrite("SyncedSave:: error deserializing trip: " + ex);
            // Rethrowing makes processData fail instead of returning as if the reply had been
            // read.
            throw ex;
        }
        
	}

    /**
     * Returns the field processData replaced, so the result may be a different object from the
     * trip passed to the constructor.
     */
    public Trip getTrip(){
        return trip;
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
