/*
 * Handles the result of adding the POI for a video that was already uploaded to YouTube, and on
 * either outcome wakes the thread blocked on the parent's lock.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

class YoutubePoiUploadListener implements RestAPISuccessFailureListener
{
	
	private final YoutubeUploadListener parent;

	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	YoutubePoiUploadListener(YoutubeUploadListener parent)
	{
		this.parent = parent;
	}

	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod,
			Exception e)
	{
		Debug.debugWrite("AOTM:: Exception uploading utube video poi to Welvavex: " + e);
		// A failure is only logged and still notifies, so the upload loop moves on without marking
		// the POI complete.
		synchronized (parent.lock)
		{
			parent.lock.notify();
		}
	}

	@Override
	public void onRestAPIMethodCallSuccess(RestAPIMethod restfulapimethod)
	{
		parent.trip.incrementRevisionNumByOne();
		parent.poi.onUploadComplete();
		synchronized (parent.lock)
		{
			parent.lock.notify();
		}
	}

}
