/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: the key of one tile (renderer, zoom, x, y; y grows southward). Tiles are
 * equal when all four are, the renderer compared by its own equals (identity unless it says
 * otherwise), so each renderer instance has its own tiles in the memory cache.
 */
package org.andnav.osm.tileprovider;

import org.andnav.osm.views.util.IOpenStreetMapRendererInfo;

import java.util.Objects;

public class OpenStreetMapTile {

	private final IOpenStreetMapRendererInfo mRenderer;
	private final int mZoomLevel;
	private final int mX;
	private final int mY;

	public OpenStreetMapTile(final IOpenStreetMapRendererInfo aRenderer, final int aZoomLevel,
			final int aX, final int aY) {
		mRenderer = aRenderer;
		mZoomLevel = aZoomLevel;
		mX = aX;
		mY = aY;
	}

	public IOpenStreetMapRendererInfo getRenderer() {
		return mRenderer;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	@Override
	public boolean equals(final Object aOther) {
		if (!(aOther instanceof OpenStreetMapTile)) {
			return false;
		}
		final OpenStreetMapTile tile = (OpenStreetMapTile) aOther;
		return mZoomLevel == tile.mZoomLevel && mX == tile.mX && mY == tile.mY
				&& Objects.equals(mRenderer, tile.mRenderer);
	}

	@Override
	public int hashCode() {
		return ((Objects.hashCode(mRenderer) * 31 + mZoomLevel) * 31 + mX) * 31 + mY;
	}
}
