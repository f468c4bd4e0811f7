/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: a tile source: its name, zoom range and tile size.
 */
package org.andnav.osm.views.util;

public interface IOpenStreetMapRendererInfo {

	String pathBase();

	String imageFilenameEnding();

	int zoomMinLevel();

	int zoomMaxLevel();

	int maptileSizePx();
}
