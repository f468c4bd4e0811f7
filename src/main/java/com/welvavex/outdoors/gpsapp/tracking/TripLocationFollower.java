/*
 * Guides the user along a recorded trip by delegating to a TrackLocationFollower for one of its
 * tracks at a time. followNearest picks the track whose closest position lies nearest the current
 * fix, newPosition advances that follower and after arrival moves on to later tracks, and
 * updateFields publishes distance, bearing and direction to the next point into the trip fields.
 * The race result is always 0; only isRaceOver reports progress.
 */
package com.welvavex.outdoors.gpsapp.tracking;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.outdoors.gpsapp.TripField;
import com.welvavex.outdoors.gpsapp.TripFieldManager;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

import java.util.Vector;

public class TripLocationFollower extends Follower {

	private Trip followedTrip;
	/**
	 * When true, finishing a track moves on to the next one instead of stopping.
	 */
	private boolean continueAfterArrival = true;
	private TrackLocationFollower trackFollower;
	private boolean isRaceOver = false;
	/**
	 * Set by followNearest and cleared when a single position is followed; lets updateFields pick
	 * a track lazily.
	 */
	private boolean autoFollow;

	public TripLocationFollower(Object trip, ActivityRecorder recorder) {
		super(trip, recorder);
		this.followedTrip = (Trip) trip;

		if (ConfigurationManager.appType.get() == 2L) {
			followedTrip.setStartEndNavPoints();
		}
	}

	@Override
	public void followNearest(boolean followNavPoints) {
		followNearest(followNavPoints, 0);
	}

	public void followNearest(boolean followNavPoints, int trackIdx) {
		autoFollow = true;

		// Without a current fix nothing else changes, including the existing track follower.
		if (recorder.getCurrentPosition() != null) {

			Vector tracks = followedTrip.getTracks();
			Track trackToFollow = null;
			trackFollower = null;
			long dist = 0;

			// find the track closest to the current position, starting at trackIdx
			for (int i = trackIdx; i < tracks.size(); i++) {
				Track track = (Track) tracks.elementAt(i);

				int pos = getClosestPosition(track, recorder.getCurrentPosition().getGpsFixData(), followNavPoints);
				// Tracks with no closest position (-1) are skipped; the rest compete on distance,
				// and on equal distance the earlier track is kept.
				if (pos != -1) {
					GpsPosition trackPos = track.getPositions().elementAt(pos);
					long d = GeodeticUtil.getDistance(trackPos.getGpsFixData(), recorder.getCurrentPosition().getGpsFixData());
					// A null trackToFollow means no candidate has been taken yet.
					if (trackToFollow == null) {
						dist = d;
						trackToFollow = track;
					} else if (d < dist) {
						dist = d;
						trackToFollow = track;
					}
				}
			}

			if (trackToFollow != null) {
				trackFollower = new TrackLocationFollower(trackToFollow, recorder);
				trackFollower.setFollowBackwards(followBackwards);
				trackFollower.followNearest(followNavPoints);
			} else {
				// No track from trackIdx onward yielded a position, so following ends.
				isRaceOver = true;
			}
		}
	}

	public void followTrack(Track track, boolean direction, boolean continueAfterArrival, GpsPosition position) {
		isRaceOver = false;
		trackFollower = new TrackLocationFollower(track, recorder);
		trackFollower.setFollowBackwards(followBackwards);
		this.continueAfterArrival = continueAfterArrival;

		// A true direction follows the nearest point; otherwise the given position is followed,
		// and with a null position no follow call is made on the new follower.
		if (direction) {
			trackFollower.followNearest(true);
		} else {
			if (position != null) {
				autoFollow = false;
				trackFollower.followPosition(position);
			}
		}
	}

	@Override
	public long getDistToNextPoint() {
		if (trackFollower != null) {
			return trackFollower.getDistToNextPoint();
		} else {
			return 0;
		}
	}

	public Track getFollowedTrack() {
		return (trackFollower != null ? (Track) trackFollower.getFollowee() : null);
	}

	@Override
	public Object getFollower() {
		return recorder.getCurrentTrip();
	}

	@Override
	public GpsPosition getOpponentPosition() {
		return (trackFollower != null ? trackFollower.getOpponentPosition() : null);
	}

	@Override
	public int getRaceResult() {
		return 0;
	}

	@Override
	public boolean isRaceOver() {
		return isRaceOver;
	}

	@Override
	public void newPosition() {
		if (trackFollower != null) {
			if (!trackFollower.isRaceOver()) {
				trackFollower.newPosition();
			} else if (!isRaceOver) {
				if (continueAfterArrival) {
					// follow next track
					int track = followedTrip.getTracks().indexOf(trackFollower.getFollowee());
					if (track + 1 >= followedTrip.getTracks().size()) {
						isRaceOver = true;
					} else {
						followNearest(true, track + 1);
					}
				}
			}
		}
	}

	@Override
	public void setOpponentPosition(GpsPosition pos) {
		if (trackFollower != null) {
			trackFollower.setOpponentPosition(pos);
		}
	}

	@Override
	public void updateFields() {
		if (trackFollower == null) {
			// With no track follower yet, one is chosen here when auto-following; if none can be
			// chosen the fields are left untouched.
			if (autoFollow && !isRaceOver) {
				followNearest(true);
			}
			if (trackFollower == null)
				return;
		}

		UnitFormatter uf = new UnitFormatter();

		TripField df = TripFieldManager.getFieldById(TripFieldManager.DIST_NEXT_POINT_ID);
		df.setValue(uf.getDistanceValue(trackFollower.positionFollower.getDistance()));

		df = TripFieldManager.getFieldById(TripFieldManager.DIST_TO_END_ID);
		df.setValue(uf.getDistanceValue(recorder.getDistToEnd()));

		df = TripFieldManager.getFieldById(TripFieldManager.BEAR_NEXT_POINT_ID);
		df.setValue(String.valueOf(trackFollower.positionFollower.getBearing()));

		String dir = trackFollower.positionFollower.getDirection();
		df = TripFieldManager.getFieldById(TripFieldManager.DIR_NEXT_POINT_ID);
		// A missing direction is shown as TripField.BLANK rather than leaving the previous value.
		if (dir != null) {
			df.setValue(dir);
		} else {
			df.setValue(TripField.BLANK);
		}

	}
}
