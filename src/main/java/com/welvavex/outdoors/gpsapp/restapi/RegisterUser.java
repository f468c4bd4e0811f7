/*
 * Registers a new account through "Account.Register", reusing the request setup of
 * GetLoginAuthToken and replacing the method name, parameters and reply handling. getParameters
 * adds the username, password and the stored weight and unit system to the parent's map.
 * processData skips a status byte, then stores an optional session key and an optional user ID in
 * ConfigurationManager and sets a prompt flag when no weight is stored. Every exception inside
 * processData is logged and swallowed, so a bad reply reaches no caller.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.util.Hashtable;

public class RegisterUser extends GetLoginAuthToken {

	String username;
	String password;
	
	public RegisterUser(RestAPISuccessFailureListener listener,String username,String password) {
		super(listener);
		Debug.debugWrite("RegisterUser b4 server call");
		this.username = username;
		this.password = password;
	}
	protected String getMethodName() {
		return "Account.Register";
	}

	
	protected void processData(byte[] data) {
		PositionalInputStream pis = null;
		ObjectInputStream ois = null;
		// Only null returns early; an empty array goes on to parsing and its failure is logged by
		// the catch below.
		if( data == null ) {
			return;
		}
		try {
			pis = new PositionalInputStream(data);
			ois = new ObjectInputStream(pis);
			// status byte, not evaluated
			ois.read();
			ois.startReadingObject();
			
			if (ois.nextFieldPresent()) {
				String sessionKey = ois.readUTF();
				// A session key marks the user as logged in and records when it was received, in
				// milliseconds.
				ConfigurationManager.isUserLoggedIn.set( true );
				ConfigurationManager.sessionKey.set(sessionKey);
				ConfigurationManager.sessionKeyTimeStamp.set(System.currentTimeMillis());
			}
			if(ois.nextFieldPresent()) {
				ConfigurationManager.userId.set(ois.readInt());
			}
			ois.doneReadingObject();
			// ask the user for a weight when none is set
			if(ConfigurationManager.weight.get().equals("0") || ConfigurationManager.weight.get().equals("0.0") ){
				ConfigurationManager.showWeightMessage.set(true);
			}
			Debug.debugWrite("Registration successful, userId =" + ConfigurationManager.userId.get() );
		} catch(Exception e) {
			Debug.debugWrite("RU:: IO exception deserializing private message: " + e);
		} finally {
			// If the streams were never created, the close calls throw NullPointerException, which
			// these catch blocks absorb.
			try {
				ois.close();
			} catch (Exception ex) {
			}
			try {
				pis.close();
			} catch (Exception ex) {
			}
		}
	}
	
	protected Hashtable getParameters() {
    	// The parent must return a non-null map; if it already holds "username", the put below
    	// replaces it with the constructor's value.
    	Hashtable params = super.getParameters();
    	params.put( "username", username);
    	params.put( "password", password);
    	params.put("weight", ConfigurationManager.weight.get());
		params.put("units", ConfigurationManager.unitSystem.get());
    	return params;
	}
	
	@Override
	protected void addUserId( Hashtable params )
	{
		// Uses the username stored in ConfigurationManager, not the one passed to the constructor.
		params.put("username", ConfigurationManager.username.get());
	}
}
