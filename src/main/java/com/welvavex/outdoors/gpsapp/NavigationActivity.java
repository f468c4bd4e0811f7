package com.welvavex.outdoors.gpsapp;

/**
 * Represents a navigation activity.
 */
public class NavigationActivity extends Activity {

    /**
     * Constructor.
     * 
     * @param name the activity's name
     * @param displayName the activity's display name
     * @param type the type of activity.
     */
	public NavigationActivity (String name, String displayName, int type) {
	    super(name, displayName, type, false);
	}
}
