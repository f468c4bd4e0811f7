/*
 * Fetches trip IDs from the server with no request parameters and parses the reply into a Vector
 * of Integer. processData reads a status byte, opens an object and, only when the status is 0 and
 * the first field is present, reads ints until an EOFException. In every other case, including
 * empty data, idList stays null, so getTripIds returns null rather than an empty vector.
 * Exceptions other than EOFException during the int loop are not caught here and reach the caller.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class GetTripListIDs extends RestAPIMethod {
	
	private 				Vector idList;
	
	public GetTripListIDs(RestAPISuccessFailureListener listener) {
		super(listener);
	}

	@Override
	protected String getMethodName() {
		return "Trip.GetTripListIDs";
	}

	@Override
	protected boolean isEncryptionRequired() {
		return false;
	}

	@Override
	protected boolean isAuthTokenRequired() {
		return true;
	}

	@Override
	protected byte[] getPostData() {
		return null;
	}

	@Override
	protected Hashtable getParameters() {
		return null;
	}

	@Override
	protected InputStream getInputStream() {
		return null;
	}

	@Override
	protected void processData(byte[] data) throws Exception{
		PositionalInputStream pis = null;
		ObjectInputStream ois = null;
		//validate input
		if(data == null || data.length <= 0) {
			return;
		}			
 		int status = 0;
		try{
			pis = new PositionalInputStream(data);
			ois = new ObjectInputStream(pis);
			status = ois.readByte();
		 	ois.startReadingObject();
		 	if(status == 0) {
		 		if(ois.nextFieldPresent()){
		 			idList = new Vector();
		 			// ids follow until the end of the stream
		 			try{
			 			// The loop has no count; the EOFException from reading past the last int
			 			// is its only exit.
			 			while(true){
			 				int element = ois.readInt();
			 				idList.addElement(new Integer(element));
			 			}
		 			}catch(EOFException e){
		 			}
		 		}
		 	}
		 	// This runs after the loop has consumed the stream to its end.
		 	ois.doneReadingObject();
		}finally{
			// Close errors are ignored so they cannot hide an exception from the parsing above.
			if(ois != null){
				try{
					ois.close();
				}catch(IOException e){	
				}
			}
			if(pis != null){
				try{
					pis.close();
				}catch(IOException e){
				}
			}
		}	
	}
	
	/**
	 * @return the tripIds
	 */
	public Vector getTripIds() {
		return idList;
	}
}
