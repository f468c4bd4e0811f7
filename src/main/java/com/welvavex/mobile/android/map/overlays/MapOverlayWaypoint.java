/*
 * Draws the current waypoint as a marker, plus a straight line to it from the phone's latest fast
 * GPS fix, on top of an OpenStreetMapView. setCurrentWaypoint supplies the target. onDraw stores
 * the view it is handed and calls drawWaypoint only when a waypoint is set. drawWaypoint projects
 * both positions to map pixels through the view's projection. A null waypoint draws nothing, and a
 * null fix draws only the marker.
 */
package com.welvavex.mobile.android.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.locations.UserLocation;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.LocationManager;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.OpenStreetMapView;
import org.andnav.osm.views.overlay.OpenStreetMapViewOverlay;

/**
 * This layer draws a marker at the current waypoint and a line from the
 * current position to it.
 */
public class MapOverlayWaypoint extends OpenStreetMapViewOverlay{
	protected OpenStreetMapView mapView = null;;
	/**
	 * Reused on each draw to receive the marker's projected pixel position, so no Point is
	 * allocated for it per frame.
	 */
	private Point mapCoords = new Point();

	private Drawable waypointIcon;
	private Paint paint;
	private UserLocation currentWaypoint;

	public MapOverlayWaypoint(final Context ctx) {
		super(ctx);
		this.waypointIcon = ctx.getResources().getDrawable(R.drawable.marker_waypoint);
		
		this.paint = new Paint();
		paint.setColor(ctx.getResources().getColor(R.color.WaypointLine));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(2.7f);
	}
	
	private void drawWaypoint(final Canvas canvas) {
		int left = mapView.getLeft();
		int top = mapView.getTop();
		GeoPoint waypointPoint = new GeoPoint(this.currentWaypoint.getLatitude(), this.currentWaypoint.getLongitude());
		mapView.getProjection().toMapPixels(waypointPoint, mapCoords);
		
		// The marker's bottom centre lands on the projected point shifted by the view's left and
		// top offsets; see setBounds.
		this.setBounds(waypointIcon, mapCoords.x + left, mapCoords.y + top, true);
		waypointIcon.draw(canvas);
		
		Point phonePosPx = new Point();
		GpsFixData phonePos = LocationManager.getActiveLocationManager().getFastFixPosition();
		if(phonePos != null) {
			GeoPoint geoPhonePos = new GeoPoint(phonePos.getLatitude(), phonePos.getLongitude());
			mapView.getProjection().toMapPixels(geoPhonePos, phonePosPx);

			Point waypointPosPx = new Point();
			mapView.getProjection().toMapPixels(waypointPoint, waypointPosPx);

			// Save and restore bracket the matrix change, so overlays drawn after this one still
			// get the map's own transform.
			canvas.save();
			float[] m = new float[9];
			Matrix translation = new Matrix();
			canvas.getMatrix(translation);
			translation.getValues(m);
			// Only the translation part of the canvas matrix is carried over, and any scale or
			// skew is dropped by drawing with the identity. For example, with a canvas translation
			// of (100, 50) and the phone projected at (10, 20), the line starts at (110, 70).
			canvas.setMatrix(new Matrix());
			
			//Draw the line with an identity matrix, offset by the
			//canvas translation
			float mXc = m[Matrix.MTRANS_X];
			float mYc = m[Matrix.MTRANS_Y];
			canvas.drawLine(phonePosPx.x + mXc, phonePosPx.y + mYc, 
				waypointPosPx.x + mXc, waypointPosPx.y + mYc, paint);
			canvas.restore();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.andnav.osm.views.overlay.OpenStreetMapViewOverlay#onDraw(android.graphics.Canvas, org.andnav.osm.views.OpenStreetMapView)
	 */
	@Override
	public void onDraw(Canvas canvas, OpenStreetMapView openStreetMapView) {
		this.mapView = openStreetMapView;
		if(this.currentWaypoint != null) {
			this.drawWaypoint(canvas);
		}
	}

	/*
	 * Centers the drawable horizontally on x. A waypoint marker sits with its
	 * bottom edge on y, anything else is centered vertically on y.
	 */
	protected void setBounds(final Drawable drawable, final int x, final int y,
			final boolean isWaypoint) {
		// Example: a 20 by 30 icon at (100, 200) as a waypoint gets bounds (90, 170, 110, 200); as
		// anything else its top is 185 and its bounds are (90, 185, 110, 215).
		final int width = drawable.getIntrinsicWidth();
		final int height = drawable.getIntrinsicHeight();
		final int left = x - width / 2;
		int top;
		if (isWaypoint) {
			top = y - height;
		} else {
			top = y - height / 2;
		}
		drawable.setBounds(left, top, left + width, top + height);
	}

	/* (non-Javadoc)
	 * @see org.andnav.osm.views.overlay.OpenStreetMapViewOverlay#onDrawFinished(android.graphics.Canvas, org.andnav.osm.views.OpenStreetMapView)
	 */
	@Override
	protected void onDrawFinished(Canvas canvas,
			OpenStreetMapView openStreetMapView) {
	}

	public void setMapView(OpenStreetMapView mapView, View progressSpinner) {
		this.mapView = mapView;
	}
	
	public void setCurrentWaypoint(UserLocation waypoint) {
		this.currentWaypoint = waypoint;
	}

}
