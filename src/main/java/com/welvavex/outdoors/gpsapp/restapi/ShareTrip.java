/*
 * Sets a trip's public sharing on the server through Trip.Share, sending its server id and its
 * FLAG_SHARE_TRIP value, and after a reply copies that value into FLAG_SHARE_NET so the trip
 * records the state the server accepted.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.io.InputStream;
import java.util.Hashtable;

public class ShareTrip extends RestAPIMethod {

	private Trip trip;
	public ShareTrip(RestAPISuccessFailureListener listener, Trip t){
		super(listener);
		trip = t;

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
		parameters.put("tripID", trip.getServerId()+"");
		// A boolean concatenated with an empty string gives true or false as text.
		parameters.put("share", trip.getFlag(Trip.FLAG_SHARE_TRIP)+"");
		return parameters;
	}

	@Override
	protected byte[] getPostData() {
		return null;
	}

	@Override
	protected void processData(byte[] data) throws Exception {			
		trip.setFlag(Trip.FLAG_SHARE_NET, trip.getFlag(Trip.FLAG_SHARE_TRIP));		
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
