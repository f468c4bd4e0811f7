/*
 * Sets up and runs QPass authorization and purchase. The constructor picks which inherited
 * parameters and platformNetworkRequestParameters to fill from the requested type and the device
 * platform. isValid then delegates to checkAuthorization, while purchaseApplication sends a
 * Drm.Purchase remote call. On Android, both the constructor and purchaseApplication switch on the
 * shared androidUseProxy setting, and purchaseApplication switches it off again afterwards.
 */
package com.welvavex.mobile.drm;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.WorkingScreen;
import com.welvavex.mobile.util.NetworkUtil;
import com.welvavex.mobile.util.URLEncoder;

/**
 * Handler for QPass Purchases.
 */
public class QPassDrm extends DrmType {
	public static final String TYPE_PRELOAD_OPT_IN = "preloadOptIn";
	public static final String TYPE_PRELOAD_OPT_OUT = "preloadOptOut";
	public static final String TYPE_MEDIA_MALL_BLACKBERRY = "mediaMallBlackberry";
	public static final String TYPE_MEDIA_MALL_MIDP = "mediaMallMidp";
	public static final String TYPE_ANDROID_PRELOAD_OPT_IN = "androidPreloadOptIn";

	/**
	 * Read once when the class loads, so a later change to the configured product id is not picked
	 * up.
	 */
	private static final String prodCode = ConfigurationManager.Drm.qpassQVPID.get();
	/**
	 * Trial length in days, sent as trialDuration for every type except preloadOptOut.
	 */
	private static final int DURATION = 7;
	private static final String NAME = "qpass";

	public String getLabelUnlockCode() {
		return "";
	}

	public boolean requiresUnlockCode() {
		return false;
	}

	public QPassDrm(String qpassType) {
		name = NAME;
        String hardwareId;
        boolean isBlackberry = Application.getPlatformProvider().getManufacturerName().equalsIgnoreCase("Research In Motion");
        boolean isNokia = ConfigurationManager.platform.get().equalsIgnoreCase("Nokia");
        // The three branches exclude each other. The MIDP media-mall type sends the carrier device
        // id. The Android opt-in type sends the URL-encoded phone number and device id. Otherwise
        // drmRequest is flagged for BlackBerry opt-out, the BlackBerry media-mall type or any
        // Nokia platform.
        if (TYPE_MEDIA_MALL_MIDP.equals(qpassType)) {
            hardwareId = Application.getPlatformProvider().getProperty( "CarrierDeviceId" );
            parameters.put("hardwareId", hardwareId);
        } else if(TYPE_ANDROID_PRELOAD_OPT_IN.equals(qpassType)) {
           parameters.put("hardwareID", URLEncoder.encode(Application.getPlatformProvider().getPhoneNumber()));
           parameters.put("altHardwareID", URLEncoder.encode(Application.getPlatformProvider().getDeviceId()));
        } else if ((isBlackberry && TYPE_PRELOAD_OPT_OUT.equals(qpassType)) || TYPE_MEDIA_MALL_BLACKBERRY.equals(qpassType) || isNokia){
        	platformNetworkRequestParameters.put("drmRequest", "true");
        }
        
        if (isNokia){
        	// Nokia also gets an access point setting, whichever branch above ran.
        	platformNetworkRequestParameters.put("getAccessPoint", "MEdia Net");
        }
        
        // subType always carries the raw qpassType string, even a value that matches none of the
        // constants.
        parameters.put("subType", qpassType);
        
        if (!TYPE_PRELOAD_OPT_OUT.equals(qpassType)){
        	parameters.put("trialDuration", new Integer(DURATION).toString());
        }
        
        if (ConfigurationManager.isAndroid.get()) {
			ConfigurationManager.androidUseProxy.set(true);
		}
	}

	/**
	 * @return true if the Application or updates can be used upon return.
	 * Sets the {@link #message} if this method return false.
	 */
	public boolean isValid() {
		return checkAuthorization();
	}
	
	public boolean purchaseApplication() {
		boolean valid = false;
		message = null;
		if (ConfigurationManager.isAndroid.get()) {
			ConfigurationManager.androidUseProxy.set(true);
		}
		// The product code is URL-encoded because it is placed inside a query-style attribute
		// string.
		String attributes = "method=Drm.Purchase&productCode=" + URLEncoder.encode(prodCode) + "&merchant=QPass";
		try {
			working.start();
			NetworkUtil.create().executeRemoteMethod(attributes);
			// Reached only if the remote call returns without throwing; any exception leaves valid
			// false and stores its message.
			valid = true;
		} catch (Exception e) {
			message = e.getMessage();
		} finally {
			// Runs on both success and failure, so the working indicator started above is always
			// finished.
			working.finish();
		}

		// Runs whether the purchase succeeded or threw.
		if (ConfigurationManager.isAndroid.get()) {
			ConfigurationManager.androidUseProxy.set(false);
		}
		return valid;
	}
}
