package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.gps.GpsFixData;

/** Check for data values out of bound and discard if too many out of bound items are found */
public class OutOfBoundGpsDataFilter implements GpsFixFilter {
	/** The minimum altitude allowed in meters */
	private static int MIN_ALT = -86;

	/** The maximum altitude allowed in meters*/
	private static int MAX_ALT = 6194;

	/** The number of invalid altitude that will be allowed before discarding updates*/
	private static short MAX_INVALID_ALT_COUNT = 20;

	/** The minimum allowed speed in meters/second */
	private static double MIN_SPEED = 0.0;

	/** The maximum speed allowed in meters/second. */
	public   static double MAX_SPEED = 482.8;

	/** The number of invalid speeds that will be allowed before discarding updates */
	private static short MAX_INVALID_SPEED_COUNT = 5;

	/** The minimum allowed heading in Degrees */
	private static int MIN_HEADING = 0;
	
	/** The maximum allowed heading in Degrees */
	private static int MAX_HEADING = 360;
	
	/** The number of invalid headings that will be allowed before discarding updates */
	private static short MAX_INVALID_HEADING_COUNT = 5;
	
	/** the last altitude that was in bounds */
	private int lastInBoundAlt;
	
	/** the last speed that was in bounds */
	private double lastInBoundSpeed;

	/** the last heading that was in bounds */
	private int lastinBoundHeading;

	/** The number of invalid altitudes that have been encountered */
	private short invalidAltCount;

	/** The number of invalid speeds that have been encountered */
	private short invalidSpeedCount;

	/** The number of invalid heading that have been encountered */
	private short invalidHeadingCount;
	
	/** Construct the object and call initialize */
	public OutOfBoundGpsDataFilter() {
		initialize();
	}

	/** Initialize the member variables to starting values */
	private void initialize() {
		lastInBoundAlt = 0;
		lastInBoundSpeed = 0.0;
		lastinBoundHeading = 0;
		invalidAltCount =  0;
		invalidSpeedCount = 0;
		invalidHeadingCount = 0;
	}
	
	/**  Get filtered fix.  Checks speed, altitude and heading
	 * @param fix the fix that is in progress to get the heading from
	 * @return the fix with out of bound values replaced if it passes checks, GpsFixData.BAD_FIX otherwise
	 */
	@Override
	public GpsFixData getFilteredFix(GpsFixData fix) {
		if(fix.getSpeed() < MIN_SPEED || fix.getSpeed() > MAX_SPEED || !fix.hasSpeed())
		{
			if(invalidSpeedCount > MAX_INVALID_SPEED_COUNT)
			{
				return (GpsFixData.BAD_FIX);
			}

			//report the last good speed
			fix.setSpeed(lastInBoundSpeed);
			invalidSpeedCount++;
		}
		else
		{
			lastInBoundSpeed = fix.getSpeed();
			invalidSpeedCount = 0;
		}

		if(fix.getAltitude() < MIN_ALT || fix.getAltitude() > MAX_ALT)
		{
			if(invalidAltCount > MAX_INVALID_ALT_COUNT)
			{
				return (GpsFixData.BAD_FIX);
			}

			//report the last good altitude
			fix.setAltitude(lastInBoundAlt);
			invalidAltCount++;
		}
		else
		{
			lastInBoundAlt = fix.getAltitude();
			invalidAltCount = 0;
		}

		if(fix.getHeading() < MIN_HEADING || fix.getHeading() >= MAX_HEADING)
		{
			if(invalidHeadingCount > MAX_INVALID_HEADING_COUNT)
			{
				return (GpsFixData.BAD_FIX);
			}
			//report the last good heading
			fix.setHeading(lastinBoundHeading);
			invalidHeadingCount++;
		}
		else
		{
			lastinBoundHeading = fix.getHeading();
			invalidHeadingCount = 0;
		}

		return fix;
	}

	/** reset the object back to its initialized state */
	@Override
	public void reset() {
		initialize();
	}
}
