/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: what the map view asks a tile layer's provider (here always
 * com.welvavex.osm.MapTileProvider).
 */
package org.andnav.osm.tileprovider;

import android.graphics.drawable.Drawable;

public interface IOpenStreetMapTileProvider {

	/** The tile's drawable (or a placeholder), or null when there is nothing to draw yet. */
	Drawable getMapTile(OpenStreetMapTile aTile);

	/** Keeps at least this many tiles in memory: the view asks for what it shows. */
	void ensureCapacity(int aCapacity);

	/** Called when the view leaves its window; releases receivers and threads. */
	void detach();
}
