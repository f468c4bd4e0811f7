/*
 * Runs a sync after the server returns its list of trip ids. Local trips whose server ids are not
 * in that list are deleted, pending trips are uploaded one at a time, and then trips changed since
 * the last sync are fetched. Each stage hands off through a callback: SyncUploadDoneCallback after
 * uploading, then updateTrips with SyncFinishedCallback. A failed id-list call ends the sync at
 * once.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;
import com.welvavex.outdoors.gpsapp.restapi.GetTripListByDate;
import com.welvavex.outdoors.gpsapp.restapi.GetTripListIDs;

import java.util.Vector;

class SyncTripsListener implements RestAPISuccessFailureListener
{
	/**
	 * reference back to online trip manager etc.
	 */
	final OnlineTripManager manager;

	/**
	 * constructor.
	 * 
	 * @param onlineTrip
	 */
	SyncTripsListener(final OnlineTripManager onlineTrip)
	{
		this.manager = onlineTrip;
	}

	/**
	 * Update all the trips.
	 * 
	 */
	final void updateTrips(CallbackHandler handler)
	{
		UpdateTripsListener listener = new UpdateTripsListener(this, handler);
		
		String lastUpdate = null;
		if(UserProfileManager.getInstance().exists(ConfigurationManager.userId.get()))
		{
			// The stored synced date is multiplied by 1000 before the DateTime is built. With no
			// profile or a negative value, lastUpdate stays null, and the request is sent without
			// a date.
			long syncedDate = UserProfileManager.getInstance().getSyncedDate(ConfigurationManager.userId.get()) * 1000L;
	
			if (syncedDate >= 0)
			{
				DateTime dt = new DateTime(syncedDate);
				lastUpdate = dt.getDateFormatString(true);
			}
		}

		new GetTripListByDate(listener, lastUpdate).execute();
	}

	/**
	 * upload all trips pending upload.
	 * 
	 */
	private final void uploadTrips(CallbackHandler callback)
	{
		// get list of trips to upload
		int[][] flags = {
				{ Trip.FLAG_UPLOADED, 0 },
				{ Trip.FLAG_UPLOAD_SKIPPED, 0 },

		};

		// Only trips with both the uploaded flag and the upload-skipped flag at 0 are picked.
		int ids[] = TripManager.getInstance().getTripIdsByFlags(flags);
		Debug.debugWrite("OTM:: numTripsToUpload: " + ids.length);
		if (ids.length > 0)
		{
			UploadTripsCallback listener = new UploadTripsCallback(this, callback, ids);
			Trip trip = TripManager.getInstance().getFullTrip(ids[0]);
			// Only the first trip is saved here. UploadTripsCallback saves the rest from index 1
			// as each save reports back.
			manager.saveTrip(listener, trip, true);
		}
		else
		{
			callback.callbackAction(null, null);
		}
	}

	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod,
			Exception e)
	{
		Debug.debugWrite("OTM:: Sync failed3: " + e.toString());
		synchronized (manager.syncStatus)
		{
			manager.isSyncing = false;
		}
		if (manager.tripSynchandler != null)
		{
			manager.tripSynchandler.callbackAction(e, null);

		}

	}

	@Override
	public void onRestAPIMethodCallSuccess(RestAPIMethod restapimethod)
	{

		Vector ids = ((GetTripListIDs) restapimethod).getTripIds();
		if (ids != null)
		{
			Debug.debugWrite("OTM:: numOfIds= " + ids.size());
			// UNINITIALIZED is added to the excluded server ids, so trips without a server id are
			// kept as well.
			ids.addElement(new Integer(Trip.UNINITIALIZED));
			TripManager.getInstance().deleteTripsExcludingServerIds(ids);
		}

		// The upload still runs when ids is null, and in that case no local trips are deleted.
		uploadTrips(new SyncUploadDoneCallback(this));

	}

}
