/*
 * Paints the map tiles covering the current view and keeps them in a cache keyed by type and quad
 * key, such as "a:0213". Each paint stores the MapControl, walks the tile grid between the view's
 * top-left and bottom-right corners, and draws the tiles whose image has arrived. Missing tiles
 * are created and handed to MapDataManager to load. When the center latitude or longitude changes,
 * tiles no longer near the view or at another zoom level are evicted.
 */
package com.welvavex.mobile.ui.mapping;

import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.ImageUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MapTileOverlay implements MapOverlay {

	public Hashtable levelOneCache = new Hashtable();
	/**
	 * Keys in access order, most recent last; getMapTile moves a key to the end on each lookup.
	 */
	public Vector mapTileAccessHistory = new Vector();
	private MapControl map;

	private double lastLat;
	private double lastLng;

	private void cleanUpCache() {
		if (map != null) {
			// remove tiles not on the map
			for (Enumeration e = this.levelOneCache.elements(); e.hasMoreElements();) {
				MapTile tile = (MapTile) e.nextElement();
				if (!tile.isOnMap(map)) {
					String key = MapTile.getKey(tile.mapType, tile.quadKey);
					levelOneCache.remove(key);
					mapTileAccessHistory.removeElement(key);

				}
			}
		}
	}

	public MapTile getMapTile(char mapType, String quadKey) {
		MapTile tile = null;
		String key = MapTile.getKey(mapType, quadKey);
		if (levelOneCache.containsKey(key)) {
			tile = (MapTile) levelOneCache.get(key);
		} else {
			tile = new MapTile(mapType, quadKey);
			// Stored before the load is requested, so later paints reuse this tile instead of
			// asking again; its img stays null until loaded, and such tiles are skipped when
			// drawing.
			levelOneCache.put(key, tile);
			MapDataManager.getMapDataManager().loadMapTile(tile);
		}

		// Move access record
		mapTileAccessHistory.removeElement(key);
		mapTileAccessHistory.addElement(key);

		return tile;
	}

	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.mapping.MapOverlay#paintMapOverlay(com.welvavex.mobile.ui.mapping.MapControl, com.welvavex.mobile.ui.GraphicsWrapper, int, int, int, int, double, double, int, boolean)
	 */
	public void paintMapOverlay(MapControl map, GraphicsWrapper g,
			int screenOffsetX, int screenOffsetY, int screenWidth,
			int screenHeight, double actualLat, double actualLng,
			int actualLevelOfDetail, boolean imageryEnabled) {
		this.map = map;
		char mapType = map.getMapType();
		if (mapType == 'n') {
			ImageWrapper imageOfNone = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_maps_off"));
			if (imageOfNone != null) {
				// Anchor: top | horizontal center
				g.drawImage(imageOfNone, (screenWidth / 2) + screenOffsetX, screenOffsetY + 26, 17);
			}
		} else {
			int[] tileXY = TileSystem.PixelXYToTileXY(map.viewXToAbsoluteX(0), map.viewYToAbsoluteY(0));
			// Tile indices are absolute pixels divided by 256; for a view spanning absolute x 300
			// to 700, columns 1 and 2 are visited.
			int[] lastTileXY = TileSystem.PixelXYToTileXY(map.viewXToAbsoluteX(screenWidth), map.viewYToAbsoluteY(screenHeight));

			for (int x = tileXY[0]; x <= lastTileXY[0]; x++) {
				for (int y = tileXY[1]; y <= lastTileXY[1]; y++) {
					MapTile t = this.getMapTile(mapType, TileSystem.TileXYToQuadKey(x, y, actualLevelOfDetail));

					if (t.img != null) {
						// Draw MapTile
						t.paintMapOverlay(map, g, screenOffsetX, screenOffsetY, screenWidth, screenHeight, actualLat, actualLng, actualLevelOfDetail);
					}
				}
			}

			// Cleanup the cache
			if ((this.lastLat != actualLat) || (this.lastLng != actualLng)) {
				// The last position starts at 0.0, so the first paint at any other position also
				// prunes.
				cleanUpCache();
			}

			// Update lat/lng
			this.lastLat = actualLat;
			this.lastLng = actualLng;
		}
	}

}
