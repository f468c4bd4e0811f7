/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: a layer of the map view. The view draws every layer on a canvas whose
 * origin is the world's centre in map pixels, then calls each layer's onDrawFinished, and hands
 * touches to the layers from the top one down until one returns true.
 */
package org.andnav.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.andnav.osm.views.OpenStreetMapView;

public abstract class OpenStreetMapViewOverlay {

	public OpenStreetMapViewOverlay(final Context aContext) {
	}

	protected abstract void onDraw(Canvas aCanvas, OpenStreetMapView aMapView);

	protected abstract void onDrawFinished(Canvas aCanvas, OpenStreetMapView aMapView);

	/** @return true when the layer used the event, so that no layer below and not the map gets it */
	public boolean onTouchEvent(final MotionEvent aEvent, final OpenStreetMapView aMapView) {
		return false;
	}

	/** Called by the map view (another package) to draw the layer. */
	public final void onManagedDraw(final Canvas aCanvas, final OpenStreetMapView aMapView) {
		onDraw(aCanvas, aMapView);
	}

	/** Called by the map view once every layer is drawn. */
	public final void onManagedDrawFinished(final Canvas aCanvas, final OpenStreetMapView aMapView) {
		onDrawFinished(aCanvas, aMapView);
	}
}
