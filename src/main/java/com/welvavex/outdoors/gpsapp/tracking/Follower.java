package com.welvavex.outdoors.gpsapp.tracking;

import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.outdoors.gpsapp.dao.Track;

import java.util.Vector;

/**
 * Base abstract class that handles navigation to a certain position.
 */
public abstract class Follower {

    /** the object being followed */
    protected Object followee;
    /** the recorder that uses this */
    protected ActivityRecorder recorder;
    /** a flag set to true when the race is over */
    protected boolean isRaceOver;
    protected int prevRaceResult;

    protected GpsPosition opponentPosition;

    protected boolean followBackwards;

    /**
     * The type of followee depends on the subclass.
     */
    public Follower(Object followee, ActivityRecorder recorder) {
        this.followee = followee;
        this.recorder = recorder;
    }

    /**
     * Calculates the closest position to the position passed in is within the Track passed in
     * @param tr the track to search within
     * @param gpsFixData the position to find the closest position to in the track
     * @param useNavPoints true to search the track's available nav points instead of all its positions
     * @return the index of the closest position within the track, or -1 if the track or position is null
     */
    public static int getClosestPosition(Track tr, GpsFixData gpsFixData,
            boolean useNavPoints) {
        // -1 is returned for a null track or fix. Otherwise the result of findClosestPosition is
        // an index into the chosen vector.
        int nearestIndex = -1;
        if (tr != null && gpsFixData != null) {
            Vector positions;
            // Nav points and full positions have separate index spaces. Use the result only with
            // the same vector.
            if (useNavPoints) {
                positions = tr.getAvailableNavPoints();
            } else {
                positions = tr.getPositions();
            }

            // Only fix data is collected, in vector order, so the returned index lines up with
            // positions.
            Vector posVec = new Vector();
            for (int i=0; i < positions.size(); i++) {
                posVec.addElement(((GpsPosition) positions.elementAt(i)).getGpsFixData());
            }
            nearestIndex = GeodeticUtil.findClosestPosition(posVec, gpsFixData);
        }

        return nearestIndex;
    }

    /**
     * tells the follower to follow the closest position to whatever it was previously following
     * @param recalcNavPoints boolen to determine of the previous followee's auto-calculated destinations should be recalculated
     */
    public abstract void followNearest(boolean recalcNavPoints);

    /**
     * The base class always returns -1.
     */
    public long getDistToNextPoint() {
        return -1;
    }

    public Object getFollowee() {
        return followee;
    }

    /**
     * Returns the point from the list of positions being followed that the user should move toward.
     * (the point the user should consider moving towards, NOT the point closest to the user!)
     * @return the point (position) from the list of positions which the user should move toward
     */
    public abstract Object getFollower();

    /**
     * @return an opponent location, if there is one 
     */
    public abstract GpsPosition getOpponentPosition();

    /**
     * Returns an int, corresponding to the current race's result.
     * @return an int, corresponding to the current race's result.
     */
    public abstract int getRaceResult();

    /**
     * Basically is the isRaceOver flag, allowing the Activity Recorder to check if the race is done.
     */
    public abstract boolean isRaceOver();

    /**
     * tells the follower that a new position has been received
     */
    public abstract void newPosition();

    public void setFollowBackwards(boolean followBackwards) {
        this.followBackwards = followBackwards;
    }

    /**
     * Ignored in the base class.
     */
    public void setOpponentPosition(GpsPosition pos) {
    }

    public abstract void updateFields();
}
