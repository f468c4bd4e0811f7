/*
 * Builds URL-encoded request strings for account login, registration, password change and profile
 * update, sends them through NetworkUtil, and reads the binary replies to store a session key and
 * its timestamp in ConfigurationManager. getSessionKey reuses the stored key until it is empty or
 * expired and otherwise logs in again; updatePassword and updateUser call it to get their
 * authToken. The isBackPacker flag is fixed once from the configured application name when the
 * class loads, and it picks which server methods and identifying fields are sent. Credentials,
 * weight and unit system are shared with the rest of the app through ConfigurationManager
 * settings, so a login reply can overwrite the stored weight and units.
 */
package com.welvavex.outdoors.gpsapp;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.NetworkUtil;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.mobile.util.URLEncoder;
import com.welvavex.org.bouncycastle.crypto.CryptoException;

import java.io.IOException;

public class AuthenticationManager {
    
    protected SuccessFailListener listener;
    
    //TODO: make this a requirement
    private static boolean isBackPacker = "WelvavexOutdoorsBP".equalsIgnoreCase(ConfigurationManager.applicationName.get());
    
    /**
     * Clears the stored key and sets the timestamp to -1; getSessionKey treats a null or empty key
     * as a reason to log in again.
     */
    public static void clearSessionKey() {
        ConfigurationManager.sessionKey.clearSetting();
        ConfigurationManager.sessionKeyTimeStamp.set(-1L);
    }
    
    /**
     * Every parameter starts with '&', so the result must be appended right after a "method=..."
     * string, as registerUser does. Each value is URL-encoded from configuration or from the
     * platform provider.
     */
    public static String getLoginParameters(){
        StringBuffer sb = new StringBuffer(200);

        sb.append("&username=");
        sb.append(URLEncoder.encode(ConfigurationManager.username.get()));
        
        //YES I USE PLAIN TEXT
        sb.append("&password=");
        sb.append(URLEncoder.encode(ConfigurationManager.password.get()));
        
        sb.append("&weight=");
        sb.append(URLEncoder.encode(ConfigurationManager.weight.get()));
        
        sb.append("&units=");
        sb.append(URLEncoder.encode(ConfigurationManager.unitSystem.get()));
        
        sb.append("&appName=");
        sb.append(URLEncoder.encode(Application.getInstance().getName()));
        
        sb.append("&appVersion=");
        sb.append(URLEncoder.encode(Application.getInstance().getVersion()));
        
        sb.append("&carrier=");
        sb.append(URLEncoder.encode(ConfigurationManager.carrier.get()));
        
        sb.append("&manufacturer=");
        sb.append(URLEncoder.encode(ConfigurationManager.manufacturer.get()));
        
        sb.append("&model=");
        sb.append(URLEncoder.encode(ConfigurationManager.model.get()));
        
        sb.append("&firmware=");
        sb.append(URLEncoder.encode(Application.getPlatformProvider().getProperty("firmware")));
        
        sb.append("&buildLabel=");
        sb.append(URLEncoder.encode(Application.getPlatformProvider().getProperty("Build-label")));
        
        //hardwareID is only sent when the platform provides one
        String deviceId = Application.getPlatformProvider().getDeviceId();
        if (deviceId != null) {
            sb.append("&hardwareID=");
            sb.append(URLEncoder.encode(deviceId));
        }
        
        return sb.toString();
    }
    
    /**
     * Retrieves the session key or a cached session key.  If a fresh session key
     * is needed, the user's password must be authenticated.  If a cached session
     * key is found, it is returned unless it has expired.
     * It will return null if the login response could not be read.
     */
    public static String getSessionKey() throws IOException, CryptoException, WelvavexException {
        // The stored key is used when it is present and the configuration does not report it as
        // expired.
        String sessionKey = ConfigurationManager.sessionKey.get();
        
        // A failed login stores "" (see below), so the next call after a failure tries to log in
        // again instead of returning the empty key.
        if (sessionKey == null || sessionKey.length() == 0 || ConfigurationManager.isSessionKeyExpired()) {
            String method = null;
            
			String username = ConfigurationManager.username.get();
			String password = ConfigurationManager.password.get();
			
			// Backpacker builds log in by email address and others by username; the password and
			// device fields that follow are appended in both cases.
			if (isBackPacker) {
	            String email = ConfigurationManager.userEmail.get();

	            method = "method=Account.LoginBP&emailAddress=" + URLEncoder.encode(email);
			} else {
			    method = "method=Account.Login&username=" + URLEncoder.encode(username);
			}
    
            method += "&password=" + URLEncoder.encode(password);
            
            //TODO: REFACTOR
            method += "&hardwareID=" + URLEncoder.encode(Application.getPlatformProvider().getDeviceId());
            method += "&appVersion=" + URLEncoder.encode(Application.getInstance().getVersion());
            method += "&appName=" + URLEncoder.encode(ConfigurationManager.applicationName.get());
            method += "&manufacturer=" + URLEncoder.encode(Application.getPlatformProvider().getManufacturerName());
            method += "&model=" + URLEncoder.encode(Application.getPlatformProvider().getDeviceName());
            method += "&carrier=" + URLEncoder.encode(Application.getPlatformProvider().getCarrier());
            method += "&firmware=" + URLEncoder.encode(Application.getPlatformProvider().getProperty("firmware"));
            method += "&buildLabel=" + URLEncoder.encode(Application.getPlatformProvider().getProperty("Build-label"));
            
            // Starting from null means a null reply or an unreadable reply both end with a null
            // result.
            sessionKey = null;
            // When the reply is null, parsing is skipped and the key stays null.
            byte[] raw = NetworkUtil.create().executeRemoteMethod(method, null, null, true, null, null);
    
            if (raw != null) {
            
                com.welvavex.mobile.util.PositionalInputStream pin = new com.welvavex.mobile.util.PositionalInputStream(raw);
        
                com.welvavex.mobile.util.ObjectInputStream oin = new com.welvavex.mobile.util.ObjectInputStream(pin);
                try {
                    oin.read(); //eat the version
                    // Reply fields are read in a fixed order (session key, weight code, unit
                    // system), and each read is guarded by nextFieldPresent, so a shorter reply
                    // leaves the later settings unchanged.
                    oin.startReadingObject();
                    if (oin.nextFieldPresent()) {
                        sessionKey = oin.readUTF();
                    }
                    //leave as default if server doesn't give us one
                    if (oin.nextFieldPresent()) {
                        // The server sends weight as an int that Serialization turns into a
                        // double; a positive value is stored as text, e.g. 72.5 becomes "72.5".
                        int serverWeightUnit = oin.readInt();
                        double weight = Serialization.deserializeWeight(serverWeightUnit);
                        if (weight > 0.0) {
                            ConfigurationManager.weight.set(Double.toString(weight));
                        } else {//it is 0, and they haven't logged in, show message
                            // A weight of zero or less only raises the weight prompt for a user
                            // who has not logged in yet.
                            if (!ConfigurationManager.isUserLoggedIn.get()) {
                                ConfigurationManager.showWeightMessage.set(true);
                            }
                        }
                    }
                    if (oin.nextFieldPresent()) {
                        // Units are stored lower-cased, whatever case the server sends.
                        ConfigurationManager.unitSystem.set(oin.readUTF().toLowerCase());
                    }
                    oin.doneReadingObject();
                } catch (Throwable cre) {
                    // Any failure while reading discards a key already read, but any weight or
                    // units already written to configuration stay set.
                    sessionKey = null;
                } finally {
                    try {                    
                        oin.close();
                        pin.close();
                    } catch (Throwable t) {
                        //TODO: deal with this situation
                    }
                }
            }
            // A missing key is stored as "" and the timestamp is still updated, so a failed
            // attempt also replaces an older stored key.
            ConfigurationManager.sessionKey.set(sessionKey == null? "" : sessionKey);
            ConfigurationManager.sessionKeyTimeStamp.set(System.currentTimeMillis());
        }
        
        // Returns null when the login failed or its reply could not be read.
        return sessionKey;
    }

    /**
     * Registers a user.  After registering, the user is logged in and has a
     * session key stored in the configuration manager.  
     * @throws Exception 
     */
    public static void registerUser() throws Exception {
    	
    	// Validation runs before any network call, so a bad username or password throws without
    	// contacting the server.
    	validateUsernameAndPassword();
        String method = null;
        
		// Backpacker registration also sends email, display name, region and newsletter choice;
		// the + "" turns those values into strings, so a null becomes "null".
		if (isBackPacker) {
            String email = ConfigurationManager.userEmail.get();
            
            method = "method=Account.RegisterBP&emailAddress=" + URLEncoder.encode(email);
            method += "&displayName=" + URLEncoder.encode(ConfigurationManager.username.get());
            method += "&stateOrRegionCode=" + URLEncoder.encode(ConfigurationManager.userState.get() + "");
            method += "&newsLetterOptIn=" + URLEncoder.encode(ConfigurationManager.usernewsLetter.get() + "");
		} else {
		    // Other builds send only the method name here; username, password, weight, units and
		    // device details come from getLoginParameters.
		    method = "method=Account.Register";
		}
        
        String parameters = method + getLoginParameters();
        
        byte[] raw = NetworkUtil.create().executeRemoteMethod(parameters, null, null,true,null,null);

        PositionalInputStream pin = new PositionalInputStream(raw);

        ObjectInputStream oin = new ObjectInputStream(pin);

        try {
            oin.read(); //eat the version
            
            oin.startReadingObject();
            // Only the session key is read from the reply; when it is present, the key and the
            // current time are stored so that later getSessionKey calls reuse them.
            if (oin.nextFieldPresent()) {
                String sessionKey = oin.readUTF();
                ConfigurationManager.sessionKey.set(sessionKey);
                ConfigurationManager.sessionKeyTimeStamp.set(System.currentTimeMillis());
            }
            oin.doneReadingObject();
            // This checks the locally configured weight, not a value from the reply.
            if (ConfigurationManager.weight.get().equals("0") || ConfigurationManager.weight.get().equals("0.0")) {
                //this will tell the caller that they need to go to the setup screen for weight.
                ConfigurationManager.showWeightMessage.set(true);
            }
        } finally {
            // Unlike getSessionKey, parsing errors here are not caught and reach the caller; only
            // errors from closing the streams are ignored.
            try {
                oin.close();
                pin.close();
            }catch (Throwable t) {
                //TODO: deal with this situation
            }
        }
    }
    
    /**
     * Updates a user's password.
     */
    public static void updatePassword(String oldPassword) throws WelvavexException {
    	
    	// The caller must already have stored the new password in configuration; it is saved here
    	// and later sent as the new password.
    	String currentPassword = ConfigurationManager.password.get();
        String method = null;
        
        try {
			// The old password is put in configuration for the moment so that a fresh login inside
			// getSessionKey uses the credentials the server still accepts.
			ConfigurationManager.password.set(oldPassword);
			String sessionKey = getSessionKey();
			if (sessionKey == null) {
			    // This exception is not caught below, so the configured password stays set to
			    // oldPassword.
			    throw new WelvavexException("An Unexpected Error Occurred Updating your Password");
			}
			// Backpacker builds send both old and new passwords; others send only the new one
			// through Account.Update.
			if (isBackPacker) {
			    ConfigurationManager.userEmail.get();
			    method = "method=Account.ChangePasswordBP&oldPassword=" +URLEncoder.encode(oldPassword )+"&newPassword=" 
			    				+ URLEncoder.encode(currentPassword)+"&authToken=" +URLEncoder.encode(sessionKey); 
			} else {
			    method = "method=Account.Update&password=" + URLEncoder.encode(currentPassword) +
			    		"&authToken=" + URLEncoder.encode(sessionKey);
			}
			
			NetworkUtil.create().executeRemoteMethod(method, null, null,true,null,null);
		}catch (IOException ioe) {
			// On network or crypto failure the old password stays in configuration, and the error
			// is wrapped for the caller.
			ConfigurationManager.password.set(oldPassword);
			throw new WelvavexException("An Unexpected Error Occurred Updating your Password", ioe.toString(), ioe);
		} catch (CryptoException ce) {
			ConfigurationManager.password.set(oldPassword);
			throw new WelvavexException("An Unexpected Error Occurred Updating your Password", ce.toString(), ce);
		}
    	// The new password is restored only after the request returns without an IO or crypto
    	// exception.
    	ConfigurationManager.password.set(currentPassword);
    }
    
    /**
     * Sends the user's weight and units to the server.
     */
    public static void updateUser() throws Exception {
       
        String method = null;
        String units = ConfigurationManager.unitSystem.get();
        // getSessionKey runs while this string is built, so it may log in first.
        method = "method=Account.Update&weight=" + URLEncoder.encode(ConfigurationManager.weight.get()) + "&units=" + 
          URLEncoder.encode(units) + "&authToken=" + URLEncoder.encode(getSessionKey());

        NetworkUtil.create().executeRemoteMethod(method);          
            
    }
    
	/**
	 * Validates the username and password against the account registration
	 * requirements:
	 * 
	 * username: 3 - 65 characters long
	 * password: 5 - 40 characters long
	 * 
	 * @throws WelvavexException
	 */
	private static void validateUsernameAndPassword() throws WelvavexException {
	    
        // Limits are checked on the trimmed values, and both ends are inclusive: a username of 3
        // or 65 characters passes, and so does a password of 5 or 40.
        String username = ConfigurationManager.username.get();
		String passWord = ConfigurationManager.password.get();

		username = username.trim();
		passWord = passWord.trim();

		String errorMsg = "";

		if (username.length() < 3 || username.length() > 65) {
			errorMsg = ResourceManager.getString("registrationUsernameLengthMessage");
		}

		if (passWord.length() < 5 || passWord.length() > 40) {
			// When both checks fail, the two messages are joined with two spaces and thrown as one
			// exception.
			if (errorMsg.length() > 0) {
				errorMsg = errorMsg + "  ";
			}
			errorMsg += ResourceManager.getString("registrationPasswordLengthMessage");
		}

		if (errorMsg.length() > 0) {
			throw new WelvavexException(errorMsg);
		}
        
	}
}
