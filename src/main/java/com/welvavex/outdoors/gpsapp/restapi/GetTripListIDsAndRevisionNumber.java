/*
 * Fetches pairs of trip ID and revision number from the server with no request parameters.
 * processData reads a status byte, opens an object and, only when the status equals the ID-pair
 * type and the first field is present, reads ints two at a time until an EOFException. ids and
 * revisionNums are parallel: index i in both belongs to the same trip. Both stay null when data is
 * empty, the status differs or the field is missing.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class GetTripListIDsAndRevisionNumber extends RestAPIMethod {

	private Vector 			ids;
	private Vector			revisionNums;
	
	public GetTripListIDsAndRevisionNumber(RestAPISuccessFailureListener listener) {
		super(listener);
	}

	public Vector getIdList() {
		return ids;
	}

	@Override
	protected String getMethodName() {
		return "Trip.GetTripListIDsAndRevisionNumber";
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
		 	if(status == Serialization.TYPE_IDPAIR) {
		 		if(ois.nextFieldPresent()){
		 			ids = new Vector();
		 			revisionNums = new Vector();
		 			// id / revision number pairs follow until the end of the stream
		 			try{
			 			// For the ints 5, 2, 9, 1 this gives ids [5, 9] and revisionNums [2, 1].
			 			while(true){
			 				int element = ois.readInt();
			 				ids.addElement(new Integer(element));
			 				// The two vectors have equal length only when the stream holds whole
			 				// pairs; if it ends right after an ID, that ID is kept without a
			 				// revision number.
			 				int revisionNum = ois.readInt();
			 				revisionNums.addElement(new Integer(revisionNum));
			 			}
		 			}catch(EOFException e){
		 			}
		 		}
		 	}
		 	// Called after the EOFException, once the stream has been read to its end.
		 	ois.doneReadingObject();
		}finally{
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
	 * @return the revisionNums
	 */
	public Vector getRevisionNumList() {
		return revisionNums;
	}

}
