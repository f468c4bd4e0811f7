/*
 * Uploads a trip to Trip.Save: the trip's serialized bytes go as the post body and the device
 * maker and model as parameters. processData then reads the reply's version byte, an object header
 * and an optional integer server id, which is stored both in serverId and on the trip before the
 * trip is flagged as uploaded.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class SaveTrip extends RestAPIMethod {
	
	private Trip trip;
	/**
	 * Stays -1 when the reply carries no server id, and getTripServerId then reports -1.
	 */
	private int serverId = -1;
	
	public SaveTrip(RestAPISuccessFailureListener listener, Trip trip){
		super(listener);
		this.trip = trip;
	}
	
	@Override
	protected InputStream getInputStream() {
		return null;
	}

	@Override
	protected String getMethodName() {
		return "Trip.Save";
	}

	@Override
	protected Hashtable getParameters() {
		Hashtable parameters = new Hashtable();
		parameters.put("manufacturer", 
				Application.getPlatformProvider().getManufacturerName());
		parameters.put("model", 
				Application.getPlatformProvider().getDeviceName());
		return parameters;
	}

	@Override
	protected byte[] getPostData() {
		byte[] tripData = null;		
		try {
			tripData = trip.serialize(false);
		} catch (IOException e) {
			Debug.debugWrite("TripSave exception while serializing the trip before sending to server.");
			Debug.logException(e);
		}
		// Null when serialization failed; the error is only logged.
		return tripData;
	}
	
	@Override
	protected void processData(byte[] data) throws Exception {
		PositionalInputStream dis = null;
		ObjectInputStream ois = null;
		// The uploaded flag is set even when no server id is present, but an IOException while
		// reading skips it and is only printed, so the request still ends normally.
		try {
			dis = new PositionalInputStream(data);
			ois = new ObjectInputStream(dis);
			//1) read the version
			ois.read();
			
			//2) Start Reading Object
			ois.startReadingObject();
			
			//3) read the server id if present
			if(ois.nextFieldPresent()) {
				serverId = ois.readInt();
				trip.setServerId(serverId);
			}
			//mark the trip as saved.
			trip.setFlag(Trip.FLAG_UPLOADED, true);
		} catch (IOException e) {
			e.printStackTrace();
		}  	   	  
	}

	@Override
	protected boolean isEncryptionRequired() {
		return false;
	}
	
	public int getTripServerId() {
		return serverId;
	}

	@Override
	protected boolean isAuthTokenRequired() {
		return true;
	}
}
