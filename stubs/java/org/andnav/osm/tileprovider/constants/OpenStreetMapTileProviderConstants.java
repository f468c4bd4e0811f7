/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: the tile file cache's default folder.
 */
package org.andnav.osm.tileprovider.constants;

import android.os.Environment;

import java.io.File;

public interface OpenStreetMapTileProviderConstants {

	File TILE_PATH_BASE = new File(Environment.getExternalStorageDirectory(), "andnav/tiles");
}
