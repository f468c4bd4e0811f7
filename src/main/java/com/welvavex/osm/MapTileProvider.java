/*
 * Answers tile requests by checking, in order, a nine-tile memory cache, the file system provider
 * and the downloader, and returns the loading placeholder while a tile is being fetched. The
 * downloader reports back through mapTileDataAvailable. That method saves the bytes on a
 * background thread, decodes them into the cache if the tile is still tracked, and posts an empty
 * message to the download handler. When memory runs out, forceClear empties the cache and sets the
 * field to null for a moment, so each path reads the field into a local and returns early on null.
 */
package com.welvavex.osm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import org.andnav.osm.tileprovider.BitmapOutOfMemoryException;
import org.andnav.osm.tileprovider.IOpenStreetMapTileProvider;
import org.andnav.osm.tileprovider.OpenStreetMapTile;
import org.andnav.osm.views.util.constants.OpenStreetMapViewConstants;

public class MapTileProvider implements IMapTileDownloadCallback,
                IOpenStreetMapTileProvider, OpenStreetMapViewConstants {

        private LRUMapTileCache tileCache;
        private IMapTileFilesystemProvider fileSystem;
        private IMapTileDownloader tileLoader;
        private Handler downloadFinishedHandler;

        public MapTileProvider() {
                tileCache = new LRUMapTileCache(9);
        }

        /**
         * Returns null when the bytes are not an image. Running out of memory is rethrown as
         * BitmapOutOfMemoryException, which mapTileDataAvailable answers with forceClear.
         */
        protected Drawable decodeTileData(final byte[] tileData)
                        throws BitmapOutOfMemoryException {
                try {
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(tileData, 0,
                                        tileData.length);
                        if (bitmap != null) {
                                return new BitmapDrawable(bitmap);
                        }
                } catch (final OutOfMemoryError e) {
                        throw new BitmapOutOfMemoryException();
                }
                return null;
        }

        @Override
        public void detach() {
                if (tileLoader != null) {
                        tileLoader.detach();
                        tileLoader = null;
                }
                if (fileSystem != null) {
                        fileSystem.detach();
                        fileSystem = null;
                }
                forceClear();
        }

        public void ensureCapacity(final int aMinimumCapacity) {
                // The field is read once into a local because forceClear may set it to null at any
                // moment.
                final LRUMapTileCache tileCache = this.tileCache;
                if (tileCache != null) {
                        tileCache.ensureCapacity(aMinimumCapacity);
                }
        }

        public synchronized void forceClear() {
                if (tileCache != null) {
                        final Drawable aErrorTile = tileCache.getErrorTile();
                        final Drawable aLoadingTile = tileCache.getLoadingTile();
                        // While the field is null, calls on other threads that read it return
                        // early instead of using a cache that is being emptied.
                        LRUMapTileCache temp = tileCache;
                        tileCache = null;
                        temp.clear();
                        // These calls run after clear has recycled every stored bitmap, to reclaim
                        // that memory before decoding resumes.
                        System.gc();
                        System.runFinalization();
                        System.gc();
                        // clear sets both placeholders to null, so they are put back before the
                        // cache is published again.
                        temp.setErrorTile(aErrorTile);
                        temp.setLoadingTile(aLoadingTile);
                        tileCache = temp;

                }
        }

        public Drawable getMapTile(final OpenStreetMapTile tileIndex) {
                final LRUMapTileCache tileCache = this.tileCache;
                if (tileCache == null) {
                        return null;
                }

                // quickGetMapTile skips the marker checks, so a cached drawable comes back without
                // the status lookup below.
                Drawable ret = tileCache.quickGetMapTile(tileIndex);
                if (ret == null) {
                        switch (tileCache.getTileStatus(tileIndex)) {
                                case LRUMapTileCache.TILE_ERROR:
                                        // Re-registering keeps the error mark and drops any
                                        // loading mark; no download is retried.
                                        tileCache.registerErrorTile(tileIndex);
                                        ret = tileCache.getErrorTile();
                                        break;
                                case LRUMapTileCache.TILE_LOADING:
                                        if (tileLoader != null) {
                                                // Asking again does no harm: MapTileDownloader
                                                // ignores tiles it is already fetching and otherwise
                                                // moves the tile to the newest end of its queue.
                                                tileLoader.loadMapTile(tileIndex);
                                        }
                                        tileCache.registerLoadingTile(tileIndex);
                                        ret = tileCache.getLoadingTile();
                                        break;
                                case LRUMapTileCache.TILE_FOUND:
                                        ret = tileCache.getMapTile(tileIndex);
                                        break;
                                case LRUMapTileCache.TILE_NOT_FOUND:
                                default:
                                        // Apparently the mapTile was'nt found, so check persistent first
                                        // - if chances are good to find the tile persistent
                                        if (fileSystem != null
                                                        && fileSystem.isReadable()
                                                        && (tileLoader == null || tileLoader
                                                                        .isPersistentCacheEnabled())) {
                                                // Reached only when a file system is set and
                                                // readable and the downloader is absent or allows
                                                // the persistent cache; otherwise the tile goes
                                                // straight to a new download.
                                                try {
                                                        ret = fileSystem.getDrawable(tileIndex);
                                                } catch (BitmapOutOfMemoryException e) {
                                                        // On out-of-memory the cache is emptied, and the
                                                        // break leaves the switch with null. Nothing is
                                                        // drawn for this tile, and it is not marked as
                                                        // loading.
                                                        forceClear();
                                                        ret = null;
                                                        break;
                                                }
                                                if (ret != null) {
                                                        tileCache.putTile(tileIndex, ret);
                                                        break;
                                                }
                                        }
                                        // The loading mark is set before the request, so
                                        // containsTile already holds when the downloader's
                                        // callback arrives; without it the data would not be
                                        // decoded.
                                        tileCache.registerLoadingTile(tileIndex);
                                        if (tileLoader != null) {
                                                tileLoader.loadMapTile(tileIndex);
                                        }
                                        ret = tileCache.getLoadingTile();
                                        break;
                        }
                }
                return ret;
        }

        public void mapTileDataAvailable(final OpenStreetMapTile tile,
                        final byte[] tileData, boolean persistent) {
                // work on a local reference, the field may be reset by forceClear meanwhile
                final LRUMapTileCache tileCache = this.tileCache;
                if (tileCache == null) {
                        return;
                }
                // Null or empty data marks the tile as failed, so later lookups return the error
                // placeholder without asking again. The handler is used without a null check, so
                // setDownloadHandler must have been called first.
                if (tileData == null || tileData.length == 0) {
                        tileCache.registerErrorTile(tile);
                        downloadFinishedHandler.sendEmptyMessage(0);
                } else {
                        if (persistent && fileSystem != null && fileSystem.isWritable()) {
                                // Save the data to the FS cache
                                new Thread(new Runnable() {

                                        public void run() {
                                                try {
                                                        // Saving runs on its own thread so the disk write
                                                        // does not hold up decoding; failures are only
                                                        // printed.
                                                        Thread.yield();
                                                        fileSystem.saveFile(tile, tileData);
                                                } catch (Exception e) {
                                                        e.printStackTrace();
                                                }
                                        }
                                }).start();
                        }
                        // Data for a tile that the cache neither holds nor marks is saved but not
                        // decoded.
                        if (tileCache.containsTile(tile)) {
                                Drawable ret = null;
                                try {
                                        ret = decodeTileData(tileData);
                                } catch (BitmapOutOfMemoryException e) {
                                        forceClear();
                                }
                                if (ret != null) {
                                        tileCache.putTile(tile, ret);
                                        downloadFinishedHandler.sendEmptyMessage(0);
                                } else {
                                        // Removing the tile clears its loading mark, so the next
                                        // getMapTile finds it not found and tries disk and the
                                        // network again.
                                        tileCache.remove(tile);
                                }
                        }
                        // forceClear is still running, so once it finishes the cache is cleared
                        // again to drop the tile just put, keeping the placeholders.
                        if (this.tileCache == null) {
                                synchronized (this) {
                                        final Drawable aErrorTile = tileCache.getErrorTile();
                                        final Drawable aLoadingTile = tileCache.getLoadingTile();
                                        tileCache.clear();
                                        tileCache.setErrorTile(aErrorTile);
                                        tileCache.setLoadingTile(aLoadingTile);
                                }
                                return;
                        }
                }
        }

        public void setDownloadHandler(final Handler pDownloadFinishedHandler) {
                downloadFinishedHandler = pDownloadFinishedHandler;
        }

        public void setErrorTile(final Drawable pErrorTile) {
                tileCache.setErrorTile(pErrorTile);
        }

        public void setFilesystemProvider(
                        final IMapTileFilesystemProvider aFilesystemProvider) {
                fileSystem = aFilesystemProvider;
        }

        public void setLoadingTile(final Drawable pLoadingTile) {
                this.tileCache.setLoadingTile(pLoadingTile);
        }

        public void setTileDownloader(final IMapTileDownloader aTileLoader) {
                tileLoader = aTileLoader;
        }

        public void setUseDataConnection(boolean useDataConnection) {
                // Do nothing -- not a option
        }

        /**
         * Always reports false, whatever was passed to setUseDataConnection.
         */
        public boolean useDataConnection() {
                return false;
        }
}
