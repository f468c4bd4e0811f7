package com.welvavex.mobile.android.synchronization.Trip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.util.AdvancedVector;
import com.welvavex.mobile.util.Comparator;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;
import com.welvavex.outdoors.gpsapp.restapi.DeleteTrip;
import com.welvavex.outdoors.gpsapp.restapi.GetTrip;
import com.welvavex.outdoors.gpsapp.restapi.GetTripList;
import com.welvavex.outdoors.gpsapp.restapi.GetTripListIDsAndRevisionNumber;
import com.welvavex.outdoors.gpsapp.restapi.ShareTrip;
import com.welvavex.outdoors.gpsapp.restapi.ShareTripWithNetworks;
import com.welvavex.outdoors.gpsapp.restapi.SynchronizedSave;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Online trip manager that runs a two-way sync between the local SQLite trip store and the web
 * service as a chain of asynchronous REST calls. Each step starts the next one from its completion
 * callback.
 */
public class AndroidOnlineTripManager extends OnlineTripManager {

	/** synchronization status object. */
	private Object syncStatus = new Object();

	/** is synchronization process running. */
	private boolean isSyncing = false;

	/** welvavex exception that generated during the synchronization process. */
	private WelvavexException occurredException;

	/** Intent action to broadcast when trip upload is finished */
	public static final String BROADCAST_ACTION_TRIP_UPLOAD_FINISHED = "com.welvavex.mobile.android.synchronization.Trip.TRIP_UPLOAD_FINISHED";
	/**
	 * The context is used for error strings and broadcasts, and the activity is passed to local
	 * trip deletes.
	 */
	private Context context;
	private Activity activity;

	/** Constructor.
	 */
	public AndroidOnlineTripManager(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/** method that set the occurred exception. */
	private final void onSyncException() {
		// Only the first failure is kept; later upload errors do not replace it until syncTrips
		// resets it to null.
		if (occurredException == null) {
			occurredException = new WelvavexException(
					context.getString(R.string.error_syncing_trips_msg));
		}
	}

	/**
	 * If the trip has flag 6 or flag 4 set, it is shared with networks,
	 * otherwise, if flag 7 is set and flag 5 is not, it is made public on web.
	 * 
	 * @param tripToShare
	 *            trip to be shared with networks.
	 */
	private final void shareWithNetworks(final Trip tripToShare) {
		// This method blocks the calling thread until the share request reports success or
		// failure.
		final Object blocker = new Object();

		// Flags 6 and 4 take precedence, so a trip with either set is never made public here,
		// whatever flags 5 and 7 hold.
		if (tripToShare.getFlag(Trip.FLAG_SHARE_FB)
				|| tripToShare.getFlag(Trip.FLAG_SHARE_TWITTER)) {
			RestAPISuccessFailureListener restAPIS = new RestAPISuccessFailureListener() {
				@Override
				public void onRestAPIMethodCallSuccess(RestAPIMethod method) {
					tripToShare.incrementRevisionNumByOne();
					synchronized (blocker) {
						blocker.notify();
					}
				}

				@Override
				public void onRestAPIMethodCallFailure(RestAPIMethod method,
						Exception e) {
					Debug.debugWrite("AOTM:: Exception sharing trip with networks: "
							+ e);
					synchronized (blocker) {
						blocker.notify();
					}
				}
			};

			ShareTripWithNetworks shareTripWithNetworks = new ShareTripWithNetworks(
					restAPIS, tripToShare);
			try {
				// The monitor is held from before execute until wait releases it, so the
				// listener's notify cannot run before this thread is waiting. Any exception,
				// interruption included, ends the wait without a retry.
				synchronized (blocker) {
					shareTripWithNetworks.execute();
					blocker.wait();
				}
			} catch (Exception e) {
			}
		} else if (!tripToShare.getFlag(Trip.FLAG_SHARE_NET) && tripToShare.getFlag(Trip.FLAG_SHARE_TRIP)) {
			RestAPISuccessFailureListener restAPIS = new RestAPISuccessFailureListener() {
				@Override
				public void onRestAPIMethodCallSuccess(RestAPIMethod method) {
					tripToShare.incrementRevisionNumByOne();
					synchronized (blocker) {
						blocker.notify();
					}
				}

				@Override
				public void onRestAPIMethodCallFailure(RestAPIMethod method,
						Exception e) {
					Debug.debugWrite("AOTM:: Exception setting trip public on web: "
							+ e);
					synchronized (blocker) {
						blocker.notify();
					}
				}
			};

			// make the trip public on the web
			ShareTrip shareTrip = new ShareTrip(restAPIS, tripToShare);
			try {
				synchronized (blocker) {
					shareTrip.execute();
					blocker.wait();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sync online and local ids into the trip and its children, tracks and POIs.
	 * 
	 * @param target
	 *            trip object to be updated with sync'ed ids.
	 * @param source
	 *            object contains new created online ids from web service.
	 */
	private final void syncServerIds(final Trip target, final Trip source) {
		// A source server id of -1 never overwrites the target's id. The track and POI ids below
		// are copied whatever their value.
		if (source.getServerId() != Trip.UNINITIALIZED) {
			target.setServerId(source.getServerId());
		}

		Vector targetTracks = target.getTracks();
		Vector sourceTracks = source.getTracks();

		// Tracks are matched by local id, comparing every pair. A target track with no match keeps
		// its current server id.
		for (int i = 0; i < targetTracks.size(); i++) {
			for (int j = 0; j < sourceTracks.size(); j++) {
				Track targetTrack = (Track) targetTracks.get(i);
				Track sourceTrack = (Track) sourceTracks.get(j);
				if (targetTrack.getId() == sourceTrack.getId()) {
					targetTrack.setServerId(sourceTrack.getServerId());
					break;
				}
			}
		}

		Vector targetPois = target.getPoints();
		Vector sourcePois = source.getPoints();

		for (int i = 0; i < targetPois.size(); i++) {
			for (int j = 0; j < sourcePois.size(); j++) {
				PointOfInterest targetPoi = (PointOfInterest) targetPois
						.get(i);
				PointOfInterest sourcePoi = (PointOfInterest) sourcePois
						.get(j);
				if (targetPoi.getId() == sourcePoi.getId()) {
					targetPoi.setServerId(sourcePoi.getServerId());

					// Media ids are copied only when both POIs carry media.
					if (targetPoi.getMedia() != null
							&& sourcePoi.getMedia() != null) {
						targetPoi.getMedia().setServerId(
								sourcePoi.getMedia().getServerId());
					}
					break;
				}
			}
		}
	}

	/**
	 * Synchronize local db with the web service. Here, we retrieve all trips
	 * that do not exist in the local db. Then, for each trip that exists, we
	 * check if the POIs in the local db are found in the trip from web service.
	 * If not, we either mark them dirty to be uploaded later or delete them if
	 * they do not need to be (already uploaded, requested to delete, etc.). We
	 * also do the same for tracks, two-way.
	 * 
	 * @param updateLocalDBListener
	 *            callback to be called after this task is finished.
	 * 
	 * @param tripIds
	 *            list of trips that are different or new when compared with web
	 *            service.
	 * @param idToRevisionNumberMap
	 *            a map containing revision number for trips
	 */
	private final void updateLocalDB(
			final CallbackHandler updateLocalDBListener,
			final Vector<Integer> tripIds/* ids of new or modified trips in the web */,
			final HashMap<Integer, Integer> idToRevisionNumberMap) {
		Debug.debugWrite("AOTM:: ######## Step4 - Updating local db #########");

		final SQLiteTripManager sqlTM = (SQLiteTripManager) (TripManager
				.getInstance());

		Vector<Integer> modifiedTripIds = new Vector<Integer>();
		Vector<Integer> newTripIds = new Vector<Integer>();

		// Trips missing from the local db are fetched in one batch. Trips that already exist are
		// fetched one by one below.
		for (int i = 0; i < tripIds.size(); i++) {
			int tripId = tripIds.get(i).intValue();

			if (!sqlTM.exists(tripId)) {// new trip on the web
				newTripIds.add(tripId);
			} else {// this trip exists in the local db > modified on the web
				modifiedTripIds.add(tripId);
			}
		}

		Debug.debugWrite("OTM:: numModifiedTrips: " + modifiedTripIds.size());
		Debug.debugWrite("OTM:: numNewTrips: " + newTripIds.size());

		final Vector<Integer> finalModifiedTripIds = modifiedTripIds;

		// Handling new trips from the web
		RestAPISuccessFailureListener listener = new RestAPISuccessFailureListener() {
			@Override
			public void onRestAPIMethodCallSuccess(RestAPIMethod method) {

				if (method != null) {// handle new trip
					Debug.debugWrite("AOTM:: ######## Step4-2 #########");
					Vector newTrips = ((GetTripList) method).getTrips();

					for (int i = 0; i < newTrips.size(); i++) {
						Trip newTrip = (Trip) newTrips.get(i);
						newTrip.onMetadataDownloaded();
						// Every id passed in has an entry in the revision map, because syncTrips
						// fills the list and the map together. A missing entry would fail when
						// unboxed.
						newTrip.setRevisionNumber(idToRevisionNumberMap
								.get(newTrip.getServerId()));
						sqlTM.insertTrip(newTrip); // insert the new trip into
													// the local db
					}
				}

				// Handle modified trips
				final Enumeration en = finalModifiedTripIds.elements();

				// Modified trips are fetched one at a time. Each GetTrip success handler starts
				// the next fetch from the shared enumeration, and the last one fires
				// updateLocalDBListener.
				if (en.hasMoreElements()) {
					RestAPISuccessFailureListener getTripL = new RestAPISuccessFailureListener() {
						@Override
						public void onRestAPIMethodCallSuccess(
								RestAPIMethod method) {
							Trip trip = ((GetTrip) method).getTrip();

							// The fetched trip carries server ids only, so its local row is found
							// through the server id.
							int tripId = sqlTM
									.getTripLocalIdByServerId(trip.getServerId());

							Vector poisFromWeb = trip.getPoints();
							ArrayList poisIdsInWeb = new ArrayList(
									poisFromWeb.size());

							for (int i = 0; i < poisFromWeb.size(); i++) {
								poisIdsInWeb
										.add(new Integer(
												((PointOfInterest) poisFromWeb
														.get(i)).getServerId()));
							}

							// need to add this so that the IN clause of the
							// query
							// won't throw any error
							poisIdsInWeb.add(new Integer(-1));

							ArrayList dirtyPois = sqlTM
									.getModifiedPoiServerIdsNotInSet(
											poisIdsInWeb, tripId);
							// Dirty POIs are marked for upload before the delete, and their ids
							// join the keep-set, so local edits absent from the web survive.
							// Tracks follow the same order below.
							sqlTM.preparePoisForUpload(dirtyPois);
							// the dirty pois are added to the set so that
							// they are not deleted below
							poisIdsInWeb.addAll(dirtyPois);
							sqlTM.deletePOIsNotInSet(poisIdsInWeb, tripId);

							// two way sync for tracks

							Vector tracksFromWeb = trip.getTracks();
							ArrayList tracksIdsInWeb = new ArrayList(
									tracksFromWeb.size());

							for (int i = 0; i < tracksFromWeb.size(); i++) {
								tracksIdsInWeb.add(new Integer(
										((Track) tracksFromWeb.get(i))
												.getServerId()));
							}

							// need to add this so that the IN clause of the
							// query
							// won't throw any error
							tracksIdsInWeb.add(new Integer(-1));

							ArrayList dirtyTracks = sqlTM
									.getModifiedTrackServerIdsNotInSet(
											tracksIdsInWeb, tripId);
							sqlTM.prepareTracksForUpload(dirtyTracks);

							// the dirty tracks are added to the set so that
							// they are not deleted below
							tracksIdsInWeb.addAll(dirtyTracks);
							sqlTM.deleteTracksNotInSet(tracksIdsInWeb, tripId);

							// get the complete trip from local db
							Trip tripFromLocal = sqlTM.getFullTrip(tripId);

							// The local flags are copied onto the web trip so that they survive
							// the merge.
							trip.setFlags(tripFromLocal.getFlags());
							trip.onFullTripDownloaded();

							tripFromLocal.merge(trip);

							// merge the pois from the web into the local ones,
							// collecting the pois that are not found locally
							Enumeration enWeb = trip.getPoints().elements();
							AdvancedVector pointsToAdd = new AdvancedVector();
							OrderInTripComparator comparator = new OrderInTripComparator();
							PointOfInterest poi;
							PointOfInterest tripPoi;
							// A web POI is merged into the local POI with the same server id. It
							// is queued as new when the trip has no local POI, or when the last
							// local POI has been compared without a match.
							while (enWeb.hasMoreElements()) {
								poi = (PointOfInterest) enWeb.nextElement();

								Enumeration tripEn = tripFromLocal.getPoints()
										.elements();
								if (!tripEn.hasMoreElements()) {
									pointsToAdd.addElementSorted(poi, comparator);
								}
								while (tripEn.hasMoreElements()) {
									tripPoi = (PointOfInterest) tripEn
											.nextElement();
									if (tripPoi.getServerId() == poi
											.getServerId()) {
										tripPoi.merge(poi);
										break;
									} else if (!tripEn.hasMoreElements()) {
										pointsToAdd.addElementSorted(poi,
												comparator);
									}
								}
							}

							// Merge new points, order of point needs to be
							// calculate relevant to the
							// tripFromLocal
							enWeb = pointsToAdd.elements();
							while (enWeb.hasMoreElements()) {
								poi = (PointOfInterest) enWeb.nextElement();
								// New POIs are appended in their web order, renumbered after the
								// local ones. For example, with 3 local POIs and new web POIs at
								// orders 5 and 2, they are added as 2 then 5 and get orders 3 and
								// 4.
								poi.setOrderInTrip(tripFromLocal.getPoints()
										.size());
								tripFromLocal.getPoints().add(poi);
							}

							// merger tracks
							enWeb = trip.getTracks().elements();
							Track track;
							Track tempTrack;
							while (enWeb.hasMoreElements()) {
								track = (Track) enWeb.nextElement();

								Enumeration tripEn = tripFromLocal.getTracks()
										.elements();
								if (!tripEn.hasMoreElements()) {
									tripFromLocal.addTrackAndUpdateStats(track);
								}
								while (tripEn.hasMoreElements()) {
									tempTrack = (Track) tripEn.nextElement();

									if (tempTrack.getServerId() == track
											.getServerId()) {
										tempTrack.merge(track);

										break;
									} else if (!tripEn.hasMoreElements()) {
										tripFromLocal.addTrackAndUpdateStats(track);
									}
								}
							}

							// the trip still exists on the web, so clear any
							// pending local delete
							if (tripFromLocal.isToDelete()) {
								tripFromLocal.setToDelete(false);
								tripFromLocal.setDeletedOnWeb(false);
							}

							Debug.debugWrite("AOTM:: ##### Updating trip "
									+ tripFromLocal.getId() + " #######");
							sqlTM.updateTrip(tripFromLocal, false);

							Debug.debugWrite("AOTM:: Trip w/ sid "
									+ tripFromLocal.getServerId()
									+ " has SRNum "
									+ idToRevisionNumberMap.get(new Integer(
											tripFromLocal.getServerId()))
									+ " - RNum "
									+ tripFromLocal.getRevisionNumber());

							// The stored revision number is set to the server's after updateTrip,
							// so the next isDifferentThanLocal check sees this trip as current.
							sqlTM.updateTripRevisionNum(
									tripFromLocal.getId(),
									idToRevisionNumberMap
											.get(new Integer(
													tripFromLocal.getServerId())));

							if (en.hasMoreElements()) {
								new GetTrip(this, (Integer) en.nextElement())
										.execute();
							} else {
								Debug.debugWrite("AOTM:: ######## Step4: no more trip is found modified on the web #########");
								updateLocalDBListener.callbackAction(null, null);
							}
						}

						@Override
						public void onRestAPIMethodCallFailure(
								RestAPIMethod method, Exception e) {
							Debug.debugWrite("AOTM:: Error getting trip: " + e);
							// A failed fetch ends the chain: the remaining modified trips are not
							// fetched, and the error goes to the listener.
							updateLocalDBListener.callbackAction(e, null);
						}
					};

					new GetTrip(getTripL, (Integer) en.nextElement()).execute();
				} else {
					Debug.debugWrite("AOTM:: ######## Step4: no trip is found modified on the web #########");
					// no trip is found modified on the web
					updateLocalDBListener.callbackAction(null, null);
				}
			}

			@Override
			public void onRestAPIMethodCallFailure(RestAPIMethod method,
					Exception e) {
				Debug.debugWrite("AOTM:: Exception1 fetching trip list by date: "
						+ e);
				updateLocalDBListener.callbackAction(e, null);
			}
		};

		// We have new trips on the web, get them, the listener then handles
		// the modified ones
		if (!newTripIds.isEmpty()) {
			new GetTripList(listener, newTripIds).execute();
		} else {
			// A null method tells the success handler that there were no new trips, so it goes
			// straight to the modified ones.
			listener.onRestAPIMethodCallSuccess(null);
		}
	}

	/**
	 * Upload local db's changes, tracks, POIs, etc... from local db to server
	 * db. Here, we query the local db to find trips that are dirty (tagged so
	 * we can upload later, per two way sync's requirement) and sync them with
	 * the server db.
	 * 
	 * @param listener
	 *            callback handler that need to be executed upon this operation
	 *            is finished.
	 */
	private final void uploadLocalChanges(final CallbackHandler listener) {
		Debug.debugWrite("AOTM:: ######## Step 5 #########");

		final int[] ids = ((SQLiteTripManager) (TripManager.getInstance()))
				.getTripsToSyncWithWeb();
		Debug.debugWrite("AOTM:: numTripsToUpload: " + ids.length);

		for (int i = 0; i < ids.length; i++) {
			Debug.debugWrite("AOTM:: Trip to upload: " + ids[i]);
		}

		// With no dirty trips the listener is called at once, so the sync still completes.
		if (ids.length > 0) {
			CallbackHandler uploadNChildrenListener = new CallbackHandler() {
				// Starts at 1 because ids[0] is handled before this handler first runs.
				int index = 1;// the current id being processed

				@Override
				public boolean callbackAction(Object caller, String msg) {
					// An upload error is recorded but does not stop the loop; the remaining trips
					// are still uploaded.
					if (caller instanceof Exception) {
						Debug.debugWrite("OTM:: Error uploading trips: "
								+ caller.toString());
						onSyncException();
					}

					// A skipped recording trip advances the index and recurses directly. A run of
					// consecutive skips therefore deepens the call stack by one frame per skip.
					if (index < ids.length) {
						// don't get the trip that is being recorded
						if (ids[index] != ConfigurationManager.currentlyRecordingTripId
								.get()) {
							Trip tmpTrip = ((SQLiteTripManager) TripManager
									.getInstance()).retrieveTrip(ids[index++],
									false, true);
							saveAndSync(tmpTrip, this);
						} else {
							index++;
							this.callbackAction(null, null);
						}
					} else {
						// The final listener call always reports success; upload errors are only
						// kept in occurredException.
						listener.callbackAction(null, null);
					}

					return true;
				}
			};

			// don't upload trip that is being recorded
			if (ids[0] != ConfigurationManager.currentlyRecordingTripId.get()) {
				Trip tmpTrip = ((SQLiteTripManager) TripManager.getInstance())
						.retrieveTrip(ids[0], false, true);
				saveAndSync(tmpTrip, uploadNChildrenListener);
			} else {
				uploadNChildrenListener.callbackAction(null, null);
			}
		} else {
			listener.callbackAction(null, null);
		}
	}

	@Override
	public boolean isSyncing() {
		synchronized (syncStatus) {
			return isSyncing;
		}
	}

	/**
	 * Save and syn call, during this call, ids that returned from web service
	 * are injected back to the trip object.
	 * 
	 * @param trip
	 *            trip to be uploaded.
	 * @param callbackListener
	 *            callback to be executed after action is performed.
	 */
	public final void saveAndSync(final Trip trip,
			CallbackHandler callbackListener) {
		saveAndSync(trip, callbackListener, false);
	}

	/**
	 * Save and sync a trip to the web for a give trip, or delete it on the web
	 * if it is marked to be deleted. Callback handler will be called after
	 * this action is performed.
	 * 
	 * @param trip
	 *            trip to be saved and sync.
	 * @param callbackListener
	 *            call back handler that needs to be called after this action is
	 *            performed.
	 * @param broadcastUponFinish
	 *            if the upload trip process is finished, broadcast an intent to
	 *            the caller
	 */
	public final void saveAndSync(final Trip trip,
			final CallbackHandler callbackListener, final boolean broadcastUponFinish) {
		// create listener for web service.
		RestAPISuccessFailureListener saveAsyncListener = new RestAPISuccessFailureListener() {
			@Override
			public void onRestAPIMethodCallSuccess(RestAPIMethod method) {
				if (method instanceof SynchronizedSave) {
					// Whatever fails in this block, the finally still saves the trip with the ids
					// it has and stores its revision number.
					try {
						Trip resultTrip = ((SynchronizedSave) method).getTrip();

						// sync ids
						syncServerIds(trip, resultTrip);
						trip.incrementRevisionNumByOne();
						trip.onTripUploaded();

						// upload the media of the trip's points
						uploadMedia(trip.getPoints(), trip);

						// only share trip with networks when trip is uploaded
						shareWithNetworks(trip);

					} catch (Exception e) {
						Debug.debugWrite("AOTM:: Exception executing saveAndSync: "
								+ e);
					} finally {
						// resave the trip, now with server Id
						((SQLiteTripManager) TripManager.getInstance())
								.saveTrip(trip);
						((SQLiteTripManager) TripManager.getInstance())
								.updateTripRevisionNum(trip.getId(),
										trip.getRevisionNumber());
					}
				} else {
					// Any success that is not a SynchronizedSave comes from DeleteTrip, so the
					// local copy is removed as well.
					trip.setDeletedOnWeb(true);
					trip.setToDelete(false);
					((SQLiteTripManager) TripManager.getInstance()).deleteTrip(
							trip.getId(), activity);
				}

				if (broadcastUponFinish) {
					context.sendBroadcast(new Intent(
							BROADCAST_ACTION_TRIP_UPLOAD_FINISHED));
				}

				// isSavingTrip is cleared before the callback runs, so a save started from the
				// callback keeps it true.
				synchronized (saveTripStatus) {
					isSavingTrip = false;
				}

				if (callbackListener != null) {
					// On success the callback receives the trip's server id as an Integer, and on
					// failure the Exception, so callers tell them apart by type.
					callbackListener.callbackAction(new Integer(
							trip.getServerId()), null);
				}
			}

			@Override
			public void onRestAPIMethodCallFailure(RestAPIMethod method,
					Exception e) {
				if (broadcastUponFinish) {
					context.sendBroadcast(new Intent(
							BROADCAST_ACTION_TRIP_UPLOAD_FINISHED));
				}
				synchronized (saveTripStatus) {
					isSavingTrip = false;
				}

				if (callbackListener != null) {
					callbackListener.callbackAction(e, null);
				}
			}
		};

		// Start a saving and syncing task with the web
		synchronized (saveTripStatus) {
			// Set before execute so that it is already true while the request is in flight.
			isSavingTrip = true;
		}

		RestAPIMethod action;

		if (trip.isToDelete()) {
			action = new DeleteTrip(saveAsyncListener, trip.getServerId());
		} else {
			action = new SynchronizedSave(saveAsyncListener, trip);
		}

		action.execute();
	}

	@Override
	public void syncTrips() {
		Debug.debugWrite("AOTM:: Start syncing...");

		synchronized (syncStatus) {
			isSyncing = true;
		}

		// Cleared for each run so that only errors from this run are reported.
		occurredException = null;

		// Step 1: link unsaved trips to users
		Debug.debugWrite("AOTM:: ######## Step1 #########");
		// if there are anonymous trips and user is logged in, assign them to
		// current user
		int curUserId = (int) ConfigurationManager.userId.get();
		// A user id of -1 means nobody is logged in, so anonymous trips keep their owner.
		if (curUserId != -1) {
			int[][] flags = new int[][] { { Trip.FLAG_OWNED_BY_ANONYMOUS, 1 } };
			int[] ids = TripManager.getInstance().getTripIdsByFlags(flags);
			Debug.debugWrite("AOTM:: numAnonymousTrips= " + ids.length);
			for (int i = 0; i < ids.length; i++) {
				TripManager.getInstance().setServerOwnerIdByTripId(curUserId,
						ids[i]);
			}
		}

		// Step 2: get trip ids from the web
		Debug.debugWrite("AOTM:: ######## Step2 #########");

		RestAPISuccessFailureListener listener = new RestAPISuccessFailureListener() {

			// list of trips id's that are different from web (or new)
			Vector<Integer> tripIds;

			// a hashmap contains the revision number from the web of trips
			HashMap<Integer, Integer> idToRevisionNumMap;

			CallbackHandler updateLocalDBListener = new CallbackHandler() {
				@Override
				public boolean callbackAction(Object caller, String msg) {
					// Every terminal path clears isSyncing before notifying tripSynchandler.
					if (caller instanceof Exception) {
						Debug.debugWrite("AOTM:: Error updating local db: "
								+ caller.toString());

						synchronized (syncStatus) {
							isSyncing = false;
						}

						if (tripSynchandler != null) {
							tripSynchandler.callbackAction(caller, null);
						}
					} else {
						CallbackHandler uploadLocalChangesListener = new CallbackHandler() {
							@Override
							public boolean callbackAction(Object caller,
									String msg) {
								if (caller instanceof Exception) {
									Debug.debugWrite("OTM:: Sync failed2: "
											+ caller.toString());

									synchronized (syncStatus) {
										isSyncing = false;
									}

									if (tripSynchandler != null) {
										tripSynchandler.callbackAction(caller,
												null);
									}
								} else {
									Debug.debugWrite("OTM:: Sync completed.");
									synchronized (syncStatus) {
										isSyncing = false;
									}

									// we update the last synched date
									ConfigurationManager.lastSyncedDateTime
											.set(new DateTime().getTime());

									if (tripSynchandler != null) {
										tripSynchandler.callbackAction(null,
												null);
									}
								}

								return true;
							}
						};

						uploadLocalChanges(uploadLocalChangesListener);
					}

					return true;
				}
			};

			public void onRestAPIMethodCallSuccess(RestAPIMethod method) {
				Debug.debugWrite("AOTM:: ######## Step3 #########");

				Vector ids = ((GetTripListIDsAndRevisionNumber) method)
						.getIdList();

				if (ids != null) {
					Debug.debugWrite("OTM:: numOfIds= " + ids.size());

					ids.addElement(new Integer(-1)); // trick to avoid sql
														// exception when having
														// NOT IN in where clause

					SQLiteTripManager sqlTM = (SQLiteTripManager) TripManager
							.getInstance();

					Vector tripsLocalIds = sqlTM.getTripLocalIdsByServerIds(ids);

					// get trip ids that aren't in the set and set those trips
					// to manual sync
					// (happens when a trip that is deleted on the web.)
					Vector<Integer> tripDirtyIDs = sqlTM.getDirtyTripsInSet(sqlTM
							.getTripsNotInSet(tripsLocalIds));

					// Local trips missing on the web are deleted unless dirty. Dirty ones are kept
					// and marked for upload.
					if (tripDirtyIDs.size() > 0) {
						sqlTM.prepareTripsForUpload(tripDirtyIDs); // mark all
																	// the
																	// trip's
																	// ids as
																	// dirty for
																	// manual
																	// syncing

						tripsLocalIds.addAll(tripDirtyIDs);
						// don't delete any of the modified trip
					}

					// delete all trips that aren't in the tripLocalIds
					sqlTM.deleteTripsExcludingLocalIds(tripsLocalIds, activity);

					// server ids of new or modified trips
					tripIds = new Vector<Integer>();
					idToRevisionNumMap = new HashMap<Integer, Integer>();

					Vector revisNums = ((GetTripListIDsAndRevisionNumber) method)
							.getRevisionNumList();

					// The sentinel is removed before the loop so that ids and revisNums line up
					// index for index.
					ids.removeElementAt(ids.size() - 1); // remove the -1
															// added above
					for (int i = 0; i < ids.size(); i++) {
						int tripId = ((Integer) ids.get(i)).intValue();
						int revisNum = ((Integer) revisNums.get(i)).intValue();

						// get trips that are not in the local db OR trip is
						// different from web ==> this is out-of-date trip,
						// we'll update them in step 4
						if (!sqlTM.exists(tripId)
								|| sqlTM.isDifferentThanLocal(tripId, revisNum)) {
							tripIds.add(new Integer(tripId));
							idToRevisionNumMap.put(new Integer(tripId),
									new Integer(revisNum));
						}
					}
				}

				// tripIds is null when the web returned no id list; step 4 is then skipped and the
				// upload still runs.
				if (tripIds == null || tripIds.isEmpty()) {
					Debug.debugWrite("AOTM:: No change found on web > skip step4");
					updateLocalDBListener.callbackAction(null, null);
				} else {
					updateLocalDB(updateLocalDBListener, tripIds,
							idToRevisionNumMap);
				}
			}

			public void onRestAPIMethodCallFailure(RestAPIMethod method,
					Exception e) {
				Debug.debugWrite("AOTM:: Exception getting trip ids: " + e);
				// skip updating the local db and go on with the upload
				updateLocalDBListener.callbackAction(null, null);
			}
		};

		new GetTripListIDsAndRevisionNumber(listener).execute();
	}

	/**
	 * Comparator used to compare the order in trip attributes of two points
	 * of interest.
	 */
	public class OrderInTripComparator implements Comparator {
		/**
		 * Returns a negative value, zero or a positive value as the first POI's order in trip is
		 * lower than, equal to or higher than the second's.
		 */
		public int compareTo(Object object1, Object object2) {
			return ((PointOfInterest) object1).getOrderInTrip()
					- ((PointOfInterest) object2).getOrderInTrip();
		}
	}
}
