/*
 * Passes the outcome of a trip-deletion REST call to an optional callback handler. A failure
 * passes the exception as the first argument, and a success passes null for both arguments.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.ui.CallbackHandler;

class DeleteTripListener implements RestAPISuccessFailureListener
{

	/**
	 * OnlineTripManager Object.
	 */
	private final OnlineTripManager manager;
	private final CallbackHandler callbackHandler;

	/**
	 * Contsructor
	 * 
	 * @param manger
	 * @param callbackHandler
	 */
	DeleteTripListener(OnlineTripManager manger, CallbackHandler callbackHandler)
	{
		this.manager = manger;
		this.callbackHandler = callbackHandler;
	}

	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod,
			Exception e)
	{
		// The handler may be null, and the result is then dropped without notice.
		if (this.callbackHandler != null)
		{
			this.callbackHandler.callbackAction(e, null);
		}
	}

	@Override
	public void onRestAPIMethodCallSuccess(RestAPIMethod restfulapimethod)
	{
		if (this.callbackHandler != null)
		{
			this.callbackHandler.callbackAction(null, null);
		}
	}

}
