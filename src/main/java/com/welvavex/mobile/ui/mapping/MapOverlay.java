package com.welvavex.mobile.ui.mapping;

import com.welvavex.mobile.ui.GraphicsWrapper;

/**
 * A layer a MapControl paints over its map (tiles, trips, search results).
 */
public interface MapOverlay {

	/**
	 * @param x left of the map area
	 * @param y top of the map area
	 * @param lat latitude of the map position
	 * @param lon longitude of the map position
	 * @param zoom level of detail
	 */
	public void paintMapOverlay(MapControl map, GraphicsWrapper g, int x, int y, int width, int height,
			double lat, double lon, int zoom, boolean flag);
}
