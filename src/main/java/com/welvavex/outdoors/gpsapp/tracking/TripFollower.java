/*
 * Runs a race against a recorded trip: getRaceResult compares the recorder's current trip with the
 * followed trip at the same elapsed time and turns the distance gap into an estimated lead or lag
 * in seconds. Position lookup resumes from the track and position cached by the previous call, and
 * once the followed trip runs out the race is over and the last result is frozen.
 */
package com.welvavex.outdoors.gpsapp.tracking;

import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.util.Vector;

public class TripFollower {
	private ActivityRecorder recorder;
	private Track followedTrack;
	private Trip followedTrip;
	/**
	 * Cached positions of followedTrack; reset with it when a track is passed so the next loop
	 * iteration loads the following track's positions.
	 */
	private Vector followedTrackPositions;
	private GpsPosition opponentPosition;

	public TripFollower(Trip followedTrip, ActivityRecorder recorder) {
		this.recorder = recorder;
		this.followedTrip = followedTrip;
	}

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

		// A cached position already at or after the requested time answers the call directly;
		// otherwise it becomes the earlier neighbour for the comparison below.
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

			// No track holds a later position, so the followed trip is finished and its last
			// visited position stands.
			if (!found) {
				isRaceOver = true;
				opponentPosition = prevFollowedPosition;
			}
		}

		return opponentPosition;
	}

	public Trip getCurrentTrip() {
		return (recorder != null ? recorder.getCurrentTrip() : null);
	}

	public Trip getFollowedTrip() {
		return followedTrip;
	}

	public GpsPosition getOpponentPosition() {
		return opponentPosition;
	}

	private int prevRaceResult = 0;
	private boolean isRaceOver = false;

	/**
	 * return estimate of race result in seconds
	 */
	public int getRaceResult() {
		// After the race ends, or with no current trip, the last computed value is returned
		// without any lookup.
		if (isRaceOver || (getCurrentTrip() == null)) {
			return prevRaceResult;
		}

		int result = prevRaceResult;
		try {
			double d1 = getCurrentTrip().getTotalDistance();
			int t = getCurrentTrip().getTotalTime();

			GpsPosition p2 = getPositionAtTime(t);

			if (p2 != null) {
				double d2 = p2.getDistance();

				// m/s
				int v = 0;
				// Here the conversion divides before casting, so 18 km/h gives (int) 5.0 = 5 m/s.
				if (d2 > d1) {
					// I'm slower
					v = (int) (getCurrentTrip().getAverageSpeed() * 1000 / 3600);
				} else {
					// I'm faster
					v = (int) (followedTrip.getAverageSpeed() * 1000 / 3600);
				}

				// Reaching the followed trip's total distance ends the race, but this call still
				// computes and stores its result.
				if (d1 >= getFollowedTrip().getTotalDistance()) {
					isRaceOver = true;
				}

				if (v > 0) {
					result = (int) (d1 - d2) / v;
				}

				// Equal distances fall back to the time difference, e.g. a followed position
				// stamped 110 against t of 100 gives 10.
				if (d1 == d2) {
					result = p2.getTime() - t;
				}

			}

			prevRaceResult = result;
		} catch (Exception ex) {

		}

		return result;
	}
	
	public boolean isRaceOver() {
		return isRaceOver;
	}

	
}
