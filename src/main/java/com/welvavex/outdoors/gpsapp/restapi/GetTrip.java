/*
 * Fetches one trip by its numeric id using the session token, and deserializes the reply into a
 * Trip held for getTrip. processData first checks the stream's type marker against TYPE_TRIP
 * through Serialization.verifyType, then lets Trip.deserialize read the body. An IOException is
 * printed and rethrown. The streams are closed afterwards whether or not parsing succeeded.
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

public class GetTrip extends RestAPIMethod {
	private int tripId;
	private Trip trip;

	public GetTrip( RestAPISuccessFailureListener listener, int id ) {
		super( listener );
		tripId = id;
	}

	protected InputStream getInputStream() {
		return null;
	}

	protected String getMethodName() {
		return "Trip.GetTrip";
	}

	protected Hashtable getParameters() {
		Hashtable params = new Hashtable();
		// The id is sent as decimal text; for example, 42 becomes "42".
		params.put( "tripID", new StringBuffer().append( tripId ).append( "" ).toString() );
		return params;
	}

	protected byte[] getPostData() {
		return null;
	}

	public Trip getTrip() {
		return trip;
	}

	protected boolean isAuthTokenRequired() {
		return true;
	}

	protected boolean isEncryptionRequired() {
		return false;
	}

	protected void processData( byte[] data ) throws Exception {
		if ( data != null ) {
			PositionalInputStream positionIn = null;
			ObjectInputStream io = null;

			try {
				positionIn = new PositionalInputStream( data );
				io = new ObjectInputStream( positionIn );

				// Unlike the unchecked marker read in the other calls, the reply's type is checked
				// here before the body is handed to Trip.deserialize.
				Serialization.verifyType( io, Serialization.TYPE_TRIP );

				// trip is assigned only when deserialize returns, so a failed parse leaves any
				// earlier Trip in place.
				trip = Trip.deserialize( io, false, false );
			}
			catch ( IOException e ) {
				e.printStackTrace();
				throw e;
			}
			finally {
				try {
					// Null checks cover a failure while building the streams; both closes share
					// one try, so if io.close throws, positionIn.close is skipped and the error is
					// only logged.
					if ( io != null ) {
						io.close();
					}
					if ( positionIn != null ) {
						positionIn.close();
					}
				}
				catch ( IOException e ) {
					Debug.debugWrite( new StringBuffer().append( "NM::GT Error closing input stream: " ).append( e )
					                                    .toString() );
				}
			}
		}
	}
}
