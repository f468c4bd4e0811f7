/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: a layer of markers. Each item's marker (else the default one) is drawn
 * centred on its point, bottom edge on the point unless the item says CENTER, moved by the
 * hotspot. A touch on a marker goes to the gesture listener: onItemTouchDown on the press, on the
 * release onItemLongPress after the long-press timeout, else onItemSingleTapUp.
 */
package org.andnav.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.andnav.osm.ResourceProxy;
import org.andnav.osm.views.OpenStreetMapView;
import org.andnav.osm.views.OpenStreetMapView.OpenStreetMapViewProjection;

import java.util.List;

public class OpenStreetMapViewItemizedOverlay<T extends OpenStreetMapViewOverlayItem> extends
		OpenStreetMapViewOverlay {

	public interface OnItemGestureListener<T> {
		boolean onItemSingleTapUp(int aIndex, T aItem);

		boolean onItemLongPress(int aIndex, T aItem);

		boolean onItemTouchDown(int aIndex, T aItem);
	}

	protected List<T> mItemList;
	protected OnItemGestureListener<T> mOnItemGestureListener;
	private final Drawable mDefaultMarker;
	private final Point mHotspot;
	private final Point mMapCoords = new Point();

	public OpenStreetMapViewItemizedOverlay(final Context aContext, final List<T> aList,
			final Drawable aDefaultMarker, final Point aHotspot,
			final OnItemGestureListener<T> aOnItemGestureListener,
			final ResourceProxy aResourceProxy) {
		super(aContext);
		mItemList = aList;
		mDefaultMarker = aDefaultMarker;
		mHotspot = aHotspot != null ? aHotspot : new Point();
		mOnItemGestureListener = aOnItemGestureListener;
	}

	public OpenStreetMapViewItemizedOverlay(final Context aContext, final List<T> aList,
			final OnItemGestureListener<T> aOnItemGestureListener) {
		this(aContext, aList, null, null, aOnItemGestureListener, null);
	}

	/**
	 * Whether a context menu may open now. The map view does not ask: a touch that an overlay
	 * takes (a marker drag) never reaches the view's long press.
	 */
	public boolean allowContextMenu() {
		return true;
	}

	/** Sets the bounds of the item's marker in map pixels; null when it has none. */
	private Drawable placeMarker(final T aItem, final OpenStreetMapViewProjection aProjection) {
		final Drawable marker = aItem.mMarker != null ? aItem.mMarker : mDefaultMarker;
		if (marker == null || aItem.getPoint() == null) {
			return null;
		}
		aProjection.toMapPixels(aItem.getPoint(), mMapCoords);
		final int width = marker.getIntrinsicWidth();
		final int height = marker.getIntrinsicHeight();
		final int left = mMapCoords.x - width / 2 + mHotspot.x;
		final int top = mMapCoords.y + mHotspot.y
				- (aItem.mHotspotPlace == OpenStreetMapViewOverlayItem.HotspotPlace.CENTER
						? height / 2 : height);
		marker.setBounds(left, top, left + width, top + height);
		return marker;
	}

	@Override
	protected void onDraw(final Canvas aCanvas, final OpenStreetMapView aMapView) {
		final OpenStreetMapViewProjection projection = aMapView.getProjection();
		for (int i = 0; i < mItemList.size(); i++) {
			final Drawable marker = placeMarker(mItemList.get(i), projection);
			if (marker != null) {
				marker.draw(aCanvas);
			}
		}
	}

	@Override
	protected void onDrawFinished(final Canvas aCanvas, final OpenStreetMapView aMapView) {
	}

	@Override
	public boolean onTouchEvent(final MotionEvent aEvent, final OpenStreetMapView aMapView) {
		final int action = aEvent.getActionMasked();
		if (mOnItemGestureListener == null
				|| (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)) {
			return false;
		}
		final OpenStreetMapViewProjection projection = aMapView.getProjection();
		// the touched map pixel: the scroll is the map pixel at the view's centre
		final int x = (int) aEvent.getX() - aMapView.getWidth() / 2 + aMapView.getScrollX();
		final int y = (int) aEvent.getY() - aMapView.getHeight() / 2 + aMapView.getScrollY();
		// the top marker (drawn last) first
		for (int i = mItemList.size() - 1; i >= 0; i--) {
			final T item = mItemList.get(i);
			final Drawable marker = placeMarker(item, projection);
			if (marker != null && marker.getBounds().contains(x, y)) {
				if (action == MotionEvent.ACTION_DOWN) {
					return mOnItemGestureListener.onItemTouchDown(i, item);
				} else if (aEvent.getEventTime() - aEvent.getDownTime() >= ViewConfiguration
						.getLongPressTimeout()) {
					return mOnItemGestureListener.onItemLongPress(i, item);
				} else {
					return mOnItemGestureListener.onItemSingleTapUp(i, item);
				}
			}
		}
		return false;
	}
}
