/*
 * Itemized map overlay that shows a Trip's waypoint-type points as markers and reports taps on
 * them to a registered listener, along with a screen position for a popup. Each marker's image
 * comes from its point's media type, and the set of four images (normal or guide) is fixed at
 * construction by initPOIIcons. updatePOIs rebuilds the item list from the trip; the Trip
 * constructor and setTrip both call it. setMapView must be called before a tap is handled, because
 * the tap handler projects the point through mapView.
 */
package com.welvavex.mobile.android.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.welvavex.mobile.android.R;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;

import java.util.ArrayList;
import java.util.List;

import org.andnav.osm.DefaultResourceProxyImpl;
import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.OpenStreetMapView;
import org.andnav.osm.views.overlay.OpenStreetMapViewItemizedOverlay;
import org.andnav.osm.views.overlay.OpenStreetMapViewOverlayItem;

public class MapOverlayPOI extends OpenStreetMapViewItemizedOverlay<OpenStreetMapViewOverlayItem> {
	
	/**
	 * Gets the tapped point and a position in the map view's parent coordinates, placed above the
	 * marker by the waypoint icon height less 10 pixels.
	 */
	public interface OnPOITappedListener {
		public void onPOITapped(PointOfInterest poi, int mapX, int mapY);
	}

	/**
	 * Last tapped point; set only when a listener is registered.
	 */
	private PointOfInterest popupPOI;
	/**
	 * Reused output buffer for projections, so no Point is allocated per tap.
	 */
	private Point mapCoords = new Point();
	
	private Paint paint;
	
	protected OpenStreetMapView mapView;
	private ViewGroup popupInfoView;	
	
	private OnPOITappedListener onPOITappedListener;
	
	private Drawable waypointIcon;
	private Drawable photoIcon;
	private Drawable audioIcon;
	private Drawable videoIcon;
	
	protected Trip trip;
	
	/**
	 * Video and audio media get their own icons, any other media type falls back to the photo
	 * icon, and a point with no media gets the waypoint icon.
	 */
	private Drawable determinePOIIcon(PointOfInterest poi) {
		Media media = poi.getMedia();
		
		if ( media != null ) {
			String mediaType = media.getType();
			if ( Media.TYPE_VIDEO.equals(mediaType) ) { 
				return videoIcon;
			} else if ( Media.TYPE_AUDIO.equals(mediaType) ) {
				return audioIcon;
			} else { // must be photo
				return photoIcon;
			}
		}
		
		return waypointIcon;
	}
	
	/**
	 * highlighted picks the guide variants of all four icons; this must run before
	 * determinePOIIcon or a tap, since both read these fields.
	 */
	protected void initPOIIcons(Context pContext, boolean highlighted) {
		if ( highlighted ) {
			this.audioIcon = pContext.getResources().getDrawable(R.drawable.marker_guide_audio);
			this.photoIcon = pContext.getResources().getDrawable(R.drawable.marker_guide_photo);
			this.videoIcon = pContext.getResources().getDrawable(R.drawable.marker_guide_video);
			this.waypointIcon = pContext.getResources().getDrawable(R.drawable.marker_guide_waypoint);
		} else {
			this.audioIcon = pContext.getResources().getDrawable(R.drawable.marker_audio);
			this.photoIcon = pContext.getResources().getDrawable(R.drawable.marker_photo);
			this.videoIcon = pContext.getResources().getDrawable(R.drawable.marker_video);
			this.waypointIcon = pContext.getResources().getDrawable(R.drawable.marker_waypoint);
		}
	}
	
	protected class MarkerGestureListener implements OpenStreetMapViewItemizedOverlay.OnItemGestureListener<OpenStreetMapViewOverlayItem>{
		@Override
		public boolean onItemSingleTapUp(		 final int index,
				                                 final OpenStreetMapViewOverlayItem item) {
			if (onPOITappedListener != null) {
				// The cast holds for the items updatePOIs adds, which are all MapOverlayItemPOI.
				popupPOI = ((MapOverlayItemPOI)item).getPoi();
				GeoPoint point = new GeoPoint(popupPOI.getLatitude(), popupPOI.getLongitude());
				mapView.getProjection().toMapPixels(point, mapCoords);
				// Converts map pixels to view pixels by subtracting the scroll and adding half the
				// view size; e.g. x 300, scrollX 100, width 480 gives 300 - 100 + 240 = 440.
				int scrollXInt = mapCoords.x - mapView.getScrollX() + mapView.getWidth()/2;
				// The waypoint icon height is used for every marker, including photo, audio and
				// video ones.
				int scrollYInt = mapCoords.y - mapView.getScrollY() + mapView.getHeight()/2 - waypointIcon.getIntrinsicHeight() + 10;
				
				onPOITappedListener.onPOITapped(popupPOI, mapView.getLeft() + scrollXInt, mapView.getTop() + scrollYInt);
				// Returning true consumes the tap; with no listener, false lets the base overlay
				// go on handling it.
				return true;
			}
			else {
				return false;
			}
		}
		@Override
		public boolean onItemLongPress(	 final int index,
										 final OpenStreetMapViewOverlayItem item) { 
			return false; 
		}
		@Override
		public boolean onItemTouchDown(	 final int index,
                                         final OpenStreetMapViewOverlayItem item) {
			return false;
		}
	}
	
	public MapOverlayPOI(Context pContext, boolean highlighted, Drawable pDefaultMarker) {
		// Starts with an empty item list, a (0,0) hotspot and no base listener; the gesture
		// listener is put into the protected field right after.
		super(pContext, new ArrayList<OpenStreetMapViewOverlayItem>(), pDefaultMarker, new Point(0, 0), null, new DefaultResourceProxyImpl(pContext));
		
		this.mOnItemGestureListener = new MarkerGestureListener();
		
		initPOIIcons(pContext, highlighted);
	}
	
	/**
	 * Only the list and listener are set here; icons and trip stay unset, so setTrip, which calls
	 * updatePOIs, needs a trip and icons before it can build markers.
	 */
	public MapOverlayPOI(Context pContext, List<OpenStreetMapViewOverlayItem> pList, OnItemGestureListener<OpenStreetMapViewOverlayItem> pOnItemGestureListener) {
		super(pContext, pList, pOnItemGestureListener);
	}
	
	public MapOverlayPOI(  Context pContext,
            Trip trip,
            boolean highlighted,
            final ActivityRecorder recorder ) {
		this(pContext, highlighted, pContext.getResources().getDrawable(R.drawable.icon_map_poi));
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		
		paint.setStrokeWidth(2.7f);
		
		// trip must be assigned before updatePOIs, which reads its points; mapView is still null
		// at this point, so no redraw is requested.
		this.trip = trip;
		
		updatePOIs();
	}
	
	/**
	 * Must be called before the first tap, because the tap handler reads mapView and its
	 * projection; it also lets updatePOIs request a redraw.
	 */
	public void setMapView(OpenStreetMapView pMapView, View pPOIInfoView) {
		this.mapView = pMapView;
	}
	
	public void setOnPOITappedListener(OnPOITappedListener pOnPOITappedListener) {
		this.onPOITappedListener = pOnPOITappedListener;
	}
	
	/**
	 * Centres the marker horizontally on the point; with bottom anchoring the point sits at the
	 * marker's bottom edge, otherwise at its vertical centre. E.g. a 20x30 marker at (100,200)
	 * anchored at the bottom gets bounds (90,170)-(110,200).
	 */
	protected void setBounds(Drawable pMarker, int pMapX, int pMapY, boolean pMarkerAnchorAtBottom) {
		final int markerWidth = pMarker.getIntrinsicWidth();
		final int markerHeight = pMarker.getIntrinsicHeight();

		final int x = pMapX - markerWidth / 2;
		final int y = pMapY - ((pMarkerAnchorAtBottom)?markerHeight:markerHeight / 2);
		
		pMarker.setBounds(x, y, x + markerWidth, y + markerHeight);
	}
	
	public void setTrip(Trip pTrip) {
		this.trip = pTrip;
		updatePOIs();
	}
	
	/**
	 * Clears the list before refilling it, so repeated calls never duplicate markers.
	 */
	public void updatePOIs() {
		if (this.trip.getPoints().size() == 0) {
			this.mItemList.clear();
			return;
		}

		// re-populate the POI list
		this.mItemList.clear();

		// The cast assumes the trip's points are PointOfInterest objects; only waypoint-type
		// points become markers.
		for (PointOfInterest poi : (Iterable<PointOfInterest>) this.trip.getPoints()) {
			if (poi.getType() == PointOfInterest.TYPE_WAYPOINT) {
				MapOverlayItemPOI osmPoi = new MapOverlayItemPOI(poi, this.determinePOIIcon(poi));
				osmPoi.setMarkerHotspotPlace(null);
				this.mItemList.add(osmPoi);
			}
		}
		
		// mapView is null until setMapView is called, for instance during construction, so the
		// redraw is skipped then.
		if ( this.mapView != null ) {
			this.mapView.invalidate();
		}
	}
	
	@Override
	protected void onDrawFinished(Canvas canvas, OpenStreetMapView mapView) {
	}
}
