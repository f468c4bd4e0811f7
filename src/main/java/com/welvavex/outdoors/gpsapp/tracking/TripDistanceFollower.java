/*
 * Estimates how far ahead or behind, in seconds, the recorder's current trip is compared with a
 * recorded trip at the same elapsed time. getRaceResult reads the current trip's total time and
 * distance, asks getPositionAtTime for the followed trip's position at that time, and turns the
 * distance gap into seconds using an average speed. The lookup keeps its place in the followed
 * trip's tracks between calls, so asking for a time earlier than the cached position simply
 * returns that cached position.
 */
package com.welvavex.outdoors.gpsapp.tracking;

import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.util.Vector;

public class TripDistanceFollower extends Follower {

	private Trip followedTrip;
	/**
	 * Positions of followedTrack, kept between lookups and cleared together with followedTrack
	 * once that track has no position at or after the requested time.
	 */
	private Vector followedTrackPositions;
	private Track followedTrack;

	public TripDistanceFollower(Object trip, ActivityRecorder recorder) {
		super(trip, recorder);
		this.followedTrip = (Trip) this.followee;
	}

	@Override
	public void followNearest(boolean direction) {

	}

	@Override
	public Object getFollowee() {
		return followedTrip;
	}

	@Override
	public Object getFollower() {
		return (recorder != null ? recorder.getCurrentTrip() : null);
	}

	@Override
	public GpsPosition getOpponentPosition() {
		return opponentPosition;
	}

	/**
	 * Returns the followed position nearest in time to the given time; once every track is
	 * exhausted it marks the race over and keeps returning the last position.
	 */
	private GpsPosition getPositionAtTime(int time) {
		if (isRaceOver) {
			return opponentPosition;
		}
		// get followed position at this time, starting from the previously found one

		GpsPosition followedPosition = null, prevFollowedPosition = null;
		boolean found = false;

		int startIdx = 0;

		if (followedTrack != null) {
			startIdx = followedTrip.getTracks().indexOf(followedTrack);
		}

		if (opponentPosition != null) {
			if (opponentPosition.getTime() >= time) {
				found = true;
			}
			prevFollowedPosition = opponentPosition;
		}

		if (!found) {
			for (int i = startIdx; i < followedTrip.getTracks().size(); i++) {
				if (followedTrack == null) {
					followedTrack = ((Track) followedTrip.getTracks().elementAt(i));
				}
				if (followedTrackPositions == null && followedTrack != null) {
					followedTrackPositions = followedTrack.getPositions();
				}

				if (followedTrackPositions != null) {
					for (int pi = 0; pi < followedTrackPositions.size(); pi++) {
						followedPosition = (GpsPosition) followedTrackPositions.elementAt(pi);

						if (followedPosition.getTime() >= time) {
							found = true;

							// pick whichever of the two positions is closer in time
							if (prevFollowedPosition != null) {
								int b = time - prevFollowedPosition.getTime();
								int e = followedPosition.getTime() - time;

								// For time 100 with neighbours at 90 and 104, b is 10 and e is 4,
								// so the later one wins; on a tie the earlier one is kept.
								if (e == 0 || e < b) {
									opponentPosition = followedPosition;
								} else {
									opponentPosition = prevFollowedPosition;
								}
							} else {
								opponentPosition = followedPosition;
							}

							break;
						}

						prevFollowedPosition = followedPosition;
					}
				}
				if (found) {
					break;
				}
				followedTrackPositions = null;
				followedTrack = null;
			}

			if (!found) {
				isRaceOver = true;
				opponentPosition = prevFollowedPosition;
			}
		}

		return opponentPosition;
	}

	private Trip getTripFollower() {
		return (Trip) getFollower();
	}
	
	@Override
	public boolean isRaceOver() {
		return isRaceOver;
	}

	@Override
	public void newPosition() {

	}

	@Override
	public int getRaceResult() {
		if (isRaceOver || (getTripFollower() == null)) {
			return prevRaceResult;
		}

		int result = prevRaceResult;
		try {
			double d1 = getTripFollower().getTotalDistance();
			int t = getTripFollower().getTotalTime();

			GpsPosition p2 = getPositionAtTime(t);

			if (p2 != null) {
				double d2 = p2.getDistance();

				// m/s
				int v = 0;
				// When behind, the follower's own average speed is used, otherwise the followed
				// trip's; speed taken as km/h becomes whole m/s, so 18 gives 18000 / 3600 = 5.
				if (d2 > d1) {
					// I'm slower
					v = (int) (getTripFollower().getAverageSpeed() * 1000) / 3600;
				} else {
					// I'm faster
					v = (int) (followedTrip.getAverageSpeed() * 1000) / 3600;
				}

				if (d1 >= ((Trip) getFollowee()).getTotalDistance()) {
					isRaceOver = true;
				}

				if (v > 0) {
					// A gap of 1200 - 1000 m at 5 m/s gives 40; a positive result means the
					// current trip is ahead.
					result = (int) (d1 - d2) / v;
				}

				if (d1 == d2) {
					result = p2.getTime() - t;
				}

			}

			// Any exception skips this store, so the previous result is returned unchanged.
			prevRaceResult = result;
		} catch (Exception ex) {

		}

		return result;
	}

	@Override
	public void updateFields() {

	}

}
