/*
 * Obtains an anonymous session token from the server and stores it as the session key. The
 * constructor first runs a GetTimestamp call and blocks the calling thread until its listener
 * fires, falling back to the local clock when no timestamp comes back. getParameters then joins
 * device and app properties, including that timestamp, into one string, encrypts it and sends only
 * the encoded result as encryptedDeviceInfo. processData reads the token from the reply, keeps it
 * for getAuthToken and writes it with the current time into ConfigurationManager.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.security.Encryptor;
import com.welvavex.mobile.security.MD5;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class GetAnonymousAuthToken extends RestAPIMethod {
	
	/**
	 * Set in the constructor, either from the server or from the local clock, and read later by
	 * getParameters.
	 */
	private String timeStamp;
	/**
	 * Stays null until processData finds the token field in a reply.
	 */
	private String authToken=null;
	static final String HEXES = "0123456789ABCDEF";	    

	@Override
	protected boolean isAuthTokenRequired() {
		// This call is the one that produces a token, so it is sent without one.
		return false;
	}

	@Override
	protected boolean isEncryptionRequired() {
		return false;
	}

	@Override
	protected String getMethodName() {
        return "Account.GetAnonymousAuthToken";
   	}
	
	public String getAuthToken(){
		return this.authToken;
	}

	public GetAnonymousAuthToken(final RestAPISuccessFailureListener listener) {
        super(listener);
        Debug.debugWrite("GetAnonymousAuthToken b4 server call");
        
        // Monitor shared with the listener below; either callback notifies it, which releases the
        // wait after gt.execute().
        final Object threadBlocker = new Object();
        
       RestAPISuccessFailureListener gt_listener =new RestAPISuccessFailureListener() {
			@Override
			public void onRestAPIMethodCallFailure(RestAPIMethod api, Exception ex) {
				synchronized(threadBlocker) {
					threadBlocker.notify();
				}	
			}
			@Override
			public void onRestAPIMethodCallSuccess(RestAPIMethod api) {
				  synchronized(threadBlocker) {
						threadBlocker.notify();
					}		
			}
		};

		GetTimestamp gt = new GetTimestamp(gt_listener);
		try {
			// execute is called while this monitor is held, so a callback on another thread cannot
			// notify until wait has released the lock.
			synchronized(threadBlocker) {
				gt.execute();
				threadBlocker.wait();	
			}
		} catch (Exception e){
			//ignoring the execption as we have the listener handle for it.
		}		
		// Read after the wait returns, whether the timestamp call succeeded or failed.
		timeStamp = gt.getTimestamp();	
		// If no timestamp came back from the server, generate a local one.
		if (timeStamp == null) timeStamp =  new DateTime(System.currentTimeMillis()).getDateFormatString(true);
    }

	@Override
	protected void processData(byte[] rawData) throws Exception {
		
		if (rawData != null) {
			PositionalInputStream pis = null;
			ObjectInputStream ois = null;
			try {
				pis = new PositionalInputStream(rawData);
                ois = new ObjectInputStream(pis);
    			
                // Skips one leading byte before the object.
                ois.readByte();
    			ois.startReadingObject();
    			
    			// If the token field is absent, authToken stays null and the session key is not
    			// touched.
    			if (ois.nextFieldPresent()) {
    				this.authToken = ois.readUTF();
    				
    				// the token is also stored as the session key
    				ConfigurationManager.sessionKey.set(this.authToken);

    				ConfigurationManager.sessionKeyTimeStamp.set(System.currentTimeMillis());
    				
    				Debug.debugWrite("GAAT:: got AuthToken (was set on ConfigManager)");
    			}
    			
    			ois.doneReadingObject();
			}
			catch (Exception e) {
				Debug.debugWrite("GAAT:: IO exception deserializing private message: " + e);
				// Rethrown after logging so the failure reaches the caller of processData.
				throw e;
			}
			finally {
				try{ois.close();}catch(Exception e){}
				try{pis.close();}catch(Exception e){}
			}
		}
	}
	
	/**
	 * Converts bytes to uppercase hex, two characters per byte; null in gives null out, and an
	 * empty array gives an empty string.
	 */
	public static String getHex(byte[] raw) {
		if (raw == null) {
			return null;
		}
		String hex="";
		for (int i = 0; i < raw.length; i++) {
			// Masking before shifting drops sign extension: for byte -1 the int is 0xFFFFFFFF, &
			// 0xF0 gives 0xF0, shifted right gives 15, so 'F'; the next line also gives 'F',
			// yielding "FF".
			hex+=HEXES.charAt((raw[i] & 0xF0) >> 4);
			hex+=HEXES.charAt((raw[i] & 0x0F));
		}
		return hex;
	}
	
	@Override
	protected Hashtable getParameters() {
    	Hashtable ht = new Hashtable();
       
        ht.put("timestamp", timeStamp);
        // Appending "" turns each value into a String, which matters because every value is later
        // cast to String.
        String pramString = Application.getPlatformProvider().getDeviceId()+"";
        ht.put("hardwareID", pramString);
        
        pramString = Application.getInstance().getName();
        ht.put("appName", pramString);
        
        pramString = Application.getInstance().getVersion();
        ht.put("appVersion", pramString);
        
        pramString = Application.getPlatformProvider().getManufacturerName()+"";
        ht.put("manufacturer", pramString);
       
        pramString = Application.getPlatformProvider().getDeviceName()+"";
        ht.put("model", pramString);
        
        pramString = Application.getPlatformProvider().getCarrier()+"";
        ht.put("carrier", pramString);
        
        pramString = Application.getPlatformProvider().getProperty("firmware")+"";
        ht.put("firmware", pramString);

        pramString = "android";
        ht.put("drmInfo", pramString);
        pramString="";
        // Joins every entry as &key=value with a leading ampersand, in Hashtable enumeration order
        // rather than insertion order, for example "&appName=X&drmInfo=android".
        Enumeration keyenum = ht.keys();
        while(keyenum.hasMoreElements()){
        	String temp = (String)keyenum.nextElement();
        	String temp_val=(String)ht.get(temp);
        	pramString += "&"+ temp +"="+temp_val;
        }
        
        Hashtable toServer = new Hashtable();
        String encrypted_base64=null;
        Encryptor encyer= new Encryptor();
        try {
        	byte[] encrypted_str =encyer.encryptString(pramString);
        	Debug.debugWrite("pramString="+pramString);
        	Debug.debugWrite("encrypted pramString="+getHex(encrypted_str));
        	Debug.debugWrite("MD5 of the enc pramString="+MD5.toBase64(encrypted_str));
        	encrypted_base64=MD5.toBase64(encrypted_str);
        	Debug.debugWrite("decrypting paramString should be  ="+decryptString(encrypted_base64));
        }catch(Exception e_e){
        	Debug.debugWrite("Exception in getPrams() ");
        	e_e.printStackTrace();
        }
        // The encoded result is the only parameter placed in toServer.
        toServer.put("encryptedDeviceInfo", encrypted_base64);
        
        return toServer;	
	}

	@Override
	protected byte[] getPostData() {
		return null;
	}

	@Override
	protected InputStream getInputStream() {
		return null;
	}
}
