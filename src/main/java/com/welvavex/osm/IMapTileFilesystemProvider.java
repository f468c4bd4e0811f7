package com.welvavex.osm;

import android.graphics.drawable.Drawable;

import java.io.IOException;

import org.andnav.osm.tileprovider.BitmapOutOfMemoryException;
import org.andnav.osm.tileprovider.OpenStreetMapTile;

/**
 * The file cache of downloaded tiles.
 */
public interface IMapTileFilesystemProvider {

        boolean isReadable();

        boolean isWritable();

        /**
         * Returns null when the tile has no readable file.
         */
        Drawable getDrawable(OpenStreetMapTile tile) throws BitmapOutOfMemoryException;

        void saveFile(OpenStreetMapTile tile, byte[] tileData) throws IOException;

        void detach();
}
