/*
 * Itemized overlay that measures the distance between two draggable markers. It draws a black line
 * between the first two items and labels its midpoint with the Location.distanceBetween result in
 * metres, formatted by UnitFormatter. Pressing a marker stores it as activeMarker through the
 * gesture listener; while it is set, move events drag that marker under the finger and an up event
 * releases it. startMarker and endMarker must both be called before the first draw, because
 * onDrawRuler reads items 0 and 1.
 */
package com.welvavex.mobile.android.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

import java.util.ArrayList;
import java.util.List;

import org.andnav.osm.DefaultResourceProxyImpl;
import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.OpenStreetMapView;
import org.andnav.osm.views.overlay.OpenStreetMapViewItemizedOverlay;
import org.andnav.osm.views.overlay.OpenStreetMapViewOverlayItem;

public class MapOverlayRuler extends OpenStreetMapViewItemizedOverlay<OpenStreetMapViewOverlayItem> {
	private UnitFormatter formatter = new UnitFormatter();
	
	private Paint paint;
	private Paint textPaint;
	
	/**
	 * Only a touch-down on an item is handled: it records the item as activeMarker and consumes
	 * the event, while taps and long presses are left to the base overlay.
	 */
	class MarkerGestureListener implements OpenStreetMapViewItemizedOverlay.OnItemGestureListener<OpenStreetMapViewOverlayItem> {
		@Override
		public boolean onItemSingleTapUp(		 final int index,
				                                 final OpenStreetMapViewOverlayItem item) { 
			return false; 
		}
		@Override
		public boolean onItemLongPress(	 final int index,
										 final OpenStreetMapViewOverlayItem item) { 
			return false; 
		}
		@Override
		public boolean onItemTouchDown(	 final int index,
                                         final OpenStreetMapViewOverlayItem item) {
			activeMarker = item;
			return true;
		}
	}
	
	/**
	 * Marker being dragged, or null; set by MarkerGestureListener, cleared on ACTION_UP, and read
	 * by allowContextMenu.
	 */
	private OpenStreetMapViewOverlayItem activeMarker;
	
	public MapOverlayRuler(Context pContext, Drawable pDefaultMarker) {
		// Empty item list, (0,0) hotspot and no base listener; the gesture listener is put into
		// the protected field right after.
		super(pContext, new ArrayList<OpenStreetMapViewOverlayItem>(), pDefaultMarker, new Point(0, 0), null, new DefaultResourceProxyImpl(pContext));
		
		this.mOnItemGestureListener = new MarkerGestureListener();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		
		paint.setStrokeWidth(2.7f);
		paint.setColor(Color.BLACK);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(24.0f);
		textPaint.setColor(Color.BLUE);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	public MapOverlayRuler(Context pContext, List<OpenStreetMapViewOverlayItem> pList, OnItemGestureListener<OpenStreetMapViewOverlayItem> pOnItemGestureListener) {
		super(pContext, pList, pOnItemGestureListener);
	}
	
	/**
	 * Appends to the list, so this becomes item 0 only when called first on an empty list; extra
	 * calls add items, but the ruler uses only the first two.
	 */
	public void startMarker(Drawable pDrawable, GeoPoint pPoint) {
		mItemList.add(new OpenStreetMapViewOverlayItem("start", pPoint, pDrawable));
	}

	public void endMarker(Drawable pDrawable, GeoPoint pPoint) {
		mItemList.add(new OpenStreetMapViewOverlayItem("end", pPoint, pDrawable));
	}
	
	private void onDrawRuler(Canvas pCanvas, OpenStreetMapView mapView) {
		Point from = new Point();
		GeoPoint gPFrom = mItemList.get(0).getPoint();
		mapView.getProjection().toMapPixels(gPFrom, from);
		
		Point to = new Point();
		GeoPoint gPTo = mItemList.get(1).getPoint();
		mapView.getProjection().toMapPixels(gPTo, to);
		
		pCanvas.drawLine(from.x, from.y, to.x, to.y, paint);
		
		float[] distance = new float[1]; 
		// GeoPoint stores microdegrees; dividing by 1e6 gives degrees, e.g. 52520000 becomes
		// 52.52.
		double latitudeFrom = gPFrom.getLatitudeE6() / 1000000.0;
		double longitudeFrom = gPFrom.getLongitudeE6() / 1000000.0;
		
		double latitudeTo = gPTo.getLatitudeE6() / 1000000.0;
		double longitudeTo = gPTo.getLongitudeE6() / 1000000.0;
		
		// Writes the distance in metres into distance[0].
		Location.distanceBetween(latitudeFrom, longitudeFrom, latitudeTo, longitudeTo, distance);
		
		String distanceStr = formatter.getDisplayDistanceValue(distance[0]);
		
		// Float midpoint of the line, e.g. from.x 100 and to.x 301 give 200.5.
		float textX = from.x + (to.x - from.x) / 2f;
		float textY = from.y + (to.y - from.y) / 2f;
		
		pCanvas.drawText(distanceStr, textX, textY, textPaint);
	}
	
	
	@Override
	public void onDraw(Canvas pCanvas, OpenStreetMapView pMapView) {
		// The base class draws the markers first, and then the line and label are drawn over them.
		super.onDraw(pCanvas, pMapView);
		
		onDrawRuler(pCanvas, pMapView);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent pEvent, OpenStreetMapView pMapView) {
		// While a marker is held, ACTION_UP releases it and ACTION_MOVE moves it to the geo point
		// under the finger; both are consumed. Other events, and all events while no marker is
		// held, go to the base class, which calls the gesture listener.
		if(activeMarker != null) { 
			if (pEvent.getAction() == MotionEvent.ACTION_UP) {
				activeMarker = null;
				return true;
			}
			else if(pEvent.getAction() == MotionEvent.ACTION_MOVE) {
				//Follow when marker is being moved
				final GeoPoint mp = pMapView.getProjection().fromPixels((int) pEvent.getX(), (int)pEvent.getY());
				activeMarker.moveTo(mp);
				pMapView.invalidate();
				return true;
			}
		}
		
		return super.onTouchEvent(pEvent, pMapView);
	}

	@Override
	public boolean allowContextMenu() {
		// No context menu while a marker is being dragged.
		return activeMarker == null;
	}

	@Override
	protected void onDrawFinished(Canvas pCanvas, OpenStreetMapView pMapView) { 
		
		
	}
}
