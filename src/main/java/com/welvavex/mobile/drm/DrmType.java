/*
 * Base for license checks that run as an Action inside an ActionSequence. The default execute()
 * runs isValid() on a new thread and reports success or failure to the listener set through
 * setListener. checkAuthorization() posts a form-encoded request, reads back validity, a message
 * and an optional action URL and label, and stores the outcome in isValidSubscription.
 * BBAppWorldDrm's isValid() calls it this way. Notification screens read the message and URL
 * fields through the getters, and reset() clears them before each check and on cancel.
 */
package com.welvavex.mobile.drm;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.CancelListener;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.actions.Action;
import com.welvavex.mobile.actions.ActionSequence;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.WorkingScreen;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.drm.DrmNotification;
import com.welvavex.mobile.util.NetworkUtil;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.mobile.util.URLEncoder;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class DrmType
	implements Action, CancelListener, SuccessFailListener {
	
	protected String message;
	protected String actionUrl;
	protected String actionUrlLabel;
	protected String unlockCode = "";
	/**
	 * Defaults to the configured drmType, and subclasses may replace it; BBAppWorldDrm does.
	 */
	protected String name = ConfigurationManager.Drm.drmType.get();
	protected String drmServerMethod = "Drm.Authorize";
	/**
	 * Passes this object as the CancelListener, so a cancel on the working screen arrives in
	 * Cancelled.
	 */
	protected WorkingScreen working = new WorkingScreen(ResourceManager.getString("drmChecking"), this);
    
	protected ActionSequence sequence;
	protected boolean cancelled;
	protected Hashtable parameters = new Hashtable();
	protected Hashtable platformNetworkRequestParameters = new Hashtable();
	/**
	 * Both execute paths and Cancelled call the listener directly, so it must be set before they
	 * run.
	 */
	protected SuccessFailListener listener;
	
	/**
	 * Drops everything up to the first colon of toString(); for example, "SomeException: Server
	 * busy" becomes "Server busy", and text without a colon is returned whole.
	 */
	private String getMessageWithoutObfuscatedClassName(Throwable t){
        String getMessage = t.toString();
        int obfuscatedClassSeparationIndex = getMessage.indexOf(":");
        if(obfuscatedClassSeparationIndex!=-1){
        	return getMessage.substring(obfuscatedClassSeparationIndex+1, getMessage.length()).trim();        	
        }
        return getMessage;
	}
	
	private void reset() {
		message = null;
		actionUrl = null;
		actionUrlLabel = null;		
	}
	
	public boolean isTrial(){
		return false;
	}
	
	/**
	 * Clears any server text, then stores and reports the canceled message as a failure.
	 */
	public void Cancelled(Object device) {
		cancelled = true;
		reset();
		message = ResourceManager.getString("drmValidationCanceled");
		listener.failure(this, ResourceManager.getString("drmValidationCanceled"));		
	}
	
	protected boolean checkAuthorization() {
		working.start();
		boolean isValid = false;
		reset();
		
		
		// The method and drmName are inserted as they are, while the app version, app name and
		// unlock code are URL-encoded.
		String body = "method=" + drmServerMethod + "&drmName=" + name
				+ "&appVersion=" + URLEncoder.encode(Application.getInstance().getVersion()) + 
				"&appName=" + URLEncoder.encode(Application.getInstance().getName(), "UTF-8")
				+ "&unlockCode=" + URLEncoder.encode(unlockCode);
		// Each extra parameter is appended with its key and value encoded; values must be Strings
		// for the cast to succeed, and Hashtable gives no fixed order.
		for (Enumeration keys = parameters.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String value = (String) parameters.get(key);
			body += "&" + URLEncoder.encode(key) + "=" + URLEncoder.encode(value);
		}
		try {
			byte[] response = NetworkUtil.create().executeRemoteMethod(body, null, null, false, null, platformNetworkRequestParameters);

			PositionalInputStream posIn = new PositionalInputStream(response);
			ObjectInputStream in = new ObjectInputStream(posIn);
			try {
				// Skips the leading format byte.
				in.read(); // object format
				// one and only object stored
				in.startReadingObject();
				// Fields are read in fixed order and each is optional; missing ones leave validity
				// false and the strings null after reset().
				if (in.nextFieldPresent())
					isValid = in.readBoolean();
				if (in.nextFieldPresent())
					message = in.readUTF();
				if (in.nextFieldPresent())
					actionUrl = in.readUTF();
				if (in.nextFieldPresent())
					actionUrlLabel = in.readUTF();
				in.doneReadingObject();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				};
				try {
					posIn.close();
				} catch (Exception e) {
				};
			}
		} catch (WelvavexException oe) {
			//handle normal welvavex exception
			Debug.debugWrite("DT: checkAuth() welvavex exception caught ="  +
					oe.getMessage() + " Details: " + oe.getDetails(), true);

			// If the server reports an error, a subscription already recorded as valid keeps the
			// app valid; otherwise the exception text becomes the message.
			if(ConfigurationManager.Drm.isValidSubscription.get()){
				isValid = true;
			}else{
	            message = getMessageWithoutObfuscatedClassName(oe);
			}
		}catch(Throwable oe){
			message = "Unable to Verify License Information.";
			Debug.debugWrite("DT: checkAuth() throwable =" + oe.getMessage(), true);
			if(ConfigurationManager.Drm.isValidSubscription.get()){
				isValid = true;
			}
		}
		
		// After a check for the qpass DRM on Android, proxy use is turned off.
		if(ConfigurationManager.isAndroid.get() && "qpass".equals(name)){
			ConfigurationManager.androidUseProxy.set(false);
		}
		// Persisted so the next check can fall back to it when the server cannot be reached.
		ConfigurationManager.Drm.isValidSubscription.set(isValid);
		return isValid;
	}
	
	public void execute(ActionSequence sequence) {
		this.sequence = sequence;
		cancelled = false;
		working.start();
		final DrmType drm = this;
		new Thread() {
			public void run() {
				if (drm.isValid()) {
					listener.success(drm);
				} else {
					listener.failure(drm, "Application closing");
				}
			}
		}.start();
	}
	
	/**
	 * Runs the whole check again for the same sequence.
	 */
	protected void reCheckValidation() {
		execute(sequence);
	}	
	
	public abstract boolean isValid();
	
	public void failure(Object source, String message) {
		
	}
	
	protected void setMessage( String message ) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getActionUrl() {
		return actionUrl;
	}
	
	public String getActionUrlLabel() {
		return actionUrlLabel;
	}
	
	protected void setActionUrl( String url ) {
		actionUrl = url;
	}
	
	protected void setActionUrlLabel( String actionUrlLabel ) {
		this.actionUrlLabel = actionUrlLabel;
	}
	
	public boolean purchaseApplication() {
		return true;
	}
	
	/**
	 * Passes success on only when the completed sequence is this one and it ended with a
	 * DrmNotification.
	 */
	public void success(Object source) {
		if (source.equals(sequence)) {
			if (sequence.onComplete instanceof DrmNotification) {
				listener.success(this);
			}
		}
	}
	
	public void setListener(SuccessFailListener listener) {
		this.listener = listener;
	}
}
