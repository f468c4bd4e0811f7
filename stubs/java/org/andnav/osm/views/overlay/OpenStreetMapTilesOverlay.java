/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: a tile layer. It asks its provider for each tile in sight (renderer,
 * zoom, x, y) and draws the drawable it gets; a null drawable leaves that square empty. The
 * provider pings the view's handler when a tile arrives, and the view draws again.
 */
package org.andnav.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import org.andnav.osm.tileprovider.IOpenStreetMapTileProvider;
import org.andnav.osm.tileprovider.OpenStreetMapTile;
import org.andnav.osm.views.OpenStreetMapView;
import org.andnav.osm.views.util.IOpenStreetMapRendererInfo;

public class OpenStreetMapTilesOverlay extends OpenStreetMapViewOverlay {

	private final IOpenStreetMapTileProvider mTileProvider;
	private IOpenStreetMapRendererInfo mRenderer;
	private int mAlpha = 255;

	public OpenStreetMapTilesOverlay(final Context aContext,
			final IOpenStreetMapTileProvider aTileProvider,
			final IOpenStreetMapRendererInfo aRenderer) {
		super(aContext);
		mTileProvider = aTileProvider;
		mRenderer = aRenderer;
	}

	public IOpenStreetMapRendererInfo getRenderer() {
		return mRenderer;
	}

	public void setRenderer(final IOpenStreetMapRendererInfo aRenderer) {
		mRenderer = aRenderer;
	}

	/** 0 (transparent) to 255 (opaque). */
	public void setAlpha(final int aAlpha) {
		mAlpha = aAlpha;
	}

	/** Releases the provider when the view leaves its window. */
	public void detach() {
		if (mTileProvider != null) {
			mTileProvider.detach();
		}
	}

	@Override
	protected void onDraw(final Canvas aCanvas, final OpenStreetMapView aMapView) {
		if (mTileProvider == null || mRenderer == null) {
			return;
		}
		final int zoom = aMapView.getZoomLevel();
		final int size = mRenderer.maptileSizePx();
		final int count = 1 << zoom;
		final int half = count * size / 2;
		// the visible map pixels, counted from the world's top left corner
		final int left = aMapView.getScrollX() - aMapView.getWidth() / 2 + half;
		final int top = aMapView.getScrollY() - aMapView.getHeight() / 2 + half;
		final int x0 = Math.floorDiv(left, size);
		final int x1 = Math.floorDiv(left + aMapView.getWidth() - 1, size);
		final int y0 = Math.max(Math.floorDiv(top, size), 0);
		final int y1 = Math.min(Math.floorDiv(top + aMapView.getHeight() - 1, size), count - 1);
		// room for the tiles in sight and a ring around them
		mTileProvider.ensureCapacity((x1 - x0 + 3) * (y1 - y0 + 3));
		for (int y = y0; y <= y1; y++) {
			for (int x = x0; x <= x1; x++) {
				// east and west wrap around the date line
				final Drawable tile = mTileProvider.getMapTile(new OpenStreetMapTile(mRenderer,
						zoom, Math.floorMod(x, count), y));
				if (tile != null) {
					tile.setBounds(x * size - half, y * size - half, (x + 1) * size - half,
							(y + 1) * size - half);
					tile.setAlpha(mAlpha);
					tile.draw(aCanvas);
				}
			}
		}
	}

	@Override
	protected void onDrawFinished(final Canvas aCanvas, final OpenStreetMapView aMapView) {
	}
}
