/*
 * Overlay that draws every track of a Trip as a polyline coloured by position type, then places
 * start and end markers at the first and last drawn positions. onDraw stores the map view and
 * calls paintMapOverlay, which clears the start and stop fields, draws each track through
 * drawTrack (which records those positions as it goes), and then draws the markers. drawTrack
 * therefore depends on onDraw having set mapView first. The end marker shows only when there is no
 * recorder or it is not recording, and touch events are never consumed.
 */
package com.welvavex.mobile.android.map.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.ui.Pixel;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import java.util.Vector;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.OpenStreetMapView;
import org.andnav.osm.views.overlay.OpenStreetMapViewOverlay;

public class MapOverlayTrip extends OpenStreetMapViewOverlay {
	/**
	 * Used in place of COLOR_TRACK when the overlay is highlighted.
	 */
	private static final int COLOR_TRACK_GUIDE = 0xFFFF5600;
	private static final int COLOR_TRACK = Color.BLUE;

	private GpsPosition startPosition;
	private GpsPosition stopPosition;

	private OpenStreetMapView mapView;
	private Trip trip;
	/**
	 * When true, only trip.getCurrentTrack() is drawn.
	 */
	private boolean drawCurrentTrackOnly = false;
	/**
	 * Reused projection buffer, shared by track drawing and marker placement.
	 */
	private Point mapCoords = new Point();

	private Drawable stopIcon;
	private Drawable startIcon;
	private int trackColor = COLOR_TRACK;

	/**
	 * May be null; then the end marker is always shown.
	 */
	private ActivityRecorder recorder;

	private Paint paint;

	public MapOverlayTrip( final Context pContext,
			final Trip trip,
			boolean highlighted,
			final ActivityRecorder recorder ) {
		super(pContext);

		this.trackColor = highlighted ? COLOR_TRACK_GUIDE : COLOR_TRACK;

		this.paint = new Paint();
		this.paint.setColor( this.trackColor );
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setStrokeJoin(Paint.Join.ROUND);

		this.paint.setStrokeWidth(3.f);

		this.trip = trip;
		this.recorder = recorder;

		if ( highlighted ) {
			this.startIcon = pContext.getResources().getDrawable(R.drawable.marker_start_guide);
			this.stopIcon = pContext.getResources().getDrawable(R.drawable.marker_end_guide);
		} else {
			this.startIcon = pContext.getResources().getDrawable(R.drawable.marker_start);
			this.stopIcon = pContext.getResources().getDrawable(R.drawable.marker_end);
		}
	}

	/*
	 * A trip can have an empty track, so with a single track we check
	 * that its position count is greater than 0.
	 */
	private boolean hasRealTrack() {
		Vector<?> tracks = this.trip.getTracks();
		int numTracks = tracks.size();
		if ( numTracks == 0 ) {
			return false;
		} else if ( numTracks > 1 ) {
			return true;
		} else { // assume numTracks == 1
			Track track = (Track) tracks.get(0);
			return track.getPositions().size() > 0;
		}
	}

	/**
	 * Tests whether segment from-to and segment point-result cross by solving for the parameters
	 * u_a and u_b along each; both must lie in [0,1]. Parallel or collinear segments give d == 0
	 * and count as not crossing. E.g. (0,0)-(2,2) against (0,2)-(2,0) gives d = -8 and u_a = u_b =
	 * 0.5, so true.
	 */
	private boolean segmentsIntersect(int xFrom, int yFrom, int xTo, int yTo, int xPoint, int yPoint, int xResult, int yResult) {
		boolean result = false;

		double d = (yResult - yPoint) * (xTo - xFrom) - (xResult - xPoint) * (yTo - yFrom);

		if (d != 0) {
			double u_a = ((xResult - xPoint) * (yFrom - yPoint) - (yResult - yPoint) * (xFrom - xPoint)) / d;
			double u_b = ((xTo - xFrom) * (yFrom - yPoint) - (yTo - yFrom) * (xFrom - xPoint)) / d;

			if (u_a >= 0 && u_a <= 1 && u_b >= 0 && u_b <= 1) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Centres the marker horizontally; bottom anchoring puts the point at its lower edge, so the
	 * marker tip sits on the position.
	 */
	private void setBounds(Drawable pMarker, int pMapX, int pMapY, boolean pMarkerAnchorAtBottom) {
		final int markerWidth = pMarker.getIntrinsicWidth();
		final int markerHeight = pMarker.getIntrinsicHeight();

		final int x = pMapX - markerWidth / 2;
		final int y = pMapY - ((pMarkerAnchorAtBottom)?markerHeight:markerHeight / 2);

		pMarker.setBounds(x, y, x + markerWidth, y + markerHeight);
	}

	/**
	 * Reads the canvas's current translation, draws with an identity matrix, and passes the
	 * translation as an explicit offset; any scale or rotation in the canvas matrix is dropped for
	 * the track.
	 */
	public void drawTrack(Canvas pCanvas, int pLeft, int pTop, int pWidth, int pHeight, final Track pTrack) {
		// save and restore bracket the matrix change, so later drawing on this canvas gets the
		// original matrix back.
		pCanvas.save();

		// Take the current translation (MTRANS_X, MTRANS_Y) as offset and draw with an identity matrix
		float tileMatrixValues[] = new float[9]; 
		Matrix tileMatrix = new Matrix();
		pCanvas.getMatrix(tileMatrix);

		tileMatrix.getValues(tileMatrixValues);
		pCanvas.setMatrix(new Matrix());

		drawTrack(pCanvas, pTrack, tileMatrixValues[Matrix.MTRANS_X], tileMatrixValues[Matrix.MTRANS_Y]);

		pCanvas.restore();
	}

	/**
	 * Offsets points by pLeft and pTop; with pIgnoreType true, every segment stays in trackColor.
	 */
	public void drawTrack(Canvas pCanvas, int pLeft, int pTop, int pWidth, int pHeight, final Track pTrack, boolean pIgnoreType) {
		float lastX = 0;
		float lastY = 0;

		GpsPosition gpsPositionLast = null; // to handle connecting the dots

		final Vector<GpsPosition> trackPoints = pTrack.getPositions();
		int zoomLevel = this.mapView.getZoomLevel();

		for ( int index = 0; index < trackPoints.size(); ++index ) {
			GpsPosition gpsPosition = trackPoints.elementAt(index);

			// A position with a non-zero zoom level above the current map zoom is skipped, which
			// thins the track when zoomed out; e.g. one tagged 14 is hidden at zoom 12 and shown
			// at zoom 14.
			if ( gpsPosition.getZoomLevel() != 0 && gpsPosition.getZoomLevel() > zoomLevel ) {
				continue;
			}

			// Reset on each position, so a type colour from the previous one does not carry over.
			this.paint.setColor(this.trackColor);
			// A position without data still becomes gpsPositionLast, so the next drawn position
			// connects to the last drawn coordinates.
			if ( gpsPosition == null || gpsPosition.hasPositionData() == false ) {
				gpsPositionLast = gpsPosition;
				continue;
			}

			if ( !pIgnoreType ) {
				if ( gpsPosition.getType() == GpsPosition.TYPE_RESTING ) {
					this.paint.setColor(Color.YELLOW);
				} else if ( gpsPosition.getType() == GpsPosition.TYPE_PAUSED ) {
					this.paint.setColor(Color.GRAY);
				} else if ( gpsPosition.getType() == GpsPosition.TYPE_UNACCOUNTED ) {
					this.paint.setColor(Color.RED);
				}
			}

			GeoPoint geoPoint = new GeoPoint(gpsPosition.getGpsFixData().getLatitude(), gpsPosition.getGpsFixData().getLongitude());
			mapView.getProjection().toMapPixels(geoPoint, this.mapCoords);

			Pixel point = new Pixel(this.mapCoords.x, this.mapCoords.y);

			float x = point.x + pLeft;
			float y = point.y + pTop;

			// We only draw a line if we're not currently on the same spot as last time.
			if ( gpsPositionLast != null ) {
				if ( ! ( x == lastX && y == lastY ) ) {
					pCanvas.drawLine(lastX, lastY, x, y, this.paint);
				}
			}

			// set the new last values
			lastX = x;
			lastY = y;

			// startPosition keeps the first drawn position across all tracks of a frame and
			// stopPosition the last one, since paintMapOverlay clears both only once per frame.
			if( this.startPosition == null ) {
				this.startPosition = gpsPosition;
			}

			this.stopPosition = gpsPosition;
			gpsPositionLast = gpsPosition;
		}
	}

	/**
	 * Same walk as the pLeft/pTop variant but with float offsets, one reused GeoPoint and a cached
	 * projection; type colours always apply because ignoreType is fixed to false.
	 */
	public void drawTrack(Canvas pCanvas, Track pTrack, float pOffsetX, float pOffsetY) {

		int zoomLevel = this.mapView.getZoomLevel();

		OpenStreetMapView.OpenStreetMapViewProjection projection = this.mapView.getProjection();
		float lastX = 0;
		float lastY = 0; 

		GpsPosition gpsPositionLast = null;

		final Vector<GpsPosition> trackPoints = pTrack.getPositions();
		GeoPoint geoPoint = new GeoPoint( 0, 0 );
		for ( int index = 0; index < trackPoints.size(); ++index ) {
			GpsPosition gpsPosition = trackPoints.elementAt(index);

			if ( gpsPosition.getZoomLevel() != 0 && gpsPosition.getZoomLevel() > zoomLevel ) {
				continue;
			}

			this.paint.setColor(this.trackColor);
			if ( gpsPosition == null || gpsPosition.hasPositionData() == false ) {
				gpsPositionLast = gpsPosition;
				continue;
			}

			boolean ignoreType = false;

			if ( !ignoreType ) {
				if ( gpsPosition.getType() == GpsPosition.TYPE_RESTING ) {
					this.paint.setColor(Color.YELLOW);
				} else if ( gpsPosition.getType() == GpsPosition.TYPE_PAUSED ) {
					this.paint.setColor(Color.GRAY); 
				} else if ( gpsPosition.getType() == GpsPosition.TYPE_UNACCOUNTED ) {
					this.paint.setColor(Color.RED); 
				}
			}

			// Degrees are scaled to microdegrees and truncated toward zero by the int cast; e.g.
			// 47.1234567 becomes 47123456.
			geoPoint.setCoordsE6( (int) ( gpsPosition.getGpsFixData().getLatitude() * 1E6 ),
					(int) ( gpsPosition.getGpsFixData().getLongitude() * 1E6 ) );
			projection.toMapPixels( geoPoint, this.mapCoords );

			float x = this.mapCoords.x + pOffsetX;
			float y = this.mapCoords.y + pOffsetY;

			// We only draw a line if we're not currently on the same spot as last time.
			if ( gpsPositionLast != null ) {
				if ( x != lastX || y != lastY ) {
					pCanvas.drawLine( lastX, lastY, x, y, this.paint );
				}
			}

			// set the new last values
			lastX = x;
			lastY = y;

			if( this.startPosition == null ) {
				this.startPosition = gpsPosition;
			}
			this.stopPosition = gpsPosition;
			gpsPositionLast = gpsPosition;
		}
	}

	@Override
	protected void onDraw(Canvas pCanvas, OpenStreetMapView pMapView) {
		// mapView is captured here each frame; drawTrack and marker placement read it, so they
		// cannot run before the first onDraw.
		mapView = pMapView;

		final int left = mapView.getLeft();
		final int top = mapView.getTop();
		final int width = mapView.getWidth();
		final int height = mapView.getHeight();

		this.paintMapOverlay(pCanvas, left, top, width, height);
	}

	public void paintMapOverlay(Canvas pCanvas, int pLeft, int pTop, int pWidth, int pHeight) {
		// Cleared so the markers follow the first and last points drawn in this frame.
		this.startPosition = null;
		this.stopPosition = null;

		if (this.drawCurrentTrackOnly) {
			this.drawTrack(pCanvas, pLeft, pTop, pWidth, pHeight, this.trip.getCurrentTrack());
		} else {
			for ( int trackIndex = 0; trackIndex < this.trip.getTracks().size(); ++trackIndex ) {
				final Track track = (Track) this.trip.getTracks().elementAt(trackIndex);
				if ( track != null ) {
					this.drawTrack(pCanvas, pLeft, pTop, pWidth, pHeight, track);
				}
			}
		}

		// Markers need both a real track and a drawn position, because zoom filtering can skip
		// every position and leave startPosition null.
		boolean hasRealTrack = hasRealTrack();

		if ( hasRealTrack && this.startPosition != null ) {
			GeoPoint geoPoint = new GeoPoint( this.startPosition.getGpsFixData().getLatitude(), this.startPosition.getGpsFixData().getLongitude() );
			// Translate the GeoPoint to screen pixels and draw the marker on top of it.
			this.mapView.getProjection().toMapPixels(geoPoint, this.mapCoords);

			// Anchored at the bottom so the marker tip sits on the first drawn position.
			this.setBounds(this.startIcon, this.mapCoords.x + pLeft, this.mapCoords.y + pTop, true);
			this.startIcon.draw(pCanvas);
		}

		Drawable drawable = null;
		// Paused and recording both leave drawable null; only a missing or idle recorder shows
		// stopIcon.
		if ( this.recorder == null || this.recorder.isRecording() == false ) {
			// not recording: show the end marker
			drawable = this.stopIcon;
		} else if ( this.recorder.isPaused() ) {
			// paused: no end marker
			drawable = null;
		} else {
			// recording: no end marker
			drawable = null;
		}

		if ( hasRealTrack && this.stopPosition != null && drawable != null ) {
			GeoPoint geoPoint = new GeoPoint( this.stopPosition.getGpsFixData().getLatitude(), this.stopPosition.getGpsFixData().getLongitude() );
			// Translate the GeoPoint to screen pixels and draw the marker on top of it.
			this.mapView.getProjection().toMapPixels( geoPoint, this.mapCoords );

			this.setBounds( drawable, this.mapCoords.x + pLeft, this.mapCoords.y + pTop, true );
			drawable.draw(pCanvas);
		}
	}

	@Override
	protected void onDrawFinished(Canvas pCanvas, OpenStreetMapView pMapView) { }

	@Override
	public boolean onTouchEvent(MotionEvent pEvent, OpenStreetMapView pMapView) {
		// Returning false leaves every touch to other overlays and the map.
		return false;
	}

	/**
	 * Only requests a redraw; the start and stop markers are recomputed on the next draw.
	 */
	public void setTrip(Trip pTrip) {
		this.trip = pTrip;
		if ( this.mapView != null ) {
			this.mapView.invalidate();
		}
	}
}
