/*
 * A time-limited trial counted from the configured build date. isValid compares the elapsed time
 * with the allowed span and sets a localized message showing either the days left or that the
 * trial has expired.
 */
package com.welvavex.mobile.drm;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.DateTime;

public class SelfDestruct extends DrmType{
	private long validTime;
	private long buildDate;
	
	/**
	 * Self Destruct trial for number of days after the build date.
	 * @param days
	 */
	public SelfDestruct( int days ){
		// Kept in milliseconds so isValid can compare it directly with the elapsed system time.
		validTime = DateTime.daysToMilliseconds(days);
		buildDate = ConfigurationManager.buildDate.get();
	}

	public boolean isValid() { 
		long now = System.currentTimeMillis();
		long diff = now - buildDate;
		// Computed before the validity test, so it can be negative after expiry, but it is shown
		// only while the trial is valid. Example: with 10 days allowed and 3 elapsed, 7 days'
		// worth of milliseconds are converted.
		int daysLeft = DateTime.millisecondsToDays(validTime-diff);
		// The test is strict, so at exactly validTime elapsed the trial counts as expired.
		boolean valid = diff < validTime;
		if( valid ){
			message = new StringBuffer().append(ResourceManager.getString("drmFreeTrial1")).append(" ").append(daysLeft).append(" ").append(ResourceManager.getString("drmFreeTrial2")).toString();
		} else {
			message = ResourceManager.getString("drmFreeTrialExpired");
		}
		return valid;
	}
	
	public boolean isTrial(){
		return true;
	}
}
