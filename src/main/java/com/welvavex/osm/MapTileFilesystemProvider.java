/*
 * Reads and writes map tile images as files on external storage, under a path built from the
 * tile's renderer, zoom, x and y. Reads decode a file into a drawable and delete files that do not
 * decode. Writes overwrite the file and add its length to a shared byte counter. Two flags track
 * whether storage is readable and writable; they are set from the external storage state at
 * construction, again when a media-mounted broadcast arrives, and again when a tile's folder
 * cannot be created.
 */
package com.welvavex.osm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.andnav.osm.tileprovider.BitmapOutOfMemoryException;
import org.andnav.osm.tileprovider.IRegisterReceiver;
import org.andnav.osm.tileprovider.OpenStreetMapTile;
import org.andnav.osm.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.andnav.osm.views.util.IOpenStreetMapRendererInfo;

public class MapTileFilesystemProvider implements IMapTileFilesystemProvider,
                OpenStreetMapTileProviderConstants{

        /**
         * Shared by all instances. It starts at -1, and each saved tile adds its byte length.
         */
        protected static long usedSpace = -1;
        protected boolean storageWriteable = true;
        protected boolean storageReadable = true;
        private IRegisterReceiver registerReceiver;
        private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                        // Only the mounted action is acted on; every other action this receiver is
                        // registered for is ignored.
                        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                                checkStorageState();
                                mediaMounted();
                        }
                }
        };

        public MapTileFilesystemProvider(final IRegisterReceiver registerReceiver) {
                this.registerReceiver = registerReceiver;
                checkStorageState();
                setupBroadcastReceiver();
        }

        private boolean createFolderAndCheckIfExists(final File aFile) {
                // mkdirs returns false both when creation fails and when the folder already
                // exists, so false alone does not mean failure.
                if (aFile.mkdirs()) {
                        return true;
                } else {
                        // the folder may have been created concurrently, so wait a moment
                        // before checking whether it exists
                        try {
                                Thread.sleep(500);
                        } catch (InterruptedException ex) {
                        }
                        // An interrupted sleep is swallowed and this check still runs.
                        return aFile.exists();
                }
        }

        protected File buildFullPath(final OpenStreetMapTile tile) {
                return new File(getTilePathBase(), buildPath(tile) + getTilePathExtension());
        }

        /**
         * For a renderer with path base "base" and ending ".png", a tile at zoom 12, x 2048, y
         * 1361 gives base/12/2048/1361.png, to which buildFullPath appends .tile under the base
         * folder.
         */
        protected String buildPath(final OpenStreetMapTile tile) {
                final IOpenStreetMapRendererInfo renderer = tile.getRenderer();
                return renderer.pathBase() + "/" + tile.getZoomLevel() + "/" + tile.getX()
                                + "/" + tile.getY() + renderer.imageFilenameEnding();
        }

        protected void checkStorageState() {
                final String state = Environment.getExternalStorageState();
                // Read-only media keeps reads on but turns saving off; any other state, such as
                // unmounted, turns both off.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                        storageWriteable = true;
                        storageReadable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        storageReadable = true;
                        storageWriteable = false;
                } else {
                        storageReadable = false;
                        storageWriteable = false;
                }
        }

        public void detach() {
                if (registerReceiver != null) {
                        registerReceiver.unregisterReceiver(broadcastReceiver);
                }
                registerReceiver = null;
                broadcastReceiver = null;
        }

        public Drawable getDrawable(final OpenStreetMapTile tile) throws BitmapOutOfMemoryException {
                Drawable result = null;
                final File tileFile = getTileFile(tile);
                // getTileFile returns null when the folder cannot be made, which yields a null
                // drawable without any decoding.
                if (tileFile != null && tileFile.exists()) {
                        result = getDrawableFromFile(tile, tileFile);
                        // A file that exists but does not decode is deleted, so the next lookup
                        // does not hit it again; errors from the delete are ignored.
                        if (result == null) {
                                try {
                                        new File(tileFile.getAbsolutePath()).delete();
                                } catch (Throwable t) {
                                }
                                result = null;
                        }
                }
                return result;
        }

        protected Drawable getDrawableFromFile(final OpenStreetMapTile tile, final File tileFile)
                        throws BitmapOutOfMemoryException {
                try {
                        // decodeFile returns null for data that is not an image. Running out of
                        // memory becomes BitmapOutOfMemoryException, which getDrawable passes on
                        // without deleting the file.
                        final Bitmap bitmap = BitmapFactory.decodeFile(tileFile.getAbsolutePath());
                        if (bitmap != null) {
                                return new BitmapDrawable(bitmap);
                        }
                } catch (final OutOfMemoryError e) {
                        throw new BitmapOutOfMemoryException();
                }
                return null;
        }

        protected File getTileFile(final OpenStreetMapTile tile) {
                File result = buildFullPath(tile);
                final File parent = result.getParentFile();
                // The parent folder is created as a side effect even when the path is only being
                // read. If the folder cannot be made, the storage state is re-read before null is
                // returned.
                if (parent.exists() || createFolderAndCheckIfExists(parent)) {
                        return result;
                } else {
                        checkStorageState();
                        result = null;
                }
                return result;
        }

        protected File getTilePathBase() {
                return TILE_PATH_BASE;
        }

        protected String getTilePathExtension() {
                return ".tile";
        }


        public boolean isReadable() {
                return storageReadable;
        }

        public boolean isWritable() {
                return storageWriteable;
        }

        protected void mediaMounted() {
        }

        public void saveFile(final OpenStreetMapTile tile, final byte[] tileData)
                        throws IOException {
                // If storage is not writable or the folder cannot be made, the data is dropped
                // without an error.
                if (this.storageWriteable) {
                        final File tileFile = getTileFile(tile);
                        if (tileFile != null) {
                                saveTileDataOnFile(tile, tileData, tileFile);
                        }
                }
        }

        protected void saveTileDataOnFile(final OpenStreetMapTile tile, final byte[] tileData,
                        final File tileFile) throws IOException {
                // Passing false truncates the file, so it replaces any older copy of the tile.
                // close runs in finally even if the write fails, and the counter grows only after
                // a successful write.
                final OutputStream outputStream = new FileOutputStream(tileFile, false);
                try {
                        outputStream.write(tileData);
                        outputStream.flush();
                } finally {
                        outputStream.close();
                }
                usedSpace += tileData.length;
        }

        protected void setupBroadcastReceiver() {
                if (registerReceiver != null) {
                        // The same receiver is registered twice, once for network changes and once
                        // for media events.
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                        registerReceiver.registerReceiver(broadcastReceiver, filter);

                        IntentFilter fileSystemFilter = new IntentFilter();
                        fileSystemFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                        fileSystemFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                        // Media broadcasts carry the mount point as a file URI, and a filter
                        // without this scheme would not match them.
                        fileSystemFilter.addDataScheme("file");
                        registerReceiver.registerReceiver(broadcastReceiver, fileSystemFilter);
                }
        }

}
