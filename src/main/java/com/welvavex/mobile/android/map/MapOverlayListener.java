package com.welvavex.mobile.android.map;

/**
 * Told by WelvavexTripOverlay when follow-me mode is turned on or off.
 */
public interface MapOverlayListener {

	public void onFollowMeModeChanged(boolean active);
}
