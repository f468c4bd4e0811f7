/*
 * Sends a trip's server id and current name to Trip.Rename as query parameters, with an auth token
 * and no body; the reply body is ignored.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.io.InputStream;
import java.util.Hashtable;

public class RenameTrip extends RestAPIMethod {

	private Trip trip;
	public RenameTrip(RestAPISuccessFailureListener listener, Trip t){
		super(listener);
		trip = t;

	}


	@Override
	protected InputStream getInputStream() {
		return null;
	}

	@Override
	protected String getMethodName() {
		return "Trip.Rename";
	}

	@Override
	protected Hashtable getParameters() {
		// Concatenating with an empty string turns each value into text, so a null name is sent as
		// the word null rather than making put throw.
		Hashtable parameters = new Hashtable();
		parameters.put("tripId", ""+trip.getServerId());
		parameters.put("name", ""+trip.getName());
		return parameters;
	}

	@Override
	protected byte[] getPostData() {
		return null;
	}


	@Override
	protected void processData(byte[] data)
			throws Exception {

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
