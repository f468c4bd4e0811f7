package com.welvavex.outdoors.gpsapp.tracking;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.geodetic.Datum;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.TripFieldManager;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

import java.util.Timer;

/**
 * Recorder is the base abstract class for all activity recorder classes
 * it defines all the common fields and methods required for a activity to work
 */
public abstract class Recorder {
	
	/** Activity Constants **/
	
	public static final int STATE_STARTING = 1;
	public static final int STATE_RECORDING = 2;
	public static final int STATE_FOLLOWING = 3;
	public static final int STATE_RESTING = 4;
	public static final int STATE_UNACCOUNTED = 5;
	public static final int STATE_PAUSED = 6;
	public static final int STATE_RESUMED = 7;
	public static final int STATE_STOPPED = 8;
	public static final int STATE_ERROR_CAUGHT = 9;
	public static final int STATE_OUT_OF_MEM_ERROR_CAUGHT = 10;
	public static final int STATE_LOW_MEM = 11;
	
	/** State of the Activity Recorder **/
	protected int state = STATE_STOPPED;

	protected boolean isPaused, isGpsOut, isResting, isProgram,
			isIgnoringPosition, isFollowingTrip;
	
	protected int raceResultTime;

	/** Program workout in use, null if none **/
	protected ProgramWorkout programWorkout;

	protected GpsPosition currentPosition, prevPosition,
			firstRedundantPosition, currentRedundantPosition;

	/** Temporary current position, returned while the recorder is stopped **/
	public GpsPosition currentTempPosition; 

	protected Trip currentTrip;

	protected Trip followedTrip;

	protected int gpsOutStartTime;
	
	protected int gpsStatus = 0;
	
	protected Timer notifyTimer;
	
	protected RecordingListener recordingListener;

	protected Activity activity;

	// flag for whether GPS status OK has been notified at least once during the current session.
	protected boolean notifiedGpsOkStatus;

	protected UnitFormatter unitFormatter;
	
	protected Follower follower;
	
	/**
	 * used to indicate if in a race or not
	 */
	protected boolean racing;

	/**
	 * Calculates the result for the followed trip
	 */
	protected void calculateRaceResult() {
		if (follower != null) {
			raceResultTime = follower.getRaceResult();
		}
	}
	
	/**
	 * Gets the Current Position value
	 * 
	 * @return Current GPS position
	 */
	public GpsPosition getCurrentPosition() {
		// While stopped, the temporary position is returned. getSpeed, getElevation and getHeading
		// read currentPosition directly and do not see it.
		if (state == STATE_STOPPED) {
			return currentTempPosition;
		} else {
			return currentPosition;
		}
	}
	
	/**
	 * Gets the current trip instance
	 * 
	 * @return current trip
	 */
	public Trip getCurrentTrip() {
		return currentTrip;
	}
	

	/**
	 * Get the total distance to go
	 * 
	 * @return distance to go
	 */
	public long getDistToEnd() {
		if (followedTrip != null) {
			if (getOpponentPosition() != null) {
				double distToOpponentOnTrack;
				// Backwards, the remaining track length is the opponent point's own distance from
				// the start; forwards, it is the total minus that distance. For example, a total
				// of 5000 with the point at 1200 gives 3800 forwards and 1200 backwards, before
				// adding the direct distance to that point.
				if (getFollowBackwards()) {
					distToOpponentOnTrack = getOpponentPosition().getDistance();
				} else {
					distToOpponentOnTrack = followedTrip.getTotalDistance()
							- getOpponentPosition().getDistance();
				}
				long d2e = (long) distToOpponentOnTrack;

				// Now add in distance to the next point.
				return d2e + getDistToNextPoint();
			}
		}

		return 0;
	}

	/** Get the distance to the next Navigation point 
	 * 
	 * @return next nav point distance */
	public long getDistToNextPoint() {
		if (follower != null) {
			return follower.getDistToNextPoint();
		}

		return 0;
	}

	/**
	 * Get Elevation value
	 * 
	 * @return elevation in integer
	 */
	public int getElevation() {
		// Assumes the current position always carries non-null fix data.
		return currentPosition != null ? currentPosition.getGpsFixData()
				.getAltitude() : 0;
	}

	/**
	 * Is the follower following Backwards from the last active point depending
	 * on how close they are Start of track or end of track.
	 * 
	 * @return true if following backwards
	 */
	public boolean getFollowBackwards() {
		return follower != null ? follower.followBackwards : false;
	}

	/**
	 *  Returns the currently followed Track instance if any
	 *  
	 * @return currently followed Track
	 */
	public Track getFollowedTrack() {
		if (follower != null) {
			// Only these two follower types have a followed track; any other follower yields null.
			if (follower instanceof TripLocationFollower) {
				return ((TripLocationFollower) follower).getFollowedTrack();
			} else if (follower instanceof TrackLocationFollower) {
				return (Track)((TrackLocationFollower) follower).getFollowee();
			}
		}
		return null;
	}

	/**
	 *  Returns the currently followed Trip instance if any
	 *  
	 * @return currently followed Trip
	 */
	public Trip getFollowedTrip() {
		return followedTrip;
	}

	/**
	 * Returns the GPS Signal status
	 * 
	 * @return GPS signal status
	 */
	public int getGpsStatus() {
		return gpsStatus;
	}

	/**
	 * Heading
	 * 
	 * @return heading in integer
	 */
	public int getHeading() {
		return currentPosition != null ? currentPosition.getGpsFixData()
				.getHeading() : 0;
	}

	/**
	 * Returns the opponent GpsPosition.
	 * 
	 * @return an opponent GpsPosition
	 */
	public GpsPosition getOpponentPosition() {
		if (follower != null) {
			return follower.getOpponentPosition();
		} else {
			return null;
		}

	}

	
	/**
	 * Gets the Pace calculated from the current speed
	 * 
	 * @return pace
	 */
	public double getPace() {
		double pace = 0;
		// Non-positive speed yields 0 rather than an infinite pace. Otherwise pace is 3600 /
		// speed, for example speed 12 gives 300.
		if (getSpeed() <= 0) {
			pace = 0;
		} else {
			try {
				pace = (1 / getSpeed()) * 3600;
			} catch (Exception e) {

			}
		}
		return pace;
	}

	/** 
	 * Currently Active Program Name
	 * 
	 * @return program name
	 */
	public String getProgramName() {
		return (programWorkout != null) ? programWorkout.getName() : "";
	}

	/**
	 * Gets a representation of the completion status of a race.
	 * 
	 */
	public int getRaceResult() {
		return raceResultTime;
	}

	/**
	 * Gets the current Speed from GPS
	 * 
	 * @return current speed from gps
	 */
	public double getSpeed() {
		double speed = 0;
		if (currentPosition != null)
			speed = currentPosition.getGpsFixData().getSpeed();
		// Negative speeds, such as the -1 of an absent speed, are reported as 0.
		return speed < 0 ? 0 : speed;
	}

	/**
	 * Gets the current status: STATE_STARTING, STATE_PAUSED,
	 * STATE_RESTING or STATE_RECORDING, STATE_FOLLOWING
	 * 
	 * @return
	 */
	public int getStatus() {
		return state;
	}

	/**
	 * returns whether GPS OK status has been notified at least once
	 * 
	 * @return a boolean value of whether ok or not.
	 */
	public boolean isGpsObtainedAtleastOnce() {
		return notifiedGpsOkStatus;
	}

	/**
	 * true if recorder is paused
	 * 
	 * @return
	 */
	public boolean isPaused() {
		return state == STATE_PAUSED;
	}
	
	/**
	 * Gets if the race is over or not. 
	 * 
	 */
	public boolean isRaceOver() {
		if (follower == null) {
			return false;
		}

		// Finishing the race clears isFollowingTrip, so isRacingOrFollowing turns false.
		boolean raceOver = follower.isRaceOver();
		if (raceOver) {
			isFollowingTrip = false;
		}
		return raceOver;
	}
	
	/**
	 * Return true if that is this is a racing activity
	 */
	public boolean isRacing(){
		return racing;
	}

	/**
	 * semantics is race or follow route
	 * 
	 * @return
	 */
	public boolean isRacingOrFollowing() {
		return isFollowingTrip;
	}

	/**
	 * true if recorder is activly recording
	 * 
	 * @return
	 */
	public boolean isRecording() {
		// Every state except STOPPED counts, including paused and resting.
		return state != STATE_STOPPED;
	}

	/**
	 * true if recording resting
	 * 
	 * @return
	 */
	public boolean isResting() {
		return isResting;
	}

	/**
	 * true if running program
	 * 
	 * @return
	 */
	public boolean isRunningProgram() {
		return isProgram;
	}

	/**
	 * Pauses the Recorder
	 */
	public abstract void pause();

	/**
	 * resets recorder to start
	 */
	protected void reset() {
		// Only these fields are cleared; the previous position, trips and follower are kept.
		currentPosition = null;
		gpsOutStartTime = 0;
		isResting = false;
		isGpsOut = false;
		isPaused = false;
	}

	/**
	 * Resume the recorder to continue recorder
	 */
	public abstract void resume();

	public void setOpponentPosition(GpsPosition pos) {
		if (follower != null)
			follower.setOpponentPosition(pos);
	}

	/**
	 * Sets the recording listener. 
	 * 
	 * @param listen Recording Listener
	 */
	public void setRecordingListener(RecordingListener listen) {
		this.recordingListener = listen;
	}

	/**
	 * Start the ActivitiyRecorder
	 */
	public abstract void start();

	/**
	 * Update the Notification Listeners
	 */
	protected void updateListener() {
		if (recordingListener != null)
			recordingListener.recordingUpdate();
	}

	/**
	 * Updates the Location TripField
	 */
	protected void updateLocationTripField() {

		// set the trip field
		GeodeticCoordinate pos = currentPosition.getGpsFixData();
		// Requires currentPosition to be non-null.
		Datum datum = Datum.fromName(ConfigurationManager.datum.get());
		String str;

		if (ConfigurationManager.locationFormat.get() == GeodeticCoordinate.LOCATION_FORMAT_UTM) {
			str = GeodeticUtil.geodeticToUTM(pos.getLatitude(),
					pos.getLongitude(), datum).formatUTMCoordinate();
		} else {
			// Positions are held in WGS84 and shifted into the configured datum before formatting.
			// The UTM branch takes the datum directly.
			GeodeticCoordinate posThreeDatum = Datum.shiftDatums(Datum.WGS84,
					datum, pos);
			str = posThreeDatum.formatLocation((int) ConfigurationManager.locationFormat
					.get(), "\n");
		}

		TripFieldManager.getFieldById(TripFieldManager.LOCATION_ID).setValue(str);

	}

	/**
	 * Updates all TripFields and notifies any Listeners
	 */
	public void updateMetrics() {
		// Separate try blocks keep a failure in the trip calculations from skipping the follower
		// update. The listener is notified in every case.
		try {
			currentTrip.calculateTotalTime();
			currentTrip.getCurrentTrack().calculateTotalTime();
			currentTrip.getCurrentTrack().calculateCalories(true);
			currentTrip.calculateCalories();
			Trip.updateFields(currentTrip);
			updateRealtimeFields();

		} catch (Exception e) {
			Debug.debugWrite("AR::ex: " + e);
		}
		try {
			if (follower != null) {
				follower.updateFields();
			}
		} catch (Exception e) {
			Debug.debugWrite("AR::ex: " + e);
		}
		updateListener();
	}

	/**
	 * Updates the Realtime Fields, this requests the latest data from the GPS
	 * Provider
	 */
	protected void updateRealtimeFields() {

		unitFormatter = new UnitFormatter();

		// set the trip fields: speed, pace, elevation, direction
		TripFieldManager.getFieldById(TripFieldManager.SPEED_ID)
				.setValue(
						unitFormatter.getSpeedValueWithoutUnit(getSpeed()),
						unitFormatter.getSpeedUnits());
		TripFieldManager.getFieldById(TripFieldManager.PACE_ID).setValue(
				unitFormatter.getPaceValueWithoutUnit(getPace()),
				unitFormatter.getPaceUnits());
		TripFieldManager.getFieldById(TripFieldManager.ELEVATION_ID).setValue(
				unitFormatter.getElevationValueWithoutUnit(getElevation()),
				unitFormatter.getElevationUnits());
		TripFieldManager.getFieldById(TripFieldManager.DIRECTION_ID).setValue(
				unitFormatter.getDirectionValue(getHeading()));

		updateLocationTripField();
	}

}
