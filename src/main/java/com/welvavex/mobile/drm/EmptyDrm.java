package com.welvavex.mobile.drm;

/**
 * The DRM used when the configured kind is unknown or cannot be loaded. It grants nothing.
 */
public class EmptyDrm extends DrmType {
	public boolean isValid() {
		message = "Unable to Verify License Information.";
		return false;
	}
}
