package com.welvavex.mobile.android.locations;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.android.AndroidPlatformProvider;

import java.util.ArrayList;

/**
 * Class that handles storing and updating the user's locations.
 */
public class UserLocationManager {
	private SQLiteLocationManager sqliteLocationManager;
	
	/**
	 * Opens the database on construction. This class never closes it.
	 */
	public UserLocationManager(Context context) {
		sqliteLocationManager = new SQLiteLocationManager(context);
	}
	/**
	 * Adds the given location to the locations.
	 * @param location
	 */
	public void addLocation(UserLocation location) {
		sqliteLocationManager.saveLocation(location);
	}
	/**
	 * Deletes the location with the given id.
	 * @param id
	 */
	public void deleteLocation(long id) {
		sqliteLocationManager.deleteLocation(id);
	}
	/**
	 * Cursor over the locations that this manager knows about.  Includes the users location.
	 */
	public Cursor getLocationsCursor() {
		return sqliteLocationManager.getLocationsCursor();
	}
	/**
	 * The preferred location.  Can be the users current location or one of the stored locations.
	 */
	public UserLocation getPreferredLocation() {		
		// Preferences come from the platform provider's context, not the constructor's. The cast
		// requires the provider to be an AndroidPlatformProvider.
		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(((AndroidPlatformProvider)Application.getPlatformProvider()).getContext());
				
		long id = prefs.getLong("pref_location_id", 0);//0 means the user's current location.
		UserLocation prefLoc = sqliteLocationManager.getLocation(id); 
		// A stale id, such as a deleted location or the -1 stored for null, is reset to 0 and
		// persisted, so the miss is repaired once. If row 0 is also missing, null is returned.
		if (prefLoc == null && id != 0) {//The stored preference doesn't match a location. Fall back to the user's current location.
			prefLoc = sqliteLocationManager.getLocation(0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("pref_location_id", 0);		
			editor.commit();	
		}
		return prefLoc;
	}
	/**
	 * Returns an ArrayList of all the stored UserLocation's, including the
	 * UserLocation that represents the users' current location.
	 */
	public ArrayList<UserLocation> getPreferredLocations() {
		return sqliteLocationManager.getLocations();
	}
	/**
	 * Updates the preference point.
	 * @param locationId If this value is 0, the users' current location is used.  If the value matches one of
	 * the stored locations, that location is used.  If the value doesn't match any of the stored locations,
	 * getPreferredLocation() falls back to the users current location.
	 */
	public void setPreferredLocation(long locationId) {
		
		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(((AndroidPlatformProvider)Application.getPlatformProvider()).getContext());
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("pref_location_id", locationId);		
		editor.commit();
	}
	/**
	 * Set the preferred location.
	 * @param location the preferred location. If the location is null the id -1 is stored.
	 */
	public void setPreferredLocation(UserLocation location) {
		// -1 matches no saved row, so the next getPreferredLocation() falls back to 0 and rewrites
		// the preference.
		setPreferredLocation(location == null ? -1 : location.getId());
	}
}
