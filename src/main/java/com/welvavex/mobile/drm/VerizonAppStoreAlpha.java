package com.welvavex.mobile.drm;

import com.welvavex.mobile.Application;

/**
 * Handler for Verizon app store purchases, authorised by the server.
 */
public class VerizonAppStoreAlpha extends DrmType {
	private static final String NAME = "VerizonAppStoreAlpha";

	public VerizonAppStoreAlpha() {
		name = NAME;
		String hardwareId = Application.getPlatformProvider().getDeviceId();
		if (hardwareId != null) {
			parameters.put("hardwareId", hardwareId);
		}
	}

	public boolean isValid() {
		return checkAuthorization();
	}
}
