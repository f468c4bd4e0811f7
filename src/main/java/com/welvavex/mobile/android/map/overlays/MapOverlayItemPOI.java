/*
 * Map marker item that also carries a PointOfInterest next to the title, position and marker image
 * held by the osm overlay item base class. Only the constructor that takes a PointOfInterest sets
 * poi, so items built any other way return null from getPoi.
 */
package com.welvavex.mobile.android.map.overlays;

import android.graphics.drawable.Drawable;

import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.overlay.OpenStreetMapViewOverlayItem;

public class MapOverlayItemPOI extends OpenStreetMapViewOverlayItem {

	protected PointOfInterest poi;
	
	public MapOverlayItemPOI(long pTrackId, String pTitle, String pDescription, GeoPoint pGeoPoint) {
		super(pTrackId, pTitle, pDescription, pGeoPoint);
	}
	
	public MapOverlayItemPOI(String pTitle, String pDescription, GeoPoint pGeoPoint) {
		super(pTitle, pDescription, pGeoPoint);
	}
	
	public MapOverlayItemPOI(String pTitle, GeoPoint pGeoPoint, Drawable pMarker) {
		super(pTitle, pGeoPoint, pMarker);
	}
	
	public MapOverlayItemPOI(PointOfInterest poi, Drawable pMarker) {
		// The title is empty, and the position is a new GeoPoint built from the point's latitude
		// and longitude when the item is made, so later changes to the point do not move the
		// marker.
		super("", new GeoPoint(poi.getLatitude(), poi.getLongitude()), pMarker);
		this.poi = poi;
	}
	
	public PointOfInterest getPoi() {
		return this.poi;
	}
}
