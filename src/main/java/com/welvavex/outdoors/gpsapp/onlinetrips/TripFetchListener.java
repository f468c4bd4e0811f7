/*
 * Handles the result of getTrip, including a user cancel. On success the fetched trip takes the
 * dirty flags and flags of any local copy with the same server id. If saving was requested, the
 * trip is marked uploaded and stored under the given local id, and its thumbnails are fetched. The
 * callback gets the trip, null for a cancel, or the exception. The manager's getTrip reference is
 * then cleared if it still points at this call.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.restapi.GetTrip;

class TripFetchListener implements RestAPISuccessFailureListener
{
	/**
	 * OnlineTripManager Object.
	 */
	private final OnlineTripManager manager;
	private final int tripServerID;
	private final boolean saveToPhoneStorage;
	/**
	 * This is the local id to store the trip under, and -1 keeps the fetched trip's own id.
	 */
	private final int tripIdToSave;
	private final CallbackHandler callbackHandler;

	/**
	 * constructor.
	 * 
	 * @param manger
	 * @param id
	 * @param saveToPhone
	 * @param tripIdToSave
	 * @param ch
	 */
	TripFetchListener(final OnlineTripManager manger, int id, boolean saveToPhone, int tripIdToSave, CallbackHandler ch)
	{
		this.manager = manger;
		this.tripServerID = id;
		this.saveToPhoneStorage = saveToPhone;
		this.tripIdToSave = tripIdToSave;
		this.callbackHandler = ch;
	}

	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod,
			Exception e)
	{
		if (callbackHandler != null)
		{
			if (!restfulapimethod.isCanceled())
				callbackHandler.callbackAction(e, null);
			else
				callbackHandler.callbackAction(null, null); // Treat a cancel
															// as if it
															// completed
															// successfully
		}

		// The check compares by identity, so a newer getTrip started in the meantime is not
		// cleared.
		if (manager.getTrip == restfulapimethod)
		{
			manager.getTrip = null;
		}
	}

	@Override
	public void onRestAPIMethodCallSuccess(RestAPIMethod restfulapimethod)
	{
		Trip trip = ((GetTrip) restfulapimethod).getTrip();
		if (!restfulapimethod.isCanceled())
		{
			int tripId = TripManager.getInstance().getTripLocalIdByServerId(this.tripServerID);
			if (tripId != -1)
			{
				Trip olderTrip = TripManager.getInstance().getFullTrip(tripId);
				trip.setDirtyFlags(olderTrip.getDirtyFlags());
				trip.setFlags(olderTrip.getFlags());
			}

			if( this.saveToPhoneStorage )
			{
				// Dirty flags copied from the local trip are reset here when saving, so they
				// survive only in the trip handed back without saving.
				trip.setDirtyFlags(0);
				trip.setFlag(Trip.FLAG_NO_GPS_DATA_PERSISTED, false);
				trip.setFlag(Trip.FLAG_UPLOADED, true);

				if(tripIdToSave != -1)
				{
					trip.setId(tripIdToSave);
				}
				
				
				TripManager.getInstance().saveTrip(trip);
				// getMediaThumbnail waits on each download in turn, so the callback below runs
				// only after all thumbnails are handled.
				manager.getMediaThumbnail(trip.getPoints());
			}
			
			if (callbackHandler != null)
			{
				callbackHandler.callbackAction(trip, null);
			}
		}
		else
		// Was canceled, don't save.
		{
			if (callbackHandler != null)
			{
				callbackHandler.callbackAction(null, null);
			}
		}

		if (manager.getTrip == restfulapimethod)
		{
			manager.getTrip = null;
		}
	}
}
