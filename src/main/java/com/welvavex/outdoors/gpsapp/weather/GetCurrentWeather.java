/*
 * Requests the current weather for one latitude/longitude pair and decodes the reply into a
 * CurrentWeather. The overrides give RestAPIMethod the method name, the two coordinates as string
 * parameters, no input stream or POST body, and a flag asking for an auth token. processData turns
 * the response bytes into the object that getCurrentWeather returns.
 */
package com.welvavex.outdoors.gpsapp.weather;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class GetCurrentWeather extends RestAPIMethod {
	
	double latitude;
	double longitude;
	
	private CurrentWeather currentWeather;
	
	public GetCurrentWeather(RestAPISuccessFailureListener requestor, double latitude, double longitude) {
		super(requestor);
		
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * Returns null until processData has decoded a non-null response.
	 */
	public CurrentWeather getCurrentWeather() {
		return currentWeather;
	}

	@Override
	protected InputStream getInputStream() {
		return null;
	}

	@Override
	protected String getMethodName() {
		return "Weather.GetCurrentByLatLon";
	}

	@Override
	protected Hashtable getParameters() {
		Hashtable parameters = new Hashtable();
		// Coordinates go out in Double.toString form, so 45.5 is sent as "45.5".
		parameters.put("latitude", Double.toString(latitude));
		parameters.put("longitude", Double.toString(longitude));
		
		return parameters;
	}

	@Override
	protected byte[] getPostData() {
		return null;
	}

	@Override
	protected boolean isAuthTokenRequired() {
		return true;
	}

	@Override
	protected boolean isEncryptionRequired() {
		return false;
	}

	@Override
	protected void processData(byte[] data) throws Exception {
		// A null response leaves currentWeather as it was and raises no error.
		if (data != null) { 
			PositionalInputStream byteis = null;
			ObjectInputStream dis = null;
			try {
				byteis = new PositionalInputStream(data);
				dis = new ObjectInputStream(byteis);
				// 12 identifies a current weather object
				Serialization.verifyType(dis, Serialization.TYPE_CURRENT_WEATHER);
				
				// A fresh object per response means availability flags from an earlier reply
				// cannot carry over.
				currentWeather = new CurrentWeather();
				currentWeather.deserialize(dis);		
			} catch (IOException e) {
				Debug.debugWrite("GM:: IO exception deserializing private message: " + e);
				// The exception is logged and then rethrown, so the failure still reaches whatever
				// called processData.
				throw e;
			} finally {
				// Close failures are swallowed so they cannot replace an exception already in
				// flight.
				try {
					dis.close();
				} catch (Exception exc) {}
				try {
					byteis.close();
				} catch (Exception exc) {}
			}
		}
	}

}
