/*
 * Builds TripField entries from parallel resource arrays and installs them through
 * TripFieldManager.setFields, which sorts them by name.
 */
package com.welvavex.outdoors.gpsapp.android;

import android.content.Context;
import android.content.res.TypedArray;

import com.welvavex.outdoors.gpsapp.TripField;
import com.welvavex.outdoors.gpsapp.TripFieldManager;

import java.util.Vector;

public class AndroidTripFieldManager {
	public static void init(Context context) {
		Vector fields = new Vector();
		
		int[] ids = context.getResources().getIntArray(R.array.tripview_stats_id);
		CharSequence[] names = context.getResources().getTextArray(R.array.tripview_stats);
		CharSequence[] shortNames = context.getResources().getTextArray(R.array.tripview_stats_short);
		TypedArray realtime = context.getResources().obtainTypedArray(R.array.tripview_stats_realtime);
		
		// Index 0 of the arrays is skipped
		for (int i = 1; i < names.length; i++) {
			// Bounded by names.length, so ids, shortNames and the realtime array need at least
			// that many entries. A missing realtime flag reads as false.
			fields.addElement(new TripField(ids[i], names[i].toString(), shortNames[i].toString(), realtime.getBoolean(i, false)));
		}
		realtime.recycle();
		
		// Replaces, rather than adds to, any list that TripFieldManager.init built.
		TripFieldManager.setFields(fields);
	}
}
