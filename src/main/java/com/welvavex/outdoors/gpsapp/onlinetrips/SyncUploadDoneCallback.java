/*
 * Runs after the pending trips are uploaded. An exception ends the sync by clearing isSyncing and
 * passing the error to the sync handler. Otherwise it starts fetching updated trips, with
 * SyncFinishedCallback as the final step.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.CallbackHandler;

class SyncUploadDoneCallback implements CallbackHandler
{

	/**
	 * This is a package field so that SyncFinishedCallback can reach the manager through it.
	 */
	final SyncTripsListener listener;

	SyncUploadDoneCallback(SyncTripsListener parent)
	{
		this.listener = parent;

	}

	@Override
	public boolean callbackAction(Object arg0, String arg1)
	{
		if (arg0 instanceof Exception)
		{
			Debug.debugWrite("OTM:: Sync failed1: " + arg0.toString());
			synchronized (listener.manager.syncStatus)
			{
				listener.manager.isSyncing = false;
			}
			if (listener.manager.tripSynchandler != null)
			{
				listener.manager.tripSynchandler.callbackAction(arg0, null);

			}
		}
		else
		{
			SyncFinishedCallback finishedlistener = new SyncFinishedCallback(this);
			listener.updateTrips(finishedlistener);
		}
		return true;
	}

}
