package com.welvavex.osm;

import org.andnav.osm.tileprovider.OpenStreetMapTile;

/**
 * Fetches tiles in the background and hands them to its IMapTileDownloadCallback.
 */
public interface IMapTileDownloader {

        void loadMapTile(OpenStreetMapTile tile);

        void detach();

        /**
         * When false, tiles are neither read from nor written to the file cache.
         */
        boolean isPersistentCacheEnabled();
}
