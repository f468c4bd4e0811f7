/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: moves and zooms its map view at once (no animation).
 */
package org.andnav.osm.views;

import android.graphics.Point;

import org.andnav.osm.util.BoundingBoxE6;
import org.andnav.osm.util.GeoPoint;

public class OpenStreetMapViewController {

	private final OpenStreetMapView mMapView;

	OpenStreetMapViewController(final OpenStreetMapView aMapView) {
		mMapView = aMapView;
	}

	/** Scrolls the view so that aGeoPoint is at its centre. */
	public void setCenter(final GeoPoint aGeoPoint) {
		final Point center = mMapView.getProjection().toMapPixels(aGeoPoint, null);
		mMapView.scrollTo(center.x, center.y);
	}

	/** Clamped to the renderer's zoom range; the place at the view's centre stays there. */
	public void setZoom(final int aZoomLevel) {
		mMapView.setZoomLevel(aZoomLevel);
	}

	/**
	 * Zooms in as far as the whole box still fits the view, and centres it (a centre set at a low
	 * zoom is only as fine as that zoom's pixels).
	 */
	public void zoomToSpan(final BoundingBoxE6 aBox) {
		final double width = Math.abs(OpenStreetMapView.mercatorX(aBox.getLonEastE6())
				- OpenStreetMapView.mercatorX(aBox.getLonWestE6()));
		final double height = Math.abs(OpenStreetMapView.mercatorY(aBox.getLatSouthE6())
				- OpenStreetMapView.mercatorY(aBox.getLatNorthE6()));
		int zoom = 0;
		while (zoom < 30) {
			final double worldSize = (double) ((long) mMapView.getTileSizePx() << (zoom + 1));
			if (width * worldSize > mMapView.getWidth() || height * worldSize > mMapView.getHeight()) {
				break;
			}
			zoom++;
		}
		mMapView.setZoomLevel(zoom);
		setCenter(aBox.getCenter());
	}
}
