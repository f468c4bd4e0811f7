/*
 * Builds the activity list from parallel resource arrays, creating one GpsAppActivities per index,
 * and passes the result to ActivityManager.setActivities.
 */
package com.welvavex.outdoors.gpsapp.android;

import android.content.Context;
import android.content.res.TypedArray;

import com.welvavex.outdoors.gpsapp.ActivityManager;

import java.util.Vector;

public class AndroidActivityManager {
	public static void init(Context context) {
		Vector activities = new Vector();
		
		int[] ids = context.getResources().getIntArray(R.array.activity_id);
		CharSequence[] names = context.getResources().getTextArray(R.array.activity_name);
		CharSequence[] centerNames = context.getResources().getTextArray(
				R.array.activity_center_name);
		CharSequence[] buttonNames = context.getResources().getTextArray(
				R.array.activity_button_name);
		CharSequence[] tripNames = context.getResources().getTextArray(
				R.array.activity_trip_name);
		TypedArray icons = context.getResources().obtainTypedArray(R.array.activity_icon);
		TypedArray usesPace = context.getResources().obtainTypedArray(R.array.activity_uses_pace);
		
		// ids.length sets the count, so every other array needs at least that many entries at
		// matching indexes or the read throws. Missing icon or pace values fall back to 0 and
		// false.
		for (int i = 0; i < ids.length; i++) {
			activities.addElement(new GpsAppActivities(ids[i], names[i].toString(),
					centerNames[i].toString(), buttonNames[i].toString(), tripNames[i].toString(),
					icons.getResourceId(i, 0), usesPace.getBoolean(i, false)));
		}
		
		// Recycled only after the loop, because a TypedArray must not be read once it has been
		// recycled.
		icons.recycle();
		usesPace.recycle();
		
		ActivityManager.setActivities(activities);
	}
}
