package com.welvavex.mobile.drm;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.actions.ActionSequence;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.drm.PhoneNumberForm;

/**
 * Handler for T-Mobile Purchases.
 */
public class TMobileDrm extends DrmType {
	private static final String NAME = "TMobile";

	/**
	 * An unlock code is needed until a non-empty one is set.
	 */
	public boolean requiresUnlockCode() {
		return unlockCode == null || unlockCode.length() == 0;
	}

	public TMobileDrm() {
		name = NAME;
		parameters.put("hardwareId", Application.getPlatformProvider().getDeviceId());
	}

	/**
	 * @return true if the Application or updates can be used upon return.
	 * Sets the {@link #message} if this method return false.
	 */
	public boolean isValid() {
		boolean valid = true;
		// Each check replaces any code given through setUnlockCode with the device's phone number.
		unlockCode = Application.getPlatformProvider().getPhoneNumber();
		if (unlockCode != null && unlockCode.length() != 0) {
			valid = checkAuthorization();
		} else {
			//No phone number found, can't continue check.
			message = "We were unable to determine your Phone number.  Phone number is required to validate your purchase.  Please contact support@helpdesk.example for help.";
			valid = false;
		}
		return valid;
	}

	public void setListener(SuccessFailListener listener) {
		// The phone number prompt is added only when the subscription is not valid and the
		// listener is an ActionSequence; other listeners get no prompt.
		this.listener = listener;

		//check for a valid subscription, if it's not valid then prompt for a phone number
		if (!ConfigurationManager.Drm.isValidSubscription.get() && this.listener instanceof ActionSequence) {
			((ActionSequence)this.listener).addAction(new PhoneNumberForm(ResourceManager.getString("phoneNumberFieldName"), null));
		}
	}

	public void setUnlockCode(String pUlc) {
		unlockCode = pUlc;
	}
}
