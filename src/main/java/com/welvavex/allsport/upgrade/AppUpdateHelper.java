/*
 * Moves trips out of two old record stores, an index and a trip store, into the SQLite trip
 * manager, and reports progress through a shared static counter. isUpdatedFromVersion_3_X_X checks
 * that both old stores can be opened. startDataMigrationFromVersion3_X_X then reads each index
 * record and loads the matching trip record. It decodes that record with the private
 * deserializers, inserts it anew with fresh ids and deletes the old records. The decoders read a
 * tagged stream: each object has a run of optional fields, each guarded by a presence check,
 * followed by child objects found by peeking at their type tag.
 */
package com.welvavex.allsport.upgrade;

import android.util.Log;

import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.file.SQLiteRecordStore;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.file.RecordEnumeration;
import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.RMSTripManager;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.dao.Util;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import java.io.IOException;

/**
 * This class will be responsible for tasks that need to be performed while
 * updating the application
 * 
 */
public class AppUpdateHelper {

	/**
	 * Shared across calls; it starts at 0, rises during a migration and ends at the percentage
	 * share passed in, whether or not trips failed.
	 */
	private static int progress = 0;

	public static boolean isUpdatedFromVersion_3_X_X() {
		boolean isUpdated = true;

		// Check whether the old trip record stores are present or not
		try {
			// Any exception from either open yields false, so true needs both stores to open.
			SQLiteRecordStore.openRecordStore(
					RMSTripManager.TRIP_INDEX, false);
			SQLiteRecordStore.openRecordStore(
					RMSTripManager.TRIP_STORE, false);
		} catch (Exception e) {
			isUpdated = false;
		}

		return isUpdated;
	}

	/**
	 * Gets the upgrade progress percentage
	 * 
	 * @return upgrade progress percentage
	 */
	public static int getUpgradeProgress() {
		return progress;
	}

	/**
	 * Resets the app update progress percentage to 0
	 */
	public static void resetUpgradeProgress() {
		progress = 0;
	}

	/**
	 * This method starts the data migration if the user had been using
	 * AllSport GPS version - 3.x.x
	 * 
	 * @param percentage
	 *            percentage assign for this activity
	 */
	public static void startDataMigrationFromVersion3_X_X(int percentage) {
		progress = 0;
		ConfigurationManager.useMagneticCompass.set(true);
		ConfigurationManager.activityAutoStart.set(false);

		// The first 60% of the share is credited up front, and each migrated trip adds its part of
		// the next 30%. With percentage 100 and 4 trips this gives 60, then 30*100/400 = 7 per
		// trip (7.5 truncated), so 88 before the final jump to 100.
		progress = (60 * percentage) / 100;

		// Trip data is stored in two record stores, an index and the trip store
		RecordStore oldTripIndexStore = null;
		RecordStore oldTripStore = null;
		RecordEnumeration e = null;
		boolean tripFailed = false;

		try {
			// Open old stores
			oldTripIndexStore = SQLiteRecordStore.openRecordStore(
					RMSTripManager.TRIP_INDEX, false);
			oldTripStore = SQLiteRecordStore.openRecordStore(
					RMSTripManager.TRIP_STORE, false);
			e = oldTripIndexStore.enumerateRecords(false);

			// totalTrips is the size the index store reports, used only as the divisor for the
			// per-trip progress step.
			int totalTrips = oldTripIndexStore.getSize();

			while (e.hasNextElement()) {
				int indexId = e.nextRecordId();
				// A failing trip is skipped without deleting its records, and the old stores are
				// then kept so its data is not lost.
				try {
					Trip trip = new Trip();
					// Load trip
					trip.setIdAndTimeStamp(RMSTripManager
							.getTripIndexRecord(oldTripIndexStore, indexId),
							indexId);

					int storeId = trip.getId();
					byte[] tripBytes = oldTripStore.getRecord(storeId);
					// Decoding builds a new Trip, so the ids taken from the index are written back
					// onto it afterwards. With extended true and metaDataOnly false, settings,
					// tracks and points are all read.
					trip = deserializeVersion3XTrip(tripBytes, true, false);
					trip.setId(storeId);
					trip.setIndexId(indexId);

					// Migrate the trip just loaded
					migrateTrip(trip);

					// Delete old trip
					oldTripIndexStore.deleteRecord(indexId);
					oldTripStore.deleteRecord(storeId);
					RMSTripManager.removeFromCaches(indexId);

					progress += (30 * percentage) / (100 * totalTrips);
				} catch (Exception ex) {
					tripFailed = true;
					Log.w("AUM::startUpgrading", "Unable to migrate trip", ex);
				}
			}

			Trip.postDeserialization();
		} catch (Throwable t) {
			tripFailed = true;
			Log.w("AUM::startUpgrading", "Unable to retrieve trip records", t);
		}

		// The enumeration is destroyed and both stores are closed on success and failure alike;
		// close errors are ignored so the cleanup carries on.
		if (e != null) {
			e.destroy();
		}

		if (oldTripIndexStore != null) {
			try {
				oldTripIndexStore.closeRecordStore();
			} catch (Throwable t) {
			}
		}

		if (oldTripStore != null) {
			try {
				oldTripStore.closeRecordStore();
			} catch (Throwable t) {
			}
		}

		if (tripFailed) {
			progress = percentage;
			return;
		}

		// Delete the old stores
		try {
			// The old stores are deleted unless a trip failed to migrate, and progress always ends
			// at the full share.
			SQLiteRecordStore.deleteRecordStore(RMSTripManager.TRIP_STORE);
		} catch (Exception ex) {
			Log.w("AUM::upgradeFromVersion3_X_X", "Unable to delete trip store",
					ex);
		}

		try {
			SQLiteRecordStore.deleteRecordStore(RMSTripManager.TRIP_INDEX);
		} catch (Exception ex) {
			Log.w("AUM::upgradeFromVersion3_X_X", "Unable to delete trip index store", ex);
		}

		progress = percentage;
	}

	private static void migrateTrip(Trip trip) {
		// Only migrate trips that aren't on the server
		if (trip.getServerId() == Trip.UNINITIALIZED || !trip.getFlag(Trip.FLAG_UPLOADED)) {
			// The cast assumes the manager instance is the SQLite one; a ClassCastException here
			// is caught by the caller's per-trip handler.
			SQLiteTripManager tripManager = (SQLiteTripManager) TripManager
					.getInstance();

			// Reset all IDs
			trip.setServerId(Trip.UNINITIALIZED);
			// Ids are cleared so the insert stores the trip, its tracks and its points as new
			// records with fresh ids, and the owner becomes the configured user.
			trip.setId(Trip.UNINITIALIZED);
			trip.setServerOwnerId((int) ConfigurationManager.userId.get());

			// Set everything as dirty
			trip.setDirtyFlags(Integer.MAX_VALUE);
			trip.setFlag(Trip.FLAG_UPLOAD_SKIPPED, true);

			Iterable<Track> tracks = trip.getTracks();
			for (Track t : tracks) {
				t.setId(Track.UNINITIALIZED);
				t.setServerId(Track.UNINITIALIZED);
				t.setDirtyFlags(Integer.MAX_VALUE);
			}

			Iterable<PointOfInterest> pois = trip.getPoints();
			for (PointOfInterest poi : pois) {
				poi.setId(PointOfInterest.UNINITIALIZED);
				poi.setServerId(PointOfInterest.UNINITIALIZED);
				poi.setDirtyFlags(Integer.MAX_VALUE);

				Media m = poi.getMedia();
				if (m != null) {
					// The media keeps its local id; only its server id is cleared.
					m.setServerId(Media.UNINITIALIZED);
					m.setDirtyFlags(Integer.MAX_VALUE);
				}
			}

			tripManager.insertTrip(trip);
		}
	}

	/*
	 * Deserialization methods for data migration from version 3.x.x
	 */

	private static Trip deserializeVersion3XTrip(byte[] data, boolean extended,
			boolean metaDataOnly) throws IOException, OutOfMemoryError {
		// The read order must match how the records were written: each nextFieldPresent reads a
		// presence marker, and the value follows only when that marker is set.
		PositionalInputStream str = new PositionalInputStream(data);
		ObjectInputStream in = new ObjectInputStream(str);
		
		Trip newTrip = null;

		try {
			// Verify type
			Serialization.verifyType(in, Serialization.TYPE_TRIP);
			newTrip = new Trip();
			in.startReadingObject();

			if (in.nextFieldPresent()) {
				newTrip.setFlags(in.readInt());
			}

			if (in.nextFieldPresent()) {
				newTrip.setServerId(in.readInt());
			}
			if (in.nextFieldPresent()) {
				newTrip.setTimeStamp(Serialization.deserializeTime(in.readInt()));
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setName(in.readUTF());
			}
			if (in.nextFieldPresent()) {
				newTrip.setSummary(in.readUTF());
			}
			int activityType;
			if (in.nextFieldPresent()) {
				activityType = in.readInt();
			} else {
				// A missing activity field maps to OTHER_ID.
				activityType = ActivityManager.OTHER_ID;
			}
			newTrip.setActivity(ActivityManager.getActivityById(activityType));

			if (in.nextFieldPresent()) {
				newTrip.setTotalDistance(Serialization.deserializeDistance(in
						.readInt()));
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setMaxSpeed(Serialization.deserializeSpeed(in.readInt()));
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setTotalTime(in.readInt());
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setRestingTime(in.readInt());
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setUnaccountedTime(in.readInt());
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setElevationGain((int) Serialization.deserializeDistance(in
						.readInt()));
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setElevationLoss((int) Serialization.deserializeDistance(in
						.readInt()));
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setCalories(in.readInt());
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setTrailHead(in.readUTF());
	
			}
			if (in.nextFieldPresent()) {
				// Unused field
				in.readInt();
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setDescription(in.readUTF());
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setTrailHeadLatitude(Serialization.deserializeCoordinate(in
						.readInt()));
	
			}
			if (in.nextFieldPresent()) {
				newTrip.setTrailHeadLongitude(Serialization.deserializeCoordinate(in
						.readInt()));
	
			}
			
			// Load trip settings
	
			if (extended) {
				if (in.nextFieldPresent()) {
					newTrip.setActiveDistance(Serialization.deserializeDistance(in.readInt()));
				}
	
				if (in.nextFieldPresent()) {
					newTrip.setFlag(Trip.FLAG_SHARE_NET, in.readBoolean());
				}
	
				if (in.nextFieldPresent()) {
					newTrip.setFlag(Trip.FLAG_SHARE_TWITTER, in.readBoolean());
				}
	
				if (in.nextFieldPresent()) {
					newTrip.setFlag(Trip.FLAG_SHARE_FB, in.readBoolean());
				}
				
				if (in.nextFieldPresent()) {
					newTrip.setFlag(Trip.FLAG_SHARE_TRIP, in.readBoolean());
				}
			}
			in.doneReadingObject();
	
			if (!metaDataOnly) {
				// Load all tracks and points
				boolean hasNext = false;
				// Each pass peeks at the next tag. Track and point tags are consumed with read()
				// before decoding, unknown types are skipped, and any other known type stops the
				// loop with its tag left unread. Each added track also becomes the current track,
				// so the last one read stays current.
				while (!hasNext) {
					int peekType = in.peek();
					if (peekType == Serialization.TYPE_TRACK) {
						in.read();
						Track track = deserializeVersion3XTrack(in, extended);
						newTrip.addTrack(track);
						newTrip.setCurrentTrack(track);
					} else if (peekType == Serialization.TYPE_POINT_OF_INTEREST) {
						in.read();
						PointOfInterest point = deserializeVersion3XPoi(in, extended);
						newTrip.getPoints().addElement(point);
					} else if (!Serialization.isKnownType(peekType)) {
						in.skipObject();
					} else {
						hasNext = true;
					}
	
					// Memory is checked after every child object.
					Util.checkForLowMemory();
				}
	
				Track.postDeserialization();
				newTrip.calculateRelativeStats();
				newTrip.calculateCalories();
			}
	
			if (!extended) {
				// Without extended settings, active distance and time are derived from the tracks
				// instead.
				newTrip.deriveActiveDistanceAndTimeFromTracks();
			}
	
			newTrip.calculateActiveTime();
			newTrip.setMetadataOnly(metaDataOnly);
		} catch (Exception e) {
			// Return whatever has been read so far
		}
		// When decoding threw an exception, the trip holds only what was read so far; it is null
		// when the type check failed.
		return newTrip;
	}
	
	private static Track deserializeVersion3XTrack(ObjectInputStream in,
			boolean extended) throws IOException, OutOfMemoryError {
		Track newTrack = new Track();
	
		// Read track data members
		in.startReadingObject();
		// Five base fields are read in fixed order; extended records add resting time, unaccounted
		// time, active distance and the reduction flag.
		if (in.nextFieldPresent())
			newTrack.setName(in.readUTF());
		if (in.nextFieldPresent())
			newTrack.setDescription(in.readUTF());
		if (in.nextFieldPresent())
			newTrack.setDistance(Serialization.deserializeDistance(in.readInt()));
		if (in.nextFieldPresent())
			newTrack.setTotalTime(in.readInt());
		if (in.nextFieldPresent())
			newTrack.setCalories(in.readInt());
	
		// Load track settings
		if (extended) {
			if (in.nextFieldPresent()) {
				newTrack.setRestingTime(in.readInt());
			}
	
			if (in.nextFieldPresent()) {
				newTrack.setUnaccountedTime(in.readInt());
			}
	
			if (in.nextFieldPresent()) {
				newTrack.setActiveDistance(Serialization.deserializeDistance(in
						.readInt()));
			}
	
			if (in.nextFieldPresent()) {
				newTrack.setPointReductionApplied(in.readBoolean());
			}
		}
	
		in.doneReadingObject();
	
		// Read in all the positions
		boolean hasNext = false;
		// prevPosition is replaced by every decoded position, so a null position breaks the chain
		// and the next interval is not counted.
		GpsPosition prevPosition = null;
		while (!hasNext) {
			int peekType = in.peek();
			if (peekType == Serialization.TYPE_POINT) {
				in.read();
				GpsPosition position = GpsPosition.deserialize(in, extended);
				newTrack.addPosition(position, true, false);
	
				// Each interval between consecutive positions is credited by the new position's
				// type. Seconds are truncated, so 2500 ms counts as 2. Type 1 adds distance and
				// active time, 2 adds resting time, 4 adds unaccounted time, and other types add
				// nothing. An extended record already holds the distance and the resting and
				// unaccounted totals, so only active time is added then.
				if (position != null && prevPosition != null) {
					long seconds = (position.getGpsFixData()
							.getSystemTimestamp() - prevPosition
							.getGpsFixData().getSystemTimestamp()) / 1000;
	
					switch (position.getType()) {
					case GpsPosition.TYPE_ACTIVE:
						if (!extended)
							newTrack.setActiveDistance(newTrack.getActiveDistance()
									+ GeodeticUtil.getAccurateDistance(
											prevPosition.getGpsFixData(),
											position.getGpsFixData()));
						newTrack.setActiveTime(newTrack.getActiveTime()
								+ (int) seconds);
						break;
					case GpsPosition.TYPE_RESTING:
						if (!extended)
							newTrack.setRestingTime(newTrack.getRestingTime()
									+ (int) seconds);
						break;
					case GpsPosition.TYPE_UNACCOUNTED:
						if (!extended)
							newTrack.setUnaccountedTime(newTrack
									.getUnaccountedTime()
									+ (int) seconds);
						break;
					default:
						break;
					}
				}
				prevPosition = position;
			} else if (!Serialization.isKnownType(peekType)) {
				in.skipObject();
			} else {
				hasNext = true;
			}
	
			if (20 <= 0) {
				Util.checkForLowMemory();
			}
		}
	
		// Calories and active time are computed only after all positions have been added.
		newTrack.calculateCalories(false);
		newTrack.calculateActiveTime();
	
		return newTrack;
	}
	
	private static PointOfInterest deserializeVersion3XPoi(ObjectInputStream in,
			boolean extended) throws IOException {
		PointOfInterest newPoi = new PointOfInterest();
		in.startReadingObject();
	
		if (in.nextFieldPresent())
			newPoi.setServerId(in.readInt());
		if (in.nextFieldPresent())
			newPoi.setTimestamp(Serialization.deserializeTime(in.readInt()));
		if (in.nextFieldPresent())
			newPoi.setLatitude(Serialization.deserializeCoordinate(in.readInt()));
		if (in.nextFieldPresent())
			newPoi.setLongitude(Serialization.deserializeCoordinate(in.readInt()));
		if (in.nextFieldPresent())
			newPoi.setAltitude((int) Serialization.deserializeDistance(in.readInt()));
		if (in.nextFieldPresent())
			newPoi.setOrderInTrip(in.readInt());
		if (in.nextFieldPresent())
			newPoi.setName(in.readUTF());
		if (in.nextFieldPresent())
			newPoi.setDescription(in.readUTF());
		boolean hasMedia = false;
		// hasMedia is only logged. A following media object is loaded whether or not it is set,
		// and when several follow, the last one is kept.
		if (in.nextFieldPresent()) {
			hasMedia = in.readBoolean();
		}
		Log.i("AUM::deserializeVersion3XPoi", "hasMedia= "+hasMedia);
		in.doneReadingObject();
	
		// Try to load media
		boolean hasNext = false;
		while (!hasNext) {
			int peekType = in.peek();
			Log.i("AUM::deserializeVersion3XPoi","POI:des() objectType= "
					+ peekType);
			if (peekType == Serialization.TYPE_MEDIA) {
				in.read();
				Media media = deserializeVersion3XMedia(in, extended);
				newPoi.setMedia(media);
				Log.i("AUM::deserializeVersion3XPoi","media.fileName="
						+ media.getFilename()
						+ "media.type=" + media.getType());
			} else if (!Serialization.isKnownType(peekType)) {
				in.skipObject();
			} else {
				hasNext = true;
			}
	
			Util.checkForLowMemory();
		}
	
		return newPoi;
	}
	
	private static Media deserializeVersion3XMedia(ObjectInputStream in,
			boolean extended) throws IOException {
		Media newMedia = new Media();
	
		in.startReadingObject();
	
		if (in.nextFieldPresent())
			newMedia.setServerId(in.readInt());
		if (in.nextFieldPresent())
			newMedia.setAuthor(in.readUTF());
		if (in.nextFieldPresent())
			newMedia.setType(in.readUTF());
		if (in.nextFieldPresent())
			newMedia.setContentType(in.readUTF());
		if (in.nextFieldPresent())
			newMedia.setCopyright(in.readUTF());
		if (in.nextFieldPresent())
			newMedia.setTimestamp(Serialization.deserializeTime(in.readInt()));
	
		if (in.nextFieldPresent())
			newMedia.setFilename(in.readUTF());
		if (in.nextFieldPresent())
			newMedia.setSize(in.readInt());
		if (in.nextFieldPresent())
			newMedia.setYouTubeMediaID(in.readUTF());
	
		in.doneReadingObject();
	
		// Skip objects until a known type follows
		boolean hasNext = false;
		// Leaves the stream at the next known tag, so the caller's loop can classify it.
		while (!hasNext) {
			if (Serialization.isKnownType(in.peek()))
				hasNext = true;
			else
				in.skipObject();
		}
	
		Util.checkForLowMemory();
	
		return newMedia;
	}

	/*
	 * Deserialization methods - End 
	 */

}
