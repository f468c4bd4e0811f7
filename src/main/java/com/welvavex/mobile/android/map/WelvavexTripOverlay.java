/*
 * Draws a trip on an OpenStreetMap view: its tracks, an optional followed trip, points of
 * interest, start and stop or pause markers, a racing opponent and the current-position arrow.
 * onDraw stores the map view and calls paintMapOverlay, which draws the followed trip's tracks
 * first and then the trip's own. As a side effect, drawTrack fills the shared startPosition and
 * stopPosition fields, which later place the start and stop markers. Every projection goes through
 * mapView, so onDraw must run before drawTrack, drawPoi or zoomToExtents. A drag past the pan
 * threshold turns follow-me off and notifies the listener.
 */
package com.welvavex.mobile.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.GeoRegion;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import java.util.Vector;

import org.andnav.osm.util.BoundingBoxE6;
import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.OpenStreetMapView;
import org.andnav.osm.views.overlay.OpenStreetMapViewOverlay;

public class WelvavexTripOverlay extends OpenStreetMapViewOverlay {

	boolean showFitnessFeatures = ConfigurationManager.appType.get() == 1L;
	
	private Trip trip;
	/**
	 * While true, each paint that has a current position recenters the map on it, unless the map
	 * is animating.
	 */
	private boolean followMe = true;
	/**
	 * One-shot flag: the first paint with a non-null trip zooms to the trip's extents, then clears
	 * it.
	 */
	private boolean zoomToExtents = true;
	private OpenStreetMapView mapView;
	private Drawable startIcon;
	private Drawable stopIcon;
	private Drawable pauseIcon;
	private Drawable poiIcon;
	private Drawable photoPoiIcon;
	private Drawable videoPoiIcon;
	private Drawable opponentIcon;
	private Drawable positionIcon;
	
	private ActivityRecorder recorder;
	private Paint paint;
	
	/**
	 * One-shot flag: the first follow-me recentering also sets zoom 15, then clears it.
	 */
	private boolean jumpToMyPosition = true;
	
	/**
	 * Scratch point that every projection writes into, so its value is only valid right after the
	 * latest toMapPixels call.
	 */
	private Point mapCoords = new Point();
	
	private final int TOUCH_BUFFER = 20;
	
	/**
	 * The first and last positioned points drawn since the last reset; paintMapOverlay clears both
	 * at the start of each paint.
	 */
	private GpsPosition startPosition;
	private GpsPosition stopPosition;
	
	/**
	 * Read once from the recorder at construction and never refreshed by this class.
	 */
	private Trip followedTrip;
	/**
	 * Holds one TouchRegion per drawn point of interest; paintMapOverlay empties it before
	 * redrawing them.
	 */
	private Vector poiTouchRegions;
	
	private MapOverlayListener listener;

	private boolean drawCurrentTrackOnly = false;

	/**
	 * The recorder may be null, which disables the followed trip, the opponent, the position arrow
	 * and follow-me. trip is dereferenced on every paint, so it must not be null.
	 */
	public WelvavexTripOverlay(Context context, Trip trip, ActivityRecorder recorder) {
		super(context);	
		

		// One shared stroke paint; drawTrack changes its color for every position.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(2.7f);
		
		
		this.trip = trip;
		this.recorder = recorder;
		
		poiTouchRegions = new Vector();
		
		if(recorder != null) {
			followedTrip = recorder.getFollowedTrip();
		}
		
		startIcon = context.getResources().getDrawable(R.drawable.icon_map_start);
		pauseIcon = context.getResources().getDrawable(R.drawable.icon_map_pause);
		stopIcon = context.getResources().getDrawable(R.drawable.icon_map_stop);
		opponentIcon = context.getResources().getDrawable(R.drawable.icon_map_opp);
		poiIcon = context.getResources().getDrawable(R.drawable.icon_map_poi);
		videoPoiIcon = context.getResources().getDrawable(R.drawable.icon_map_video);
		photoPoiIcon = context.getResources().getDrawable(R.drawable.icon_map_photo);
		positionIcon = context.getResources().getDrawable(R.drawable.icon_map_arrow);
	}
	
	/**
	 * Rotates the canvas by the heading in degrees about the arrow's center. save and restore stop
	 * that rotation from leaking into later draws.
	 */
	private void drawMe(Canvas canvas, int centerX, int centerY, int heading) {
		setBounds(positionIcon, centerX, centerY, false);
		canvas.save();
		canvas.rotate(heading, centerX, centerY);
		positionIcon.draw(canvas);
		canvas.restore();
	}
	
	/**
	 * Projects the point, adds the cx,cy offset, chooses a photo, video or plain icon by media
	 * type, records a tap region and draws the icon with its bottom at the point.
	 */
	private void drawPoi(PointOfInterest poi, Canvas canvas, int cx, int cy, int canvasWidth, int canvasHeight) {
		Drawable icon;
		
		GeoPoint poiGeo = new GeoPoint(poi.getLatitude(), poi.getLongitude());
		mapView.getProjection().toMapPixels(poiGeo, mapCoords);
		
		

		if(poi.getMedia() != null && Media.TYPE_PHOTO.equals(poi.getMedia().getType())) {
			icon = photoPoiIcon;
		} else if(poi.getMedia() != null && Media.TYPE_VIDEO.equals(poi.getMedia().getType())) {
			icon = videoPoiIcon;
		} else {
			icon = poiIcon;
		}
		
		// The tap region is TOUCH_BUFFER wider and taller than the icon and reaches 10 px below
		// the anchor. For example, a 24x32 icon at (100,200) gets a region from (78,158) that is
		// 44x52.
		TouchRegion poiRegion = new TouchRegion(mapCoords.x + cx - icon.getIntrinsicWidth() / 2 - TOUCH_BUFFER / 2, mapCoords.y + cy - icon.getIntrinsicHeight() - TOUCH_BUFFER / 2, icon.getIntrinsicWidth() + TOUCH_BUFFER, icon.getIntrinsicHeight() + TOUCH_BUFFER);
		
		poiTouchRegions.addElement(poiRegion);
		
		setBounds(icon, mapCoords.x + cx, mapCoords.y + cy, true);
		
		icon.draw(canvas);
		
		if(ConfigurationManager.Maps.showLabels.get()) {
			poi.getName();
		}
	}
	
	/**
	 * Parametric test: t runs along the first segment and s along the second, and both must lie in
	 * [0,1]. Parallel or collinear segments give denom 0 and return false. Example: (0,0)-(2,2)
	 * against (0,2)-(2,0) gives denom -8 and s = t = 0.5, so the result is true.
	 */
	private boolean segmentsIntersect(int p0_x, int p0_y, int p1_x, int p1_y, int p2_x, int p2_y, int p3_x, int p3_y)
	{
	    boolean intersects = false;
		
		int s1_x, s1_y, s2_x, s2_y;
	    s1_x = p1_x - p0_x;     s1_y = p1_y - p0_y;
	    s2_x = p3_x - p2_x;     s2_y = p3_y - p2_y;

	    double s, t;
	    double denom = (-s2_x * s1_y + s1_x * s2_y);
	    
	    if(denom != 0) {
	        s = (-s1_y * (p0_x - p2_x) + s1_x * (p0_y - p2_y)) / denom;
	        t = ( s2_x * (p0_y - p2_y) - s2_y * (p0_x - p2_x)) / denom;

	        if (s >= 0 && s <= 1 && t >= 0 && t <= 1)
	        {
	            intersects = true;
	        } 
	    }

	    
	    return intersects;
	}
	
	/**
	 * Centers the drawable horizontally on the anchor. With anchorBottom the anchor is the bottom
	 * edge; otherwise it is the vertical center. Example: a 24x32 icon anchored at the bottom at
	 * (100,200) gets bounds 88,168,112,200.
	 */
	private void setBounds(Drawable d, int anchorX, int anchorY, boolean anchorBottom) {
		int width = d.getIntrinsicWidth();
		int height = d.getIntrinsicHeight();
		int left = anchorX - width / 2;
		int top = anchorY - (anchorBottom ? height : height / 2);
		d.setBounds(left, top, left + width, top + height);
	}
	
	public void drawTrack(Canvas canvas, int x, int y, int width, int height, Track track) {
		drawTrack(canvas, x, y, width, height, track, false);
	}
	
	/**
	 * Keeps only the translation of the canvas matrix and adds it to each point by hand while
	 * drawing under an identity matrix, so any scale or rotation in that matrix is dropped.
	 * restore brings the matrix back afterwards.
	 */
	public void drawTrack(Canvas canvas, int x, int y, int width, int height, Track track, boolean highlightTrack) {
		
		float offsetX = 0;
		float offsetY = 0;
		
		canvas.save();
		
		// Take the translation from the canvas matrix and draw with an identity matrix.
		float[] msv = new float[9];
		Matrix m = new Matrix();
		canvas.getMatrix(m);
		m.getValues(msv);
		
		offsetX = msv[Matrix.MTRANS_X];
		offsetY = msv[Matrix.MTRANS_Y];
		
		canvas.setMatrix(new Matrix());
		drawTrack(canvas, track, offsetX, offsetY, highlightTrack);
		canvas.restore();
		
	}
	
	/**
	 * Draws lines between consecutive positioned points. Each segment takes the color set for the
	 * position it ends at: cyan for a followed track, otherwise blue, or yellow, gray or red by
	 * position type.
	 */
	public void drawTrack(Canvas canvas, Track track, float offsetX, float offsetY, boolean isFollowedTrack) {
		GpsPosition previousPosition = null;
		float previousX = 0;
		float previousY = 0;
		OpenStreetMapView.OpenStreetMapViewProjection projection = mapView.getProjection();
		GeoPoint geo = new GeoPoint(0, 0);
		
		Vector positions = track.getPositions();
		
		int currentZoomLevel = mapView.getZoomLevel();
		
		for(int i = 0; i < positions.size(); i++) {
			GpsPosition position = (GpsPosition) positions.elementAt(i);
			
			// Skips points tagged with a zoom level above the map's current zoom. A tag of 0 means
			// the point shows at every zoom.
			if(position.getZoomLevel() != 0 && position.getZoomLevel() > currentZoomLevel) continue;
			
			if(!isFollowedTrack) {
				paint.setColor(Color.BLUE);
			} else {
				paint.setColor(Color.CYAN);
			}
			
			if(position != null && position.hasPositionData()) {
				if(!isFollowedTrack) {
					if(position.getType() == GpsPosition.TYPE_RESTING) {
						paint.setColor(Color.YELLOW);
					} else if(position.getType() == GpsPosition.TYPE_PAUSED) {
						paint.setColor(Color.GRAY);
					} else if(position.getType() == GpsPosition.TYPE_UNACCOUNTED) {
						paint.setColor(Color.RED);
					}
				}

				// Converts degrees to microdegrees by truncation, e.g. 47.1234567 becomes
				// 47123456.
				geo.setCoordsE6((int)(position.getGpsFixData().getLatitude() * 1E6), (int)(position.getGpsFixData().getLongitude() * 1E6));
				projection.toMapPixels(geo, mapCoords);
				
				float nextX = mapCoords.x + offsetX;
				float nextY = mapCoords.y + offsetY;
				
				if(previousPosition != null) {
					// Skips zero-length segments, where two fixes project to the same pixel.
					if(nextX != previousX || nextY != previousY) {
						canvas.drawLine(previousX, previousY, nextX, nextY, paint);
					}
				}
				
				previousX = nextX;
				previousY = nextY;
				
				// Set only while still null, so across several tracks this keeps the first point
				// of the first track drawn since the reset. stopPosition ends as the last point of
				// the last track.
				if(startPosition == null) {
					startPosition = position;
				}
				
				stopPosition = position;
			}
				
			previousPosition = position;
		}
	}
	

	public Vector getPoiTouchRegions() {
		return poiTouchRegions;
	}
	

	public boolean isFollowMe() {
		return followMe;
	}

	@Override
	protected void onDraw(Canvas canvas, OpenStreetMapView mapView) {
		this.mapView = mapView;
		
		// The view's left and top become the offset added to every marker's pixel position.
		int x = mapView.getLeft();
		int y = mapView.getTop();
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		
		paintMapOverlay(canvas, x, y, width, height);
	}
	
	@Override
	protected void onDrawFinished(Canvas canvas, OpenStreetMapView mapView) {
	}
	
    private final int PAN_THRESHOLD = 10;
    private float downX;
    private float downY;
	
	@Override
	public boolean onTouchEvent(MotionEvent event, OpenStreetMapView view) {
		// Example: down at (100,100), then a move to (105,112): dy is 12, above 10, so follow-me
		// turns off. Every later move past the threshold calls setFollowMe again.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
            if (Math.abs(event.getX() - downX) > PAN_THRESHOLD || Math.abs(event.getY() - downY) > PAN_THRESHOLD) {
				setFollowMe(false);
            }
            break;
		}
		
		// Returns false so the map still handles the gesture and pans.
		return false;
	}

	public void paintMapOverlay(Canvas canvas, int x, int y, int width, int height) {
		startPosition = null;
		stopPosition = null;
		
		if(trip != null && zoomToExtents) {
			zoomToExtents();
			zoomToExtents = false;
		}
		
		if(followedTrip != null) {
			for(int i = 0; i < followedTrip.getTracks().size(); i++) {
				Track followedTrack = (Track) followedTrip.getTracks().elementAt(i);
				if(followedTrack != null) {
					drawTrack(canvas, x, y, width, height, followedTrack, true);
				}
			}
			
			// Clears the followed trip's start and stop so the markers come only from the trip's
			// own tracks.
			startPosition = null;
			stopPosition = null;
		}
		
		if(drawCurrentTrackOnly) {			
			drawTrack(canvas, x, y, width, height, trip.getCurrentTrack());
		} else {
			for(int i = 0; i < trip.getTracks().size(); i++) {
				Track track = (Track) trip.getTracks().elementAt(i);
				if(track != null) {
					drawTrack(canvas, x, y, width, height, track);
				}
			}
		}
		
		
		// Touch regions are rebuilt on every paint.
		poiTouchRegions.removeAllElements();
		if(ConfigurationManager.Maps.showPois.get()) {
			
			// Both point lists are drawn if either list is non-empty.
			if(trip.getPoints().size() > 0 || (followedTrip != null && followedTrip.getPoints().size() > 0)) {
				Vector tripPoints = trip.getPoints();
				for(int i = 0; i < tripPoints.size(); i++) {				
					PointOfInterest poi = (PointOfInterest) tripPoints.elementAt(i);
					drawPoi(poi, canvas, x, y, width, height);
				}
				
				if(followedTrip != null) {
					tripPoints = followedTrip.getPoints();
					for(int i = 0; i < tripPoints.size(); i++) {				
						PointOfInterest poi = (PointOfInterest) tripPoints.elementAt(i);
						drawPoi(poi, canvas, x, y, width, height);
					}
				}
			}
			
		}
		

		// Markers are drawn after tracks and points so they appear on top.
		if(startPosition != null) {
			GeoPoint geo = new GeoPoint(startPosition.getGpsFixData().getLatitude(), startPosition.getGpsFixData().getLongitude());
			mapView.getProjection().toMapPixels(geo, mapCoords);
			 
			startIcon.setBounds(mapCoords.x + x, mapCoords.y + y, startIcon.getIntrinsicWidth(), startIcon.getIntrinsicHeight());
			
			setBounds(startIcon, mapCoords.x + x, mapCoords.y + y, true);
			startIcon.draw(canvas);
		}
		
		// The opponent icon is centered on its position, not bottom-anchored.
		if(recorder != null && recorder.isRacing()) {
			GpsPosition oppPos = recorder.getOpponentPosition();
			if(oppPos != null) {
				GeoPoint geo = new GeoPoint(oppPos.getGpsFixData().getLatitude(), oppPos.getGpsFixData().getLongitude());
				mapView.getProjection().toMapPixels(geo, mapCoords);
				
				setBounds(opponentIcon, mapCoords.x + x, mapCoords.y + y, false);

				opponentIcon.draw(canvas);			
			}
		}

		if(recorder != null && recorder.getCurrentPosition() != null && recorder.getCurrentPosition().hasPositionData()) {
			GpsPosition currentPos = recorder.getCurrentPosition();
			GeoPoint geo = new GeoPoint(currentPos.getGpsFixData().getLatitude(), currentPos.getGpsFixData().getLongitude());
			mapView.getProjection().toMapPixels(geo, mapCoords);
			
			drawMe(canvas, mapCoords.x + x, mapCoords.y + y, currentPos.getGpsFixData().getHeading());
			
			// Recenters on every paint while following, but sets the zoom only on the first
			// recentering.
			if(followMe && !mapView.isAnimating()) {
				mapView.getController().setCenter(geo);
				if(jumpToMyPosition) {
					mapView.getController().setZoom(15);
					jumpToMyPosition = false;
				}
			}
		}
		
		
		Drawable stopIconToDraw = null;
		
		// While recording, the pause icon shows only when paused and nothing shows otherwise.
		// Without a recorder, or when not recording, the stop icon marks the last point.
		if(recorder != null && recorder.isRecording()) {
			if(recorder.isPaused()) {
				stopIconToDraw = pauseIcon;
			} else {
				// do not draw anything unless paused.
			}
		} else {
			stopIconToDraw = stopIcon;
		}
		
		if(stopPosition != null && stopIconToDraw != null) {
			GeoPoint geo = new GeoPoint(stopPosition.getGpsFixData().getLatitude(), stopPosition.getGpsFixData().getLongitude());
			mapView.getProjection().toMapPixels(geo, mapCoords);
			setBounds(stopIconToDraw, mapCoords.x + x, mapCoords.y + y, true);	
			stopIconToDraw.draw(canvas);
		}
		
	}
	

	/**
	 * Notifies the listener on every call, even when the value does not change.
	 */
	public void setFollowMe(boolean followMe) {
		this.followMe = followMe;
		if(listener != null) {
			listener.onFollowMeModeChanged(this.followMe);
		}
	}
	

	public void setListener(MapOverlayListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Builds the box from the trip's north, east, south and west boundaries, centers on it, then
	 * zooms to its span. Null extents leave the map unchanged.
	 */
	public void zoomToExtents() {

		GeoRegion extents = trip.getExtents();

		if(extents != null) {
			BoundingBoxE6 box = new BoundingBoxE6(extents.getNorthBoundary(), extents.getEastBoundary(), extents.getSouthBoundary(), extents.getWestBoundary());
			mapView.getController().setCenter(box.getCenter());
			mapView.getController().zoomToSpan(box);
		}
	
	}
	
}
