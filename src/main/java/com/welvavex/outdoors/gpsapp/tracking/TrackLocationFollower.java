package com.welvavex.outdoors.gpsapp.tracking;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.util.SoundGenerator;

import java.util.Vector;

/**
 * Class that encapsulates the "following" algorithms for track-based racing.
 */

public class TrackLocationFollower extends Follower {

	private GpsPosition followedPosition;
	/**
	 * The mode set by followNearest decides whether followNext walks the nav points or all
	 * positions.
	 */
	private boolean followingNavPoints = true; // when initially followed, will follow navPoint
	PositionFollower positionFollower;

	private Track followedTrack;

	public TrackLocationFollower(Object track, ActivityRecorder ar) {
		super(track, ar);
		this.followedTrack = (Track)track;
	}

	/**
	 * Begin following the nearest GPS position of the Track.
	 *
	 */
	@Override
	public void followNearest(boolean followNavPoints) {
		// Does nothing without a current position or a track, or once the race is over.
		if (recorder.getCurrentPosition() != null && followedTrack != null
				&& !isRaceOver()) {

			this.followingNavPoints = followNavPoints;

			int closestPositionIndex = getClosestPosition(followedTrack,
					recorder.getCurrentPosition().getGpsFixData(),
					followNavPoints);

			// If no closest point is found, the previous target is kept and a fresh
			// PositionFollower is built for it.
			if (closestPositionIndex != -1) {
				if (followNavPoints) {
					this.followedPosition = this.followedTrack
							.getAvailableNavPoints().elementAt(
									closestPositionIndex);
				} else {
					this.followedPosition = this.followedTrack
							.getPositions().elementAt(closestPositionIndex);
				}
			}

			if (followedPosition != null) {
				positionFollower = new PositionFollower(this.followedPosition,
						recorder);
			}
		}
	}

	/**
	 * Move on to the next navigation point on the Track.
	 *
	 */
	public void followNext() {

		// With no target yet, the nearest point is chosen instead of advancing.
		if (followedPosition == null) {
			followNearest(this.followingNavPoints);
			return;
		}

		Vector positions;
		if (this.followingNavPoints) {
			positions = followedTrack.getAvailableNavPoints();
		} else {
			positions = followedTrack.getPositions();
		}

		// Race over if there are no more Nav Points
		int index = positions.indexOf(followedPosition);
		if (followBackwards) {
			index--;
		} else {
			index++;
		}
		// Stepping past either end of the list ends the race, and positionFollower keeps pointing
		// at the last target.
		if (index >= positions.size() || index < 0) {
			Debug.debugWrite("****** Track Race Over ******* ");

			isRaceOver = true;

		} else {
			followedPosition = (GpsPosition) positions.elementAt(index);
			// A new PositionFollower is needed for each target, because its arrival flag never
			// resets.
			positionFollower = new PositionFollower(followedPosition, recorder);
		}
	}

	/**
	 * Sets the targeted GPS position
	 *
	 * @param gpsPosition
	 */
	public void followPosition(GpsPosition gpsPosition) {
		this.followedPosition = gpsPosition;
		positionFollower = new PositionFollower(this.followedPosition, recorder);
	}

	/**
	 * Gets the distance to the next point based on the follower.
	 *
	 */
	@Override
	public long getDistToNextPoint() {
		return positionFollower != null ? positionFollower.getDistance() : 0;
	}

	/**
	 * Gets the follower object.
	 *
	 */
	@Override
	public Object getFollower() {
		return recorder.getCurrentTrip().getCurrentTrack();
	}

	/**
	 * Gets the followed position.
	 *
	 */
	@Override
	public GpsPosition getOpponentPosition() {
		return followedPosition;
	}

	/**
	 * Gets the race result.
	 *
	 */
	@Override
	public int getRaceResult() {
		return 0;
	}

	@Override
	public boolean isRaceOver() {
		return isRaceOver;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.welvavex.outdoors.gpsapp.tracking.Follower#newPosition()
	 */
	@Override
	public void newPosition() {
		// Reaching the current target plays the lap tone and advances to the next point.
		if (positionFollower != null && !isRaceOver) {
			if (positionFollower.isRaceOver()) {
				SoundGenerator.playLapTone();
				followNext();
			}
		}
	}

	@Override
	public synchronized void setOpponentPosition(GpsPosition usePosition) {
		// Race Over occurs when the Follower does not have a position.
		isRaceOver = false;

		positionFollower = new PositionFollower(usePosition, recorder);

		this.followedPosition = usePosition;
	}

	@Override
	public void updateFields() {

	}
}
