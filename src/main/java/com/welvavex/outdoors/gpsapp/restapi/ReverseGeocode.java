/*
 * Asks Mapping.ReverseGeocode for the places at one coordinate, always with culture code en-US.
 * processData hands the raw reply to readLocations, which walks records that each start with a
 * type byte and collects them as Location objects; callers read them back through getResults after
 * the request finishes.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.mapping.Location;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class ReverseGeocode extends RestAPIMethod {

	private double latitude;
	private double longitude;
	private int numLocations;
	/**
	 * Never cleared, so running the same instance twice appends the second reply's locations after
	 * the first.
	 */
	private Vector results = new Vector();
	
	public ReverseGeocode(RestAPISuccessFailureListener listener, double lat, double lng){
		super(listener);
		latitude = lat;
		longitude = lng;
		
	}
	
	@Override
	protected InputStream getInputStream() {
		return null;
	}

	@Override
	protected String getMethodName() {
		return "Mapping.ReverseGeocode";
	}

	@Override
	protected Hashtable getParameters() {
		Hashtable parameters = new Hashtable();
		// Coordinates are converted by Double.toString, so small magnitudes appear in scientific
		// form, for example 0.0001 becomes 1.0E-4.
		parameters.put("latitude", latitude+"");
		parameters.put("longitude", longitude+"");
		parameters.put("cultureCode", "en-US");
		return parameters;
	}

	@Override
	protected byte[] getPostData() {
		return null;
	}
	
	// Reads location records into results; always reports 0.
	private int readLocations(byte[] data) throws IOException {
		PositionalInputStream is = null;
		ObjectInputStream ois = null;
		if(data!=null) {
			try{
				if(data.length==0) return 0;
				is = new PositionalInputStream(data);
				ois = new ObjectInputStream(is);		
				byte id = ois.readByte();
				while(id == Serialization.TYPE_LOCATION) {
					Location location = new Location();
					location.deserialize(ois);			
					results.addElement(location);
					try{ id = ois.readByte(); } catch(IOException ioe) { break; }
				}
			}finally{
				try{ois.close();}catch(Throwable t){}
				try{is.close();}catch(Throwable t){}
			}
		}
		return 0;
	}
	
	@Override
	protected void processData(byte[] data) throws Exception {
		// An IOException from readLocations is only printed, so the request ends normally and
		// keeps any locations read before the failure in results.
		try {
			numLocations = readLocations(data);		
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the results
	 */
	public Vector getResults() {
		return results;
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
