/*
 * Renderer description whose real payload is a single map type character. The downloader and
 * filesystem provider read it through getMapType to choose the request parameter and the cache
 * file name. The URL and drawable hooks return null, because fetching and decoding are done in
 * those two classes instead.
 */
package com.welvavex.mobile.android.map;

import android.graphics.drawable.Drawable;

import com.welvavex.mobile.config.ConfigurationManager;

import java.io.InputStream;

import org.andnav.osm.ResourceProxy;
import org.andnav.osm.tileprovider.CloudmadeException;
import org.andnav.osm.tileprovider.IOpenStreetMapTileProviderCallback;
import org.andnav.osm.tileprovider.IOpenStreetMapTileProviderCloudmadeTokenCallback;
import org.andnav.osm.tileprovider.OpenStreetMapTile;
import org.andnav.osm.views.util.OpenStreetMapRendererBase;

public class WelvavexRendererInfo extends OpenStreetMapRendererBase {

	public static final int MAX_ZOOM_LEVEL = 21;
	public static final int MIN_ZOOM_LEVEL = 0;
	public static final int MAX_ZOOM_LEVEL_API = 21;
	private char mapType = 's';
	
	public WelvavexRendererInfo(char mapType) {
		// The zoom range 0 to 21 comes from the constants above.
		super("Welvavex", MIN_ZOOM_LEVEL, MAX_ZOOM_LEVEL, 8, null, null);
		this.mapType = mapType;
	}
	
	@Override
	public String getTileURLString(OpenStreetMapTile aTile,
			IOpenStreetMapTileProviderCallback aCallback,
			IOpenStreetMapTileProviderCloudmadeTokenCallback aCloudmadeTokenCallback)
			throws CloudmadeException {
		return null;
	}

	@Override
	public Drawable getDrawable(InputStream aInputStream) {
		return null;
	}

	@Override
	public Drawable getDrawable(String aFilePath) {
		return null;
	}

	public String localizedName(ResourceProxy pResourceProxy) {
		return null;
	}
	
	@Override
	public int hashCode()
	{
		// Adds the map type's character code to the base hash, so renderers that differ only in
		// map type hash differently.
		return super.hashCode() + mapType;
	}
	
	static {
		// Publishes the level count: levels 0 through 21 make 22.
		ConfigurationManager.Maps.numOfLevels.set(MAX_ZOOM_LEVEL + 1L);
	}
	
	public char getMapType() {
		return mapType;
	}


}
