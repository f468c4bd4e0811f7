package com.welvavex.mobile.android;

import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;

/**
 * Host screen that edits the current trip (TrackingBaseActivity and its subclasses). Fragments
 * and dialog fragments reach it through their activity.
 */
public interface ITripEditActivity {

	/**
	 * Opens the dialog that creates a new trip; its result comes back with request code 4.
	 */
	public void openCreateTripDialog();

	/**
	 * Asks where to place a point that carries a new media item; the result comes back with
	 * request code 19.
	 */
	public void launchAddMediaDialogPositionPrompt(PointOfInterest poi);

	/**
	 * Asks for the name and position of a new waypoint; the result comes back with request code 2.
	 */
	public void markPosition(PointOfInterest poi);
}
