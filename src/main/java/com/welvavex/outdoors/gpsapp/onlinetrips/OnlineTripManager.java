package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.restapi.AddMedia;
import com.welvavex.outdoors.gpsapp.restapi.AddYoutubeMedia;
import com.welvavex.outdoors.gpsapp.restapi.DeleteTrip;
import com.welvavex.outdoors.gpsapp.restapi.GetMedia;
import com.welvavex.outdoors.gpsapp.restapi.GetTrip;
import com.welvavex.outdoors.gpsapp.restapi.GetTripListIDs;
import com.welvavex.outdoors.gpsapp.restapi.SaveTrip;
import com.welvavex.outdoors.gpsapp.restapi.ShareTrip;
import com.welvavex.outdoors.gpsapp.restapi.ShareTripWithNetworks;

import java.util.Vector;

/**
 * This class manages user specific trips. It uses REST APIs to fetch and save
 * trips from Welvavex server.
 * 
 * 
 */
public class OnlineTripManager
{
	/**
	 * Videos at or above this size are skipped when the YouTube option is off. 10 * 1024 * 1024 =
	 * 10,485,760 bytes.
	 */
	private static final long TEN_MB = 10 * 1024 * 1024;
	/**
	 * Created on first use by getInstance. setInstance can replace it.
	 */
	private static OnlineTripManager instance;
	/**
	 * flag to keep track of if trip is currently saving.
	 */
	protected boolean isSavingTrip;
	/**
	 * Monitor for isSavingTrip. Both the getter and saveTrip take it before touching the flag.
	 */
	protected Object saveTripStatus = new Object();
	/**
	 * flag to keep track of if trips are currently sync'd.
	 */
	boolean isSyncing;
	/**
	 * Monitor for isSyncing. The sync callbacks in this package clear the flag while holding it.
	 */
	Object syncStatus = new Object();
	/**
	 * Receives the final result of syncTrips: null on success, or the exception. If no listener is
	 * set, results are dropped.
	 */
	protected CallbackHandler tripSynchandler;

	/**
	 * Hold the error during sav trip.
	 */
	Exception exceptionSavingTrip = null;

	/**
	 * The request started by getTrip, kept so cancelGettingTrip can reach it. TripFetchListener
	 * clears it when that same request finishes.
	 */
	GetTrip getTrip;

	/**
	 * Constructor
	 */
	public OnlineTripManager()
	{
		isSavingTrip = false;
		isSyncing = false;
	}

	/**
	 * get an instance of this class
	 * 
	 * @return
	 */
	public static OnlineTripManager getInstance()
	{
		if (null == instance)
		{
			instance = new OnlineTripManager();
		}
		return OnlineTripManager.instance;
	}

	/**
	 * Fetch media from server and save it to local storage.
	 * 
	 * @param pois
	 */
	void getMediaThumbnail(Vector pois)
	{
		// Blocks until every POI with media has been handled. All requests share one lock and are
		// waited on one by one, so thumbnails download strictly in sequence.
		Object lock = new Object();
		for (int i = 0; i < pois.size(); i++)
		{
			PointOfInterest poi = (PointOfInterest) pois.elementAt(i);
			if (poi.getMedia() != null)
			{
				Media media = poi.getMedia();
				int poiId = poi.getId(); // the media needs the POI's local
											// id so use POI's local id here
				media.setPoiId(poiId);
				// The listener notifies lock on both success and failure, which releases the wait
				// below.
				MediaThumbnailListener listener = new MediaThumbnailListener(this, media, poiId, lock);
				RestAPIMethod restapiMethod = new GetMedia(listener, media,
						"Size97x97");

				// execute and wait run under the lock, so a listener on another thread cannot
				// notify before the wait has started.
				synchronized (lock)
				{
					try
					{
						// A failed request or an interrupted wait skips only this POI. The loop
						// carries on.
						restapiMethod.execute();
						lock.wait();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * set the instance of this class
	 * 
	 * @param value
	 */
	public static void setInstance(OnlineTripManager value)
	{
		instance = value;
	}

	/**
	 * Allows for the user to cancel retrieving a trip from the server.
	 */
	public void cancelGettingTrip()
	{
		// Reaches only the latest getTrip request. Does nothing when none is pending.
		if (getTrip != null)
		{
			getTrip.cancel();
		}
	}

	/**
	 * Delete a trip from the server.
	 * 
	 * @param ch
	 * @param tripId
	 */
	public void deleteTrip(CallbackHandler ch, int tripId)
	{
		DeleteTripListener listener = new DeleteTripListener(this, ch);
		// The result reaches ch through DeleteTripListener. A null ch is allowed.
		new DeleteTrip(listener, tripId).execute();
	}

	/**
	 * get last synchronize date.
	 * 
	 * @return
	 */
	public long getLastSyncedDateTime()
	{
		// Holds the device time that UpdateTripsListener stores after a successful trip-list
		// download.
		return ConfigurationManager.lastSyncedDateTime.get();
	}

	/**
	 * get trip data from server.
	 * 
	 * @param ch
	 * @param tripId
	 * @param save
	 * @param localTripId
	 */
	public void getTrip(CallbackHandler ch, int tripId, boolean save, int localTripId)
	{
		// tripId is the server id. When save is true and localTripId is not -1, the stored trip
		// takes localTripId as its id.
		TripFetchListener listener = new TripFetchListener(this, tripId, save,
				localTripId, ch);
		// Replaces any earlier reference, so cancelGettingTrip then reaches only this request.
		getTrip = new GetTrip(listener, tripId);
		getTrip.execute();
	}

	/**
	 * check if trip is saving or not.
	 * 
	 * @return
	 */
	public boolean isSavingTrip()
	{
		synchronized (saveTripStatus)
		{
			return isSavingTrip;
		}
	}

	/**
	 * true if syncing is running else false.
	 * 
	 * @return
	 */
	public boolean isSyncing()
	{
		synchronized (syncStatus)
		{
			return isSyncing;
		}
	}

	/**
	 * register listener for sync'ing.
	 * 
	 * @param listener
	 */
	public void registerTripSyncListener(CallbackHandler listener)
	{
		// Only one listener is held. A later call replaces the earlier one.
		tripSynchandler = listener;

	}

	/**
	 * Save or update trip to server.
	 * 
	 * @param ch
	 * @param trip
	 * @param isSync
	 */
	public void saveTrip(CallbackHandler ch, Trip trip, boolean isSync)
	{
		// Blocks the calling thread through save, media upload and share. Then it calls ch exactly
		// once: with the exception, with a WelvavexException when no server id was obtained, or
		// with null on success. A null trip does nothing and never calls ch. Clearing the field
		// first keeps an earlier error from being reported for this call.
		this.exceptionSavingTrip = null;
		if (null != trip)
		{
			synchronized (saveTripStatus)
			{
				isSavingTrip = true;
			}
			// True only for a non-sync save of a trip that already has a server id. In that case
			// setId(-1) is applied before the phone save.
			boolean removeServerId = (isSync || trip.getServerId() == Trip.UNINITIALIZED) ? false
					: true;
			// Shared by SaveTrip, the share request and their listeners. Each listener notifies it
			// once per request.
			Object lock = new Object();
			try
			{
				// listener used by the share calls below
				ShareTripLockListener savelistener = new ShareTripLockListener(
						this, lock);
				trip.setFlag(Trip.FLAG_UPLOAD_SKIPPED, false);

				// During sync, a trip that already has a server id skips SaveTrip and goes
				// straight to media upload and sharing.
				if (!isSync || trip.getServerId() == Trip.UNINITIALIZED)
				{
					// Save the trip first and block until it is done, the
					// uploads below need its server id.
					SaveTripRequestListener listener = new SaveTripRequestListener(
							this, lock);
					RestAPIMethod saveMethod = new SaveTrip(listener, trip);
					synchronized (lock)
					{
						saveMethod.execute();
						lock.wait();
					}
				}

				// If trip Id not unknown then upload medias.
				if ((trip.getServerId() != Trip.UNINITIALIZED)
						&& (exceptionSavingTrip == null))
				{
					// upload trip data and media
					uploadMedia(trip.getPoints(), trip);
					// Flags 6 or 4 select ShareTripWithNetworks. Otherwise ShareTrip is sent only
					// when flag 5 is off and flag 7 is on; if neither holds, no share request is
					// made.
					synchronized (lock)
					{
						if (trip.getFlag(Trip.FLAG_SHARE_FB)
								|| trip.getFlag(Trip.FLAG_SHARE_TWITTER))
						{
							ShareTripWithNetworks shareTripMethod = new ShareTripWithNetworks(
									savelistener, trip);
							shareTripMethod.execute();
							lock.wait();
						}
						else if (!trip.getFlag(Trip.FLAG_SHARE_NET)
								&& trip.getFlag(Trip.FLAG_SHARE_TRIP))
						{
							ShareTrip shareTripMethod = new ShareTrip(savelistener, trip);
							shareTripMethod.execute();
							lock.wait();
						}
					}
				}
			}
			catch (Exception e)
			{
				// This also catches the InterruptedException thrown by wait.
				exceptionSavingTrip = e;
			}
			finally
			{
				// report the result to the caller
				if (exceptionSavingTrip != null)
				{
					ch.callbackAction(exceptionSavingTrip, null); // phone
																	// error
					exceptionSavingTrip = null;
				}
				else if (trip.getServerId() == Trip.UNINITIALIZED)
				{
					ch.callbackAction(new WelvavexException(ResourceManager
							.getString("error_trip_upload")), null); // server
																		// error
				}
				else
				{
					if (removeServerId)
					{
						trip.setId(Trip.UNINITIALIZED);
					}
					TripManager.getInstance().saveTrip(trip); // Save trip to
																// phone.
					ch.callbackAction(null, null); // success
				}
			}

			// Cleared only after ch has run, so isSavingTrip() still returns true inside that
			// callback.
			synchronized (saveTripStatus)
			{
				isSavingTrip = false;
			}
		}
	}

	/**
	 * Share trip with networks.
	 * 
	 * @param ch
	 * @param trip
	 */
	public void shareTrip(CallbackHandler ch, Trip trip)
	{

		// Does not block; the result reaches ch via ShareTripResultListener. Unlike saveTrip,
		// ShareTrip is sent whenever flags 6 and 4 are both off, whatever flags 5 and 7 hold.
		ShareTripResultListener listener = new ShareTripResultListener(this,
				trip, ch);

		try
		{
			if (trip.getFlag(Trip.FLAG_SHARE_FB)
					|| trip.getFlag(Trip.FLAG_SHARE_TWITTER))
			{
				ShareTripWithNetworks shareTripMethod = new ShareTripWithNetworks(
						listener, trip);
				shareTripMethod.execute();

			}
			else
			{
				ShareTrip shareTripMethod = new ShareTrip(listener, trip);
				shareTripMethod.execute();
			}
		}
		catch (Exception e)
		{
			// Only errors thrown while starting the request arrive here.
			ch.callbackAction(e, null);
		}
	}

	/**
	 * Start sync'ing.
	 * 
	 */
	public void syncTrips()
	{
		// Runs as a chain. GetTripListIDs leads to SyncTripsListener, which prunes local trips and
		// uploads pending ones. Then SyncUploadDoneCallback triggers updateTrips, and finally
		// SyncFinishedCallback clears isSyncing and informs tripSynchandler.
		Debug.debugWrite("OTM:: Start syncing...");
		synchronized (syncStatus)
		{
			isSyncing = true;
		}

		// Set the owner id of all anonymously created trips to the current
		// user.
		final int userId = (int) ConfigurationManager.userId.get();

		// -1 means no user id, so anonymous trips keep their current owner.
		if (userId != -1)
		{
			// Selects the trips that getTripIdsByFlags matches for flag 12 with value 1.
			int[][] tripFlags = { { Trip.FLAG_OWNED_BY_ANONYMOUS, 1 } };
			int[] anonymousTrips = TripManager.getInstance().getTripIdsByFlags(
					tripFlags);
			Debug.debugWrite("OTM:: numAnonymousTrips= " + anonymousTrips.length);
			for (int i = 0; i < anonymousTrips.length; i++)
			{
				TripManager.getInstance().setServerOwnerIdByTripId(userId,
						anonymousTrips[i]);
			}
		}

		SyncTripsListener listener = new SyncTripsListener(this);
		new GetTripListIDs(listener).execute();
	}

	/**
	 * upload all medias by traversing pois of trip.
	 * 
	 * @param pois
	 * @param trip
	 */
	protected final void uploadMedia(Vector pois, Trip trip)
	{
		// Sends only media whose dirty flags are nonzero, one at a time on this thread. Photos go
		// to AddMedia. Videos go to YouTube when uploadToYoutube is set and credentials exist;
		// otherwise they go to AddMedia if under TEN_MB, and the rest are skipped. Each upload
		// listener adds the POI before it notifies lock.
		Object lock = new Object();
		// Read once here. The listeners pass this value on to AddPoi.
		int tripServerId = trip.getServerId();

		// iterate through all point of interest and upload media if needed
		for (int i = 0; i < pois.size(); i++)
		{

			final PointOfInterest poi = (PointOfInterest) pois.elementAt(i);
			final Media media = poi.getMedia();
			final RestAPIMethod addMediaMethod;

			if (media != null && media.getDirtyFlags() != 0)
			{
				// A null media type also takes the photo path, because equals(null) is false.
				if (!Media.TYPE_VIDEO.equals(media.getType()))// photo media
				{

					// upload media, poi associate with media will get
					// uploaded in listener
					MediaUploadListener listener = new MediaUploadListener(
							this, trip, poi, lock, tripServerId, media);
					addMediaMethod = new AddMedia(listener, media, tripServerId);
					// wait for photo to be uploaded
					try
					{
						synchronized (lock)
						{
							addMediaMethod.execute();
							lock.wait();
						}
					}
					catch (Exception e)
					{

					}

				}
				else
				// video media
				{
					if (ConfigurationManager.uploadToYoutube.get())
					{
						if (!ConfigurationManager.youtubeUserName.isEmpty()
								&& !ConfigurationManager.youtubePassword.isEmpty())
						{
							String youTubeMediaID = media.getYouTubeMediaID();

							// A stored id means the video already reached YouTube, so only
							// AddYoutubeMedia is sent again.
							if (youTubeMediaID == null)
							{
								try
								{
									String filename = Application.getPlatformProvider().getNativeFileName(
													media.getFilename());
									youTubeMediaID = Application.getPlatformProvider().uploadToYoutube(
													filename,
													tripServerId,
													poi.getLatitude(),
													poi.getLongitude(),
													ConfigurationManager.youtubeUserName.get(),
													poi.getName());

								}
								catch (Exception e)
								{
									Debug.debugWrite("AOTM:: unable to create utubeMediaId: "
											+ e);
								}
							}

							if (youTubeMediaID != null) // YouTube upload
														// succeeded
							{
								// upload media, poi associate with media will
								// get
								// uploaded in listener
								YoutubeUploadListener listener = new YoutubeUploadListener(
										this, trip, poi, lock, tripServerId,
										media);
								// The id stays on the media even if the request below fails.
								media.setYouTubeMediaID(youTubeMediaID);
								addMediaMethod = new AddYoutubeMedia(listener,
										media, tripServerId,
										media.getYouTubeMediaID());
								try
								{
									synchronized (lock)
									{
										addMediaMethod.execute();
										lock.wait();
									}
								}
								catch (Exception e)
								{

								}
							}
						}
						else
						{
							// The video is not sent through AddMedia as a fallback in this case.
							Debug.debugWrite("AOTM:: YouTube username or password is not set");
						}
					}
					else if (media.getSize() < TEN_MB)// only videos smaller
														// than 10 MB are
														// uploaded
					{
						VideoUploadListener listener = new VideoUploadListener(
								this, trip, poi, lock, tripServerId, media);
						addMediaMethod = new AddMedia(listener, media,
								tripServerId);
						// wait for video to be uploaded
						try
						{
							synchronized (lock)
							{
								addMediaMethod.execute();
								lock.wait();
							}
						}
						catch (Exception e)
						{

						}
					}

				}

			}
		}
	}

}
