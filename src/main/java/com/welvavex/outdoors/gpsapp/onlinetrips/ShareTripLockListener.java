/*
 * Wakes the thread blocked in saveTrip after a share call. Any failure is stored in the manager's
 * exceptionSavingTrip, so saveTrip reports it to its callback.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

class ShareTripLockListener implements RestAPISuccessFailureListener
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
	ShareTripLockListener(OnlineTripManager manger, Object lock)
	{
		this.manager = manger;
		this.lock = lock;
	}
	
	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod, Exception e)
	{
		// The field is written before the notify, so the exception is in place when saveTrip's
		// finally block reads it.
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
