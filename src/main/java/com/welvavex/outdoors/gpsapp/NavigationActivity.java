package com.welvavex.outdoors.gpsapp;

/**
 * Represents a navigation activity.
 */
public class NavigationActivity extends Activity {

    /**
     * Constructor.
     * 
     * @param name the activity's name
     * @param activityIconName the activity's icon name
     * @param type the type of activity.
     */
	public NavigationActivity (String name, String activityIconName, int type) {
	    super(name, activityIconName, type, false);
	}
}
