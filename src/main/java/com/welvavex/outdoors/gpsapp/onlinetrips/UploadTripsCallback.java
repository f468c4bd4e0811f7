/*
 * Uploads trips one after another by acting as the callback of each saveTrip call. On success it
 * saves the next id, and after the last one it calls the upload listener with null. An exception
 * stops the chain and is forwarded.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;

class UploadTripsCallback implements CallbackHandler
{

	private final CallbackHandler uploadTripListener;
	private final int[] ids;
	private final SyncTripsListener listener;

	/**
	 * This is the next position in ids. With 3 ids it takes 1, then 2, then 3, which ends the
	 * chain.
	 */
	int index;

	UploadTripsCallback(SyncTripsListener parent, CallbackHandler listener,
			int[] ids)
	{
		this.listener = parent;
		this.uploadTripListener = listener;
		this.ids = ids;
		index = 1; // start at number 1, since the caller uploads
					// number 0
	}

	@Override
	public boolean callbackAction(Object arg0, String arg1)
	{
		if (arg0 instanceof Exception)
		{
			Debug.debugWrite("OTM:: Error uploading trips: " + arg0.toString());
			// report the error and stop uploading
			uploadTripListener.callbackAction(arg0, null);
		}
		else
		{
			if (index < ids.length)
			{
				Trip trip = TripManager.getInstance().getFullTrip(ids[index]);
				index++;
				listener.manager.saveTrip(this, trip, true);
			}
			else
			// All trips are uploaded, so callback.
			{
				uploadTripListener.callbackAction(null, null);
			}
		}
		return true;
	}
}
