package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Get full set of trips from the server. Filter by last date when the set of trips were modified at this client.
 */
public class GetTripListByDate extends RestAPIMethod {
	
	/**
	 * This stays 0 unless a clock record with its field is read. If several clock records arrive,
	 * the last one wins.
	 */
	private int 		synchronizedDate;
	private Vector 		tripList;
	private String 		modifiedSince;
	
	/**
	 * @param modifiedSince : String representation of the modification date, or null for no filter
	 */
	public GetTripListByDate(RestAPISuccessFailureListener listener,
			String modifiedSince) {
		super(listener);
		
		this.modifiedSince = modifiedSince;
		tripList = new Vector();
	}

	protected String getMethodName() {
		return "Trip.GetTripListByDate";
	}

	protected boolean isAuthTokenRequired() {
		return true;
	}

	protected boolean isEncryptionRequired() {
		return false;
	}

	protected byte[] getPostData() {
		return null;
	}

	protected Hashtable getParameters() {
    	// This always returns a table. It is empty when modifiedSince is null, so the server gets
    	// no date filter.
    	Hashtable params = new Hashtable();
    	if(modifiedSince != null) {
        	params.put( "modifiedSince", modifiedSince );    		
    	}
    	return params;
	}

	protected InputStream getInputStream() {
		return null;
	}

	protected void processData(byte[] data) throws Exception {
		
		PositionalInputStream pis = null;
		ObjectInputStream ois = null;
		
		//validate input
		if(data == null || data.length <= 0) {
			return;
		}
			
		try{			
			pis = new PositionalInputStream(data);
			ois = new ObjectInputStream(pis);
			boolean eof = false;
			while(!eof) {
				// The marker is only peeked so that an unknown value is left unread and ends the
				// loop. 1 means a trip record, 0 means the synchronization clock.
				int type = ois.peek();
				if(type == Serialization.TYPE_TRIP) { //this is a trip entry
					Trip dbTrip = null;
					try {
						//read the byte from the stream. This has to be done explicitly
						ois.read();
						//this call will start reading the trip record
						dbTrip = Trip.deserialize(ois, true, false);
						tripList.addElement(dbTrip);
					} catch(IOException e){
						// A trip that fails to parse is logged and the whole response is rejected,
						// since the stream position is no longer at a record boundary.
						Debug.debugWrite("GTBD:: processData > Exception parsing a trip: " + e);
						throw new Exception("GTBD:: processData > Exception parsing a trip: " + e);
					}
				}
				else if(type == 0) { //this is the synchronization clock
					// A parse failure here is logged only, and synchronizedDate keeps its previous
					// value.
					try {
						//read the byte from the stream. This has to be done explicitly
						ois.read();
						//this call will start reading the synchronization record
						ois.startReadingObject();
						//parse synchronizedDate
						if(ois.nextFieldPresent())
							synchronizedDate = ois.readInt();
					}catch(IOException e){
						Debug.debugWrite("GTBD:: processData > Exception parsing synced date: " + e);
					}
					
				}
				else {
					eof = true;
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if(ois != null) {
				try {
					ois.close();
				} catch (IOException ex) {
				}
			}
			if(pis != null) {
				try {
					pis.close();
				} catch (IOException ex) {
				}
			}
		}
		
	}

	/**
	 * @return the tripList
	 */
	public Vector getTripList() {
		return tripList;
	}

	/**
	 * @return the synchronizedDate
	 */
	public int getSynchronizedDate() {
		return synchronizedDate;
	}

}
