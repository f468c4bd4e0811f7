/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: the base of a tile source. It holds the name, zoom range and tile size;
 * how tiles are fetched and decoded is left to the subclass (here the app's own provider does it).
 */
package org.andnav.osm.views.util;

import android.graphics.drawable.Drawable;

import org.andnav.osm.tileprovider.CloudmadeException;
import org.andnav.osm.tileprovider.IOpenStreetMapTileProviderCallback;
import org.andnav.osm.tileprovider.IOpenStreetMapTileProviderCloudmadeTokenCallback;
import org.andnav.osm.tileprovider.OpenStreetMapTile;

import java.io.InputStream;

public abstract class OpenStreetMapRendererBase implements IOpenStreetMapRendererInfo {

	private final String mName;
	private final int mZoomMinLevel;
	private final int mZoomMaxLevel;
	private final int mTileSizePx;
	private final String mImageFilenameEnding;

	/**
	 * @param aTileZoom tiles are 2^aTileZoom pixels wide (8 gives 256)
	 * @param aBaseUrls the servers of a tile source that builds its own URLs; unused here
	 */
	public OpenStreetMapRendererBase(final String aName, final int aZoomMinLevel,
			final int aZoomMaxLevel, final int aTileZoom, final String aImageFilenameEnding,
			final String... aBaseUrls) {
		mName = aName;
		mZoomMinLevel = aZoomMinLevel;
		mZoomMaxLevel = aZoomMaxLevel;
		mTileSizePx = 1 << aTileZoom;
		mImageFilenameEnding = aImageFilenameEnding;
	}

	public abstract String getTileURLString(OpenStreetMapTile aTile,
			IOpenStreetMapTileProviderCallback aCallback,
			IOpenStreetMapTileProviderCloudmadeTokenCallback aCloudmadeTokenCallback)
			throws CloudmadeException;

	public abstract Drawable getDrawable(InputStream aInputStream);

	public abstract Drawable getDrawable(String aFilePath);

	public String pathBase() {
		return mName;
	}

	public String imageFilenameEnding() {
		return mImageFilenameEnding;
	}

	public int zoomMinLevel() {
		return mZoomMinLevel;
	}

	public int zoomMaxLevel() {
		return mZoomMaxLevel;
	}

	public int maptileSizePx() {
		return mTileSizePx;
	}
}
