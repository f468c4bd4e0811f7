/*
 * Completes an asynchronous share started by shareTrip. A failure passes the exception to the
 * callback. A success bumps the trip revision, saves the trip locally and calls back with a null
 * error and an empty string.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;

class ShareTripResultListener implements RestAPISuccessFailureListener
{
	/**
	 * OnlineTripManager object.
	 */
	private final OnlineTripManager manager;
	/**
	 * Trip object.
	 */
	private final Trip trip;
	/**
	 * CallbackHandler object.
	 */
	private final CallbackHandler callbackHandler;

	/**
	 * Constructor
	 * @param manger
	 * @param trip
	 * @param callbackhandler
	 */
	ShareTripResultListener(final OnlineTripManager manger, Trip trip,
			CallbackHandler callbackhandler)
	{
		this.manager = manger;
		this.trip = trip;
		this.callbackHandler = callbackhandler;
	}

	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod,
			Exception e)
	{
		// The handler is called without a null check, so callers of shareTrip must supply one.
		callbackHandler.callbackAction(e, null);
	}

	@Override
	public void onRestAPIMethodCallSuccess(RestAPIMethod restfulapimethod)
	{
		// The revision is bumped before the local save, so the stored copy carries the new number.
		trip.incrementRevisionNumByOne();
		TripManager.getInstance().saveTrip(trip);
		callbackHandler.callbackAction(null, "");
	}

}
