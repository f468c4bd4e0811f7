/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: a latitude/longitude box in microdegrees, which the map controller can
 * zoom to.
 */
package org.andnav.osm.util;

public class BoundingBoxE6 {

	private final int mLatNorthE6;
	private final int mLonEastE6;
	private final int mLatSouthE6;
	private final int mLonWestE6;

	public BoundingBoxE6(final double aNorth, final double aEast, final double aSouth,
			final double aWest) {
		mLatNorthE6 = (int) (aNorth * 1E6);
		mLonEastE6 = (int) (aEast * 1E6);
		mLatSouthE6 = (int) (aSouth * 1E6);
		mLonWestE6 = (int) (aWest * 1E6);
	}

	/** The middle of the box in microdegrees (not the Mercator middle). */
	public GeoPoint getCenter() {
		return new GeoPoint((mLatNorthE6 + mLatSouthE6) / 2, (mLonEastE6 + mLonWestE6) / 2);
	}

	public int getLatNorthE6() {
		return mLatNorthE6;
	}

	public int getLonEastE6() {
		return mLonEastE6;
	}

	public int getLatSouthE6() {
		return mLatSouthE6;
	}

	public int getLonWestE6() {
		return mLonWestE6;
	}
}
