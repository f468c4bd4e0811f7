/*
 * Wakes the thread blocked in saveTrip once the trip save call finishes. On failure it first
 * records the exception in the manager, and saveTrip checks that field to skip media upload and
 * report the error.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

class SaveTripRequestListener implements RestAPISuccessFailureListener
{
	
	/**
	 * OnlineTripManager Object.
	 */
	private final OnlineTripManager manager;
	/**
	 * lock object
	 */
	private final Object lock;

	/**
	 * Constructor
	 * @param manger
	 * @param lock
	 */
	SaveTripRequestListener(OnlineTripManager manger, Object lock)
	{
		this.manager = manger;
		this.lock = lock;
	}
			
	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod, Exception e)
	{
		// The field is set before notifying, so the woken thread sees it.
		manager.exceptionSavingTrip = e;
		synchronized (lock)
		{
			lock.notify();
		}
	}

	@Override
	public void onRestAPIMethodCallSuccess(RestAPIMethod restfulapimethod)
	{
		synchronized (lock)
		{
			lock.notify();
		}
		
	}

}
