/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: a marker of an itemized overlay, at a movable point.
 */
package org.andnav.osm.views.overlay;

import android.graphics.drawable.Drawable;

import org.andnav.osm.util.GeoPoint;

public class OpenStreetMapViewOverlayItem {

	/** Where the marker sits on its point; null means BOTTOM_CENTER. */
	public enum HotspotPlace {
		BOTTOM_CENTER, CENTER
	}

	protected GeoPoint mGeoPoint;
	protected Drawable mMarker;
	protected HotspotPlace mHotspotPlace;

	/** Nothing reads the id, title or description, so they are not kept. */
	public OpenStreetMapViewOverlayItem(final long aUid, final String aTitle,
			final String aDescription, final GeoPoint aGeoPoint) {
		mGeoPoint = aGeoPoint;
	}

	public OpenStreetMapViewOverlayItem(final String aTitle, final String aDescription,
			final GeoPoint aGeoPoint) {
		this(0, aTitle, aDescription, aGeoPoint);
	}

	/** The item's own marker; without one the overlay's default marker is drawn. */
	public OpenStreetMapViewOverlayItem(final String aTitle, final GeoPoint aGeoPoint,
			final Drawable aMarker) {
		this(0, aTitle, null, aGeoPoint);
		mMarker = aMarker;
	}

	public GeoPoint getPoint() {
		return mGeoPoint;
	}

	public void moveTo(final GeoPoint aGeoPoint) {
		mGeoPoint = aGeoPoint;
	}

	public void setMarkerHotspotPlace(final HotspotPlace aPlace) {
		mHotspotPlace = aPlace;
	}
}
