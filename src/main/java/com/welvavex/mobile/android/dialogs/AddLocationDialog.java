/*
 * A forward-geocoding dialog that turns its result into a new UserLocation and adds it to the
 * UserLocationManager given through setLocationManager.
 */
package com.welvavex.mobile.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.welvavex.mobile.android.locations.UserLocation;
import com.welvavex.mobile.android.locations.UserLocationManager;

public class AddLocationDialog extends ForwardGeocodingDialog {
	private UserLocationManager locationManager;

	public AddLocationDialog(Context context) {
		super(context);
	}

	public AddLocationDialog(Context context, int theme) {
		super(context, theme);
	}

	public AddLocationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void returnResult(String name, double latitude, double longitude, String timezone) {
		// A null name means there is no location to save. For any other result, setLocationManager
		// must already have been called, because locationManager starts as null.
		if (name != null) {
			// add the new location to the location manager.
			locationManager.addLocation(new UserLocation(name, latitude, longitude, timezone));
		}
	}

	public void setLocationManager(UserLocationManager locationManager) {
		this.locationManager = locationManager;
	}

}
