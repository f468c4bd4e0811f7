/*
 * Builds a free-trial authorization request. The constructor fills the inherited parameters map
 * with the device id, an optional sub-type and the trial length, and isValid hands them to
 * checkAuthorization.
 */
package com.welvavex.mobile.drm;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;

public class FreeTrial extends DrmType{
	private static final String FREE_TRIAL = "FreeTrial";

	public FreeTrial(int days) {
		name = FREE_TRIAL;

		String subType = null;
		String hardwareId = Application.getPlatformProvider().getDeviceId();
        // The sub-type is set only when the configured manufacturer equals BlackBerry, ignoring
        // case; otherwise no subType key is sent.
        if( ConfigurationManager.manufacturer.get().equalsIgnoreCase("BlackBerry") ){
        	subType = "BlackBerry";
        }

        if( hardwareId != null ){
        	parameters.put("hardwareId", hardwareId);
        }
        if( subType != null ){
        	parameters.put("subType", subType);
        }
        // The day count is sent as decimal text, so 30 becomes "30".
        parameters.put("trialDuration", new Integer(days).toString());
    }

	public boolean isValid() {
		return checkAuthorization();
	}
}
