/*
 * Fetches the server's current time without a session token and keeps it as a formatted date
 * string for getTimestamp. processData reads one object with an optional integer epoch field,
 * converts it through Serialization.deserializeTime and formats it with DateTime. Parse errors are
 * logged and swallowed, so the call does not fail on a bad reply. In that case getTimestamp
 * returns the earlier value, or null if no reply was ever parsed.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.InputStream;
import java.util.Hashtable;

public class GetTimestamp extends RestAPIMethod {
	private String timeString;

	public GetTimestamp( RestAPISuccessFailureListener listener ) {
		super( listener );
	}

	protected InputStream getInputStream() {
		return null;
	}

	protected String getMethodName() {
		return "Account.GetTimestamp";
	}

	/**
	 * No parameters are supplied; this returns null, where the other calls return an empty table.
	 */
	protected Hashtable getParameters() {
		return null;
	}

	protected byte[] getPostData() {
		return null;
	}

	public String getTimestamp() {
		return timeString;
	}

	protected boolean isAuthTokenRequired() {
		return false;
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

				// object type marker
				io.readByte();
				// The marker byte is read and discarded unchecked before the object body.
				io.startReadingObject();
				if ( io.nextFieldPresent() ) {
					int epochTime = io.readInt();
					// The reply carries the time as an int, which Serialization converts to the
					// long that DateTime takes.
					long time = Serialization.deserializeTime( epochTime );
					DateTime dateTime = new DateTime( time );
					timeString = dateTime.getDateFormatString( true );
				}
				io.doneReadingObject();
			}
			catch ( Exception e ) {
				// Not rethrown: a bad reply only leaves timeString as it was.
				Debug.debugWrite( new StringBuffer().append( "GT:: IO exception deserializing private message: " )
				                                    .append( e ).toString() );
			}
			finally {
				try {
					io.close();
				}
				catch ( Exception e ) {
				}
				try {
					positionIn.close();
				}
				catch ( Exception e ) {
				}
			}
		}
	}
}
