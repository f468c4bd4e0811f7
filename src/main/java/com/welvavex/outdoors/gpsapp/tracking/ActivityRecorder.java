package com.welvavex.outdoors.gpsapp.tracking;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.LocationListener;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.NavigationActivity;
import com.welvavex.outdoors.gpsapp.TripFieldManager;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.util.ActivityFactors;
import com.welvavex.outdoors.gpsapp.util.SoundGenerator;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The Activity Recorder class controls passing of events from the location manager to the Trip Recorders.
 */
public class ActivityRecorder extends Recorder implements LocationListener {

    /**
     * Set once the low-memory state has been reported, so positionChanged raises it at most once
     * for this recorder.
     */
    private boolean lowMemNotified = false;
    /**
     * Counts accepted points. The free-memory check runs only when the count is even, which halves
     * the number of System.gc() calls.
     */
    private int memCheckCounter = 1;
    /**
     * Notify timer period in seconds. initNotifyTimer multiplies it by 1000, so 1 gives a 1000 ms
     * fixed-rate period.
     */
    private static final int TIMER_INCREMENT = 1;

    public ActivityRecorder(Activity activity) {
        this(activity, null);
    }

    public ActivityRecorder(Activity activity, Trip trip) {
        super();
        this.activity = activity;
        if (trip == null) {
            this.currentTrip = new Trip(this.activity);
        } else {
            currentTrip = trip;
        }
        unitFormatter = new UnitFormatter();

        // The recorder is registered as a listener as soon as it is built. Tracking is switched on
        // only if the active manager is not already tracking, and only then is gpsStatus read from
        // it.
        LocationManager.addListener(this);
        LocationManager lm = LocationManager.getActiveLocationManager();
        if (lm != null && !lm.isTracking()) {
            lm.setTracking(true);
            gpsStatus = lm.getGpsStatus();
        }
    }

    /**
     * Adds a current position point of the type passed to the current trip at the specified timestamp.
     * @param type the type of the point to add
     * @param timestamp timestamp to set on the new point
     * @see GpsPosition
     */
    private void addDuplicatePosition(int type, long timestamp) {
        // With no position or a bad fix there are no coordinates to copy, so only the type and
        // time go to the trip's status queue.
        if (currentPosition == null || currentPosition.getGpsFixData() == GpsFixData.BAD_FIX) {
            currentTrip.addToStatusQueue(type, timestamp);
        } else {
            // A new GpsPosition is built so the type set below does not change currentPosition's
            // type.
            GpsPosition pos = new GpsPosition(GpsFixData.clone(currentPosition.getGpsFixData()));
            pos.setType(type);
            pos.getGpsFixData().setSystemTimestamp(timestamp);
            currentTrip.addCurrentPosition(pos);
        }
    }

    /**
     * Parses the gps status and updates the tracking state accordingly
     * @param goodFix boolean to denote if the last uodate was a valid position update
     */
    private void checkForStatusChanges(boolean goodFix) {
        if (goodFix) {
            resetGpsLostStatus();
        } else {
            setGpsLostStatus();
        }

        // setGpsLostStatus above may set isGpsOut, which the branch below reads, so these two
        // steps must stay in this order.
        if (goodFix) {
            checkRestingStatus();
        } else if (isGpsOut && isResting) {
            // Once the loss is confirmed while resting, pending rest points are closed and resting
            // ends, since speed can no longer be read.
            resetIgnorePosition();
            isResting = false;
        }
    }

    /**
     * Check if we should be resting and/or are currently resting.
     * @see this.state
     * @see this.isResting
     */
    private void checkRestingStatus() {
        if (!ConfigurationManager.enableRestDetection.get()) {
            isResting = false;    
        } else if (isResting) {
            // Resting keeps state at 4, so positionChanged gives accepted points type 2.
            state = STATE_RESTING;
            // Rest ends on speed above the activity threshold or on pause. resetIgnorePosition
            // runs while isResting is still true, so pending points keep the rest type 2.
            if ( (currentPosition.getGpsFixData().getSpeed() > ActivityFactors.getRestSpeedThreshold(activity.getId())) || isPaused) {
                resetIgnorePosition();
                isResting = false;
            }
        } else {
            if (currentPosition != null) {
                // A speed exactly equal to the threshold neither starts nor ends rest. isResting
                // is set before resetIgnorePosition so pending points are closed with type 2.
                if ( (currentPosition.getGpsFixData().getSpeed() < ActivityFactors.getRestSpeedThreshold(activity.getId())) && !isPaused) {
                    isResting = true;
                    resetIgnorePosition();
                }
            }
        }
    }

    /**
     * Basic logic for position filtering occurs here. If a position is not moving significantly, then start
     * holding on to it and see if it continues to move insignificantly. If it does, then we've entered possible rest.
     * @param gpsFix the current Gps position
     * @return true to filter point, false to add it to list of points
     */
    private boolean ignorePosition(GpsFixData gpsFix) {
        // A good fix within updateDistance of the last accepted point is a possible stop. The
        // first is only held in firstRedundantPosition, the second writes both held points, and
        // later ones replace the current one. A farther fix closes the run.
        boolean possibleStop = false;
        try {
            // Without a previous accepted point or with a bad fix on either side, nothing is
            // filtered and isIgnoringPosition is cleared.
            if (prevPosition != null
                    && prevPosition.getGpsFixData() != GpsFixData.BAD_FIX
                    && gpsFix != GpsFixData.BAD_FIX) {
                if (GeodeticUtil.getDistance(prevPosition.getGpsFixData(), gpsFix)
                        <= ConfigurationManager.updateDistance.getLong()) {
                    if (isIgnoringPosition) {
                        if (currentRedundantPosition == null) {
                            currentRedundantPosition = new GpsPosition(gpsFix);
                            currentRedundantPosition.setType(GpsPosition.TYPE_REDUNDANT);
                            currentRedundantPosition.getGpsFixData().setSystemTimestamp(
                                    currentTrip.getCurrentTime());
                            // we've already been before and checked this position. So, we add this as a rest start
                            currentTrip.addRedundantPosition(firstRedundantPosition);
                            currentTrip.addRedundantPosition(currentRedundantPosition);
                        } else {
                            currentRedundantPosition = new GpsPosition(gpsFix);
                            currentRedundantPosition.setType(GpsPosition.TYPE_REDUNDANT);
                            currentRedundantPosition.getGpsFixData().setSystemTimestamp(
                                    currentTrip.getCurrentTime());
                            currentTrip.updateRedundantPoint(currentRedundantPosition, false, isResting);
                        }
                    } else {
                        firstRedundantPosition = new GpsPosition(gpsFix);
                        firstRedundantPosition.setType(GpsPosition.TYPE_REDUNDANT);
                        firstRedundantPosition.getGpsFixData().setSystemTimestamp(currentTrip.getCurrentTime());
                    }
                    // Set last in this branch, so if an error is thrown before it, the point is
                    // not filtered.
                    possibleStop = true;
                } else { // we've moved, so reset
                    resetIgnorePosition();
                }
            }
            isIgnoringPosition = possibleStop;
        } catch (Throwable t) {
            Debug.debugWrite("Err:aRF caught" + t.toString());
        }

        return possibleStop;
    }

    /**
     * Starts a timer to update stats once per second.
     */
    private void initNotifyTimer() {
        // Cancels any earlier timer so a restart never leaves two tasks firing.
        if (notifyTimer != null) {
            notifyTimer.cancel();
        }
        notifyTimer = new Timer();

        NotifyTask task = new NotifyTask();
        // Delay 0 runs the first update at once. Fixed-rate scheduling runs missed ticks in quick
        // succession to catch up.
        notifyTimer.scheduleAtFixedRate(task, 0, TIMER_INCREMENT * 1000);
    }

    /**
     * Resets flags after GPS has been regained after being lost.
     */
    private void resetGpsLostStatus() {
        // First good fix of the trip: a type 1 start entry is recorded at tripStartTime, and
        // prevPosition is set so this branch runs only once.
        if (prevPosition == null) {
            addDuplicatePosition(GpsPosition.TYPE_ACTIVE, currentTrip.tripStartTime);
            prevPosition = currentPosition;
        }

        // Signal is back after a confirmed loss. State 5 makes the next accepted point type 4,
        // after which positionChanged returns state to 2 or 3.
        if (isGpsOut) {
            resetIgnorePosition();
            gpsOutStartTime = 0;
            isGpsOut = false;
            state = STATE_UNACCOUNTED;
        } else if (gpsOutStartTime > 0) {
            gpsOutStartTime = 0;
        } else {
            state = (isFollowingTrip) ? STATE_FOLLOWING : STATE_RECORDING;
        }
    }

    /**
     * Called to reset the redundant point flags once we start moving.
     */
    private void resetIgnorePosition() {
        // Pending points are closed as type 2 or 1 by the value of isResting at call time. Callers
        // that change isResting must call this first to close points with the old mode.
        if (currentRedundantPosition != null) {
            if (isResting) {
                currentRedundantPosition.setType(GpsPosition.TYPE_RESTING);
            } else {
                currentRedundantPosition.setType(GpsPosition.TYPE_ACTIVE);
            }
            currentTrip.updateRedundantPoint(currentRedundantPosition, true, isResting);
        }
        if (firstRedundantPosition != null) {
            if (isResting) {
                firstRedundantPosition.setType(GpsPosition.TYPE_RESTING);
            } else {
                firstRedundantPosition.setType(GpsPosition.TYPE_ACTIVE);
            }
            currentTrip.updateRedundantPoint(firstRedundantPosition, true, isResting);
        }
        // Clearing both held points means the next nearby fix starts a new run.
        currentRedundantPosition = null;
        firstRedundantPosition = null;
        isIgnoringPosition = false;
    }

    /**
     * Records the fact that the Gps signal has been lost.
     */
    private void setGpsLostStatus() {
        // Zero means no loss is in progress. The start is kept in tripTimer units.
        if (gpsOutStartTime == 0) {
            gpsOutStartTime = currentTrip.tripTimer;
        }

        // The loss is confirmed only after more than 15 tripTimer units. For example, a start at
        // 100 is confirmed at 116, not at 115. A final point of rest or moving type is then added
        // at the current time.
        if (!isGpsOut && (currentTrip.tripTimer - gpsOutStartTime > ActivityFactors.GPS_OUT_THRESHOLD)) {
            isGpsOut = true;
            resetIgnorePosition();
            if (currentPosition != null) {
                if (currentPosition.getGpsFixData() != GpsFixData.BAD_FIX) {
                    addDuplicatePosition( (isResting)
                                         ? GpsPosition.TYPE_RESTING
                                         : GpsPosition.TYPE_ACTIVE, currentTrip.getCurrentTime());
                }

            }
            state = STATE_UNACCOUNTED;
        }
    }

    /**
     * Stops the timer to update fields (happens when tracking stops).
     */
    private void stopNotifyTimer() {
        // A cancelled java.util.Timer cannot be reused, so initNotifyTimer always creates a new
        // one.
        if (notifyTimer != null) {
            notifyTimer.cancel();
        }
    }

    /**
     * @see Recorder#close()
     */
    public void close() {
        // Failures are logged and swallowed, so close() never throws.
        try {
            LocationManager.removeListener(this);
            if (LocationManager.getActiveLocationManager() != null) {
                LocationManager.getActiveLocationManager().resetGPS(false);
            }
            LocationManager.getActiveLocationManager().setTracking(false);
        } catch (Throwable t) {
            Debug.debugWrite("AR::stop:lm caught: " + t.toString());
        }
    }

    /**
     * Continues the recording of a trip (used after resuming from recording log file)
     */
    public void continueRecording() {
        continueRecording(true, STATE_STARTING);
    }

    /**
     * Continues the recording of a trip (used after resuming from recording log file)
     * @param startNewLap indicates if we should add a new record to the laps table for the next lap when this is called
     * @param recordingState the state to set recording to once the trip continues (to account for current pause state when resuming)
     */
    public void continueRecording(boolean startNewLap, int recordingState) {
        // The lap record is created before Trip.continueRecording, which is given the same flag.
        if (startNewLap) {
            currentTrip.newLap();
        }

        currentTrip.continueRecording(startNewLap);
        reset();
        // State is assigned after reset(), so the caller's recordingState is the value left in
        // place.
        state = recordingState;
        SoundGenerator.playStartTone();
        initNotifyTimer();
    }

    /**
     * Parses the Gps status lost/found and tells the recorder to update the user's tracking state.
     * @param status the new status of the Gps
     * @param timestamp the timestamp of when the Gps's status was changed
     */
    @Override
    public void gpsStatusChange(int status, long timestamp) {
        // While stopped (8) or paused (6), no points are recorded. Only the first GPS-found event
        // is forwarded, and only when stopped.
        if ((state == STATE_STOPPED || state == STATE_PAUSED)) {
            if ((state != STATE_PAUSED) && !notifiedGpsOkStatus && (status == LocationManager.GPS_OK)) {
                notifiedGpsOkStatus = true;
                if (recordingListener != null) {
                    recordingListener.gpsFoundUpdate();
                }
            }
        } else {
            // A loss feeds the lost-GPS timer only once the trip has started.
            if (status != LocationManager.GPS_OK && currentTrip.isStarted()) {
                checkForStatusChanges(false);
            }

            // Listeners are told only about changes between status 1 and any other value, compared
            // with the previous status.
            if (gpsStatus == LocationManager.GPS_OK && status != LocationManager.GPS_OK) {
                if (recordingListener != null) {
                    recordingListener.gpsLostUpdate();
                }
            } else if (gpsStatus != LocationManager.GPS_OK && status == LocationManager.GPS_OK) {
                notifiedGpsOkStatus = true;
                if (recordingListener != null) {
                    recordingListener.gpsFoundUpdate();
                }
            }
        }
        // Stored last so that the comparisons above use the previous status.
        gpsStatus = status;
        updateListener();
    }

    /**
     * Set the currently selected destination in the tally display
     * @param dest a geodeticCoordinate to navigate to
     */
    public void navigateToPoint(GeodeticCoordinate dest) {
        GpsPosition pos = new GpsPosition(GpsFixData.FromGeodeticCoordinate(dest));
        // Only a PointOfInterest supplies a navigation label. Any other coordinate is followed
        // without one.
        if (dest instanceof PointOfInterest) {
            pos.setNavLabel(((PointOfInterest) dest).getName());
        }
        navigateToPoint(pos, false);
    }

    /**
     * Set the currently selected destination in the tally display
     * @param pos the <code>GpsPosition</code> of the destination in which we want to navigate to
     */
    public void navigateToPoint(GpsPosition pos, boolean usePoint) {
        // usePoint has effect only while a trip is followed. Otherwise a PositionFollower targets
        // the single point.
        if (!usePoint || (followedTrip == null)) {
            follower = new PositionFollower(pos, this);
        } else {
            // The current direction is captured before the follower is replaced and is applied to
            // the new one.
            boolean followBackwards = getFollowBackwards();
            follower = new TripLocationFollower(followedTrip, this);
            follower.setFollowBackwards(followBackwards);
            Track tr = followedTrip.getTrackOfNavPoint(pos);
            ((TripLocationFollower) follower).followTrack(tr, false, usePoint, pos);
        }

        // Navigating is not racing, so racing is cleared each time.
        isFollowingTrip = true;
        racing = false;
    }

    public void navigateTrack(Track navTrack) {
        boolean followBackwards = getFollowBackwards();

        if (followedTrip == null) {
            follower = new TrackLocationFollower(navTrack, this);
            follower.setFollowBackwards(followBackwards);
        } else {
            follower = new TripLocationFollower(followedTrip, this);
            follower.setFollowBackwards(followBackwards);
            ((TripLocationFollower) follower).followTrack(navTrack, true, true, null);
        }

        isFollowingTrip = true;
        racing = false;
    }

    /**
     * Adds a point to signify that a new lap is starting. (Doesn't do anything if recording is stopped, paused or has only just started)
     * @see Trip#newLap()
     */
    public synchronized void newLap() {
        // Skipped when stopped (8), just started (1) or paused (6).
        if (state != STATE_STOPPED && state != STATE_STARTING && state != STATE_PAUSED) {

            //End of lap point is from the end of the current lap.
            //It represents the termination point of the current lap rather than the beginning of the next lap.
            //  (The nest lap's beginning should be identical to the the end of this lap...)
            //A duplicate start point is then added for the next lap to make it current.

            resetIgnorePosition();

            // One timestamp is shared by the end point of this lap and the start point of the
            // next, so the two points match.
            long timeToApplyToPoints = currentTrip.getCurrentTime();

            // With no current position, no end point is added. The next lap still gets a type 1
            // start entry.
            int type = GpsPosition.TYPE_ACTIVE;
            if (currentPosition != null) {
                type = currentPosition.getType();
                addDuplicatePosition(type, timeToApplyToPoints);
            }

            currentTrip.newLap();

            // Added after Trip.newLap so that it belongs to the new lap.
            addDuplicatePosition(type, timeToApplyToPoints);
            if (recordingListener != null) {
                recordingListener.lapUpdate();
            }
        }
    }

    /**
     * Pause the timers and stop taking updates of our position.
     */
    @Override
    public void pause() {
        isPaused = true;
        // Pending points are closed before isResting is cleared below, so they keep their rest or
        // moving type.
        resetIgnorePosition();

        // Paused before any fix: a start entry is added, and a BAD_FIX placeholder keeps later
        // first-fix branches from running.
        if (prevPosition == null) {
            addDuplicatePosition(GpsPosition.TYPE_ACTIVE, currentTrip.tripStartTime);
            prevPosition = new GpsPosition(GpsFixData.BAD_FIX);
        }

        if (isGpsOut) {
            // we have a bad gpsfix so we don't care where the last position is located
            addDuplicatePosition(GpsPosition.TYPE_UNACCOUNTED, currentTrip.getCurrentTime());
        } else {
            addDuplicatePosition( (currentPosition != null) ? currentPosition.getType() : GpsPosition.TYPE_ACTIVE, currentTrip.getCurrentTime());
        }
        // Loss and rest flags are cleared so that, after resume, the first fix is handled by state
        // 7.
        isGpsOut = false;
        isResting = false;
        state = STATE_PAUSED;
        currentTrip.pause();
        SoundGenerator.playPauseTone();
        ConfigurationManager.currentlyRecordingTripPaused.set(true);
    }

    /**
     * Location Listener implementation that handles a position update from the LocationManager
     * @param pos the new position of the Gps
     * @see LocationListener
     */
    @Override
    public synchronized void positionChanged(GpsFixData pos) {
        try {
            // Updated on every callback, including bad fixes and while stopped or paused.
            currentTempPosition = new GpsPosition(pos);

            // Only good fixes received while not stopped (8) or paused (6) are recorded. Every
            // other callback goes to the else branch.
            if (pos != null && !pos.equals(GpsFixData.BAD_FIX) && state != STATE_STOPPED && state != STATE_PAUSED) {
                currentPosition = new GpsPosition(pos);

                // Status and follower updates run before filtering, so they see every good fix,
                // even one that ignorePosition holds back.
                checkForStatusChanges(true);
                if (follower != null) {
                    follower.newPosition();
                }

                updateMetrics();
                if (!ignorePosition(pos)) {
                    long timeToApplyToPoints = currentTrip.getCurrentTime();
                    // The first accepted point is stamped with the trip start time so the track
                    // begins when the trip began.
                    if (prevPosition == null) {
                        timeToApplyToPoints = currentTrip.tripStartTime;
                    }
                    // prevPosition moves only on accepted points, so ignorePosition measures
                    // distance from the last recorded point.
                    prevPosition = new GpsPosition(GpsFixData.clone(currentPosition.getGpsFixData()));

                    // make sure the type is set appropriately
                    if (state == STATE_RECORDING || state == STATE_FOLLOWING) {
                        currentPosition.setType(GpsPosition.TYPE_ACTIVE);
                    } else if (state == STATE_RESTING) {
                        currentPosition.setType(GpsPosition.TYPE_RESTING);
                        if (!isResting) {
                            state = (isFollowingTrip) ? STATE_FOLLOWING : STATE_RECORDING;
                        }
                    } else if (state == STATE_RESUMED) {
                        currentPosition.setType(GpsPosition.TYPE_ACTIVE);
                        state = (isFollowingTrip) ? STATE_FOLLOWING : STATE_RECORDING;
                    } else if (state == STATE_UNACCOUNTED) {
                        currentPosition.setType(GpsPosition.TYPE_UNACCOUNTED);
                        if (!isGpsOut) {
                            state = (isFollowingTrip) ? STATE_FOLLOWING : STATE_RECORDING;
                        }
                    } else {
                        currentPosition.setType(GpsPosition.TYPE_ACTIVE);
                    }

                    currentPosition.getGpsFixData().setSystemTimestamp(timeToApplyToPoints);
                    currentTrip.addCurrentPosition(currentPosition);

                    // save, if necessary
                    currentTrip.saveIfNecessary();

                    if (ConfigurationManager.Bugs.lowMemory.get()) {
                        // Runs on counts 2, 4, 6 and so on. Free memory at or below 200000 bytes
                        // raises state 11, once.
                        if (!lowMemNotified && (memCheckCounter % 2 == 0)) {
                            System.gc();
                            if (Runtime.getRuntime().freeMemory() <= 200000) {
                                lowMemNotified = true;
                                state = STATE_LOW_MEM;
                                updateListener();
                            }
                        }
                    }
                    memCheckCounter++;
                }
            } else {
                // A bad fix during recording advances the lost-GPS logic, and metrics still
                // refresh.
                if ( (state != STATE_STOPPED && state != STATE_PAUSED) && currentTrip.isStarted()) {
                    checkForStatusChanges(false);
                    updateMetrics();
                } else if (state == STATE_STOPPED) {
                    updateListener();
                } else if (state == STATE_PAUSED && !pos.equals(GpsFixData.BAD_FIX)) {
                    currentPosition = new GpsPosition(pos);
                    updateRealtimeFields();
                    updateListener();
                }
                if (follower != null) {
                    follower.newPosition();
                }
            }
        } catch (OutOfMemoryError om) {
            state = STATE_OUT_OF_MEM_ERROR_CAUGHT;
            updateListener();
        } catch (Throwable t) {
            state = STATE_ERROR_CAUGHT;
            updateListener();
            Debug.debugWrite("AR:: Error updating position: " + t, true);
        }
    }

    /**
     * Tells the recorder to grab the registration to the location manager again (used when resuming recording)
     */
    public void reRegisterForLocation() {
        // Failures are logged and swallowed.
        try {
            LocationManager.addListener(this);
            if (LocationManager.getActiveLocationManager() != null) {
                LocationManager.getActiveLocationManager().setTracking(true);
                // Refreshed so that the next gpsStatusChange compares against the manager's
                // current status.
                gpsStatus = LocationManager.getActiveLocationManager().getGpsStatus();
            }
        } catch (Throwable t) {
            Debug.debugWrite("AR::re-register:lm caught: " + t.toString());
        }
    }

    /**
     * Resume a paused Trip
     */
    @Override
    public void resume() {
        isPaused = false;
        // State 7 makes the next accepted fix type 1. The resume point carries the trip's paused
        // time.
        state = STATE_RESUMED;
        currentTrip.resume();
        addDuplicatePosition(GpsPosition.TYPE_PAUSED, currentTrip.getCurrentPausedTime());
        SoundGenerator.playResumeTone();
        ConfigurationManager.currentlyRecordingTripPaused.set(false);
    }

    /**
     * Resume the recording of a trip
     * @param currentPositions the points to use as if this was an active Trip
     */
    public void resumeRecording(Vector currentPositions) {
        // The listener is removed while stored positions are replayed, so live fixes cannot
        // interleave. reRegisterForLocation adds it back below.
        close();
        // If there is no track or no position, the current track or currentPosition is left
        // unchanged and the error is ignored.
        try {
            Debug.debugWrite("resumeRecording " + ((Track) currentTrip.getTracks().lastElement()).getId());

            currentTrip.setCurrentTrack((Track) currentTrip.getTracks().lastElement());
        } catch (Throwable t) { }

        try {
            currentPosition = currentTrip.getCurrentTrack().getPositions().lastElement();
        } catch (Throwable t) { }
        currentTrip.setCurrentPosition(currentPosition);
        currentTrip.tripStartTime = currentTrip.getTripStartTimeFromPositions();
        int logFileUpdateTime = 0;
        if (currentPosition != null) {
            // Whole seconds since the last logged point. For example, 90500 ms ago gives 90. This
            // is added as paused time only when the trip was paused.
            logFileUpdateTime = (int) ( (System.currentTimeMillis()
                    - (currentPosition.getGpsFixData().getSystemTimestamp())) / 1000);
        }

        if (currentPositions.size() == 0) {
            if (!ConfigurationManager.currentlyRecordingTripPaused.get()) {
                // With no stored positions, a type 5 entry at the current time marks the gap,
                // unless the trip is paused.
                addDuplicatePosition(GpsPosition.TYPE_REDUNDANT, System.currentTimeMillis());
            }
        } else {
            // Replay starts with state 5 and isGpsOut set, so the first replayed point that is not
            // filtered gets type 4 across the gap.
            prevPosition = currentPosition;
            if (!ConfigurationManager.currentlyRecordingTripPaused.get()) {
                state = STATE_UNACCOUNTED;
                isGpsOut = true;
                for (int i = 0; i < currentPositions.size(); i++) {
                    positionChanged(((GpsPosition) currentPositions.elementAt(i)).getGpsFixData());
                }
            }
        }

        if (ConfigurationManager.currentlyRecordingTripPaused.get()) {
            currentTrip.addPausedTime(logFileUpdateTime);
        }

        // Overrides whatever the replay left: 6 when paused, otherwise 1.
        state = (ConfigurationManager.currentlyRecordingTripPaused.get())
                ? STATE_PAUSED
                : STATE_STARTING;

        reRegisterForLocation();

        // No new lap is started when a logged trip resumes.
        continueRecording(false, state);
    }

    /**
     * Follow the trip backwards
     * @param followBackwards true to follow the trip backwards
     */
    public void setFollowBackwards(boolean followBackwards) {
        // Rebuilds the follower for followedTrip with racing off, then applies the direction.
        startRace(followedTrip, false);
        follower.setFollowBackwards(followBackwards);
        follower.followNearest(true);

        isFollowingTrip = true;
        racing = false;
    }

    /**
     * Follow the selected trip or track forwards
     */
    public void setFollowForwards() {
        setFollowBackwards(false);
    }

    /**
     * Setup the recorder (save a trip and set the active trip var)
     */
    public void setup() {
        reset();
        TripManager.getInstance().saveTrip(currentTrip);
        ConfigurationManager.currentlyRecordingTripId.set(currentTrip.getId());
    }

    /**
     * Starts a brand new, active Trip
     */
    @Override
    public void start() {
        currentTrip.newLap();
        currentTrip.start();
        if (recordingListener != null) {
            recordingListener.lapUpdate();
        }
        reset();
        state = STATE_STARTING;
        initNotifyTimer();
        TripManager.getInstance().saveTrip(currentTrip);
        ConfigurationManager.currentlyRecordingTripId.set(currentTrip.getId());
    }

    /**
     * Starts a program using one of the predefined training workout types
     * @param ind index of the workout type to use
     * @see com.welvavex.outdoors.gpsapp.tracking.ProgramWorkout
     */
    public void startProgram(int ind) {
        startProgram(ProgramWorkout.getProgramName(ind), ProgramWorkout.getPredefinedTriggers(ind));
    }

    public void startProgram(ProgramWorkout pw) {
        this.programWorkout = pw;
        isProgram = true;
    }

    /**
     * Starts a program using the workout conditions passed in.
     * @param triggers the list of conditions in the form of a vector of <code>ProgramWorkout.Trigger</code> objects
     * @see com.welvavex.outdoors.gpsapp.tracking.ProgramWorkout
     */
    public void startProgram(String name, Vector triggers) {
        programWorkout = new ProgramWorkout(name, triggers);
        isProgram = true;
    }

    public void startRace(Trip followedTrip, boolean isRacing) {
        if (activity instanceof NavigationActivity) {
            // for now always follow by location when navigating
            follower = new TripLocationFollower(followedTrip, this);
        } else {
            follower = new TripDistanceFollower(followedTrip, this);
        }

        this.followedTrip = followedTrip;

        follower.followNearest(true);
        isFollowingTrip = true;

        this.racing = isRacing;
    }

    /**
     * Start the tracking of a Trip
     */
    public void startTracking() {
        // State 1 starts a new trip. Any other state resumes.
        if (state == STATE_STARTING) {
            start();
        } else {
            resume();
        }
    }

    /**
     * Stop the Trip timers and stop the Trip
     * @see Trip#stop()
     */
    public void stop() {
        // A position held since pause gets type 3 before the final point is added.
        if (state == STATE_PAUSED) {
            if (currentPosition != null) {
                currentPosition.setType(GpsPosition.TYPE_PAUSED);
            }
        }
        // Set early so that timer ticks and position callbacks stop recording during shutdown.
        state = STATE_STOPPED;

        resetIgnorePosition();
        stopNotifyTimer();

        // Falls back to the last accepted point so a final point is still written.
        if (currentPosition == null && prevPosition != null) {
            currentPosition = prevPosition;
        }

        if (currentPosition != null) {
            addDuplicatePosition(currentPosition.getType(), currentTrip.getCurrentTime());
        }

        // A failure in Trip.stop is logged, and the rest of the shutdown continues.
        try {
            currentTrip.stop();
        } catch (Throwable t) {
            Debug.debugWrite("AR::stop caught: "  + t.toString());
        }

        if (currentTrip.isStarted() && currentPosition != null) {
            updateMetrics();
        }

        reset();
        isProgram = false;
        isFollowingTrip = false;
        SoundGenerator.playStopTone();
        // -1 clears the stored recording id.
        ConfigurationManager.currentlyRecordingTripId.set(-1L);
    }

    /**
     * Stop all current program triggers
     */
    public void stopProgram() {
        isProgram = false;
    }

    /**
     * Stops the currently set racing trip
     */
    public void stopRace() {
        follower = null;
        isFollowingTrip = false;
        racing = false;
    }

    /**
     * Toggles between paused and resumed states
     */
    public void toggleRecordingState() {
        // Stopped starts a new trip, paused resumes, and any other state pauses.
        if (state == STATE_STOPPED) {
            start();
            SoundGenerator.playStartTone();
        } else if (state == STATE_PAUSED) {
            resume();
        } else {
            pause();
        }
    }

    /**
     * Inner Class that handles updates and calculations of all Trip metrics
     */
    class NotifyTask extends TimerTask {

        NotifyTask() {
            super();
        }
        @Override
        public void run() {
            try {
                // Nothing runs when stopped or not started. While paused, only the trip time
                // advances.
                if (state != STATE_STOPPED) {
                    if (currentTrip.isStarted()) {
                        if ( currentTrip != null ) {
                            currentTrip.updateTripTime();
                        }
 
                        if (state != STATE_PAUSED) {
                            currentTrip.calculateTotalTime();
                            currentTrip.getCurrentTrack().calculateTotalTime();

                            TripFieldManager.getFieldById(TripFieldManager.TOTAL_TIME_ID).setValue(unitFormatter.getTimeValue(currentTrip.getTotalTime()));

                            if (isRacing()) {
                                calculateRaceResult();
                            }
                            if (isProgram) {
                                if (programWorkout.checkProgramStatus(currentTrip)) {
                                    // A met program trigger starts a new lap from the timer
                                    // thread.
                                    newLap();
                                }
                            }
                            updateListener();
                        } 
                    }
                }
            } catch (OutOfMemoryError om) {
                state = STATE_OUT_OF_MEM_ERROR_CAUGHT;
                updateListener();
                Debug.debugWrite("AR:: Out of mem error caught in NotifyTask");
            } catch (Throwable t) {
                state = STATE_ERROR_CAUGHT;
                updateListener();
                Debug.debugWrite("AR:: Error in NotifyTask: " + t);
            }
        }

    }

}
