package com.welvavex.outdoors.gpsapp.tracking;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.GpsFixData;

/**
 * Class that encapsulates the "following" algorithms for position racing
 */
public class PositionFollower extends Follower {

	/**
	 * Once set, this stays true for the life of this follower; setOpponentPosition does not clear
	 * it.
	 */
	private boolean raceOver = false;

	private GpsPosition followedPosition;

	public PositionFollower(Object position, ActivityRecorder ar) {
		super(position, ar);
		this.followedPosition = (GpsPosition) position;
	}

	/**
	 * A single fixed position has no nearest point to choose, so this does nothing.
	 */
	@Override
	public void followNearest(boolean bool) {
	}

	/**
	 * Gets the bearing between the current position and the followed position
	 * Bearing will fall in the range from -180 to 180.
	 * 
	 */
	public int getBearing() {
		// -1 is returned when either the current or the followed position is missing.
		int tc, bearing = -1;

		if (recorder.getCurrentPosition() != null && followedPosition != null) {
			GpsFixData cPos = recorder.getCurrentPosition().getGpsFixData();
			GpsFixData dstPos = this.followedPosition.getGpsFixData();

			tc = (int) GeodeticUtil.findTC(cPos, dstPos);

			// Adding 720 keeps the operand non-negative, because Java % keeps the sign of the
			// dividend. For example, tc 10 and heading 350 give 380 % 360 = 20. Tc 350 and heading
			// 10 give 340, which is mapped to -20.
			bearing = (tc - cPos.getHeading() + 720) % 360;
			if (bearing > 180) {
				bearing -= 360;
			}
		}
		return bearing;
	}

	public String getDirection() {
		if (recorder.getCurrentPosition() != null
				&& recorder.getCurrentPosition().hasPositionData()
				&& followedPosition != null) {
			return GeodeticUtil.findDirectionString(
					recorder.getCurrentPosition().getGpsFixData(),
					this.followedPosition.getGpsFixData());
		}
		return null;
	}

	/**
	 * Gets the distance to the next point based on the follower.
	 * 
	 */
	@Override
	public long getDistToNextPoint() {
		return getDistance();
	}

	/**
	 * Gets the distance from the current position to the followed position
	 * 
	 */
	public long getDistance() {
		if (recorder.getCurrentPosition() != null
				&& recorder.getCurrentPosition().hasPositionData()
				&& followedPosition != null) {
			return GeodeticUtil
					.getDistance(recorder.getCurrentPosition().getGpsFixData(),
							followedPosition.getGpsFixData());
		}
		return 0;
	}

	/**
	 * Gets the follower object.
	 * 
	 */
	@Override
	public Object getFollower() {
		return recorder.getCurrentPosition();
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
		// There isn't any race result for the position follower.
		return 0;
	}

	@Override
	public boolean isRaceOver() {
		if (raceOver)
			return raceOver;
		if (recorder.getCurrentPosition() != null && followedPosition != null) {
			GpsFixData currPos = recorder.getCurrentPosition().getGpsFixData();
			GpsFixData raceFinishPos = followedPosition.getGpsFixData();

			if (currPos != null && raceFinishPos != null) {
				// Arrival means the distance is strictly less than the configured arrivalRadius.
				if (GeodeticUtil.getDistance(currPos, raceFinishPos) < ConfigurationManager.arrivalRadius
						.get())
					raceOver = true;
			}
		}
		return raceOver;
	}

	@Override
	public void newPosition() {
	}

	@Override
	public void setOpponentPosition(GpsPosition usePosition) {
		this.followedPosition = usePosition;

	}

	@Override
	public void updateFields() {
	}

}
