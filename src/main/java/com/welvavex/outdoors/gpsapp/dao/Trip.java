/*
 * Models one recorded outdoor trip as a list of tracks (laps) of GPS positions plus a list of
 * points of interest, with running totals for distance, elevation, speed and time. While
 * recording, callers call start, pause, resume and stop, feed fixes through addCurrentPosition,
 * and call updateTripTime on a timer. Each accepted position updates both trip and current-track
 * totals and pushes them to the display through updateFields. The trip writes a field-present
 * binary format, either in full for the local record store or only the not-yet-uploaded or dirty
 * fields for upload, and deserialize rebuilds it. merge folds a server copy in while keeping
 * locally edited fields.
 */
package com.welvavex.outdoors.gpsapp.dao;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.file.RecordStoreException;
import com.welvavex.mobile.geodetic.GeoRegion;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.legacy.GeoFunctions;
import com.welvavex.mobile.network.Serializable;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.AdvancedVector;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.Flags;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.ObjectOutputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.NavigationActivity;
import com.welvavex.outdoors.gpsapp.RMSTripManager;
import com.welvavex.outdoors.gpsapp.TripFieldManager;
import com.welvavex.outdoors.gpsapp.TripSaveListener;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Keeps two independent bit sets: flags for trip state, written first in the serialized header,
 * and dirtyFieldFlags for locally edited fields. The FLAG_DIRTY_* constants index the second set,
 * so their numbers may equal trip-flag numbers without meaning the same bit.
 */
public class Trip implements Serializable, NameDesc {
	/**
	 * Serialized bytes held only while save runs; save clears the field to null after both stores
	 * are closed.
	 */
	private byte[] tripData;

	/**
	 * Scratch buffer for one track's bytes inside serialize; the finally block resets it to null.
	 */
	private byte[] serializedTrack;

	/**
	 * Record id in the trip record store, or UNINITIALIZED until the first save adds a record;
	 * save uses it to choose between overwriting and adding.
	 */
	private int id;

	/**
	 * Record id of the matching id|timestamp entry in the index store; getFullTrip passes it to
	 * TripManager to load the full record.
	 */
	private int indexId;

	/**
	 * Trip time stamp; it follows the id in the index record and is encoded with
	 * Serialization.serializeTime in the header.
	 */
	private long timestamp;

	private String name;

	private String summary;

	/**
	 * Tracks in lap order; addTrack and newLap append and make the new one current, and the
	 * previous-lap queries read the second-last entry.
	 */
	private AdvancedVector tracks;

	/**
	 * PointOfInterest objects in insertion order; addPoi records each one's list position as its
	 * order in the trip.
	 */
	private AdvancedVector points;

	private Activity activity;

	/**
	 * Sum of GeodeticUtil distances between consecutive accepted positions of the active, resting
	 * or unaccounted types.
	 */
	private double totalDistance;

	/**
	 * Highest speed seen in any added fix; getAverageSpeed also uses it as an upper cap.
	 */
	private double maxSpeed;

	/**
	 * Grows only in rises of at least 10 altitude units measured against prevElevation, see
	 * updateElevation.
	 */
	private int elevationGain;

	private int elevationLoss;

	private int calories;

	private String trailHead;

	private String description;

	private double trailHeadLatitude;

	private double trailHeadLongitude;

	/**
	 * Altitude reference for the 10-unit threshold; zero means unset, so the next updateElevation
	 * seeds it from the previous position.
	 */
	private int prevElevation;

	/**
	 * Distance covered only between positions of the active type; feeds getAverageSpeed.
	 */
	private double activeDistance;

	/**
	 * Wall-clock milliseconds when start ran; stop resets it to 0, and calculateTotalTime does
	 * nothing while it is not positive.
	 */
	public long tripStartTime;

	/**
	 * Whole seconds since tripStartTime, refreshed by updateTripTime; it still includes paused
	 * time, which calculateTotalTime subtracts.
	 */
	public int tripTimer;

	private boolean isTripStarted;

	/**
	 * Last position accepted by addPosition; the next distance is measured from it. The first
	 * addPosition after resume clears it so no distance is counted across the pause.
	 */
	private GpsPosition currentPosition;

	private Track currentTrack;

	/**
	 * Trip seconds excluding pauses, derived by calculateTotalTime or loaded from storage.
	 */
	private int totalTime;

	private int activeTime;

	private int restingTime;

	private int unaccountedTime;

	/**
	 * Running length of the rest spell in progress, set by updateRedundantPoint; getRestingTime
	 * adds it to restingTime until a resting interval is committed.
	 */
	private int currentRestingTime;

	/**
	 * Seconds of the pause in progress, recomputed by each updateTripTime tick while paused.
	 */
	private int currentPausedTime;

	/**
	 * currentPausedTime at the previous tick, so each tick adds only the increase to
	 * totalPausedTime.
	 */
	private int previousPausedTime;

	private int totalPausedTime;

	/**
	 * Trip-clock milliseconds (getCurrentTime) at the moment pause was called.
	 */
	private long pausedStartTime;

	private boolean isPaused;

	/**
	 * Set by resume and consumed by the next addPosition, which then drops currentPosition.
	 */
	private boolean wasResumed;

	/**
	 * totalTime captured by continueRecording; when positive, addPoi labels its marker as a
	 * continuation instead of a start.
	 */
	private int totalTimeBeforeContinue;

	/**
	 * Placeholder positions (bad-fix copies carrying a type and time) queued by addToStatusQueue
	 * and replayed at the next real fix by addCurrentPosition.
	 */
	private Vector statusQueue = new Vector();

	/**
	 * saveIfNecessary saves whenever the current track's position count is a multiple of this,
	 * e.g. at 10, 20 and 30 positions.
	 */
	private static final int POINTS_BEFORE_SAVE = 10;

	private Flags flags = new Flags();

	/**
	 * Count of POIs carrying media; deserialize increments it for each such POI read.
	 */
	private int mediaCount;

	private int difficulty;

	public static final int FLAG_UPLOADED = 0;

	public static final int FLAG_MEDIA_UPLOADED = 1;

	public static final int FLAG_MEDIA_POINT_UPLOADED = 2;

	public static final int FLAG_SHARED_TWITTER = 3;

	public static final int FLAG_SHARE_TWITTER = 4;

	public static final int FLAG_SHARE_NET = 5;

	public static final int FLAG_SHARE_FB = 6;

	public static final int FLAG_SHARE_TRIP = 7;

	public static final int FLAG_RACE_TRIP = 8;

	public static final int FLAG_RACE_WON = 9;

	// set when only the trip metadata was downloaded
	public static final int FLAG_NO_GPS_DATA_PERSISTED = 10;

	/**
	 * Set on every trip built by the activity constructor.
	 */
	public static final int FLAG_UPLOAD_SKIPPED = 11;

	/**
	 * Kept in step with serverOwnerId by setServerOwnerId: set exactly when the owner id is
	 * UNINITIALIZED.
	 */
	public static final int FLAG_OWNED_BY_ANONYMOUS = 12;

	//shared flag to fb
	public static final int FLAG_SHARED_FB = 13;

	/**
	 * Read by isToDelete and written by setToDelete.
	 */
	public static final int FLAG_TO_DELETE = 14;

	/**
	 * dirty flag for trailhead latitude
	 */
	public static final int FLAG_DIRTY_TRAILHEAD_LAT = 15;

	/**
	 * Index into dirtyFieldFlags; when set, serialize sends the trailhead longitude for upload and
	 * merge keeps the local value.
	 */
	public static final int FLAG_DIRTY_TRAILHEAD_LONG = 16;

	/**
	 * Index into dirtyFieldFlags; in serialize it gates timestamp, activity, distance, max speed,
	 * the time fields, elevation, calories, the trailhead id slot and the animal name.
	 */
	public static final int FLAG_DIRTY_OTHER_FIELDS = 17;

	public static final int FLAG_PRO_TRIP = 15;

	/**
	 * dirty flag for trip name, when edited in ui
	 */
	public static final int FLAG_DIRTY_NAME = 1;

	/**
	 * dirty flag for trip summary, when edited in ui
	 */
	public static final int FLAG_DIRTY_SUMMARY = 2;

	/**
	 * dirty flag for trip trailhead, when edited in ui
	 */
	public static final int FLAG_DIRTY_TO_TRAILHEAD = 12;

	/**
	 * dirty flag for description, when edited in ui
	 */
	public static final int FLAG_DIRTY_DESCRIPTION_TEXT = 14;

	/**
	 * Bits marking locally edited fields. The default constructor starts with none, the activity
	 * constructor seeds Integer.MAX_VALUE, and setDirtyFlags(0) clears them after upload or
	 * download.
	 */
	private Flags dirtyFieldFlags;

	/**
	 * True when the trip was read without its tracks and POIs; getFullTrip then loads the full
	 * record.
	 */
	private boolean metadataOnly;

	/**
	 * Sentinel for ids not yet assigned by the record store or server.
	 */
	public static final int UNINITIALIZED = -1;

	/**
	 * Server id; a positive value means the trip has been uploaded, since serialize writes it and
	 * isPartiallyUploaded inspects the trip only when it is above zero.
	 */
	private int serverId;

	private int serverOwnerId;

	private int revisionNumber;

	public static Long aTimestamp;

	public static int anIndexId;

	public static int anId;

	/**
	 * When true, the next addCurrentPosition drops a start or continue marker at that fix; start
	 * and continueRecording arm it for navigation activities, and addPoi and stop disarm it.
	 */
	protected boolean addPOI;

	private boolean deletedOnWeb = false;

	// the name of the animal (primarily for the Tracker app)
	private String animalName;

	/**
	 * Starting state for deserialize: ids UNINITIALIZED, no dirty bits, and an UNINITIALIZED
	 * owner, which sets FLAG_OWNED_BY_ANONYMOUS until a stored owner id replaces it.
	 */
	public Trip() {
		this.dirtyFieldFlags = new Flags();
		this.id = Trip.UNINITIALIZED;
		this.indexId = Trip.UNINITIALIZED;
		this.serverId = Trip.UNINITIALIZED;
		this.revisionNumber = 0;
		this.setServerOwnerId(Trip.UNINITIALIZED);
		this.tracks = new AdvancedVector();
		this.points = new AdvancedVector();
		// A blank Track keeps currentTrack non-null before any track is read; it is not placed in
		// tracks.
		currentTrack = new Track();
	}

	/**
	 * Builds a new trip for recording, owned by the configured user and stamped with the current
	 * local time. The default name joins the activity name, the day of month and the month text.
	 */
	public Trip(Activity activity) {
		// Seeding Integer.MAX_VALUE makes a trip that has never been uploaded start with its dirty
		// bits set.
		this.dirtyFieldFlags = new Flags(Integer.MAX_VALUE);
		this.id = Trip.UNINITIALIZED;
		this.indexId = Trip.UNINITIALIZED;
		this.serverId = Trip.UNINITIALIZED;
		this.revisionNumber = 0;
		this.setServerOwnerId((int)ConfigurationManager.userId.get());
		this.tracks = new AdvancedVector();
		this.points = new AdvancedVector();
		this.setTimeStamp(DateTime.getCurrentTimeInLocalTimeZone());
		currentTrack = new Track(activity);
		DateTime d = new DateTime();
		// The true argument also sets FLAG_DIRTY_NAME, so the generated name counts as a local
		// edit.
		setName(activity.getName() + " " + d.getDayOfMonth() + " " + d.getMonth(false, true), true);
		this.setActivity(activity);
		this.setFlag(FLAG_UPLOAD_SKIPPED, true);
	}

	/**
	 * Commits one position. Order matters: drop the bridge after resume, add distance and
	 * elevation from the previous good fix, raise max speed, stamp the position with running
	 * totals, charge the time since the track's last stored position to the type buckets, then
	 * append. Appending last keeps lastElement pointing at the previous position during the
	 * comparisons.
	 */
	private void addPosition(GpsPosition p) {
		if (this.wasResumed) {
			this.wasResumed = false;
			this.currentPosition = null;
		}

		// types 1, 2 and 4: active, resting and unaccounted positions
		if (this.currentPosition != null &&
				this.currentPosition.getGpsFixData() != GpsFixData.BAD_FIX &&
				(p.getType() == GpsPosition.TYPE_ACTIVE || p.getType() == GpsPosition.TYPE_RESTING || p.getType() == GpsPosition.TYPE_UNACCOUNTED)) {
			// Distance is measured from currentPosition, while elevation compares with the track's
			// last stored element; after a new lap those can be different positions.
			updateDistance(p);
			try {
				// lastElement throws when the current track is still empty, for example at the
				// first fix of a fresh lap; the exception is swallowed and elevation is simply
				// left unchanged.
				updateElevation(p, currentTrack.getPositions().lastElement());
			} catch (NoSuchElementException e) {
			} catch (Throwable e) {
			}

		}
		GpsFixData data = p.getGpsFixData();
		// Speed is taken from every added fix regardless of its type or whether distance was
		// counted.
		if (data.getSpeed() > this.maxSpeed) {
			this.maxSpeed = data.getSpeed();
		}
		// The position keeps the cumulative trip distance and totalTime at the moment it was
		// added; calculateRelativeStats rewrites both on load.
		p.setDistance(totalDistance);
		p.setTime(this.getTotalTime());

		// get the previous GpsPosition object so that we can compare two points
		GpsPosition previousPosition = null;
		if (currentTrack.getPositions().size() > 0)
		{
			try {
				previousPosition = currentTrack.getPositions().lastElement();
			} catch (NoSuchElementException e) {
			} catch (Throwable e) {
			}
		}

		if (previousPosition != null) 
		{
			// the difference between this point and the last
			long timeDifference = p.getGpsFixData().getSystemTimestamp() - previousPosition.getGpsFixData().getSystemTimestamp();
			// Example: previous system time 10 000 ms, this one 14 500 ms, so 4 500 ms
			// integer-divides to 4 s and goes to the bucket of this position's type; the leftover
			// fraction is dropped on every step.
			this.updateTripTimeValues(p.getType(), (int) (timeDifference / 1000));
			currentTrack.updateTrackTimeValues(p.getType(), (int) (timeDifference / 1000));
			updateFields(this);            
		}
		currentTrack.addPosition(p, true);
		currentPosition = p;
		// save only for the first position
		if (tracks.size() == 1 && currentTrack.getPositions().size() == 1) {
			Debug.debugWrite("addPosition saving as tracks.size=" + tracks.size() + " and currentTrack.getPositions().size()=  " + currentTrack.getPositions().size());
			saveAsync(new TripSaveListener() {

				public void saveComplete() {
				}

				public void saveFailed() {
				}
			});
		}
	}

	/**
	 * Reads the trip header in the same field order serialize writes it, each field guarded by
	 * nextFieldPresent so absent ones keep defaults. Unless metaDataOnly, it then reads track and
	 * POI objects until it meets a type Serialization recognises but that is neither, leaving that
	 * object unread; unrecognised objects are skipped. Afterwards it recomputes per-position
	 * stats, calories and active values.
	 */
	public static Trip deserialize(ObjectInputStream dis, boolean metaDataOnly, boolean deserializeProperties) throws IOException, OutOfMemoryError {
		Trip trip = new Trip();
		dis.startReadingObject();

		if (dis.nextFieldPresent()) {
			// Replaces the whole flag set, including the anonymous bit the constructor set; a
			// stored owner id read later re-syncs that bit.
			trip.setFlags(dis.readInt());
		}
		if (dis.nextFieldPresent()) {
			trip.setServerId(dis.readInt());
		}
		if (dis.nextFieldPresent()) {
			trip.setTimeStamp(Serialization.deserializeTime(dis.readInt()));
		}
		if (dis.nextFieldPresent()) {
			trip.setName(dis.readUTF());
		}
		if (dis.nextFieldPresent()) {
			trip.setSummary(dis.readUTF());
		}

		// When the activity field is absent, the trip falls back to the OTHER_ID activity.
		int activityId = ActivityManager.OTHER_ID;
		if (dis.nextFieldPresent()) {
			activityId = dis.readInt();
		}
		trip.setActivity(ActivityManager.getActivityById(activityId));
		if (dis.nextFieldPresent()) {
			trip.setTotalDistance(Serialization.deserializeDistance(dis.readInt()));
		}
		if (dis.nextFieldPresent()) {
			trip.setMaxSpeed(Serialization.deserializeSpeed(dis.readInt()));
		}
		if (dis.nextFieldPresent()) {
			trip.setTotalTime(dis.readInt());
		}
		if (dis.nextFieldPresent()) {
			trip.setRestingTime(dis.readInt());
		}
		if (dis.nextFieldPresent()) {
			trip.setUnaccountedTime(dis.readInt());
		}
		if (dis.nextFieldPresent()) {
			// Elevation uses the distance encoding and is truncated to int on the way back.
			trip.setElevationGain((int) Serialization.deserializeDistance(dis.readInt()));
		}
		if (dis.nextFieldPresent()) {
			trip.setElevationLoss((int) Serialization.deserializeDistance(dis.readInt()));
		}
		if (dis.nextFieldPresent()) {
			trip.setCalories(dis.readInt());
		}
		if (dis.nextFieldPresent()) {
			trip.setTrailHead(dis.readUTF());
		}
		if (dis.nextFieldPresent()) {
			// The trailhead id slot, which serialize fills with UNINITIALIZED; the value is read
			// and discarded to keep the stream aligned.
			dis.readInt();
		}
		if (dis.nextFieldPresent()) {
			trip.setDescription(dis.readUTF());
		}
		if (dis.nextFieldPresent()) {
			trip.setTrailHeadLatitude(Serialization.deserializeCoordinate(dis.readInt()));
		}
		if (dis.nextFieldPresent()) {
			trip.setTrailHeadLongitude(Serialization.deserializeCoordinate(dis.readInt()));
		}
		if (dis.nextFieldPresent()) {
			trip.setServerOwnerId(dis.readInt());
		}
		if (dis.nextFieldPresent()) {
			trip.setAnimalName(dis.readUTF());
		}
		// Active distance is present only in phone-format records, so the caller's flag says
		// whether to expect it; reading it from an upload-format stream would consume the next
		// field.
		if (deserializeProperties && dis.nextFieldPresent()) {
			trip.setActiveDistance(Serialization.deserializeDistance(dis.readInt()));
		}
		dis.doneReadingObject();

		if (!metaDataOnly) {
			boolean finished = false;
			while (!finished) {
				int type = dis.peek();
				if (type == Serialization.TYPE_TRACK) {
					// peek left the type byte in place; it must be consumed here before
					// Track.deserialize reads the object itself.
					dis.read(); // Removing the track type from stream.
					Track track = Track.deserialize(dis, deserializeProperties);
					trip.addTrack(track);
					// Each track read becomes current in turn, so the last stored track ends up as
					// currentTrack.
					trip.currentTrack = track;
				} else if (type == Serialization.TYPE_POINT_OF_INTEREST) {
					dis.read(); // Removing the POI type from stream.
					PointOfInterest poi = PointOfInterest.deserialize(dis, deserializeProperties);
					if (poi.getMedia() != null) {
						trip.incrementMediaCount();
					}
					trip.points.addElement(poi);
				} else if (Serialization.isKnownType(type)) {
					finished = true;
				} else {
					dis.skipObject();
				}

				Util.checkForLowMemory();

			}
			Track.postDeserialization();

			// Recomputes each position's cumulative distance and relative time, then sets trip
			// calories to the sum over tracks.
			trip.calculateRelativeStats();
			trip.calculateCalories();
		}
		// Without a stored active distance, active distance and time are summed from the tracks
		// instead.
		if (!deserializeProperties) {
			trip.deriveActiveDistanceAndTimeFromTracks();
		}
		// Raises activeTime to total minus resting minus unaccounted when that is larger.
		trip.calculateActiveTime();
		trip.metadataOnly = metaDataOnly;
		return trip;
	}

	public static Trip deserialize(boolean uploadTrips, byte[] data) throws IOException {
		// Reads the full trip, not just metadata.
		return deserialize(uploadTrips, data, false);
	}

	/**
	 * uploadTrips is passed on as deserializeProperties.
	 */
	public static Trip deserialize(boolean uploadTrips, byte[] data, boolean metaDataOnly) throws IOException {
		ObjectInputStream dis = null;
		PositionalInputStream bis = null;
		Trip trip = new Trip();
		// verifyType checks the leading type marker before the body is parsed; both streams are
		// closed in the finally block whether parsing succeeds or throws.
		try {
			bis = new PositionalInputStream(data);
			dis = new ObjectInputStream(bis);
			Serialization.verifyType(dis, Serialization.TYPE_TRIP);
			trip = Trip.deserialize(dis, metaDataOnly, uploadTrips);
		} finally {
			if (dis != null) {
				try {
					dis.close();
					bis.close();
				} catch (IOException e) {
					Debug.debugWrite("T::DS Error closing input stream: " + e);
				}
			}
		}
		return trip;
	}

	/**
	 * Only trips with a positive server id are examined. Such a trip counts as partly uploaded
	 * when any media POI lacks a server id for itself or its media, or when FLAG_SHARE_NET is
	 * clear; POIs without media are ignored.
	 */
	public boolean isPartiallyUploaded() {
		boolean partiallyUploaded = false;
		if (this.serverId > 0) {
			Vector poisList = this.getPoints();
			for (int i = 0; i < poisList.size(); i++) {
				PointOfInterest poi = (PointOfInterest) poisList.elementAt(i);
				Media m = poi.getMedia();
				if (m != null) {
					if (poi.getServerId() <= 0 || m.getServerId() <= 0) {
						partiallyUploaded = true;
						break;
					}
				}
			}
			if (partiallyUploaded) {
				return true;
			} else {
				//check share flag, if share flag is not set then trip is partially uploaded.
				if (!this.getFlag(Trip.FLAG_SHARE_NET)) {
					return true;
				}
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Both coordinates must be non-zero, so a trailhead on the equator or prime meridian counts as
	 * absent and serialize omits both coordinates.
	 */
	private boolean hasTrailheadPositionData()
	{
		if(this.trailHeadLatitude != 0 && this.trailHeadLongitude != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Builds a TYPE_TRIP_SOURCE object with four optional string fields in fixed order:
	 * application name, carrier, device and manufacturer. A null value is marked absent instead of
	 * written. serialize appends this object last.
	 */
	private byte[] serializeTripSource() throws IOException {
		ObjectOutputStream bos = new ObjectOutputStream();
		// dos writes into bos, so the presence markers from addField and the value bytes share one
		// buffer; each addField must come before its value.
		DataOutputStream dos = new DataOutputStream(bos);
		bos.startObject(Serialization.TYPE_TRIP_SOURCE);
		String appName = null;
		appName = Application.getInstance().getName();
		Debug.debugWrite("Trip:: TYPE_TRIP_SOURCE=" + appName);
		bos.addField(appName != null);
		if (appName != null) {
			dos.writeUTF(appName);
		}
		String carrier = Application.getPlatformProvider().getCarrier();
		Debug.debugWrite("Trip:: carrier=" + carrier);
		bos.addField(carrier != null);
		if (carrier != null) {
			dos.writeUTF(carrier);
		}
		String device = Application.getPlatformProvider().getDeviceName();
		Debug.debugWrite("Trip:: device=" + device);
		bos.addField(device != null);
		if (device != null) {
			dos.writeUTF(device);
		}
		String manufacturer = Application.getPlatformProvider().getManufacturerName();
		Debug.debugWrite("Trip:: man=" + manufacturer);
		bos.addField(manufacturer != null);
		if (manufacturer != null) {
			dos.writeUTF(manufacturer);
		}
		bos.endObject();
		return bos.toByteArray();
	}

	/**
	 * Requests garbage collection only when the lowMemory setting is on.
	 */
	public static void postDeserialization() {
		if (ConfigurationManager.Bugs.lowMemory.get()) {
			System.gc();
		}
	}

	/** @param p */
	private void updateDistance(GpsPosition p) {
		GpsFixData currentPosition, thisPosition;
		currentPosition = this.currentPosition.getGpsFixData();
		thisPosition = p.getGpsFixData();
		// The step from the last accepted position goes to trip and current-track totals, and to
		// the active totals only when this position is of the active type.
		double distance = GeodeticUtil.getAccurateDistance(currentPosition, thisPosition);
		this.totalDistance += distance;
		currentTrack.updateDistance(distance);
		if (p.getType() == GpsPosition.TYPE_ACTIVE) {
			activeDistance += distance;
			currentTrack.updateActiveDistance(distance);
		}
	}

	/**
	 * Counts elevation with a 10-unit dead band. Example: reference 100, readings 105 and 108 give
	 * deltas 5 and 8 and are ignored; 111 adds 11 to gain and moves the reference to 111; a later
	 * 101 gives -10 and adds 10 to loss.
	 */
	private void updateElevation(GpsPosition currentPosition, GpsPosition previousPosition) {
		int currentElevation = currentPosition.getGpsFixData().getAltitude();
		// A real reference of 0 is indistinguishable from unset, so it is reseeded from the
		// previous position.
		if (prevElevation == 0) {
			prevElevation = previousPosition.getGpsFixData().getAltitude();
		}
		int elevationDelta = currentPosition.getGpsFixData().getAltitude() - prevElevation;
		if (elevationDelta >= 10) {
			this.elevationGain += elevationDelta;
			prevElevation = currentElevation;
		} else if (elevationDelta <= -10) {
			this.elevationLoss += (-1 * elevationDelta);
			prevElevation = currentElevation;
		}
	}

	/**
	 * Pushes every displayed statistic of the given trip to its TripFieldManager field, formatted
	 * by a fresh UnitFormatter. The trip must have a current track, since several fields read from
	 * it.
	 */
	public static void updateFields(Trip currentTrip) {
		UnitFormatter uf = new UnitFormatter();
		TripFieldManager.getFieldById(TripFieldManager.TOTAL_TIME_ID).setValue(uf.getTimeValue(currentTrip.getTotalTime()));

		TripFieldManager.getFieldById(TripFieldManager.RESTING_TIME_ID).setValue(uf.getTimeValue(currentTrip.getRestingTime()));

		TripFieldManager.getFieldById(TripFieldManager.ACTIVE_TIME_ID).setValue(uf.getTimeValue(currentTrip.getActiveTime()));

		TripFieldManager.getFieldById(TripFieldManager.UNACCOUNTED_TIME_ID).setValue(uf.getTimeValue(currentTrip.getUnaccountedTime()));

		TripFieldManager.getFieldById(TripFieldManager.AVG_SPEED_ID).setValue(uf.getSpeedValueWithoutUnit(currentTrip.getAverageSpeed()), uf.getSpeedUnits());
		TripFieldManager.getFieldById(TripFieldManager.AVG_PACE_ID).setValue(uf.getPaceValueWithoutUnit(currentTrip.getAveragePace()), uf.getPaceUnits());

		TripFieldManager.getFieldById(TripFieldManager.MAX_SPEED_ID).setValue(uf.getSpeedValueWithoutUnit(currentTrip.getMaxSpeed()), uf.getSpeedUnits());

		TripFieldManager.getFieldById(TripFieldManager.CALORIES_ID).setValue(String.valueOf(currentTrip.getCalories()));

		TripFieldManager.getFieldById(TripFieldManager.DISTANCE_ID).setValue(uf.getDistanceValueWithoutUnit(currentTrip.getTotalDistance()), uf.getDistanceUnits());

		TripFieldManager.getFieldById(TripFieldManager.ACTIVE_DISTANCE_ID).setValue(uf.getDistanceValueWithoutUnit(currentTrip.getActiveDistance()), uf.getDistanceUnits());

		TripFieldManager.getFieldById(TripFieldManager.LAP_TIME_ID).setValue(uf.getTimeValue(currentTrip.getCurrentLapTime()));

		TripFieldManager.getFieldById(TripFieldManager.LAP_DISTANCE_ID).setValue(uf.getDistanceValueWithoutUnit(currentTrip.getCurrentLapDistance()), uf.getDistanceUnits());

		TripFieldManager.getFieldById(TripFieldManager.ACTIVE_LAP_DISTANCE_ID).setValue(uf.getDistanceValueWithoutUnit(currentTrip.getCurrentTrack().getActiveDistance()),
				uf.getDistanceUnits());

		TripFieldManager.getFieldById(TripFieldManager.LAP_AVG_SPEED_ID).setValue(uf.getSpeedValueWithoutUnit(currentTrip.getCurrentLapAvgSpeed()), uf.getSpeedUnits());

		TripFieldManager.getFieldById(TripFieldManager.PREV_LAP_TIME_ID).setValue(uf.getTimeValue(currentTrip.getPrevLapTime()));

		TripFieldManager.getFieldById(TripFieldManager.PREV_LAP_DISTANCE_ID).setValue(uf.getDistanceValueWithoutUnit(currentTrip.getPrevLapDistance()), uf.getDistanceUnits());

		TripFieldManager.getFieldById(TripFieldManager.PREV_LAP_AVG_SPEED_ID).setValue(uf.getSpeedValueWithoutUnit(currentTrip.getPrevLapAvgSpeed()), uf.getSpeedUnits());

		TripFieldManager.getFieldById(TripFieldManager.LAP_COUNT_ID).setValue(String.valueOf(currentTrip.getLapCount()));

		TripFieldManager.getFieldById(TripFieldManager.ELEVATION_GAIN_ID).setValue(uf.getElevationValueWithoutUnit(currentTrip.getElevationGain()), uf.getElevationUnits());

		TripFieldManager.getFieldById(TripFieldManager.ELEVATION_LOSS_ID).setValue(uf.getElevationValueWithoutUnit(currentTrip.getElevationLoss()), uf.getElevationUnits());

		// Net change is gain minus loss, e.g. 250 gained and 180 lost shows 70.
		TripFieldManager.getFieldById(TripFieldManager.ELEVATION_CHANGE_ID).setValue(uf.getElevationValueWithoutUnit(currentTrip.getElevationGain() - currentTrip.getElevationLoss()),
				uf.getElevationUnits());

		// clock time
		TripFieldManager.getFieldById(TripFieldManager.TIME_OF_DAY_ID).setValue(DateTime.getTimeOfDay(false));

		// number of gps points in the current lap
		TripFieldManager.getFieldById(TripFieldManager.TRACK_POINTS_ID).setValue(new Integer(currentTrip.getCurrentTrack().getPositions().size()).toString());
	}

	// type 1: active, 2: resting, 4: unaccounted
	private void updateTripTimeValues(int type, long timestampDiff) {
		switch (type) {
			case GpsPosition.TYPE_ACTIVE:
				activeTime = (int) (activeTime + timestampDiff);
				break;
			case GpsPosition.TYPE_RESTING:
				restingTime = (int) (restingTime + timestampDiff);
				// Committing a resting interval zeroes the running estimate set by
				// updateRedundantPoint, so getRestingTime does not count the same rest twice.
				// Types outside the three cases change nothing.
				currentRestingTime = 0;
				break;
			case GpsPosition.TYPE_UNACCOUNTED:
				unaccountedTime = (int) (unaccountedTime + timestampDiff);
				break;
		}
	}

	/**
	 * Entry point for a fresh fix. Each queued status becomes a copy of this fix carrying the
	 * queued type and time and is added in queue order before the fix itself, so the queued
	 * intervals are charged to their types; the first copy also carries the distance to this
	 * location. The queue is then emptied.
	 */
	public void addCurrentPosition(GpsPosition position) {
		for (int i = 0; i < statusQueue.size(); i++) {
			GpsPosition statusPosition = (GpsPosition) statusQueue.elementAt(i);
			GpsFixData data = GpsFixData.clone(position.getGpsFixData());
			GpsPosition p = new GpsPosition(data);
			p.setType(statusPosition.getType());
			p.getGpsFixData().setSystemTimestamp(statusPosition.getGpsFixData().getSystemTimestamp());
			addPosition(p);
		}
		this.statusQueue.removeAllElements();
		addPosition(position);
		// Drops the armed start or continue marker at this fix after it has been committed.
		if (this.addPOI) {
			this.addPoi(position);
		}
	}

	public void addPausedTime(int seconds) {
		totalPausedTime += seconds;
	}

	/**
	 * Names the marker "Start", or "Continue in Lap N" after continueRecording, where N is the
	 * current track count; e.g. with three tracks the name is "Continue in Lap 3". Its order in
	 * the trip is its index in points.
	 */
	public void addPoi(GpsPosition gpsFix) {
		String poiName = "Start";
		String poiDesc = "Start of " + this.activity.getName();
		if (this.totalTimeBeforeContinue > 0) {
			poiName = "Continue in Lap " + this.getTracks().size();
			poiDesc = "Continue " + this.activity.getName();
		}
		GpsFixData data = gpsFix.getGpsFixData();
		PointOfInterest poi = new PointOfInterest(data.getLatitude(), data.getLongitude(), data.getAltitude());
		poi.setTimestamp(data.getSystemTimestamp());
		poi.setName(poiName);
		poi.setDescription(poiDesc);
		poi.setOrderInTrip(this.points.size());
		this.addPOI = false;
		this.points.addElement(poi);
	}

	/**
	 * Stores p in the current track stamped with totalDistance plus its distance from
	 * currentPosition, but leaves trip totals, time buckets and currentPosition unchanged.
	 * currentPosition must be set.
	 */
	public void addRedundantPosition(GpsPosition p) {
		double additionalDistance = GeodeticUtil.getAccurateDistance(currentPosition.getGpsFixData(), p.getGpsFixData());
		p.setDistance(totalDistance + additionalDistance);
		p.setTime(this.getTotalTime());
		currentTrack.addPosition(p, true);
	}

	/**
	 * Queues a copy of BAD_FIX carrying the given type and system time; addCurrentPosition replays
	 * it at the next real fix.
	 */
	public void addToStatusQueue(int status, long time) {
		GpsFixData badData = GpsFixData.clone(GpsFixData.BAD_FIX);
		GpsPosition p = new GpsPosition(badData);
		p.setType(status);
		p.getGpsFixData().setSystemTimestamp(time);
		statusQueue.addElement(p);
	}

	public void addTrack(Track t) {
		currentTrack = t;
		tracks.addElement(currentTrack);
	}

	/**
	 * Besides appending, adds the track's distance to totalDistance; other trip totals are not
	 * touched.
	 */
	public void addTrackAndUpdateStats(Track t) {
		this.addTrack(t);
		if (t.getDistance() != 0) {
			this.setTotalDistance(this.totalDistance + t.getDistance());
		}
	}

	/**
	 * Keeps whichever is larger, the derived or the stored active time. Example: total 3600,
	 * resting 600, unaccounted 300 gives 2700; a stored 2900 stays 2900.
	 */
	public void calculateActiveTime() {
		int activeTime = getTotalTime() - this.getRestingTime() - this.getUnaccountedTime();
		this.activeTime = (activeTime > this.activeTime) ? activeTime : this.activeTime;
	}

	/**
	 * Replaces the trip calories with the sum of its tracks' calories.
	 */
	public void calculateCalories() {
		int tripCalories = 0;
		for (int i = 0; i < tracks.size(); i++) {
			Track track = (Track) tracks.elementAt(i);
			tripCalories += track.getCalories();
		}
		setCalories(tripCalories);
	}

	/**
	 * force recalculation of distance and time on the positions of all tracks.
	 */
	public void calculateRelativeStats() {
		long startTimestamp = -1;
		//force recalculation of the distance
		double distance = 0;
		GeodeticCoordinate lastCoord = null;	
		Vector tLocalPositions;
		for (int i = 0; i < tracks.size(); i++) {
			tLocalPositions = ((Track) tracks.elementAt(i)).getPositions();
			for (int j = 0; j < tLocalPositions.size(); j++) {
				GpsPosition position = (GpsPosition) tLocalPositions.elementAt(j);
				GeodeticCoordinate currentPoint = position.getGpsFixData();
				if (currentPoint != null) {
					// Seeds the shared GeoFunctions basis from the first point only when no basis
					// exists yet.
					if(GeoFunctions.getGeoFunctions().getBasis() == null)
					{
						GeoFunctions.getGeoFunctions().updateBasis(new GeodeticCoordinate(currentPoint.getLatitude(), currentPoint.getLongitude()));					
					}
					if (lastCoord != null) {
						// Distance runs on across track boundaries, from the last point of one
						// track to the first of the next, so every position carries a
						// trip-cumulative distance; positions with no fix are skipped without
						// moving lastCoord.
						distance = distance + GeodeticUtil.getAccurateDistance(lastCoord, currentPoint);
					}
					position.setDistance(distance);
					//forced recalculation of time on incoming track.
					if (startTimestamp == -1) {
						startTimestamp = position.getGpsFixData().getTimestamp();
					}
					// Time is whole seconds since the first point of the first track, using
					// getTimestamp rather than the system timestamp; e.g. 90 500 ms later gives
					// 90.
					position.setTime((int) ((position.getGpsFixData().getTimestamp() - startTimestamp) / 1000));
					//for the next coords
					lastCoord = currentPoint;						
				}
			}
		}
	}

	/**
	 * Only while the trip clock runs and is not paused: totalTime is tripTimer minus
	 * totalPausedTime, floored at zero; e.g. 1200 minus 300 gives 900. While paused totalTime
	 * stays frozen.
	 */
	public void calculateTotalTime() {
		if (this.tripStartTime > 0 && !this.isPaused) {
			this.totalTime = this.tripTimer - totalPausedTime;
			if (this.totalTime < 0) {
				totalTime = 0;
			}
		}
	}

	/**
	 * Resumes a stopped trip. It records totalTime so addPoi labels the next marker as a
	 * continuation, restarts the current track, re-arms the marker for navigation activities when
	 * a lap is wanted, and clears FLAG_UPLOADED so the trip counts as changed.
	 */
	public void continueRecording(boolean addLap) {
		this.isTripStarted = true;
		this.totalTimeBeforeContinue = this.getTotalTime();
		currentTrack.continueRecording(getCurrentTime());
		if (this.activity instanceof NavigationActivity && addLap) {
			this.addPOI = true;
		}
		setFlag(FLAG_UPLOADED, false);
	}

	/**
	 * Adds the aggregate of the track stats to the trip-level
	 * activeDistance and activeTime.
	 */
	public void deriveActiveDistanceAndTimeFromTracks() {
		Vector tTracks = this.getTracks();
		for (int i = 0, size = tTracks.size(); i < size; i++) {
			try {
				Track tTrack = (Track) tTracks.elementAt(i);
				// Adds onto the current values rather than replacing them.
				this.activeTime += tTrack.getActiveTime();
				this.activeDistance += tTrack.getActiveDistance();
			} catch (Throwable e) {
				// A failure reading any track ends the loop, keeping the sums from the tracks
				// before it.
				break;
			}
		}
	}

	public double getActiveDistance() {
		return activeDistance;
	}

	public int getActiveTime() {
		return activeTime;
	}

	// for the UI
	public Activity getActivity() {
		return activity;
	}

	/**
	 * @return the animalName
	 */
	public String getAnimalName() {
		return animalName;
	}

	/**
	 * Pace is the inverse of average speed scaled by 3600; e.g. speed 12 gives 300. A zero speed
	 * returns 0 instead of dividing.
	 */
	public double getAveragePace() {
		double averagePace = 0;
		// pace is the inverse of speed
		double speed = getAverageSpeed();
		if (speed == 0) {
			averagePace = speed;
		} else {
			averagePace = (1 / speed) * 60 * 60;
		}
		return averagePace;
	}

	/**
	 * Divides active distance over 1000 by active seconds over 3600; e.g. 5000 over 1800 s gives 5
	 * / 0.5 = 10. The result is capped at maxSpeed when that is positive, and is 0 when either
	 * input is zero.
	 */
	public double getAverageSpeed() {
		double speed = 0;
		if (this.getActiveDistance() != 0 && this.getActiveTime() != 0) {
			try {
				speed = (this.getActiveDistance() / 1000.0) / (getActiveTime() / 3600.0);
				if (maxSpeed > 0) {
					if (speed > maxSpeed) {
						speed = maxSpeed;
					}
				}
			} catch (Throwable e) {
				Debug.debugWrite("TP::ex: " + e.toString());
			}
		} else {
			speed = 0;
		}
		return speed;
	}

	public int getCalories() {
		return calories;
	}

	public double getCurrentLapAvgSpeed() {
		return currentTrack.getAverageSpeed();
	}

	public double getCurrentLapDistance() {
		return currentTrack.trackDistance;
	}

	public int getCurrentLapTime() {
		return currentTrack.getTotalTime();
	}

	public long getCurrentPausedTime() {
		// Trip-clock milliseconds at the latest pause tick: the pause start plus the tracked pause
		// seconds.
		return (pausedStartTime + currentPausedTime * 1000);
	}

	public GpsPosition getCurrentPosition() {
		return currentPosition;
	}

	public long getCurrentTime() {
		// Trip clock in milliseconds; it advances in 1000 ms steps only when updateTripTime runs.
		return (tripStartTime + tripTimer * 1000);
	}

	public Track getCurrentTrack() {
		return currentTrack;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public int getDifficulty() {
		return difficulty;
	}

	/**
	 * @return the dirtyFieldFlags as an int
	 */
	public int getDirtyFlags() {
		return this.dirtyFieldFlags.getIntegerValue();
	}

	public int getElevationGain() {
		return elevationGain;
	}

	public int getElevationLoss() {
		return elevationLoss;
	}

	/**
	 * Combines the extents of all tracks with the bounding box of the non-null POIs. The result is
	 * null when there are no tracks and no POIs; GeoRegion takes maximum latitude, minimum
	 * latitude, maximum longitude, minimum longitude in that order.
	 */
	public GeoRegion getExtents() {
		GeoRegion extents = null;
		for (int i = 0; i < tracks.size(); i++) {
			if (extents == null) {
				extents = ((Track) tracks.elementAt(i)).getExtents();
			} else {
				extents.expand(((Track) tracks.elementAt(i)).getExtents());
			}
		}
		boolean found = false;
		double minLat = 0.0;
		double maxLat = 0.0;
		double minLon = 0.0;
		double maxLon = 0.0;
		boolean firstPoint = true;
		for (int i = 0; i < this.points.size(); i++) {
			PointOfInterest p = (PointOfInterest) this.points.elementAt(i);
			if (p != null) {
				if (firstPoint) {
					minLat = p.getLatitude();
					maxLat = p.getLatitude();
					minLon = p.getLongitude();
					maxLon = p.getLongitude();
					firstPoint = false;
				} else {
					if (p.getLatitude() < minLat) {
						minLat = p.getLatitude();
					}
					if (p.getLatitude() > maxLat) {
						maxLat = p.getLatitude();
					}
					if (p.getLongitude() < minLon) {
						minLon = p.getLongitude();
					}
					if (p.getLongitude() > maxLon) {
						maxLon = p.getLongitude();
					}
				}
				found = true;
			}
		}
		if (found) {
			if (extents == null) {
				extents = new GeoRegion(maxLat, minLat, maxLon, minLon);
			} else {
				extents.expand(new GeoRegion(maxLat, minLat, maxLon, minLon));
			}
		}
		return extents;
	}

	public boolean getFlag(int index) {
		return flags.getFlag(index);
	}

	public int getFlags() {
		return flags.getIntegerValue();
	}

	/**
	 * A metadata-only trip asks TripManager for the full record by indexId; when the loaded result
	 * still has an UNINITIALIZED id, this object is returned instead.
	 */
	public Trip getFullTrip() {
		Trip trip = this;
		if (this.metadataOnly) {
			trip = TripManager.getInstance().getFullTrip(this.indexId);
			if (trip.id == Trip.UNINITIALIZED) {
				// the full trip could not be loaded, fall back to this one
				trip = this;
			}
		}
		return trip;
	}

	public int getId() {
		return this.id;
	}

	public byte[] getIdAndTimeStamp() {
		// Index record text "id|timestamp", e.g. id 7 and time 1234 give "7|1234";
		// setIdAndTimeStamp parses it back.
		String id1 = new Integer(id).toString() + "|";
		id1 += new Long(timestamp).toString();
		return id1.getBytes();
	}

	/**
	 * the index id in the files containing only the meta data
	 * @return
	 */
	public int getIndexId() {
		return this.indexId;
	}

	/** @return the laps */
	public int getLapCount() {
		return tracks.size();
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public int getMediaCount() {
		return this.mediaCount;
	}

	// for the UI
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Treats the available nav points of all tracks as one list; with sizes 3 and 4, index 5 falls
	 * in the second track at element 2. Out-of-range indexes return null.
	 */
	public GpsPosition getNavPointAtIndex(int index) {
		GpsPosition position = null;
		int offSet = 0;
		for (int i = 0; i < tracks.size(); i++) {
			Vector positions = ((Track) tracks.elementAt(i)).getAvailableNavPoints();
			if (index < positions.size() + offSet) {
				position = (GpsPosition) positions.elementAt(index - offSet);
				break;
			}
			offSet += positions.size();
		}
		return position;
	}

	/**
	 * One more than the number of POIs whose media has the given type; e.g. two existing entries
	 * of that type give 3.
	 */
	public int getNextMediaId(String type) {
		int currentMediaId = 0;
		for (int i = 0; i < points.size(); i++) {
			PointOfInterest poi = (PointOfInterest) points.elementAt(i);
			if (poi.getMedia() != null && poi.getMedia().getType().equals(type)) {
				currentMediaId++;
			}
		}
		currentMediaId++;
		return currentMediaId;
	}

	/**
	 * One more than the number of POIs without media.
	 */
	public int getNextPointId() {
		int currentPointId = 0;
		for (int i = 0; i < points.size(); i++) {
			PointOfInterest poi = (PointOfInterest) points.elementAt(i);
			if (poi.getMedia() == null) {
				currentPointId++;
			}
		}
		currentPointId++;
		return currentPointId;
	}

	/**
	 * Like getNextPointId, but counts only POIs without media in the given category.
	 */
	public int getNextPointId(int pointCategory) {
		int currentPointId = 0;
		for (int i = 0; i < points.size(); i++) {
			PointOfInterest poi = (PointOfInterest) points.elementAt(i);
			if (poi.getMedia() == null && poi.getType() == pointCategory) {
				currentPointId++;
			}
		}
		currentPointId++;
		Debug.debugWrite("Trip.getNextMediaId=" + currentPointId);
		return currentPointId;
	}

	public AdvancedVector getPoints() {
		return points;
	}

	public double getPrevLapAvgSpeed() {
		// The previous lap is the second-last track; with fewer than two tracks the result is 0.
		if (tracks.size() > 1) {
			return ((Track) tracks.elementAt(tracks.size() - 2)).getAverageSpeed();
		}
		return 0;
	}

	public double getPrevLapDistance() {
		if (tracks.size() > 1) {
			return ((Track) tracks.elementAt(tracks.size() - 2)).trackDistance;
		}
		return 0;
	}

	public int getPrevLapTime() {
		if (tracks.size() > 1) {
			return ((Track) tracks.elementAt(tracks.size() - 2)).getTotalTime();
		}
		return 0;
	}

	/**
	 * @return the restingTime
	 */
	public int getRestingTime() {
		// Committed resting seconds plus the rest spell still in progress.
		return restingTime + currentRestingTime;
	}

	/**
	 * @return the revisionNumber
	 */
	public int getRevisionNumber() {
		return revisionNumber;
	}

	/**
	 * @return the serverId
	 */
	public int getServerId() {
		return serverId;
	}

	/**
	 * @return the serverOwnerId
	 */
	public int getServerOwnerId() {
		return serverOwnerId;
	}

	/**
	 * @param track
	 * @return
	 */
	public int getSplitTime(Track track) {
		int splitTime = 0;
		int trackIndex = tracks.indexOf(track);
		if (trackIndex != -1) {
			while (trackIndex >= 0) {
				splitTime += ((Track) (tracks.elementAt(trackIndex--))).getTotalTime();
			}
		}
		return splitTime;
	}

	public String getSummary() {
		return summary;
	}

	public long getTimeStamp() {
		return timestamp;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	// total time spent in trip in seconds
	public int getTotalTime() {
		return this.totalTime;
	}

	/**
	 * Returns the first track whose available nav points contain the point, or null for a null
	 * point or no match.
	 */
	public Track getTrackOfNavPoint(GpsPosition navPoint) {
		if (navPoint != null) {
			Track track = null;
			for (int i = 0; i < tracks.size(); i++) {
				Track currentTrack = (Track) tracks.elementAt(i);
				if (currentTrack.getAvailableNavPoints().contains(navPoint)) {
					track = currentTrack;
					break;
				}
			}
			return track;
		}
		return null;
	}

	/**
	 * @return the tracks
	 */
	public AdvancedVector getTracks() {
		return this.tracks;
	}

	public String getTrailHead() {
		return trailHead;
	}

	/**
	 * @return the trailHeadLatitude
	 */
	public double getTrailHeadLatitude() {
		return trailHeadLatitude;
	}

	/**
	 * @return the trailHeadLongitude
	 */
	public double getTrailHeadLongitude() {
		return trailHeadLongitude;
	}

	/**
	 * Returns the system timestamp of the first position of the first track.
	 * If there is no data in the trip's tracks then the current system time
	 * is returned
	 * @return
	 */	
	public long getTripStartTimeFromPositions() {
		long starttimestamp = System.currentTimeMillis();
		if(this.tracks.size() > 0) {
			Track firstTrack = (Track)this.tracks.elementAt(0);
			if (firstTrack != null) {
				if(firstTrack.getPositions().size() > 0) {
					//case where there are positions in the trip
					GpsPosition firstPos = firstTrack.getPositions().elementAt(0);
					if (firstPos != null) {
						starttimestamp = firstPos.getGpsFixData().getSystemTimestamp();
					}
				}
			}
		}
		return starttimestamp;
	}

	/**
	 * @return the unaccountedTime
	 */
	public int getUnaccountedTime() {
		return unaccountedTime;
	}

	public boolean hasNavPoints() {
		boolean result = false;
		for (int i = 0; i < this.tracks.size(); i++) {
			// Checks getNavPoints, whereas the index lookups use getAvailableNavPoints.
			if (((Track) tracks.elementAt(i)).getNavPoints().size() > 0) {
				result = true;
				break;
			}
		}
		return result;
	}

	/** Call this method only if adding a media to the trip. */
	public void incrementMediaCount() {
		this.mediaCount++;
	}

	public void incrementRevisionNumByOne() {
		this.revisionNumber++;
	}

	/**
	 * @return the deletedOnWeb
	 */
	public boolean isDeletedOnWeb() {
		return deletedOnWeb;
	}

	public boolean isMetaDataOnly() {
		return this.metadataOnly;
	}

	public boolean isStarted() {
		return this.isTripStarted;
	}

	/** @return the toDelete */
	public boolean isToDelete() {
		return this.getFlag(FLAG_TO_DELETE);
	}

	/**
	 * Empty only when every track has no positions and there are no POIs; a trip with no tracks
	 * and no POIs is empty.
	 */
	public boolean isTripEmpty() {
		boolean isEmpty = true;
		for (int i = 0; i < tracks.size(); i++) {
			if (((Track) tracks.elementAt(i)).getPositions().size() > 0) {
				isEmpty = false;
				break;
			}
		}
		if (isEmpty) {
			if (points.size() > 0) {
				isEmpty = false;
			}
		}
		return isEmpty;
	}

	/** @return the uploaded */
	public boolean isUploaded() {
		return this.getFlag(FLAG_UPLOADED);
	}

	/**
	 * Handle local and server differences merging from the server to local copy. 
	 * 
	 * @param trip the server copy.
	 */
	public void merge(Trip trip) {
		Debug.debugWrite("Trip:: merging local version with server version sid " + this.serverId);
		// Timestamp, activity, all statistics and the animal name always come from the server
		// copy. Name, summary, trailhead text, description and trailhead coordinates are kept
		// locally when their dirty bit is set. The dirty bits themselves are left unchanged.
		setTimeStamp(trip.getTimeStamp());
		if (!this.dirtyFieldFlags.getFlag(FLAG_DIRTY_NAME)) {
			setName(trip.getName());
		}
		if (!this.dirtyFieldFlags.getFlag(FLAG_DIRTY_SUMMARY)) {
			setSummary(trip.getSummary());
		}
		setActivity(trip.getActivity());
		setTotalDistance(trip.getTotalDistance());
		setMaxSpeed(trip.getMaxSpeed());
		setTotalTime(trip.getTotalTime());
		setRestingTime(trip.getRestingTime());
		setUnaccountedTime(trip.getUnaccountedTime());
		setActiveTime(trip.getActiveTime());
		setElevationGain(trip.getElevationGain());
		setElevationLoss(trip.getElevationLoss());
		setCalories(trip.getCalories());
		if (!this.dirtyFieldFlags.getFlag(FLAG_DIRTY_TO_TRAILHEAD)) {
			setTrailHead(trip.getTrailHead());
		}

		if (!this.dirtyFieldFlags.getFlag(FLAG_DIRTY_DESCRIPTION_TEXT)) {
			setDescription(trip.getDescription());
		}
		if (!this.dirtyFieldFlags.getFlag(FLAG_DIRTY_TRAILHEAD_LAT)) {
			setTrailHeadLatitude(trip.getTrailHeadLatitude());
		}
		if (!this.dirtyFieldFlags.getFlag(FLAG_DIRTY_TRAILHEAD_LONG)) {
			setTrailHeadLongitude(trip.getTrailHeadLongitude());
		}
		setAnimalName(trip.getAnimalName());
	}

	/**
	 * Closes the current track (stop, zoom levels, point reduction marked applied) and opens a new
	 * one for the same activity. The new track starts at trip-clock time only when recording and
	 * not paused; otherwise resume starts it later.
	 */
	public void newLap() {
		currentTrack.stop();
		currentTrack.setZoomLevels();
		currentTrack.setPointReductionApplied(true);
		currentTrack = new Track(activity);
		if(this.isStarted() && !this.isPaused) {
			currentTrack.start(getCurrentTime());
		}
		tracks.addElement(currentTrack);
		// The track label uses the "lap" or "track" resource string plus the 1-based track count,
		// depending on the configured app type; other app types leave it unnamed.
		if (ConfigurationManager.appType.get() == 1L) {
			currentTrack.setName(ResourceManager.getString("lap") + " " + tracks.size());
		} else if (ConfigurationManager.appType.get() == 2L) {
			currentTrack.setName(ResourceManager.getString("track") + " " + tracks.size());
		}
	}

	/**
	 * Marks GPS data as present, the trip as uploaded and all fields as clean, then notifies every
	 * POI and track.
	 */
	public void onFullTripDownloaded() {
		setFlag(FLAG_NO_GPS_DATA_PERSISTED, false);
		setFlag(FLAG_UPLOADED, true);
		setDirtyFlags(0);
		for (int i = 0; i < points.size(); i++) {
			PointOfInterest poi = (PointOfInterest) points.elementAt(i);
			poi.onDownloadComplete();
		}
		for (int i = 0; i < tracks.size(); i++) {
			Track t = (Track) tracks.elementAt(i);
			t.onDownloadComplete();
		}
	}

	/**
	 * Records that only metadata arrived, so the trip is flagged as having no stored GPS data
	 * while still counting as uploaded and clean.
	 */
	public void onMetadataDownloaded() {
		setFlag(FLAG_NO_GPS_DATA_PERSISTED, true);
		setFlag(FLAG_UPLOADED, true);
		setDirtyFlags(0);
	}

	/**
	 * Marks the trip, its POIs and its tracks as uploaded.
	 */
	public void onTripUploaded() {
		this.setFlag(FLAG_UPLOADED, true);
		this.setDirtyFlags(0);
		for (int i = 0; i < points.size(); i++) {
			PointOfInterest poi = (PointOfInterest) points.elementAt(i);
			// Media POIs still lacking a server id are left pending, matching serialize, which
			// leaves them out of uploads.
			if (poi.getServerId() != PointOfInterest.UNINITIALIZED ||
					poi.getMedia() == null) {
				poi.onUploadComplete();
			}
		}
		for (int i = 0; i < tracks.size(); i++) {
			Track t = (Track) tracks.elementAt(i);
			t.onUploadComplete();
		}
	}

	/**
	 * Freezes totalTime via isPaused, anchors the pause at trip-clock time and resets the current
	 * pause count; updateTripTime then grows totalPausedTime.
	 */
	public void pause() {
		this.isPaused = true;
		currentPausedTime = 0;
		pausedStartTime = this.getCurrentTime();
		this.wasResumed = false;
		currentTrack.pause();
	}

	/**
	 * Wrapper around trip manager method
	 */
	public void removeGpsData() {
		TripManager.getInstance().removeGpsData(this);
	}

	/**
	 * Wrapper around trip manager method
	 * @param p POI to be removed
	 */
	public void removePOI(PointOfInterest p) {
		TripManager.getInstance().removePOIFromTrip(p, this);
	}

	/**
	 * Wrapper around trip manager method 
	 * @param toDeleteTrack
	 */
	public void removeTrack(Track toDeleteTrack) {
		TripManager.getInstance().removeTrackFromTrip(toDeleteTrack, this);
	}

	/**
	 * Resets the per-pause counter so the next pause counts from zero, and flags the next
	 * addPosition to drop currentPosition. A track never started, such as one created by newLap
	 * while paused, is started instead of resumed.
	 */
	public void resume() {
		this.isPaused = false;
		this.wasResumed = true;
		previousPausedTime = 0;
		if (currentTrack.isStarted() == false) {
			currentTrack.start(this.getCurrentTime());
		} else {
			currentTrack.resume();
		}
	}

	/**
	 * Writes the phone-format bytes to the trip store and an id|timestamp entry to the index
	 * store. A trip with an id overwrites both records in place. A new trip adds the trip record
	 * first, then the index; if the index add fails, the trip record is deleted and id reset so no
	 * unindexed record stays. Both stores are closed in every case.
	 */
	public void save() throws Exception {
		RecordStore indexStore = null;
		RecordStore tripStore = null;
		try {
			indexStore = Application.getPlatformProvider().openRecordStore(RMSTripManager.TRIP_INDEX, true);
			tripStore = Application.getPlatformProvider().openRecordStore(RMSTripManager.TRIP_STORE, true);
			tripData = this.serialize(true);
			// This placeholder is replaced by getIdAndTimeStamp in both branches before it is
			// written.
			byte[] index = new Long(getTimeStamp()).toString().getBytes();
			if (id != Trip.UNINITIALIZED) // If a trip exists on the RMS
			{
				index = getIdAndTimeStamp();
				indexStore.setRecord(indexId, index, 0, index.length);
				tripStore.setRecord(id, tripData, 0, tripData.length);
			} else // A trip doesn't exist on the RMS so add a brand new one
			{
				id = tripStore.addRecord(tripData, 0, tripData.length);
				try {
					index = getIdAndTimeStamp();
					indexId = indexStore.addRecord(index, 0, index.length);
				} catch (Throwable e) {
					Debug.debugWrite("tripIndex save ex " + e);
					tripStore.deleteRecord(id);
					id = Trip.UNINITIALIZED;
					throw new Exception(e.toString());
				}
			}
		} catch (RecordStoreException e) {
			// Store errors are rethrown as a plain Exception carrying the original message.
			throw new Exception(e.getMessage());
		} finally {
			if (indexStore != null) {
				try {
					indexStore.closeRecordStore();
				} catch (Throwable e) {
				}
			}
			if (tripStore != null) {
				try {
					tripStore.closeRecordStore();
				} catch (Throwable e) {
				}
			}
		}
		tripData = null;
	}

	/**
	 * Calls the save method from a separate thread, which handles not having any 
	 * specific callback on save completion.  
	 */
	public void saveAsync() {
		saveAsync(null);
	}

	/**
	 * Calls the save method from a separate thread and calls the listener upon failure or success. 
	 * 
	 * @param listener a trip save listener which gets called
	 * on failure or success.
	 */
	public void saveAsync(TripSaveListener listener) {
		// Each call starts its own thread running TripSaveThread.
		TripSaveThread tst = new TripSaveThread(listener);
		Thread t = new Thread(tst);
		t.start();
	}

	public void saveIfNecessary() {
		// Also true while the current track has no positions, since 0 % 10 is 0.
		if (this.currentTrack.getPositions().size() % POINTS_BEFORE_SAVE == 0) {
			this.saveAsync();
		}
	}

	/**
	 * For phone writes all fields are written. Otherwise a field is only
	 * written if the trip has not been uploaded yet or the field is dirty.
	 */
	@Override
	public byte[] serialize(boolean isForPhone) throws IOException {
		DataOutputStream dos = null;
		ObjectOutputStream bos = null;
		try {
			bos = new ObjectOutputStream();
			dos = new DataOutputStream(bos);
			// A field is written when the output is for the phone, when the trip has never been
			// uploaded, or when its dirty bit is set; otherwise only an absent marker is written.
			// deserialize reads fields in this exact order, so adding, removing or reordering one
			// breaks both directions.
			boolean notYetUploaded = !getFlag(FLAG_UPLOADED);
			Debug.debugWrite("Trip" + id + ".serialize > flags = "+ getFlags());
			Debug.debugWrite("Trip" + id + ".serialize > dirtyflags = "+ getDirtyFlags());
			
			bos.startObject(Serialization.TYPE_TRIP);
			bos.addField();
			// Flags are always written, whatever the target.
			dos.writeInt(flags.getIntegerValue());
			// The server id is written only when positive; otherwise its slot is marked absent.
			if (this.serverId > 0) {
				Debug.debugWrite("Trip.serialize > serverid=" + serverId);
				bos.addField();
				dos.writeInt(this.serverId);
			} else {
				bos.addField(false);
			}
			
			if(isForPhone || notYetUploaded  || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				bos.addField(true);
				Debug.debugWrite("Trip.serialize > timestamp=" + timestamp);
				dos.writeInt(Serialization.serializeTime(timestamp));
			} else {
				bos.addField(false);
			}
			
			boolean writeName = false;
			if(isForPhone || notYetUploaded ||this.dirtyFieldFlags.getFlag(FLAG_DIRTY_NAME))
			{
				writeName = true;
			}
			// Writing needs both permission and a non-null value, since the format has no null.
			boolean hasName = writeName && name != null;
			bos.addField(hasName);
			if (hasName) {
				Debug.debugWrite("Trip.serialize > name=" + name);
				dos.writeUTF(name);
			}
			
			boolean writeSummary = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_SUMMARY))
			{
				writeSummary = true;
			}
			boolean hasSummary = (summary != null && writeSummary);
			bos.addField(hasSummary);
			if (hasSummary) {
				Debug.debugWrite("Trip.serialize > summary=" + summary);
				dos.writeUTF(summary);
			}
			
			boolean writeActivity = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeActivity = true;
			}
			bos.addField(writeActivity);
			if(writeActivity)
			{
				Debug.debugWrite("Trip.serialize > activity=" + activity.getId());
				dos.writeInt(activity.getId());
			}
			
			boolean writeTotalDistance = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeTotalDistance = true;
			}
			bos.addField(writeTotalDistance);
			if(writeTotalDistance)
			{
				Debug.debugWrite("Trip.serialize > totalDistance=" + totalDistance);
				dos.writeInt(Serialization.serializeDistance(totalDistance));
			}
			
			boolean writeMaxSpeed = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeMaxSpeed = true;
			}
			bos.addField(writeMaxSpeed);
			if(writeMaxSpeed)
			{
				Debug.debugWrite("Trip.serialize > maxSpeed=" + maxSpeed);
				dos.writeInt(Serialization.serializeSpeed(maxSpeed));
			}

			boolean writeTotalTime = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeTotalTime = true;
			}
			bos.addField(writeTotalTime);
			if(writeTotalTime)
			{
				Debug.debugWrite("Trip.serialize > totalTime=" + totalTime);
				dos.writeInt(totalTime);
			}
			
			boolean writeRestingTime  = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeRestingTime = true;
			}
			bos.addField(writeRestingTime); 
			if(writeRestingTime)
			{
				Debug.debugWrite("Trip.serialize > restingTime=" + getRestingTime());
				dos.writeInt(getRestingTime());
			}
			
			boolean writeUnaccountedTime = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeUnaccountedTime = true;
			}
			bos.addField(writeUnaccountedTime);
			if(writeUnaccountedTime)
			{
				Debug.debugWrite("Trip.serialize > unccntTime=" + getUnaccountedTime());
				dos.writeInt(getUnaccountedTime());
			}
			
			boolean writeElevationGain = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeElevationGain = true;
			}
			bos.addField(writeElevationGain); 
			if(writeElevationGain)
			{
				Debug.debugWrite("Trip.serialize > elevationGain=" + elevationGain);
				dos.writeInt(Serialization.serializeDistance(elevationGain));
			}
			
			boolean writeElevationLoss =  false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeElevationLoss = true;
			}
			bos.addField(writeElevationLoss); 
			if(writeElevationLoss)
			{
				Debug.debugWrite("Trip.serialize > elevationLoss=" + elevationLoss);
				dos.writeInt(Serialization.serializeDistance(elevationLoss));
			}
			
			boolean writeCalories = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeCalories = true;
			}
			bos.addField(writeCalories); 
			if(writeCalories)
			{
				Debug.debugWrite("Trip.serialize > calories=" + calories);
				dos.writeInt(calories);
			}
			
			boolean writeTrailHead = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_TO_TRAILHEAD))
			{
				writeTrailHead = true;
			}
			boolean hasTrailHead = trailHead != null && writeTrailHead;
			bos.addField(hasTrailHead);
			if (hasTrailHead) {
				Debug.debugWrite("Trip.serialize > trailHead=" + trailHead);
				dos.writeUTF(trailHead);
			}
						
			boolean writeServerTrailHeadFlag = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeServerTrailHeadFlag = true;
			}				
			bos.addField(writeServerTrailHeadFlag);
			if(writeServerTrailHeadFlag)
			{				
				// Fills the trailhead id slot with UNINITIALIZED; deserialize reads and discards
				// it.
				dos.writeInt(Trip.UNINITIALIZED); // serverTrailHeadId
			}
	 
			boolean writeDescription = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_DESCRIPTION_TEXT))
			{
				writeDescription = true;
			}
			boolean hasDescriptionString = description != null && writeDescription;
			bos.addField(hasDescriptionString);
			if (hasDescriptionString) {
				Debug.debugWrite("Trip.serialize > description=" + description);
				dos.writeUTF(description);
			}
			
			boolean writeTrailHeadLatitude = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_TRAILHEAD_LAT))
			{
				writeTrailHeadLatitude = true;
			}
			// The coordinates are written only when both are non-zero, even if one of them is
			// dirty.
			boolean hasTrailHeadLatitudeData = hasTrailheadPositionData() && writeTrailHeadLatitude;
			bos.addField(hasTrailHeadLatitudeData);
			if(hasTrailHeadLatitudeData) {
				Debug.debugWrite("Trip.serialize > trailHeadLatitude=" + trailHeadLatitude);
				dos.writeInt(Serialization.serializeCoordinate(trailHeadLatitude));				
			}

			boolean writeTrailHeadLongitude = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_TRAILHEAD_LONG))
			{
				writeTrailHeadLongitude = true;
			}
			boolean hasTrailHeadLongitudeData = hasTrailheadPositionData() && writeTrailHeadLongitude;
			bos.addField(hasTrailHeadLongitudeData);
			if(hasTrailHeadLongitudeData) {
				Debug.debugWrite("Trip.serialize > trailHeadLongitude=" + trailHeadLongitude);
				dos.writeInt(Serialization.serializeCoordinate(trailHeadLongitude));				
			}
			boolean writeServerOwnerId = false;
			// The owner id has no dirty bit; it goes out only for phone writes or never-uploaded
			// trips, and never when UNINITIALIZED.
			if(isForPhone || notYetUploaded )
			{
				writeServerOwnerId = true;
			}
			boolean hasServerOwnerId = getServerOwnerId() != Trip.UNINITIALIZED && writeServerOwnerId;
			bos.addField(hasServerOwnerId);
			if(hasServerOwnerId) {
				Debug.debugWrite("Trip.serialize > serverOwnerId=" + getServerOwnerId());
				dos.writeInt(getServerOwnerId());
			}
			boolean writeAnimalName = false;
			if(isForPhone || notYetUploaded || dirtyFieldFlags.getFlag(FLAG_DIRTY_OTHER_FIELDS))
			{
				writeAnimalName = true;
			}
			boolean hasAnimalName = animalName != null && writeAnimalName;
			bos.addField(hasAnimalName);
			if (hasAnimalName) {
				Debug.debugWrite("Trip.serialize > animalName=" + animalName);
				dos.writeUTF(animalName);
			}
			// Active distance exists only in phone writes, with no absent marker otherwise;
			// readers must pass deserializeProperties to match the writer.
			if (isForPhone)
			{
				bos.addField();
				dos.writeInt(Serialization.serializeDistance(this.activeDistance));
			}
			
			bos.endObject();
			// Tracks and then POIs follow the header as self-typed objects, which deserialize
			// tells apart by peeking at their type byte.
			for (int i = 0; i < tracks.size(); i++) {
				serializedTrack = ((Track) tracks.elementAt(i)).serialize(isForPhone);
				dos.write(serializedTrack);
			}
			Debug.debugWrite("Trip:: pointsSize= " + points.size());
			for (int i = 0; i < points.size(); i++) {
				PointOfInterest poi = (PointOfInterest) points.elementAt(i);
				// For upload, media POIs that have no server id yet are left out.
				if (poi.getServerId() != PointOfInterest.UNINITIALIZED || poi.getMedia() == null || isForPhone)
				{
					dos.write(poi.serialize(isForPhone));
				}
				
			}
			
			// The source object comes last, after all tracks and POIs.
			byte[] dataTripSource = serializeTripSource();
			dos.write(dataTripSource);
			return bos.toByteArray();
		} finally {
			if (dos != null) {
				try {
					dos.close();
					bos.close();
				} catch (IOException e) {
					Debug.debugWrite("T::S Error closing output stream: " + e);
				}
			}
			serializedTrack = null;
		}
	}

	public void setActiveDistance(double activeDistance) {
		this.activeDistance = activeDistance;
	}

	public void setActiveTime(int activeTime) {
		this.activeTime = activeTime;
	}

	// for the UI
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param animalName the animalName to set
	 */
	public void setAnimalName(String animalName) {
		this.animalName = animalName;
	}

	public void setBasis() {
		// Centres the shared GeoFunctions basis on the trip's extents; the trip needs at least one
		// track or POI, since getExtents returns null otherwise.
		GeodeticCoordinate coord = this.getExtents().getCenterPoint();
		GeoFunctions.getGeoFunctions().updateBasis(coord);
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public void setCurrentPosition(GpsPosition position) {
		currentPosition = position;
	}

	public void setCurrentTrack(Track t) {
		this.currentTrack = t;
	}

	/**
	 * @param deletedOnWeb the deletedOnWeb to set
	 */
	public void setDeletedOnWeb(boolean deletedOnWeb) {
		this.deletedOnWeb = deletedOnWeb;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setDescription(String description, boolean isDirty)
	{
		this.setDescription(description);
		// The isDirty value is stored as given, so passing false clears an earlier edit mark.
		this.dirtyFieldFlags.setFlag(Trip.FLAG_DIRTY_DESCRIPTION_TEXT, isDirty);
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * @param flags the dirtyFieldFlags to set as an int value
	 */
	public void setDirtyFlags(int flags) {
		// Replaces the whole dirty set, e.g. 0 marks every field clean.
		this.dirtyFieldFlags = new Flags(flags);
	}

	public void setElevationGain(int elevationGain) {
		this.elevationGain = elevationGain;
	}

	public void setElevationLoss(int elevationLoss) {
		this.elevationLoss = elevationLoss;
	}

	public void setFlag(int index, boolean flag) {
		flags.setFlag(index, flag);
	}

	public void setFlags(int flags) {
		this.flags = new Flags(flags);
	}

	public void setId(int id) {
		this.id = id;
	}

	// The index record is either in the format id|timestamp,
	// or in the old format holding just the timestamp
	public void setIdAndTimeStamp(String indexRecord, int orphaned_cnt) {
		int x = indexRecord.indexOf('|');
		if (x != -1) // It's an id|timestamp trip
		{
			try {
				this.id = Integer.parseInt(indexRecord.substring(0, x));
				setTimeStamp(Long.parseLong(indexRecord.substring(x + 1)));
			} catch (NumberFormatException nfex) {
				// A parse failure falls back to the current time; if only the time part fails, the
				// id parsed before it is kept.
				setTimeStamp(System.currentTimeMillis());
				Debug.debugWrite("Trip setIdAndTimeStamp new format nfex" + nfex.toString(), false);
			}
		} else // It's an old 'trip was just an timestamp' trip
		{
			try {
				// Old-format records carry no id, so the caller's orphaned_cnt becomes the id.
				this.id = orphaned_cnt;
				setTimeStamp(Long.parseLong(indexRecord));
			} catch (NumberFormatException nfex) {
				setTimeStamp(System.currentTimeMillis());
				Debug.debugWrite("Trip setIdAndTimeStamp old format nfex" + nfex.toString(), false);
			}
		}
	}

	/**
	 * @param indexId the indexId to set
	 */
	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	/**
	 * @param metadataOnly the metadataOnly to set
	 */
	public void setMetadataOnly(boolean metadataOnly) {
		this.metadataOnly = metadataOnly;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	public void setName(String name, boolean isDirty)
	{
		setName(name);
		this.dirtyFieldFlags.setFlag(Trip.FLAG_DIRTY_NAME, isDirty);
	}

	public void setRestingTime(int restingTime) {
		this.restingTime = restingTime;
	}

	/**
	 * @param revisionNumber the revisionNumber to set
	 */
	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	/**
	 * @param serverId the serverId to set
	 */
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	/**
	 * @param serverOwnerId the serverOwnerId to set
	 */
	public void setServerOwnerId(int serverOwnerId) {
		this.serverOwnerId = serverOwnerId;
		if (this.serverOwnerId == Trip.UNINITIALIZED) {
			setFlag(FLAG_OWNED_BY_ANONYMOUS, true);
		} else {
			setFlag(FLAG_OWNED_BY_ANONYMOUS, false);
		}
	}

	public void setStartEndNavPoints() {
		for (int i = 0; i < tracks.size(); i++) {
			Track t = (Track) tracks.elementAt(i);
			t.setStartEndNavPoints();
		}
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setSummary(String summary, boolean isDirty)
	{
		this.setSummary(summary);
		this.dirtyFieldFlags.setFlag(Trip.FLAG_DIRTY_SUMMARY, isDirty);
	}

	public void setTimeStamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** Sets the flag on whether it needs to be deleted */
	public void setToDelete(boolean toDelete) {
		this.flags.setFlag(FLAG_TO_DELETE, toDelete);
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public void setTrailHead(String trailHead) {
		this.trailHead = trailHead;
	}
	
	public void setTrailHead(String trailHead, boolean isDirty)
	{
		this.setTrailHead(trailHead);
		this.dirtyFieldFlags.setFlag(Trip.FLAG_DIRTY_TO_TRAILHEAD, isDirty);
	}

	/**
	 * @param trailHeadLatitude the trailHeadLatitude to set
	 */
	public void setTrailHeadLatitude(double trailHeadLatitude) {
		this.trailHeadLatitude = trailHeadLatitude;
	}
	
	public void setTrailHeadLatitude(double trailHeadLatitude, boolean isDirty)
	{
		this.setTrailHeadLatitude(trailHeadLatitude);
		this.dirtyFieldFlags.setFlag(Trip.FLAG_DIRTY_TRAILHEAD_LAT, isDirty);
	}

	/**
	 * @param trailHeadLongitude the trailHeadLongitude to set
	 */
	public void setTrailHeadLongitude(double trailHeadLongitude) {
		this.trailHeadLongitude = trailHeadLongitude;
	}
	
	public void setTrailHeadLongitude(double trailHeadLongitude, boolean isDirty)
	{
		this.setTrailHeadLongitude(trailHeadLongitude);
		this.dirtyFieldFlags.setFlag(Trip.FLAG_DIRTY_TRAILHEAD_LONG, isDirty);
	}

	/**
	 * @param unaccountedTime the unaccountedTime to set
	 */
	public void setUnaccountedTime(int unaccountedTime) {
		this.unaccountedTime = unaccountedTime;
	}

	/**
	 * Starts the trip clock now, starts the current track at trip-clock time and, for navigation
	 * activities, arms the start marker.
	 */
	public void start() {
		this.tripStartTime = System.currentTimeMillis();
		this.isTripStarted = true;
		currentTrack.start(getCurrentTime());
		if(this.activity instanceof NavigationActivity) {
			this.addPOI = true;
		}
	}

	/**
	 * Stops the current track and resets the trip clock, continuation mark and marker arming,
	 * keeping tracks and totals. Any throwable is swallowed, so if stopping the track throws, the
	 * resets after it do not happen.
	 */
	public void stop() {
		try {
			currentTrack.stop();
			this.tripStartTime = 0;
			totalTimeBeforeContinue = 0;
			this.addPOI = false;
			tripTimer = 0;
		} catch (Throwable t) {
		}
	}

	@Override
	public String toString() {
		StringBuffer string = new StringBuffer();
		string.append("Name:").append(getName()).append("\n");
		string.append("Desc:").append(getDescription()).append("\n");
		string.append("ID:").append(getId()).append("\n");
		string.append("Total Time:").append(getTotalTime()).append("\n");
		string.append("Total Distance:").append(getTotalDistance()).append("\n");
		string.append("Speed:").append(getMaxSpeed()).append("\n");
		return string.toString();
	}

	/**
	 * Updates the track's redundant point instead of adding a position, stamped like
	 * addRedundantPosition. The track returns the reference time, or -1 for none. With updateUI
	 * the seconds since then are committed to the type buckets; otherwise, when rest is set, they
	 * become the running rest estimate. Example: reference 60 000 ms, fix at 95 000 ms gives 35 s.
	 */
	public void updateRedundantPoint(GpsPosition p, boolean updateUI, boolean rest) {
		if (currentTrack != null) {
			double additionalDistance = GeodeticUtil.getAccurateDistance(currentPosition.getGpsFixData(), p.getGpsFixData());
			p.setDistance(totalDistance + additionalDistance);
			p.setTime(this.getTotalTime());
			long timestamp = currentTrack.updateRedundantPoint(p);
			if (timestamp != -1) {
				int timeDifference = (int) ((p.getGpsFixData().getSystemTimestamp() - timestamp) / 1000);
				if (updateUI) {
					this.updateTripTimeValues(p.getType(), timeDifference);
					currentTrack.updateTrackTimeValues(p.getType(), timeDifference);
					updateFields(this);
				} else if (rest) {
					currentRestingTime = timeDifference;
				}
			}
		}
	}

	/**
	 * Timer tick: tripTimer becomes whole seconds since start. While paused, only the growth since
	 * the previous tick is added to totalPausedTime; e.g. ticks at 3 s and 5 s into a pause add 3
	 * and then 2.
	 */
	public void updateTripTime() {
		long currentTime = System.currentTimeMillis();			
		this.tripTimer = (int) ((currentTime - tripStartTime) / 1000);
		currentTrack.updateTrackTime(currentTime);
		if (isPaused) {
			currentPausedTime = (int) ((currentTime - pausedStartTime) / 1000);
			totalPausedTime += (currentPausedTime - previousPausedTime);
			previousPausedTime = currentPausedTime;
		}
	}

	/**
	 * Runnable used by saveAsync. It saves through TripManager.saveTrip and reports to the
	 * optional listener; only Exceptions reach saveFailed, and other throwables reach neither
	 * callback.
	 */
	class TripSaveThread implements Runnable {

		/**
		 * Captures the enclosing trip so the thread saves that instance.
		 */
		private final Trip trip = Trip.this;

		private TripSaveListener listener;

		public TripSaveThread(TripSaveListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				TripManager.getInstance().saveTrip(trip);
			} catch (Exception e) {
				if (listener != null) {
					listener.saveFailed();
				}
				return;
			}
			if (listener != null) {
				listener.saveComplete();
			}
		}
	}
}
