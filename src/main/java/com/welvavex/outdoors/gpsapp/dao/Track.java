/*
 * Holds one recorded GPS track: its positions, navigation points, distance, time split into
 * active, resting, unaccounted and paused parts, and calories, plus per-field dirty flags used
 * when syncing with a server. The recorder drives it by adding positions through addPosition,
 * timing it with start, updateTrackTime, pause, resume and calculateTotalTime, and adding distance
 * with updateDistance. serialize writes a header object whose fields follow the FLAG_ order and
 * then the positions, and deserialize reads that same layout back. merge and serialize both walk
 * dirty_flags with getNextFlag, so the FLAG_ constants, the field order and the index reset in
 * their finally blocks must stay in step. Zoom levels are computed on a background thread over a
 * snapshot of the positions.
 */
package com.welvavex.outdoors.gpsapp.dao;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.geodetic.GeoRegion;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.network.Serializable;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.Flags;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.ObjectOutputStream;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;
import com.welvavex.outdoors.gpsapp.util.ActivityFactors;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Vector;

public class Track implements Serializable, NameDesc {

	public static final int UNINITIALIZED = -1;
	/**
	 * Bit indexes into dirty_flags; merge and serialize read them in this numeric order through
	 * getNextFlag, so reordering these constants changes which field each step checks.
	 */
	public static final int FLAG_DIRTY_NAME = 0;
	public static final int FLAG_DIRTY_DESCRIPTION = 1;
	public static final int FLAG_DIRTY_DISTANCE = 2;
	public static final int FLAG_DIRTY_TOTAL_TIME = 3;
	public static final int FLAG_DIRTY_CALS = 4;
	public static final int FLAG_DIRTY_POINTS = 5;
	private static final int PSEUDO_NAV_POINTS_ZOOM_LEVEL = 11;
	/**
	 * Set by deserialize to the track it builds and cleared by postDeserialization when the
	 * low-memory setting is on.
	 */
	private static Track track;
	private int id = UNINITIALIZED;// local db id
	private int server_id = UNINITIALIZED;// remote db id

	private String name;
	private String description;
	protected double trackDistance;
	private double trackActiveDistance;
	protected int totalTime;
	private int calories;
	/**
	 * Whole seconds since trackStartTime, set by updateTrackTime; calculateTotalTime subtracts
	 * pausedTime from it.
	 */
	private int trackTimer;
	private long trackStartTime;
	/**
	 * Index of the last position already stored; -1 means none, which getPositionIdxToSave maps to
	 * 0.
	 */
	private int lastSavedPositionIdx = -1;
	/**
	 * Built once by createPseudoNavPoints and reused on later calls.
	 */
	private Vector<GpsPosition> pseudoNavPoints = new Vector<GpsPosition>();
	private boolean toDelete = false;
	private boolean deletedOnWeb = false;
	private boolean gpsdataChanged = false;
	private Activity activity;
	private int activeTime;
	private int currentRestingTime;
	private int restingTime;
	private int unaccountedTime;
	private boolean trackStopped;
	private int pausedTime;
	private boolean isPaused;
	private long pauseStartTime;
	private boolean pointReductionApplied;
	private Vector<GpsPosition> positions = new Vector<GpsPosition>();
	private Vector<GpsPosition> navPoints = new Vector<GpsPosition>();
	private Flags dirty_flags = new Flags();
	private double maxSpeed;
	/**
	 * Holds one position's bytes while serialize writes it and is set back to null after the loop.
	 */
	private byte[] serializedPosition; 

	public Track() {
	}

	public Track(Activity act) {
		this();
		activity = act;
		// assume new track is dirty
		dirty_flags = new Flags(Integer.MAX_VALUE);
	}

	/**
	 * Reads the header fields in the order serialize writes them, then consumes point objects
	 * until a known non-point type is peeked. Unknown types are skipped. In a full read, resting
	 * time, unaccounted time and active distance come from the header. Otherwise they are rebuilt
	 * from the gaps between consecutive positions' system timestamps, which are in milliseconds
	 * and divided to whole seconds. Active time is always summed from the gaps.
	 * calculateActiveTime afterwards raises it to total minus resting minus unaccounted if that is
	 * larger.
	 */
	public static Track deserialize(ObjectInputStream dis, boolean full) throws IOException, OutOfMemoryError {
		int currentPos = 0;
		track = new Track();
		
		dis.startReadingObject();
		if (dis.nextFieldPresent()) track.setName(dis.readUTF());
		if (dis.nextFieldPresent()) track.setDescription(dis.readUTF());
		if (dis.nextFieldPresent()) track.setDistance(Serialization.deserializeDistance(dis.readInt()));
		if (dis.nextFieldPresent()) track.setTotalTime(dis.readInt());
		if (dis.nextFieldPresent()) track.setCalories(dis.readInt());
		if (dis.nextFieldPresent()) track.setServerId(dis.readInt());
		if (dis.nextFieldPresent()) track.setId(dis.readInt());
		// These four fields exist only in the full layout and must match the extra fields
		// serialize writes when full is true.
		if (full) {
			if (dis.nextFieldPresent()) track.setRestingTime(dis.readInt());
			if (dis.nextFieldPresent()) track.setUnaccountedTime(dis.readInt());
			if (dis.nextFieldPresent()) track.setActiveDistance(Serialization.deserializeDistance(dis.readInt()));
			if (dis.nextFieldPresent()) track.setPointReductionApplied(dis.readBoolean());
		}
		dis.doneReadingObject();
		GpsPosition prevPos = null;
		GpsPosition curPos;
		boolean done = false;
		while (done == false) {
			int type = dis.peek();
			// object type 3 is a serialized GpsPosition
			if (type == Serialization.TYPE_POINT) {
				dis.read();
				curPos = GpsPosition.deserialize(dis, full);
				// Added without marking dirty or recomputing zoom levels, because setZoomLevels
				// runs once after the loop.
				track.addPosition(curPos, false, false);
				if (curPos != null && prevPos != null) {
					long timeDiff = (curPos.getGpsFixData().getSystemTimestamp() - prevPos.getGpsFixData()
							.getSystemTimestamp()) / 1000;
					switch (curPos.getType()) {
					case GpsPosition.TYPE_ACTIVE:
						if (!full)
							track.trackActiveDistance += GeodeticUtil.getAccurateDistance(prevPos.getGpsFixData(),
									curPos.getGpsFixData());
						track.activeTime += (int) timeDiff;
						break;
					case GpsPosition.TYPE_RESTING:
						if (!full)
							track.restingTime += (int) timeDiff;
						break;
					case GpsPosition.TYPE_UNACCOUNTED:
						if (!full)
							track.unaccountedTime += (int) timeDiff;
						break;
					}
				}
				prevPos = curPos;
				curPos = null;
			} else if (!Serialization.isKnownType(type)) {
				dis.skipObject();
			} else {
				done = true;
			}
			if (false && (++currentPos % 20 == 0))
				Util.checkForLowMemory();
		}

		track.setZoomLevels();
		track.calculateCalories(false);
		track.calculateActiveTime();
		return track;
	}

	/**
	 * Drops the static reference to the last deserialized track so it can be collected, but only
	 * when the low-memory setting is on.
	 */
	public static void postDeserialization() {
		if (ConfigurationManager.Bugs.lowMemory.get()) {
			track = null;
			System.gc();
		}
	}

	/**
	 * Called from start; it zeroes the time and distance counters and marks distance and total
	 * time dirty. It leaves positions, calories, pausedTime and the dirty state of other fields as
	 * they are.
	 */
	private void reset() {
		activeTime = 0;
		currentRestingTime = 0;
		restingTime = 0;
		trackStopped = false;
		trackActiveDistance = 0.0;
		trackDistance = 0.0;
		dirty_flags.setFlag(FLAG_DIRTY_DISTANCE, true);
		totalTime = 0;
		dirty_flags.setFlag(FLAG_DIRTY_TOTAL_TIME, true);
		unaccountedTime = 0;
	}

	public void addPosition(GpsPosition pos, boolean dirty) {
		addPosition(pos, true, dirty);
	}

	/**
	 * Each real nav point is also appended to navPoints, and maxSpeed keeps the highest fix speed
	 * seen, which caps getAverageSpeed. When setZoomLevel is true, zoom levels are recomputed on
	 * every 100th position, for example at 100 and 200 positions.
	 */
	public void addPosition(GpsPosition pos, boolean setZoomLevel, boolean markDirty) {
		positions.addElement(pos);

		if (markDirty) {
			dirty_flags.setFlag(FLAG_DIRTY_POINTS, true);
		}
		if (pos.isNavPoint()) {
			navPoints.addElement(pos);
		}
		if (pos.getGpsFixData().getSpeed() > maxSpeed) {
			maxSpeed = pos.getGpsFixData().getSpeed();
		}
		if (setZoomLevel && positions.size() % 100 == 0) {
			setZoomLevels();
		}
	}

	/**
	 * Takes the larger of the derived value and the accumulated one. For example, a total of 3600,
	 * resting of 600 and unaccounted of 300 give 2700, which replaces an accumulated 2500 but not
	 * an accumulated 2900.
	 */
	public void calculateActiveTime() {
		int timeDiffInSecs = getTotalTime() - getRestingTime() - getUnaccountedTime();
		this.activeTime = timeDiffInSecs > this.activeTime ? timeDiffInSecs : this.activeTime;
	}

	/**
	 * Does nothing without an activity or a positive distance. The distance times 1000 is
	 * truncated to a long, multiplied by the activity's factor and divided by CALORIE_DIVISOR. The
	 * calories flag is set only when asked and the value actually changes.
	 */
	public void calculateCalories(boolean setDirtyFlag) {
		if (activity != null && trackDistance > 0) {
			long caloriePerDistance = ActivityFactors.getCaloriePerDistance(activity.getId());
			int cals = (int) ((long) (trackDistance * 1000) * caloriePerDistance / ActivityFactors.CALORIE_DIVISOR);
			if (setDirtyFlag && calories != cals) {
				dirty_flags.setFlag(FLAG_DIRTY_CALS, true);
			}
			calories = cals;
		}
	}

	/**
	 * Runs only while the track is started, not stopped and not paused, so stopping or pausing
	 * freezes totalTime at its last value.
	 */
	public void calculateTotalTime() {
		if (trackStartTime > 0 && !trackStopped && !isPaused) {
			int timeDiffInSecs = trackTimer - pausedTime;
			if (totalTime != timeDiffInSecs) {
				dirty_flags.setFlag(FLAG_DIRTY_TOTAL_TIME, true);
			}
			totalTime = timeDiffInSecs;
		}
	}

	public void continueRecording(long time) {
		if (!isStarted()) {
			start(time);
		}
	}

	/**
	 * Runs only when the track has no real or cached pseudo nav points. It labels and collects the
	 * first position, every interior position whose zoom level is at most 11, and the last
	 * position, numbering them from 1. The zoom levels come from the thread that setZoomLevels
	 * starts, so the interior picks depend on that thread having finished. With a single position,
	 * that position is added twice and ends up labelled 2.
	 */
	public Vector<GpsPosition> createPseudoNavPoints() {
		if (navPoints.size() == 0 && pseudoNavPoints.size() == 0 && positions.size() > 0) {
			// add start nav point
			positions.elementAt(0).setNavLabel(new StringBuffer().append(GpsPosition.AUTO_POINT).append(" ").append(1).toString());
			pseudoNavPoints.addElement(positions.elementAt(0));
			int pointNo = 2;
			for (int i = 1; i < positions.size() - 1; i++) {
				GpsPosition position = positions.elementAt(i);
				if (position.getZoomLevel() <= PSEUDO_NAV_POINTS_ZOOM_LEVEL) {
					position.setNavLabel(new StringBuffer().append(GpsPosition.AUTO_POINT).append(" ").append(pointNo).toString());
					pseudoNavPoints.addElement(position);
					pointNo++;
				}
			}

			// add stop nav point
			positions.elementAt(positions.size() - 1).setNavLabel(new StringBuffer().append(GpsPosition.AUTO_POINT).append(" ").append(pointNo).toString());
			pseudoNavPoints.addElement(positions.elementAt(positions.size() - 1));
			Debug.debugWrite(new StringBuffer().append("Track:pseudoNavPoints: ").append(pseudoNavPoints.size()).append(",total:").append(positions.size()).toString());
		}
		return pseudoNavPoints;
	}

	public double getActiveDistance() {
		return trackActiveDistance;
	}

	public int getActiveTime() {
		return activeTime;
	}

	public Vector<GpsPosition> getAvailableNavPoints() {
		return getNavPoints().size() > 0 ? getNavPoints() : createPseudoNavPoints();
	}

	public double getAveragePace() {
		double avgSpeed = getAverageSpeed();
		// Seconds per unit of speed. For example, an average speed of 10 gives 360.
		return avgSpeed == 0 ? 0 : (1.0 / avgSpeed) * 3600;
	}

	/**
	 * Active distance divided by 1000, per hour of active time. For example, 5000 over 1800
	 * seconds gives 10. The result is capped at maxSpeed when maxSpeed is positive.
	 */
	public double getAverageSpeed() {
		double speed;
		if (getActiveDistance() == 0 || getActiveTime() == 0) {
			speed = 0;
		} else {
			speed = (getActiveDistance() / 1000) / ((getActiveTime() / (double) 3600));
			if (maxSpeed > 0 && speed > maxSpeed) {
				speed = maxSpeed;
			}
		}
		return speed;
	}

	public int getCalories() {
		return calories;
	}

	public String getDescription() {
		return description;
	}

	public boolean getDirtyFlag(int type) {
		return dirty_flags.getFlag(type);
	}

	public int getDirtyFlags() {
		return dirty_flags.getIntegerValue();
	}

	public double getDistance() {
		return trackDistance;
	}

	/**
	 * Bounding box of the positions that have position data; null entries and positions without
	 * data are skipped. Returns null when no position qualifies.
	 */
	public GeoRegion getExtents() {
		boolean first = true;
		boolean found = false;
		GeoRegion region = null;
		double north = 0, south = 0, east = 0, west = 0;
		GeodeticCoordinate coord;
		for (int i = 0; i < positions.size(); i++) {
			GpsPosition pos = positions.elementAt(i);
			if (pos != null && pos.hasPositionData()) {
				coord = pos.getGpsFixData();
				if (first == true) {
					north = coord.getLatitude();
					south = coord.getLatitude();
					west = coord.getLongitude();
					east = coord.getLongitude();
					first = false;
				} else {
					if (coord.getLatitude() < south)
						south = coord.getLatitude();
					if (coord.getLatitude() > north)
						north = coord.getLatitude();
					if (coord.getLongitude() < west)
						west = coord.getLongitude();
					if (coord.getLongitude() > east)
						east = coord.getLongitude();
				}
				found = true;
			}
		}
		if (found)
			region = new GeoRegion(north, south, east, west);
		return region;
	}

	public final int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Vector<GpsPosition> getNavPoints() {
		return navPoints;
	}

	/**
	 * Index of the first position not yet stored: 0 if none was saved, otherwise one past the last
	 * saved index.
	 */
	public int getPositionIdxToSave() {
		return lastSavedPositionIdx == -1 ? 0 : lastSavedPositionIdx + 1;
	}

	public Vector<GpsPosition> getPositions() {
		return positions;
	}

	/**
	 * Includes currentRestingTime, which updateTrackTimeValues and reset set back to 0.
	 */
	public int getRestingTime() {
		return restingTime + currentRestingTime;
	}

	public int getServerId() {
		return server_id;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public int getUnaccountedTime() {
		return unaccountedTime;
	}

	public boolean isDeletedOnWeb() {
		return deletedOnWeb;
	}

	public boolean isGpsDataChanged() {
		return gpsdataChanged;
	}

	public boolean isPointReductionApplied() {
		return pointReductionApplied;
	}

	public boolean isStarted() {
		return trackStartTime > 0;
	}

	public boolean isToDelete() {
		return toDelete;
	}

	/**
	 * A field that is not dirty locally takes the server's value. Flags 2 to 4 are read only to
	 * advance the index to the points flag. If the points are clean, the server's positions,
	 * distance, total time and calories replace the local ones. Active, unaccounted and resting
	 * times are then rebuilt from the timestamp gaps, and gpsdataChanged is set.
	 */
	public void merge(Track sTrack) {
		Debug.debugWrite("Track:: merging local version with server version sid " + server_id);

		try {
			if (!dirty_flags.getNextFlag()) {
				setName(sTrack.getName());
			}
			if (!dirty_flags.getNextFlag()) {
				setDescription(sTrack.getDescription());
			}
			dirty_flags.getNextFlag();
			dirty_flags.getNextFlag();
			dirty_flags.getNextFlag();
			if (!dirty_flags.getNextFlag()) {
				setDistance(sTrack.getDistance());
				setTotalTime(sTrack.getTotalTime());
				setCalories(sTrack.getCalories());
				// use server's positions
				positions = sTrack.getPositions();
				// reset time diff values
				activeTime = 0;
				unaccountedTime = 0;
				restingTime = 0;
				GpsPosition lastPos = null;
				for (int i = 0; i < positions.size(); i++) {
					if (lastPos == null) {
						lastPos = positions.elementAt(i);
					} else {
						GpsPosition curPos = positions.elementAt(i);
						long timeDiff = (curPos.getGpsFixData().getSystemTimestamp() - lastPos.getGpsFixData()
								.getSystemTimestamp()) / 1000;
						updateTrackTimeValues(curPos.getType(), (int) timeDiff);
						lastPos = curPos;
					}

				}
				gpsdataChanged = true;
			}
		} finally {
			// Must run even on an exception, or the next getNextFlag walk would start at the wrong
			// flag.
			dirty_flags.resetFlagIndex();
		}

	}

	public void onDownloadComplete() {
		setDirtyFlags(0);
	}

	public void onUploadComplete() {
		setDirtyFlags(0);
		// Records that a requested deletion has now been sent.
		deletedOnWeb = toDelete;
		toDelete = false;
	}

	public void pause() {
		isPaused = true;
		// Moves the pause start back by the time already paused, so updateTrackTime keeps
		// accumulating. For example, with 30 seconds already paused, the count reaches 40 ten
		// seconds into this pause.
		pauseStartTime = System.currentTimeMillis() - pausedTime * 1000L;
	}

	public void printPositions() {
		long prevTime = trackStartTime;
		GpsPosition pos;
		for (int i = 0; i < positions.size(); i++) {
			pos = positions.elementAt(i);
			Debug.debugWrite("posType:" + pos.getType());
			long posTime = pos.getGpsFixData().getSystemTimestamp() - prevTime;
			if (posTime != 0)
				posTime /= 1000;
			Debug.debugWrite("posTime:" + posTime);
			prevTime = pos.getGpsFixData().getSystemTimestamp();
		}
	}

	public void resume() {
		isPaused = false;
		pauseStartTime = 0;
	}

	@Override
	public byte[] serialize(boolean full) throws IOException {
		Debug.debugWrite("Track" + id + "-" + server_id + ".serialize > dirtyflags = " + getDirtyFlags());
		Debug.debugWrite("Track" + id + "-" + server_id + ".serialize > toDelete = " + toDelete);
		byte[] result;
		boolean flag = full || getDirtyFlags() != 0 || toDelete;
		if (flag) {
			ObjectOutputStream outputStream = new ObjectOutputStream();
			DataOutputStream dos = new DataOutputStream(outputStream);
			try {
				outputStream.startObject(Serialization.TYPE_TRACK);
				// Each getNextFlag call advances through dirty_flags, so these five checks must
				// keep the FLAG_ constants' order.
				boolean flagname = full || (dirty_flags.getNextFlag() && !toDelete);
				if (flagname && name != null) {
					Debug.debugWrite("Track.serialize > name=" + name);
					outputStream.addField();
					dos.writeUTF(name);
				} else {
					outputStream.addField(false);
				}
				boolean flagdesc = full || (dirty_flags.getNextFlag() && !toDelete);
				if (flagdesc && description != null) {
					Debug.debugWrite("Track.serialize > description=" + description);
					outputStream.addField();
					dos.writeUTF(description);
				} else {
					outputStream.addField(false);
				}
				boolean trDistanceFlag = full || (dirty_flags.getNextFlag() && !toDelete);
				if (trDistanceFlag) {
					Debug.debugWrite("Track.serialize > trackDistance=" + trackDistance);
					outputStream.addField();
					dos.writeInt(Serialization.serializeDistance(trackDistance));
				} else {
					outputStream.addField(false);
				}
				boolean totalFlag = full || (dirty_flags.getNextFlag() && !toDelete);
				if (totalFlag) {
					Debug.debugWrite("Track.serialize > totalTime=" + totalTime);
					outputStream.addField();
					dos.writeInt(totalTime);
				} else {
					outputStream.addField(false);
				}
				boolean calsFlag = full || (dirty_flags.getNextFlag() && !toDelete);
				if (calsFlag) {
					Debug.debugWrite("Track.serialize > calories=" + calories);
					outputStream.addField();
					dos.writeInt(calories);
				} else {
					outputStream.addField(false);
				}
				if (server_id > 0) {
					// A negative server id marks a deletion. The stored field keeps its positive
					// value after this call.
					int sid = server_id;
					if (toDelete && !full) {
						sid = -server_id;
					}
					Debug.debugWrite("Track.serialize > server_id=" + sid);
					outputStream.addField();
					dos.writeInt(sid);
				} else {
					outputStream.addField(false);
				}
				// The local id is sent only with an incremental update of a non-deleted track that
				// has dirty fields.
				if (id != UNINITIALIZED && !toDelete && !full && getDirtyFlags() != 0x0) {
					Debug.debugWrite("Track.serialize > id=" + id);
					outputStream.addField();
					dos.writeInt(id);
				} else {
					outputStream.addField(false);
				}
				if (full) {
					outputStream.addField();
					dos.writeInt(getRestingTime());
					outputStream.addField();
					dos.writeInt(getUnaccountedTime());
					outputStream.addField();
					dos.writeInt(Serialization.serializeDistance(trackActiveDistance));
					outputStream.addField();
					dos.writeBoolean(pointReductionApplied);
				}
				outputStream.endObject();
				if (!toDelete && (full || dirty_flags.getFlag(FLAG_DIRTY_POINTS))) {
					for (int curPos = 0; curPos < positions.size(); curPos++) {
						GpsPosition pos = positions.elementAt(curPos);
						serializedPosition  = pos.serialize(full);
						dos.write(serializedPosition);
					}
					serializedPosition = null;
				}
			} finally {
				dirty_flags.resetFlagIndex();
				try {
					dos.close();
					outputStream.close();
				} catch (java.io.IOException err) {
					Debug.debugWrite("T::S Error closing output stream: " + err);
				}
			}
			result = outputStream.toByteArray();
		} else {
			result = new byte[0];
		}
		return result;
	}

	public void setActiveDistance(double activeDistance) {
		this.trackActiveDistance = activeDistance;
	}

	public void setActiveTime(int activeTime) {
		this.activeTime = activeTime;
	}

	public void setCalories(int cal) {
		calories = cal;
	}

	public void setCalories(int cal, boolean dirty) {
		setCalories(cal);
		dirty_flags.setFlag(FLAG_DIRTY_CALS, dirty);
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public void setDescription(String desc, boolean dirty) {
		setDescription(desc);
		dirty_flags.setFlag(FLAG_DIRTY_DESCRIPTION, dirty);
	}

	public void setDirtyFlag(int flag, boolean value) {
		dirty_flags.setFlag(flag, value);
	}

	/**
	 * Replaces the whole flag set, so 0 clears every dirty bit and resets the index used by
	 * getNextFlag.
	 */
	public void setDirtyFlags(int value) {
		dirty_flags = new Flags(value);
	}

	public void setDistance(double distance) {
		trackDistance = distance;
	}

	public void setGpsDataChanged(boolean gpsdataChanged) {
		this.gpsdataChanged = gpsdataChanged;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public void setLastSavedPositionIdx(int idx) {
		lastSavedPositionIdx = idx;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setName(String name, boolean dirty) {
		setName(name);
		dirty_flags.setFlag(FLAG_DIRTY_NAME, dirty);
	}

	public void setPointReductionApplied(boolean pointReductionApplied) {
		this.pointReductionApplied = pointReductionApplied;
	}

	public void setRestingTime(int restingTime) {
		this.restingTime = restingTime;
	}

	public void setServerId(int s_id) {
		server_id = s_id;
	}

	/**
	 * Does nothing unless real nav points exist. The first position is inserted at the front as
	 * the start point and, when there are at least two positions, the last is appended as the end
	 * point, unless either is already a nav point.
	 */
	public void setStartEndNavPoints() {
		if (navPoints.size() != 0) {
			if (positions.size() > 0) {
				GpsPosition startPoint = positions.elementAt(0);
				if (!startPoint.isNavPoint()) {
					startPoint.setNavAction(ResourceManager.getString("start"));
					startPoint.setNavLabel(ResourceManager.getString("trackBegins"));
					navPoints.insertElementAt(startPoint, 0);
				}
			}
			if (positions.size() > 1) {
				GpsPosition endPoint = positions.lastElement();
				if (!endPoint.isNavPoint()) {
					endPoint.setNavAction(ResourceManager.getString("stop"));
					endPoint.setNavLabel(ResourceManager.getString("trackEnds"));
					navPoints.insertElementAt(endPoint, navPoints.size());
				}
			}
		}
	}

	public void setToDelete(boolean del) {
		toDelete = del;
		// A track with no server id has nothing to delete remotely, so it counts as deleted on the
		// web at once.
		if (toDelete && server_id == UNINITIALIZED) {
			deletedOnWeb = true;
		}
	}

	public void setTotalTime(int time) {
		totalTime = time;
	}

	public void setTrackTimer(int trackTimer) {
		this.trackTimer = trackTimer;
	}

	public void setUnaccountedTime(int unaccountedTime) {
		this.unaccountedTime = unaccountedTime;
	}

	/**
	 * Copies the references into a new vector so the background thread iterates a fixed list while
	 * positions keeps growing. The GpsPosition objects themselves are shared, and the thread sets
	 * their zoom levels.
	 */
	public void setZoomLevels() {
		Vector<GpsPosition> posClone = new Vector<GpsPosition>();
		for (int i = 0; i < positions.size(); i++) {
			posClone.addElement(positions.elementAt(i));
		}
		new ZoomLevelTask(this, posClone).start();
	}

	public void start(long time) {
		trackStartTime = time;
		reset();
	}

	public void stop() {
		try {
			trackStopped = true;
		} catch (Throwable e) {
		}
	}

	public void updateActiveDistance(double dist) {
		trackActiveDistance += dist;
	}

	public void updateDistance(double dist) {
		trackDistance += dist;
		// Zero or negative distances change the total but do not mark it dirty.
		if (dist > 0) {
			dirty_flags.setFlag(FLAG_DIRTY_DISTANCE, true);
		}

	}

	/**
	 * If the last position is redundant it is replaced by the new one; otherwise, if the
	 * next-to-last one is redundant, it is removed and the new position is appended. The result is
	 * the timestamp of the position now before the new one, or -1 if nothing was replaced or the
	 * list is empty. For example, from A, B(redundant), C the list becomes A, C, N and A's
	 * timestamp is returned.
	 */
	public long updateRedundantPoint(GpsPosition newGPSPos) {
		GpsPosition prevPos = null;
		GpsPosition lastPos;
		GpsPosition nextToLastPos = null;

		try {
			// get last location
			lastPos = positions.lastElement();

			// get next to last location
			if (positions.size() >= 2) {
				nextToLastPos = positions.elementAt(positions.size() - 2);
			}

			if (lastPos != null && lastPos.getType() == GpsPosition.TYPE_REDUNDANT) {
				positions.removeElement(lastPos);
				// replace old entry with new position.
				positions.addElement(newGPSPos);
				prevPos = positions.elementAt(positions.size() - 2);
			} else if (nextToLastPos != null && nextToLastPos.getType() == GpsPosition.TYPE_REDUNDANT) {
				positions.removeElement(nextToLastPos);
				// replace old entry with new position.
				positions.addElement(newGPSPos);
				prevPos = positions.elementAt(positions.size() - 3);
			}
		} catch (NoSuchElementException e) {
			// no positions yet
		} catch (Throwable e) {
			Debug.debugWrite("TRA::URP caught: " + e.toString());
		}
		return prevPos != null ? prevPos.getGpsFixData().getSystemTimestamp() : -1;
	}

	public void updateTrackTime(long currentTime) {
		// Whole seconds since start, truncated. While paused, pausedTime is set from the pause
		// start, which pause() moves back by the earlier paused time.
		trackTimer = (int) ((currentTime - trackStartTime) / 1000);
		if (isPaused) {
			pausedTime = (int) ((currentTime - pauseStartTime) / 1000);
		}
	}

	/**
	 * Adds the seconds to the bucket matching the position type; other types are ignored. A
	 * resting gap also clears currentRestingTime.
	 */
	public void updateTrackTimeValues(int posType, long timeDiffIn) {
		switch (posType) {
		case GpsPosition.TYPE_ACTIVE:
			activeTime += (int) timeDiffIn;
			break;
		case GpsPosition.TYPE_UNACCOUNTED:
			unaccountedTime += (int) timeDiffIn;
			break;
		case GpsPosition.TYPE_RESTING:
			restingTime += (int) timeDiffIn;
			currentRestingTime = 0;
			break;
		}
	}

}
