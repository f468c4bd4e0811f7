/*
 * Requests trips from the server, optionally limited to a list of server IDs, and turns the binary
 * reply into Trip objects. getParameters sends the IDs as one comma-separated "tripIDList"
 * parameter. processData reads a type byte and, while it equals the trip marker, deserializes one
 * Trip and appends it to trips, which getTrips returns. The vector is created once and never
 * cleared, so a second processData call on the same instance adds to the earlier results.
 */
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
 * Get full set of Trips from the server. Filter by tripIds
 */
public class GetTripList extends RestAPIMethod {
	
	private Vector 			trips = new Vector();
	private Vector			serverIDList;
	
	public GetTripList(RestAPISuccessFailureListener listener,
			Vector serverIDList) {
		super(listener);
		this.serverIDList = serverIDList;
    }

	protected String getMethodName() {
		return "Trip.GetTripList";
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
		
		Hashtable params = null;
		
		// With a null or empty list no map is built and null is returned, so no filter is sent.
		// For IDs 12, 40 and 7 the parameter becomes "12,40,7", using each element's string form.
		if( (serverIDList != null) && (serverIDList.size() > 0) ) {
			String comma_separated_serverIDs = new String();
			for(int i=0; i<serverIDList.size(); i++) {
				// The comma goes only before elements after the first, so there is no leading or
				// trailing comma.
				if( i != 0 )
					comma_separated_serverIDs += ",";
				comma_separated_serverIDs += serverIDList.elementAt(i);
			}
	    	params = new Hashtable();
	    	params.put( "tripIDList", comma_separated_serverIDs );
		}
    	
    	return params;
	}

	protected InputStream getInputStream() {
		return null;
	}

	
	protected void processData(byte[] data) throws Exception {
		ObjectInputStream ois = null;
		PositionalInputStream byteArrayInputStream = null;
		
		if(data == null || data.length == 0) {
			return;
		}			
		try {
			byteArrayInputStream = new PositionalInputStream(data);
			ois = new ObjectInputStream(byteArrayInputStream);
			// If the first byte is not the trip marker the loop never runs and trips stays empty.
			int next = ois.readByte();
			while (next == Serialization.TYPE_TRIP) {
				Trip trip = null;
				//this call will start reading the trip record
				trip = Trip.deserialize(ois, true, false);
				trips.addElement(trip);
				try {
					// An IOException when reading the next type byte ends the list normally
					// instead of failing the request.
					next = ois.readByte();
				} catch (IOException e) {
					// no further entries in the stream
					break;
				}
			}
		} catch (OutOfMemoryError m) {
			// Both errors are passed on so the request reports failure.
			m.printStackTrace();
			// The error is turned into an Exception so the caller sees a failure instead of an
			// Error.
			throw new Exception("GetTripList out of memory: " + m);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Close failures are only logged so they cannot replace the result or the exception
			// thrown above.
			try
			{
				if(ois != null) {
					ois.close();
				}
				if(byteArrayInputStream != null) {
					byteArrayInputStream.close();
				}
			} catch (IOException ex) {
				Debug.debugWrite("GetTripList Error closing input stream: " + ex);
			}
			
		}
	}

	/**
	 * @return the trips
	 */
	public Vector getTrips() {
		return trips;
	}


}
