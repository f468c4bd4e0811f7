/*
 * Handles the list of trips changed since the last sync. Trips not yet on the phone are saved
 * straight away, marked uploaded and with no GPS data persisted. Trips already stored are
 * collected and fetched in full one at a time through TripDetailFetchListener, which walks the
 * shared enumeration en. With nothing to update, the synced date is saved and the callback gets
 * null at once.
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
import com.welvavex.outdoors.gpsapp.restapi.GetTrip;
import com.welvavex.outdoors.gpsapp.restapi.GetTripListByDate;

import java.util.Enumeration;
import java.util.Vector;

class UpdateTripsListener implements RestAPISuccessFailureListener
{
	final CallbackHandler updateTripsListener;
	/**
	 * This is reassigned from all the new trips to only the trips to update, and
	 * TripDetailFetchListener reads it to pick the next fetch.
	 */
	Enumeration en;
	private final SyncTripsListener listener;

	UpdateTripsListener(SyncTripsListener parent, CallbackHandler listener)
	{
		this.listener = parent;
		this.updateTripsListener = listener;
		en = null;
	}

	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod,
			Exception e)
	{
		updateTripsListener.callbackAction(e, null);
	}

	@Override
	public void onRestAPIMethodCallSuccess(RestAPIMethod restfulapimethod)
	{
		// save last sync'd time.
		ConfigurationManager.lastSyncedDateTime.set(new DateTime().getTime());

		Vector newTrips = ((GetTripListByDate) restfulapimethod).getTripList();
		int syncedDate = ((GetTripListByDate)restfulapimethod).getSynchronizedDate();
		en = newTrips.elements();
		Vector tripsToUpdate = new Vector();
		while (en.hasMoreElements())
		{
			Trip trip = (Trip) en.nextElement();
			if (!TripManager.getInstance().exists(trip.getServerId()))
			{
				// trip not on the phone yet, save it as is
				trip.setDirtyFlags(0);
				trip.setFlag(Trip.FLAG_NO_GPS_DATA_PERSISTED, true);
				trip.setFlag(Trip.FLAG_UPLOADED, true);
				TripManager.getInstance().saveTrip(trip);

			}
			else
			{
				tripsToUpdate.addElement(trip);

			}
		}

		en = tripsToUpdate.elements();

		Debug.debugWrite("OTM:: tripsToUpdate: " + tripsToUpdate.size());
		// For example, 7 listed trips with 3 to update logs 4 new trips.
		Debug.debugWrite("OTM:: numNewTrips: "
				+ (newTrips.size() - tripsToUpdate.size()));

		if (en.hasMoreElements())
		{
			Trip trip = (Trip) en.nextElement();

			// The first trip is taken from en here, so the detail listener continues from the
			// second.
			TripDetailFetchListener detailFetch = new TripDetailFetchListener(this, syncedDate);
			new GetTrip(detailFetch, trip.getServerId()).execute();
		}
		else
		{
			UserProfileManager.getInstance().saveUserInfo(ConfigurationManager.username.get(), syncedDate);
			updateTripsListener.callbackAction(null, null);
		}
	}

}
