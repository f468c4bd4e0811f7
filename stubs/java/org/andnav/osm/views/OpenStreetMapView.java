/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: the map view. It is no map renderer: its tile layers draw what the
 * provider that the subclass creates hands them, then its overlays are drawn in order and told
 * onDrawFinished. Touches go to the overlays from the top one down; when none takes them, one
 * finger pans, two pinch to zoom (multi-touch controls), the built-in zoom buttons (drawn
 * over the map at its bottom right corner) zoom, and a View's own handling sees them too (a long
 * press opens a registered context menu).
 *
 * Map pixels have (0,0) at the world's centre at the current zoom (Web Mercator, zoom z is
 * 2^z tiles across), and the view's scroll is the map pixel at its centre.
 */
package org.andnav.osm.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.andnav.osm.tileprovider.IOpenStreetMapTileProvider;
import org.andnav.osm.tileprovider.IRegisterReceiver;
import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.overlay.OpenStreetMapTilesOverlay;
import org.andnav.osm.views.overlay.OpenStreetMapViewOverlay;
import org.andnav.osm.views.util.IOpenStreetMapRendererInfo;

import java.util.ArrayList;
import java.util.List;

public class OpenStreetMapView extends View {

	private static final double MAX_LATITUDE = 85.05112878;

	private final IRegisterReceiver mRegisterReceiver = new IRegisterReceiver() {
		public Intent registerReceiver(final BroadcastReceiver aReceiver, final IntentFilter aFilter) {
			return getContext().registerReceiver(aReceiver, aFilter);
		}

		public void unregisterReceiver(final BroadcastReceiver aReceiver) {
			getContext().unregisterReceiver(aReceiver);
		}
	};

	/** The base layer first, then the ones added by addMapTileOverlay. */
	private final List<OpenStreetMapTilesOverlay> mTileOverlays = new ArrayList<OpenStreetMapTilesOverlay>();
	private final List<OpenStreetMapViewOverlay> mOverlays = new ArrayList<OpenStreetMapViewOverlay>();
	private final OpenStreetMapViewController mController = new OpenStreetMapViewController(this);
	private int mZoomLevel;
	private boolean mBuiltInZoomControls;
	private boolean mZoomControlsShown;
	private final Paint mZoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ScaleGestureDetector mScaleDetector;
	private float mScale;
	private float mLastX;
	private float mLastY;
	private int mLastPointerCount;

	public OpenStreetMapView(final Context aContext) {
		this(aContext, null);
	}

	public OpenStreetMapView(final Context aContext, final AttributeSet aAttrs) {
		super(aContext, aAttrs);
		// the provider pings this handler from its download threads when a tile has arrived
		final Handler tileHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(final Message aMessage) {
				invalidate();
			}
		};
		final IOpenStreetMapTileProvider provider = createTileProvider(aContext, tileHandler,
				mRegisterReceiver);
		addMapTileOverlay(provider, getMapTileOverlayRenderInfo(null, aAttrs));
	}

	/** The subclass's tile source; this view has none of its own. */
	protected IOpenStreetMapTileProvider createTileProvider(final Context aContext,
			final Handler aDownloadFinishedHandler, final IRegisterReceiver aRegisterReceiver) {
		return null;
	}

	/** The base layer's renderer; aDefault (null here: this view has no renderer of its own). */
	protected IOpenStreetMapRendererInfo getMapTileOverlayRenderInfo(
			final IOpenStreetMapRendererInfo aDefault, final AttributeSet aAttrs) {
		return aDefault;
	}

	public IRegisterReceiver getRegisterReceiver() {
		return mRegisterReceiver;
	}

	/** Adds a tile layer, drawn over the ones before it and under the overlays. */
	public OpenStreetMapTilesOverlay addMapTileOverlay(final IOpenStreetMapTileProvider aProvider,
			final IOpenStreetMapRendererInfo aRenderer) {
		final OpenStreetMapTilesOverlay overlay = new OpenStreetMapTilesOverlay(getContext(),
				aProvider, aRenderer);
		mTileOverlays.add(overlay);
		invalidate();
		return overlay;
	}

	/** Switches the base layer to another tile source (the map type) and draws again. */
	public void setRenderer(final IOpenStreetMapRendererInfo aRenderer) {
		mTileOverlays.get(0).setRenderer(aRenderer);
		setZoomLevel(mZoomLevel);
		invalidate();
	}

	public List<OpenStreetMapViewOverlay> getOverlays() {
		return mOverlays;
	}

	public OpenStreetMapViewController getController() {
		return mController;
	}

	public OpenStreetMapViewProjection getProjection() {
		return new OpenStreetMapViewProjection();
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	/** This view jumps and never animates. */
	public boolean isAnimating() {
		return false;
	}

	/** Zoom out and in buttons drawn at the bottom right corner. */
	public void setBuiltInZoomControls(final boolean aOn) {
		mBuiltInZoomControls = aOn;
		mZoomControlsShown = aOn;
		invalidate();
	}

	/** Shows or hides the built-in zoom buttons, when they are on. */
	public void showZoomControllers(final boolean aShow) {
		mZoomControlsShown = mBuiltInZoomControls && aShow;
		invalidate();
	}

	/** Two-finger pinch zooming by whole levels. */
	public void setMultiTouchControls(final boolean aOn) {
		if (!aOn) {
			mScaleDetector = null;
		} else if (mScaleDetector == null) {
			mScaleDetector = new ScaleGestureDetector(getContext(),
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScaleBegin(final ScaleGestureDetector aDetector) {
							mScale = 1;
							return true;
						}

						@Override
						public boolean onScale(final ScaleGestureDetector aDetector) {
							mScale *= aDetector.getScaleFactor();
							return true;
						}

						@Override
						public void onScaleEnd(final ScaleGestureDetector aDetector) {
							setZoomLevel(mZoomLevel + Math.round((float) (Math.log(mScale) / Math.log(2))));
						}
					});
		}
	}

	/**
	 * Sets the zoom within the renderer's range, keeping the place at the view's centre there.
	 */
	void setZoomLevel(final int aZoomLevel) {
		final IOpenStreetMapRendererInfo renderer = mTileOverlays.get(0).getRenderer();
		int zoom = aZoomLevel;
		if (renderer != null) {
			zoom = Math.max(renderer.zoomMinLevel(), Math.min(renderer.zoomMaxLevel(), zoom));
		}
		final int change = zoom - mZoomLevel;
		mZoomLevel = zoom;
		if (change > 0) {
			scrollTo(getScrollX() << change, getScrollY() << change);
		} else if (change < 0) {
			scrollTo(getScrollX() >> -change, getScrollY() >> -change);
		}
		invalidate();
	}

	int getTileSizePx() {
		final IOpenStreetMapRendererInfo renderer = mTileOverlays.get(0).getRenderer();
		return renderer != null ? renderer.maptileSizePx() : 256;
	}

	/** Web Mercator x of a longitude, 0 (180 W) to 1 (180 E). */
	static double mercatorX(final int aLongitudeE6) {
		return (aLongitudeE6 / 1E6 + 180) / 360;
	}

	/** Web Mercator y of a latitude, 0 (85.05 N) to 1 (85.05 S). */
	static double mercatorY(final int aLatitudeE6) {
		final double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, aLatitudeE6 / 1E6));
		final double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	@Override
	protected void onDraw(final Canvas aCanvas) {
		// View has moved the canvas by minus the scroll; this puts map pixel (0,0) at the world's
		// centre
		aCanvas.save();
		aCanvas.translate(getWidth() / 2, getHeight() / 2);
		for (final OpenStreetMapTilesOverlay tiles : mTileOverlays) {
			tiles.onManagedDraw(aCanvas, this);
		}
		for (final OpenStreetMapViewOverlay overlay : mOverlays) {
			overlay.onManagedDraw(aCanvas, this);
		}
		for (final OpenStreetMapViewOverlay overlay : mOverlays) {
			overlay.onManagedDrawFinished(aCanvas, this);
		}
		aCanvas.restore();
		if (mZoomControlsShown) {
			// the canvas is in view pixels, moved by minus the scroll
			aCanvas.translate(getScrollX(), getScrollY());
			drawZoomButton(aCanvas, getZoomButton(false), false);
			drawZoomButton(aCanvas, getZoomButton(true), true);
			aCanvas.translate(-getScrollX(), -getScrollY());
		}
	}

	/** The zoom in button's square (or the zoom out one, left of it) in view pixels. */
	private Rect getZoomButton(final boolean aZoomIn) {
		final int size = (int) (40 * getResources().getDisplayMetrics().density);
		final int right = getWidth() - size / 4 - (aZoomIn ? 0 : size + size / 4);
		final int bottom = getHeight() - size / 4;
		return new Rect(right - size, bottom - size, right, bottom);
	}

	private void drawZoomButton(final Canvas aCanvas, final Rect aButton, final boolean aZoomIn) {
		mZoomPaint.setStyle(Paint.Style.FILL);
		mZoomPaint.setColor(0xC0FFFFFF);
		aCanvas.drawRect(aButton, mZoomPaint);
		mZoomPaint.setColor(0xFF404040);
		mZoomPaint.setStrokeWidth(aButton.width() / 10f);
		final int quarter = aButton.width() / 4;
		aCanvas.drawLine(aButton.left + quarter, aButton.centerY(), aButton.right - quarter,
				aButton.centerY(), mZoomPaint);
		if (aZoomIn) {
			aCanvas.drawLine(aButton.centerX(), aButton.top + quarter, aButton.centerX(),
					aButton.bottom - quarter, mZoomPaint);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent aEvent) {
		boolean handled = false;
		if (mZoomControlsShown && aEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
			for (final boolean zoomIn : new boolean[] { false, true }) {
				if (getZoomButton(zoomIn).contains((int) aEvent.getX(), (int) aEvent.getY())) {
					setZoomLevel(mZoomLevel + (zoomIn ? 1 : -1));
					handled = true;
				}
			}
		}
		for (int i = mOverlays.size() - 1; i >= 0 && !handled; i--) {
			handled = mOverlays.get(i).onTouchEvent(aEvent, this);
		}
		if (!handled) {
			super.onTouchEvent(aEvent);
			if (mScaleDetector != null) {
				mScaleDetector.onTouchEvent(aEvent);
			}
			// one finger pans, unless a second one was down on the event before
			if (aEvent.getActionMasked() == MotionEvent.ACTION_MOVE && aEvent.getPointerCount() == 1
					&& mLastPointerCount == 1) {
				scrollBy(Math.round(mLastX - aEvent.getX()), Math.round(mLastY - aEvent.getY()));
			}
		}
		mLastX = aEvent.getX();
		mLastY = aEvent.getY();
		mLastPointerCount = aEvent.getPointerCount();
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		for (final OpenStreetMapTilesOverlay tiles : mTileOverlays) {
			tiles.detach();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Turns positions into map pixels and view pixels into positions, for the zoom and scroll the
	 * view had when it was made.
	 */
	public class OpenStreetMapViewProjection {
		private final long mWorldSize = (long) getTileSizePx() << mZoomLevel;
		private final int mCenterX = getScrollX() - getWidth() / 2;
		private final int mCenterY = getScrollY() - getHeight() / 2;

		/** Fills aReuse (or a new point) with the map pixel of aGeoPoint and returns it. */
		public Point toMapPixels(final GeoPoint aGeoPoint, final Point aReuse) {
			final Point out = aReuse != null ? aReuse : new Point();
			out.set((int) (Math.round(mercatorX(aGeoPoint.getLongitudeE6()) * mWorldSize) - mWorldSize / 2),
					(int) (Math.round(mercatorY(aGeoPoint.getLatitudeE6()) * mWorldSize) - mWorldSize / 2));
			return out;
		}

		/** The position at a pixel of the view (as a touch gives it). */
		public GeoPoint fromPixels(final int aX, final int aY) {
			final double x = (aX + mCenterX + mWorldSize / 2) / (double) mWorldSize;
			final double y = (aY + mCenterY + mWorldSize / 2) / (double) mWorldSize;
			final double latitude = 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
			return new GeoPoint(latitude, x * 360 - 180);
		}
	}
}
