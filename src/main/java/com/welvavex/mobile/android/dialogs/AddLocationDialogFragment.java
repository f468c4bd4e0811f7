/*
 * The fragment form of AddLocationDialog: a geocoding result with a non-null name is added as a
 * UserLocation. setLocationManager must be called before such a result arrives.
 */
package com.welvavex.mobile.android.dialogs;

import com.welvavex.mobile.android.locations.UserLocation;
import com.welvavex.mobile.android.locations.UserLocationManager;

public class AddLocationDialogFragment extends ForwardGeocodingDialogFragment {
	private UserLocationManager locationManager;

	@Override
	protected void returnResult(String name, double latitude, double longitude, String timezone) {
		if (name != null) {
			// add the new location to the location manager.
			locationManager.addLocation(new UserLocation(name, latitude, longitude, timezone));
		}
	}

	public void setLocationManager(UserLocationManager locationManager) {
		this.locationManager = locationManager;
	}

}
