/*
 * Shared reply parsing for trip searches; subclasses supply the method name and parameters.
 * readTrips expects a version byte, a header holding an optional total count, and then trip
 * records that each start with a type byte; the count is kept for getResultNum and the trips are
 * appended to results.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * An abstract base class for trip search.
 */
public abstract class TripSearch extends RestAPIMethod {

	/**
	 * Never cleared, so a second reply on the same instance appends to the first.
	 */
	private Vector results = new Vector();
	private int numTrips;
	
	public TripSearch(RestAPISuccessFailureListener listener) {
		super(listener);
	}

	@Override
	protected InputStream getInputStream() {
		return null;
	}

	@Override
	protected byte[] getPostData() {
		return null;
	}
	
	/**
	 * A null or empty array returns 0 without reading and leaves results untouched.
	 */
	private int readTrips(byte[] data) throws IOException {
		int numTrips = 0;
		PositionalInputStream is = null;
		ObjectInputStream ois = null;
		if(data!=null) {
			try{
				if(data.length==0) return 0;
				is = new PositionalInputStream(data);
				ois = new ObjectInputStream(is);		
				//version
				ois.readByte();
				//Struct header
				ois.startReadingObject();
				if(ois.nextFieldPresent()) {
					numTrips = ois.readInt();
				}
				ois.doneReadingObject();
				//Read trips
				if(numTrips>0){
					// Trips are read only when the header count is positive, and getResultNum
					// reports that count rather than the number of trips actually read.
					byte id = 0;
					// A page past the last match carries only the header.
					try{ id = ois.readByte(); } catch(IOException ioe) { }
					while(id == Serialization.TYPE_TRIP) {
						results.addElement(Trip.deserialize(ois,true, false));
						try{ id = ois.readByte(); } catch(IOException ioe) { break; }
					}
				}
			}finally{
				try{ois.close();}catch(Throwable t){}
				try{is.close();}catch(Throwable t){}
			}
		}
		return numTrips;
	}

	@Override
	protected void processData(byte[] data) throws Exception{
		try{
			// An IOException is printed and passed on so the search is not reported as a success.
			numTrips = readTrips(data);		
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * @return the trips
	 */
	public Vector getResults() {
		return results;
	}
	
	public int getResultNum() {
		return numTrips;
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
