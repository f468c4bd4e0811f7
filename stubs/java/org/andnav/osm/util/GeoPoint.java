/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: a position in microdegrees (degrees times 1E6, cut toward zero).
 */
package org.andnav.osm.util;

public class GeoPoint {

	private int mLatitudeE6;
	private int mLongitudeE6;

	public GeoPoint(final int aLatitudeE6, final int aLongitudeE6) {
		setCoordsE6(aLatitudeE6, aLongitudeE6);
	}

	public GeoPoint(final double aLatitude, final double aLongitude) {
		this((int) (aLatitude * 1E6), (int) (aLongitude * 1E6));
	}

	public void setCoordsE6(final int aLatitudeE6, final int aLongitudeE6) {
		mLatitudeE6 = aLatitudeE6;
		mLongitudeE6 = aLongitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
