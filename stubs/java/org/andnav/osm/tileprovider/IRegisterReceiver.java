/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: how tile classes register broadcast receivers; the map view
 * implements it over its Context.
 */
package org.andnav.osm.tileprovider;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public interface IRegisterReceiver {

	Intent registerReceiver(BroadcastReceiver aReceiver, IntentFilter aFilter);

	void unregisterReceiver(BroadcastReceiver aReceiver);
}
