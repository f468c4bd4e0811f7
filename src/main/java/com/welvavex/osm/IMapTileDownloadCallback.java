package com.welvavex.osm;

import org.andnav.osm.tileprovider.OpenStreetMapTile;

/**
 * Receives what a downloader fetched for a tile, on the downloader's thread.
 */
public interface IMapTileDownloadCallback {

        /**
         * tileData is null or empty when the download failed. persistent is false when the tile
         * must not be written to the file cache.
         */
        void mapTileDataAvailable(OpenStreetMapTile tile, byte[] tileData, boolean persistent);
}
