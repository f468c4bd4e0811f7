/*
 * Handles the first stage of uploading a video under 10 MB directly to the server, which is used
 * when YouTube upload is off. On success it bumps the trip revision and chains an AddPoi call that
 * links the POI to the video's server id. The thread waiting on the lock is woken here on failure,
 * or by VideoPoiUploadListener after the POI call.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.restapi.AddPoi;

class VideoUploadListener implements RestAPISuccessFailureListener
{
	/**
	 * OnlineTripManager Object.
	 */
	private final OnlineTripManager manager;
	/**
	 * The trip, poi and lock fields are package-visible because VideoPoiUploadListener reads them
	 * through its parent reference.
	 */
	final Trip trip;
	final PointOfInterest poi;
	final Object lock;
	private final int serverTripId;
	private final Media media;

	/**
	 * Constructor
	 * 
	 * @param manger
	 */
	VideoUploadListener(final OnlineTripManager manger, final Trip trip, final PointOfInterest poi, Object lock, int serverTripId, Media media)
	{
		this.manager = manger;
		this.trip = trip;
		this.poi = poi;
		this.lock = lock;
		this.serverTripId = serverTripId;
		this.media = media;
	}

	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod,
			Exception e)
	{
		Debug.debugWrite("AOTM:: Exception uploading video to Welvavex: " + e);
		synchronized (lock)
		{
			lock.notify();
		}
	}

	@Override
	public void onRestAPIMethodCallSuccess(RestAPIMethod restfulapimethod)
	{
		trip.incrementRevisionNumByOne();

		// Save the POI
		VideoPoiUploadListener listener = new VideoPoiUploadListener(this);													
		// This path does not notify, because the chained listener must release the waiting upload
		// loop.
		new AddPoi(listener, poi, serverTripId, media.getServerId()).execute();
	}

}
