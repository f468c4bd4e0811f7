/*
 * Merges one fully fetched server trip into its local copy, then fetches the next trip from the
 * parent's enumeration, so updates run one at a time. The server trip takes the local flags,
 * marked as uploaded and with GPS data persisted. Local media moves to the matching server POI,
 * and local POIs without a server id are appended. When the enumeration is empty, the synced date
 * is saved and the parent's callback gets null.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;
import com.welvavex.outdoors.gpsapp.restapi.GetTrip;

import java.util.Enumeration;

class TripDetailFetchListener implements RestAPISuccessFailureListener
{
	private final UpdateTripsListener parent;
	/**
	 * This synced date comes from the list response, and it is saved to the user profile only
	 * after the last trip is merged.
	 */
	private final int syncedDate;

	TripDetailFetchListener(UpdateTripsListener parent, int syncedDate)
	{
		this.parent = parent;
		this.syncedDate = syncedDate;
	}

	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod,
			Exception e)
	{
		// A failure stops the chain, so the remaining trips are not fetched and the synced date is
		// not saved.
		parent.updateTripsListener.callbackAction(e, null);
	}

	@Override
	public void onRestAPIMethodCallSuccess(RestAPIMethod restfulapimethod)
	{
		Trip updatedTrip = ((GetTrip) restfulapimethod).getTrip();
		int tripId = TripManager.getInstance().getTripLocalIdByServerId(
				updatedTrip.getServerId());

		Trip olderTrip = TripManager.getInstance().getFullTrip(tripId);
		Enumeration olderPoisEnum = olderTrip.getPoints().elements();

		updatedTrip.setDirtyFlags(0);
		updatedTrip.setFlags(olderTrip.getFlags());
		updatedTrip.setFlag(Trip.FLAG_NO_GPS_DATA_PERSISTED, false);
		updatedTrip.setFlag(Trip.FLAG_UPLOADED, true);
		while (olderPoisEnum.hasMoreElements())
		{
			PointOfInterest olderPOI = (PointOfInterest) olderPoisEnum
					.nextElement();
			Media m = olderPOI.getMedia();
			// This skips server-known POIs that have no media, while a POI with no server id is
			// kept even without media.
			if (m == null && olderPOI.getServerId() != PointOfInterest.UNINITIALIZED)
			{
				// Older POI has no media, nothing to carry over
				continue;
			}

			if (olderPOI.getServerId() != PointOfInterest.UNINITIALIZED)
			{
				// POI already known to the server: copy its local media over
				// to the matching downloaded POI.
				Enumeration newPoiEnum = updatedTrip.getPoints().elements();
				while (newPoiEnum.hasMoreElements())
				{
					PointOfInterest newPOI = (PointOfInterest) newPoiEnum
							.nextElement();
					if (olderPOI.getServerId() == newPOI.getServerId())
					{
						newPOI.setMedia(m);
						break;
					}
				}
			}
			else
			{
				// POI not on the server yet, append it at the end of the trip.
				olderPOI.setOrderInTrip(updatedTrip.getPoints().size());
				updatedTrip.getPoints().addElement(olderPOI);
			}
		}

		TripManager.getInstance().deleteTrip(tripId);
		TripManager.getInstance().saveTrip(updatedTrip);

		if (parent.en.hasMoreElements())
		{
			Trip trip = (Trip) parent.en.nextElement();

			// The same listener is reused, so syncedDate and parent carry over to the next fetch.
			new GetTrip(this, trip.getServerId()).execute();
		}
		else
		{
			UserProfileManager.getInstance().saveUserInfo(ConfigurationManager.username.get(), syncedDate);
			parent.updateTripsListener.callbackAction(null, null);
		}
	}
}
