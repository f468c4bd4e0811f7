/*
 * Ends a sync by clearing the manager's syncing flag and forwarding the update result to the
 * registered sync handler, if one is set. The handler gets the exception on failure, or null on
 * success.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.CallbackHandler;

class SyncFinishedCallback implements CallbackHandler
{

	private final SyncUploadDoneCallback parent;

	SyncFinishedCallback(SyncUploadDoneCallback parent)
	{
		this.parent = parent;

	}

	@Override
	public boolean callbackAction(Object arg0, String arg1)
	{
		// The flag is cleared under syncStatus, the same lock that isSyncing() reads.
		synchronized (parent.listener.manager.syncStatus)
		{
			parent.listener.manager.isSyncing = false;
		}

		if (arg0 instanceof Exception)
		{
			Debug.debugWrite("OTM:: Sync failed2: " + arg0.toString());

			if (parent.listener.manager.tripSynchandler != null)
			{
				parent.listener.manager.tripSynchandler.callbackAction(arg0, null);

			}
		}
		else
		{
			Debug.debugWrite("OTM:: All trips synced");

			if (parent.listener.manager.tripSynchandler != null)
			{
				parent.listener.manager.tripSynchandler.callbackAction(null, null);
			}

		}

		return true;
	}

}
