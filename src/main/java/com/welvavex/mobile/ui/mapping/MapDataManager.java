package com.welvavex.mobile.ui.mapping;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.exceptions.ExpiredAuthTokenException;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.AdvancedVector;
import com.welvavex.mobile.util.Comparator;
import com.welvavex.mobile.util.NetworkUtil;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.ObjectOutputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.org.bouncycastle.crypto.CryptoException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @class MapDataManager
 * Ensures data is loaded from the cache or downloaded for passed in map tiles
 * Also handles cache full scenario by discarding the least recently used tiles
 * if there is no more room.
 */
public class MapDataManager {
    /** Static reference to singleton map data manager */
    private static MapDataManager dataManager;
    
    /** RealTimeDownloadThread used to download single map tiles */
    private static RealTimeDownloadThread[] realTimeThreads;
    
    /** MapLoadThread used to load map tiles from the cache */
    private static MapLoadThread mapLoadThread;
    
    /**  Current bulk download thread */
    private static RealTimeDownloadThread bulkDownloadThread;
    
    /** Vector containing map tiles to load from cache */
    private static Vector mapLoadQueue = new Vector();
    
    /** Vector containing map tile download requests */
    private static Vector realTimeQueue = new Vector();
    
    /**
     * Drained by RealTimeDownloadThread once realTimeQueue is empty, and by BulkDownloadThread in
     * batches.
     */
    private static Vector bulkQueue = new Vector();
    
    /**current cache space in use */
    private static long currentlyUsedSpace = 0;
    
    /**
     * Directory paths are used as prefixes joined directly to a tile filename, with no separator
     * added.
     */
    private static Vector subDirPaths = new Vector();
    private static boolean userMapPathsLoaded = false;
    
    /** 
     * Contains the paths of the map tiles in the cache from least recently
     * used to most recently used.
     */
    private static Vector leastRecentlyUsedTiles = new Vector();
    
    /**configured max cache size in bytes */
    private static long maxAllowedSpace = ConfigurationManager.Maps.mapCacheSize.get();
    
    /** Number of threads to use to download map tiles */
    private static int NUM_REALTIME_THREADS = 3;
    
    /** flags to indicate cache is being synchronized */
    private boolean isSynchronizing = false;
    
    /** 
     * The number of tiles queued for bulk download.  Used primarily to report
     * UI feedback on the progress of a bulk download.
     */
    private int bulkTilesPending = 0; 
    
    /** the number of bulk tiles which have been downloaded */
    private int bulkTilesDownloaded = 0;
    
    /**
     * Guards only the check-and-set of isSynchronizing, so that two threads cannot both start a
     * scan.
     */
    private final Object fileSynchLock = new Object();
    
    /**
     * Constructor for the MapDataManager - initializes the 
     * system thread which runs the Map Cache Synchronization
     */
    public MapDataManager() {
        // Must run before the thread array is sized below, because enqueue loops up to this count
        // over that array.
        if (ConfigurationManager.Bugs.lowPerformance.get()) {
            NUM_REALTIME_THREADS = 1;
        }
        
        realTimeThreads = new RealTimeDownloadThread[NUM_REALTIME_THREADS];
        
        /* Create map cache synchronization thread */
        final Thread t = new Thread("Map Cache Synchronization") {
            public void run() {
                // Indexes the cache in the background. Until the scan sets it, currentlyUsedSpace
                // only reflects tiles stored since start-up.
                synchronizeWithFileSystem();
            }
        };
        t.start();
    }
    
    /**
     * Attempts to check for a given tile by file name in the file system.
     * Checks Map Cache for the tile, then the user map directories.
     * @param filename
     * @return true if tile exists, false otherwise
     */
    private boolean checkIfTileExists(String filename) {
        Debug.debugWrite("MDM:c:fn:" + filename);
        boolean exists = false;
        String filePath = ConfigurationManager.Maps.mapCacheRoot.get() + filename;
        try {
            //First check the Maps Cache
            if (ConfigurationManager.Maps.cachingEnabled.get() && 
                    ConfigurationManager.Maps.cachingAvailable.get()) {
                if (Application.getPlatformProvider().fileExists(filePath)) {
                    exists = true;
                }
            }
        } catch (IOException ie) {
            //File does not exist
        }
        Debug.debugWrite("MDM:c:e?:" + exists);
        // User map directories are searched whenever the cache misses, including when caching is
        // disabled or unavailable.
        if (!exists) {
            Debug.debugWrite("MDM:c:sds:" + subDirPaths.size());
            try {
                if (!userMapPathsLoaded) {
                    //Second, check the sub directories of the default location
                    String parentDir = ConfigurationManager.sdCardRoot.get() + ConfigurationManager.Maps.userMapCache.get();
                    // Set before listing, so the listing is tried only once even if it throws.
                    // Later lookups use whatever subDirPaths holds by then.
                    userMapPathsLoaded = true;
                    Application.getPlatformProvider().listDirectories(parentDir, subDirPaths);
                    Debug.debugWrite("MDM:c:sds:" + subDirPaths.size());
                }
                
                for (int i = 0; i < subDirPaths.size(); i++) {
                    String subFilePath = (String) subDirPaths.elementAt(i) + filename;
                    // exists is overwritten for each directory. The break on the first hit keeps
                    // it true.
                    exists = Application.getPlatformProvider().fileExists(subFilePath);
                    if (exists) {
                        Debug.debugWrite("MDM:c:sds:p:" + subFilePath + ",e? " + exists);
                        break;
                    }
                }
            } catch (final IOException ie) {
                //File does not exist
                ie.printStackTrace();
                Debug.debugWrite("MDM:c:ex:" + ie);
            } catch (final Throwable e) {
                e.printStackTrace();
                Debug.debugWrite("MDM:c:ex:" + e);
            }
        }
        Debug.debugWrite("MDM:c:e f?:" + exists);
        return exists;
    }
    
    /** 
     * This method returns and instance of the Map Data Manager.  Creates
     * new instance if no instance exists.
     * 
     * @return reference to singleton MapDataManager
     */
    public static MapDataManager getMapDataManager() {
        if (dataManager == null) {
            // Creating the instance starts the cache synchronization thread, so the first call
            // triggers a file system scan.
            dataManager = new MapDataManager();
        }
        return dataManager;
    }
    
    /**
     * Stores a tile to the file system, making room in the cache first
     * by deleting the least recently used tiles
     * @param tile
     * @param headers Contains any headers associated with the zip tile that came from the server. May be null.
     */
    private void store(MapTile tile, Hashtable headers) {
        //re-read the max cache size from the config manager
        maxAllowedSpace = ConfigurationManager.Maps.mapCacheSize.get();
        //First, convert to byte array
        byte[] data = null;
        try {
            // On IOException data stays null and nothing is stored or evicted.
            data = tile.serialize(true);
        } catch (IOException ioe) {
        }
        
        if (data != null) {
            //Second, check to see if tile will fit into cache
            while (data.length + currentlyUsedSpace > maxAllowedSpace) {
                //Make sure vector of cache entries is populated
                if (leastRecentlyUsedTiles.size() == 0) {
                    try {
                        // An empty eviction list is rebuilt from the file system, which also
                        // resets currentlyUsedSpace to the scanned total.
                        synchronizeWithFileSystem();
                    } catch(final Exception e) {
                        Debug.debugWrite("Exception sync'n with Fs2!" + e.toString());
                    }
                }
                
                //if there is no room even after synchronizing, punt
                String file;
                
                // Taking and removing the head under the list's lock keeps two storing threads
                // from picking the same file.
                synchronized (leastRecentlyUsedTiles) {
                    if (leastRecentlyUsedTiles.size() != 0) {
                        file = (String) leastRecentlyUsedTiles.firstElement();
                        leastRecentlyUsedTiles.removeElement(file);
                        //Make sure we are keeping the cache size accurate
                        //so we can smartly make sure there is room for the
                        //tile before storing
                        long size = 0;
                        try {
                            // The size is read before deleting, since it can't be read once the
                            // file is gone. Example: used 4,900,000, max 5,000,000, tile 150,000
                            // means files are evicted until used is at most 4,850,000.
                            size = Application.getPlatformProvider().getFileSize(file);
                            //delete the file!
                            Application.getPlatformProvider().deleteFile(file);
                            // Space is subtracted only if both the size read and the delete
                            // succeed. On failure the path is still dropped from the list, so the
                            // loop moves on to the next candidate and ends once the list is empty.
                            synchronized (MapDataManager.class) {
                                currentlyUsedSpace = currentlyUsedSpace - size;
                            }
                        } catch (final Exception fe) {
                            Debug.debugWrite("MDM:: Exception getting file size: " + 
                                    file);
                        }
                    } else {
                        // If nothing is left to evict even after syncing, eviction stops and the
                        // tile is written anyway, so the cache can grow past maxAllowedSpace.
                        break;
                    }
                }
            }
            
            // Prevent storing of tiles with cache control headers that equal "no-cache"
            boolean cache = true;
            // The header key must be exactly lowercase "cache-control". The value is compared
            // ignoring case but must equal "no-cache" as a whole, so a value such as "no-cache,
            // no-store" still gets cached.
            if (headers != null && headers.containsKey("cache-control")) {
                final String cacheControl = (String) headers.get("cache-control");
                if (cacheControl != null && cacheControl.equalsIgnoreCase("no-cache")) {
                    // Only the disk write is skipped. Any eviction above has already happened, and
                    // the caller has already given the tile its image.
                    cache = false;
                }
            }

            if (cache) {
                //Finally, write the file to the file system
                try {
                    Application.getPlatformProvider().writeFile(ConfigurationManager.Maps.mapCacheRoot.get() + tile.getFilename(), data);
                    // Counted only after the write succeeds.
                    synchronized (MapDataManager.class) {
                        currentlyUsedSpace = currentlyUsedSpace + data.length;
                    }
    
                    Application.repaint();
                } catch (IOException ioe) {
                    Debug.debugWrite("MDM:: Exception writing tile to file system");
                }
            }
        }
    }
    
    /**
     * @class FileMod 
     * This is a simple class just used in sorting the two parallel lists
     * of file information
     */
    public class FileMod {
        public String path;
        public long modTimestamp;        
    }
    
    /**
     * This comparator is used to sort the Vector of file
     * information based upon the files last modification time
     * in ascending order.  This serves to implement an LRU cache by 
     * organizing the list of files based on usage.  The least recently
     * used tiles will be toward the front of the vector.
     */
    public class FileModComparator implements Comparator {
        
        /**
         * Implements the compare method to compare two objects of unknown type.
         * 
         * @param o1 first object to compare
         * @param o2 second object to compare
         * @return int the result of the compare operation. Less than zero, less than;
         * zero: equal; greater then zero: greater than (Same convention as compareTo).
         */
        public int compareTo(final Object o1, final Object o2) {
            final long first = ((FileMod) o1).modTimestamp;
            final long second = ((FileMod) o2).modTimestamp;
            // Explicit comparisons are used instead of subtracting the two longs and casting to
            // int, which could overflow or cut off the high bits and so give the wrong sign.
            return first < second ? -1 : (first > second ? 1 : 0);
        }
        
    }
    
    /**
     * Synchronizes entries in the least recently used vector with what is out in the
     * file system.  This is used to index the elements in the cache in the beginning,
     * and once the cache is full to get a listing of all files starting with the least
     * recently used.  It is also used to control the size of the AdvancedVector of 
     * files so that there are only 100 keys in the vector at a time
     */
    private void synchronizeWithFileSystem() {        
        // With caching disabled there is no scan, and the eviction list and used space are left as
        // they are.
        if (!ConfigurationManager.Maps.cachingEnabled.get()) {
            return;
        }
        
        /** Used a mutex when synchronizing, to synch and prevent starting a second sync */
        synchronized(fileSynchLock) {
            // A second caller returns at once without waiting for the running scan, so it may
            // still see the old eviction list.
            if (isSynchronizing) {
                return;     
            }
            isSynchronizing = true;
        }
        
        //Holds the 100 least recently used files by sorting the least recently
        //used to the front of the list.
        final AdvancedVector lruFiles = new AdvancedVector();
               
        //Get a list of all files in the cache
        Vector fileNames;
        try {
            fileNames = Application.getPlatformProvider().listFiles(ConfigurationManager.Maps.mapCacheRoot.get());
        } catch(final IOException iex) {
            // A listing failure is treated as an empty cache. The eviction list ends up empty and
            // currentlyUsedSpace becomes 0.
            fileNames = new Vector();
        }
        
        int n = 0;
        long _size;
        long sum = 0;

        //FileModComparator used to sort the list of files
        final FileModComparator fileModComparator = new FileModComparator();

        while (n < fileNames.size()) {
            //Get the file's path at index n
            final String filePath = (String) fileNames.elementAt(n);
            
            //Skip null entries
           if (filePath != null)
            {
                //Build a "FileMod" so that we can sort the files
                //based upon their date modified.  This will allow us
                //to implement a Least Recently Used cache.
                final FileMod fileMod = new FileMod();
                fileMod.path = filePath;
                try {

                    fileMod.modTimestamp = Application.getPlatformProvider().getModificationDate(filePath);
                } catch (final IOException fx) {
                    // A file whose date can't be read is treated as just used, so it sorts toward
                    // the end and is evicted last.
                    fileMod.modTimestamp = System.currentTimeMillis();
                    Debug.debugWrite("MDM:: Exception getting mod date: " + fx);
                }

                //Manage File Size
                _size = 0;
                try {
                    _size = Application.getPlatformProvider().getFileSize(filePath);
                } catch (final IOException fx) {
                    // A file whose size can't be read counts as 0 bytes in the cache total.
                    Debug.debugWrite("MDM:: Exception getting file size: " + fx);
                }
                sum = sum + _size;

                //Sort the list of files using a comparator
                //passed in to the vector, so that the files
                //are always sorted.
                lruFiles.addElementSorted(fileMod, fileModComparator);

                //Manage Vector size - If there are more than 100 items in list, delete one
                if (lruFiles.size() > 100) {
                    // Removes the newest entry, the last in ascending order, so the list keeps the
                    // 100 oldest files. sum still counts every file, so with 250 files the list
                    // holds 100 paths and currentlyUsedSpace totals all 250.
                    lruFiles.removeElementAt(lruFiles.size() - 1);
                }
            }
            n++;
        }

        //Create and cache Vector of FileNames based on LRU Comparator
        leastRecentlyUsedTiles = new Vector();

        //Temporarily create storage
        FileMod fileMod;
        String file;

        //Add the least recently used to the Vector before the
        //more recently used
        for (int i = 0; i < lruFiles.size(); i++) {
            fileMod = (FileMod) lruFiles.elementAt(i);
            file = fileMod.path;
            // Inserting at index i appends, so the oldest path stays first, which is where store()
            // evicts from.
            leastRecentlyUsedTiles.insertElementAt(file, i);
        }
        
        //Store the size of the cache in bytes
        currentlyUsedSpace = sum;          
        synchronized(fileSynchLock) {
            isSynchronizing = false;
        }
    }
    
    /**
     * This method is used to indicate whether or not a bulk download is 
     * in progress
     * @return true if a bulk download is in progress, false otherwise
     */
    public boolean bulkDownloadInProgress() {
        //Only if alive should this be true
        return (bulkDownloadThread != null && bulkDownloadThread.isAlive());
    }
    
    
    /**
     * Enqueues a map tile by creating a RealTimeDownloadThread
     * @param tile tile to enqueue
     * @param bulkDL true to add the tile to the bulk queue
     */
    public void enqueue(MapTile tile, boolean bulkDL) {
        if (bulkDL) {
            //Add tile to bulk queue
                bulkQueue.addElement(tile);
                // Every call counts, including leftovers re-queued from a bulk batch, so pending
                // can exceed the number of distinct tiles.
                bulkTilesPending++;
            //initialize bulk download thread if not initialized, started, and running.
            if (bulkDownloadThread == null || !bulkDownloadThread.isAlive()) {
                // A RealTimeDownloadThread also serves bulk work. It always takes real-time tiles
                // first and falls back to bulkQueue only when that queue is empty.
                bulkDownloadThread = new RealTimeDownloadThread();
                bulkDownloadThread.start();
            }
        } else {
            //Add tile to real-time queue
                realTimeQueue.addElement(tile);
            // Any slot whose thread is missing or finished is restarted on each enqueue. All
            // threads share the same queues, and each exits once both queues are empty.
            for (int i = 0; i < NUM_REALTIME_THREADS; i++) {
                //initialize real time thread if not initialized, started, and running.
                if (realTimeThreads[i] == null || !realTimeThreads[i].isAlive()) {
                    realTimeThreads[i] = new RealTimeDownloadThread();
                    realTimeThreads[i].start();
                }
            }
        }
    }
    
    /**
     * Returns the number of map tiles which have been downloaded as part
     * of a bulk download
     * @return the count of map tiles which have been downloaded so far
     */
    public int getBulkTilesDownloaded() {
        return bulkTilesDownloaded;
    }
    
    /**
     * Returns the number of map tiles which are pending a bulk download,
     * returns zero after the bulk download status is reset.
     * @return the count of map tiles which are pending a bulk download
     */
    public int getBulkTilesPending() {
        return bulkTilesPending;
    }
    
    /**
     * Gets the current size of the map cache in bytes
     * @return the size of the map cache
     */
    public long getCurrentMapCacheSize() {
        return currentlyUsedSpace;
    }
       
    /**
     * Enqueues a map tile to load
     * @param tile
     */
    public void loadMapTile(final MapTile tile) {
        //Add tile to load queue
            mapLoadQueue.addElement(tile);
        if (mapLoadThread == null || !mapLoadThread.isAlive()) {
            mapLoadThread = new MapLoadThread();
            mapLoadThread.start();
        }
    }
    
    /**
     * Resets the status fields used for a bulk download
     */
    public void resetBulkDownload() {
        // Only the counters are reset. Tiles already queued stay queued and keep counting as
        // downloaded.
        bulkTilesPending = 0;
        bulkTilesDownloaded = 0;
    }
    
    /**
     * This thread is used to download a single map tile and either notify
     * the MapController of the tile to be displayed or stored it to the cache
     * and notify the MapController if space is available
     * @class RealTimeDownloadThread
     */
    public class RealTimeDownloadThread extends Thread {
        MapTile tile;
        
        /**
         * Constructor for RealTimeDownloadThread
         */
        public RealTimeDownloadThread() {
            super("RealTimeDownloadThread");
        }
        
        /**
         * Downloads the data for a given map tile
         * @param tile
         * @param headers The returned HTTP headers, if any. Contains <key,value> pairs of Strings.
         * @return the image byte data of the tile
         * @throws IOException
         * @throws WelvavexException
         */
        private byte[] getMapTileImage(MapTile tile, Hashtable headers) throws IOException, WelvavexException {
            byte[] comp = null;
            try {
                // The token is appended with '&', so tile.url must already carry a query string.
                comp = NetworkUtil.create().executeRemoteMethod(tile.url +
                        "&authToken=" + Application.getInstance().getAuthToken(), null, null, false, headers, null);
            } catch(final ExpiredAuthTokenException e) {
                Debug.debugWrite("getMapTileImage() e.getMessage=" +
                        e.getMessage() + "e.class=" + e.getClass().getName());
                // Retries once after an expired token, fetching the token again. A failure of the
                // retry is only printed, and null is returned.
                try {
                    comp = NetworkUtil.create().executeRemoteMethod(tile.url +
                            "&authToken=" + Application.getInstance().getAuthToken(), null, null, false, headers, null);
                } catch(final Exception ex) {
                    ex.printStackTrace();
                }
            } catch(final Exception e) {
            }
            // null on any failure. The caller then skips the tile without storing or repainting.
            return comp;
        }
        
        /**
         * Thread task to enumerate down through the request queue until all
         * items are downloaded
         */
        public void run() { 
            // The sizes are read outside the locks, so another thread may take the last tile
            // first. tile then stays null and the pass does nothing.
            while(realTimeQueue.size() > 0|| bulkQueue.size() > 0) {
                tile = null;                
                try {
                    synchronized (realTimeQueue) {
                        if (realTimeQueue.size() > 0) {
                            //Immediately pull users requests off the queue
                            tile = (MapTile) realTimeQueue.elementAt(0);
                            realTimeQueue.removeElementAt(0);
                        }                        
                    }
                    if (tile == null) {
                        synchronized (bulkQueue) {
                            if (bulkQueue.size() > 0) {
                                //Items to be downloaded by either bulk or periodic downloads are drawn off the queue
                                tile = (MapTile) bulkQueue.elementAt(0);
                                bulkQueue.removeElementAt(0);
                                // Counted when the tile is taken off the queue, before download. A
                                // tile that is skipped as already present, or that fails, still
                                // counts as downloaded.
                                bulkTilesDownloaded++;
                            }
                        }
                    }
                    final byte[] comp;
                    // A tile already in the cache or a user map directory is not downloaded, and
                    // no image is set on it here.
                    if (tile != null && !checkIfTileExists(tile.getFilename())) {
                        // Grab the headers so that store() can skip tiles
                        // whose cache-control header is no-cache
                        final Hashtable headers = new Hashtable();                        
                        comp = getMapTileImage(tile, headers);
                        if (comp != null) {
                            tile.imgData = comp;
                            //Create the Image object
                            tile.img = Application.getPlatformProvider().createImage(comp, 
                                    0, comp.length);
                            //Notify the map controller that the tile has been downloaded
                            //and requires repaint
                            Application.repaint();
                            //Store this tile in persistent storage
                            if (ConfigurationManager.Maps.cachingEnabled.get() &&
                                    ConfigurationManager.Maps.cachingAvailable.get()) {
                                store(tile, headers);
                            }
                            //Meters memory use to prevent out of memory
                            tile.imgData = null;
                        }                           
                    }  
                } catch(final OutOfMemoryError e) {
                    // On out of memory the current tile is dropped and the loop carries on with
                    // the next one.
                    if (ConfigurationManager.Bugs.lowMemory.get()) {
                        Application.getApplicationContainer().alert(
                                ResourceManager.getString("lowMem") + "!", ResourceManager.getString("plSaveTrip"));
                    }
                } catch (final Throwable e) {
                    Debug.debugWrite("Exception downloading!" + e.toString());
                }
            }

        }
    }
    
    /**
     * This class is used to download tiles in bulk to ensure that 
     * a smaller number of connections are established while downloading
     * larger numbers of tiles.
     * @class BulkDownloadThread
     */
    public class BulkDownloadThread extends Thread {
        
        MapTile currentTile;
        Hashtable tiles;
        private static final int BULK_DOWNLOAD_SIZE = 10;
        
        /**
         * Constructor for BulkDownloadThread
         */
        public BulkDownloadThread() {
            super("BulkDownloadThread");
        }
        
        /**
         * Gets a number of tiles in bulk from the server and passes each one
         * one through the persistent storage mechanism if it exists
         * @param mapType the map type of the tiles
         * @param tiles to download
         * @throws IOException if an error occurs
         * @throws WelvavexException if an error occurs
         * @throws CryptoException if the request cannot be encrypted
         */
        private void getBulkTiles(char mapType, Hashtable tiles) 
        throws IOException, WelvavexException, CryptoException {
            ObjectInputStream input = null;
            PositionalInputStream is = null;
            Hashtable headers; // Contains <key,value> pairs of Strings
            
            try {
                headers = new Hashtable();        
                MapTile tile;
                final String remoteMethod = "method=Mapping.GetBulkTiles&mapType=" + mapType + "&authToken=" + Application.getInstance().getAuthToken();
                final NetworkUtil util = NetworkUtil.create();
                util.executeRemoteMethod(remoteMethod);
                
                //Serialize all requested tiles
                final ObjectOutputStream oos = new ObjectOutputStream();
                final Enumeration enumMapTile = tiles.elements();
                while (enumMapTile.hasMoreElements()) {
                    final MapTile nextTile = (MapTile) enumMapTile.nextElement();
                    // All requested tiles go into one request body, one connection per batch of up
                    // to BULK_DOWNLOAD_SIZE.
                    nextTile.serialize(oos);
                }
                
                //Execute remote method
                final byte[] compressed = util.executeRemoteMethod(remoteMethod, oos.toByteArray(), null, 
                        false, headers, null);
                
                // With no response every tile stays in the map, so run() re-enqueues the whole
                // batch.
                if (compressed == null) {
                    return;
                }
                                
                //Wrap input stream in a PositionalInputStream
                is = new PositionalInputStream(compressed);
                //Wrap Position Input Stream in ObjectInputStream
                input = new ObjectInputStream(is);
                //Each tile is preceded by a marker byte of 10
                byte n = input.readByte();
                // Any byte other than 10 ends the read. Running off the end of the stream ends it
                // through the IOException below.
                while (n == Serialization.TYPE_MAP_TILE) {
                    tile = MapTile.deserialize(input);
                    //only handle tiles that were requested
                    if (tiles.containsKey(tile.quadKey)) {
                        //Store
                        if (tile.img != null) {
                            // Only tiles that came back with an image are written to the cache.
                            store(tile, headers);
                        }
                        //Meter memory usage to prevent out of memory on some platforms
                        tile.imgData = null;
                        //Reduce the count
                        tiles.remove(tile.quadKey);
                        bulkTilesDownloaded++;
                    }
                    try {
                        n = input.readByte();
                    } catch (IOException eof) {
                        //End of the stream
                        break;
                    }
                }
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ioe) {
                    Debug.debugWrite("MDM::GBT Error closing input stream: " + ioe);
                }
                if (ConfigurationManager.Bugs.lowMemory.get()) {
                }
            }
        }
        
        /**
         * Thread task to download the queued tiles in batches and re-queue
         * any tiles the server did not return
         */
        public void run() { 
            // Keyed by quadKey, so a tile queued twice in one batch is requested only once.
            tiles = new Hashtable(BULK_DOWNLOAD_SIZE);
            
            while(bulkQueue.size() > 0) {
                try {
                    //Remove a bunch of tiles
                    while (tiles.size() < BULK_DOWNLOAD_SIZE && bulkQueue.size() > 0) {
                        synchronized (bulkQueue) {
                            //Items to be downloaded by either bulk or periodic downloads are drawn off the queue
                            currentTile = (MapTile) bulkQueue.elementAt(0);
                            bulkQueue.removeElementAt(0);
                        }
                        //Check to see if tile exists
                        String filePath = ConfigurationManager.Maps.mapCacheRoot.get() + currentTile.getFilename();
                        boolean exists = false;
                        // Only the cache root is checked here; user map directories are not,
                        // unlike checkIfTileExists.
                        if (ConfigurationManager.Maps.cachingEnabled.get() &&
                            ConfigurationManager.Maps.cachingAvailable.get() &&
                            Application.getPlatformProvider().fileExists(filePath)) {
                            exists = true;
                        }
                        if (!exists) {
                            //Add to the collection of tiles
                            tiles.put(currentTile.quadKey, currentTile);
                        }
                    }
                    
                    //Get a collection of tiles from the server
                    getBulkTiles(currentTile != null ? currentTile.mapType : 's', tiles);
                    final Enumeration enumKeys = tiles.elements();
                    //For each tile that's left, download the remainder.
                    while (enumKeys.hasMoreElements()) {
                        // Leftovers go back through enqueue with bulkDL true, which also raises
                        // bulkTilesPending.
                        enqueue((MapTile) enumKeys.nextElement(), true);
                    }                   
                } catch(final ExpiredAuthTokenException e) {
                    Debug.debugWrite("BulkDownloadThread.run() e.getMessage=" + 
                            e.getMessage() + "e.class=" + e.getClass().getName());
                } catch(final OutOfMemoryError e) {
                    if (ConfigurationManager.Bugs.lowMemory.get()) {
                    Application.getApplicationContainer().alert(
                            ResourceManager.getString("lowMem") + "!", ResourceManager.getString("plSaveTrip"));
                    }
                } catch (final Throwable e) {
                    Debug.debugWrite("Exception downloading!" + e.toString());
                }
                
            }
        }
    }
    
    /**
     * This thread is used to load a single map tile from the bulk download cache
     * and notify the MapController of the tile to be displayed.
     * @class MapLoadThread
     */
    public class MapLoadThread extends Thread {
        
        /**
         * Constructor for MapLoadThread
         */
        public MapLoadThread() {
            super("MapLoadThread");
        }     
            
        /**
         * Thread task to load each queued tile from the cache, or queue it
         * for download if it is not cached
         */
        public void run() { 
            while(mapLoadQueue.size() > 0) {
                try {
                    MapTile tile;
                    synchronized (mapLoadQueue) {
                        tile = (MapTile) mapLoadQueue.elementAt(0);
                        mapLoadQueue.removeElementAt(0);
                    }
                    byte[] b = null;
                    String filePath = ConfigurationManager.Maps.mapCacheRoot.get() + tile.getFilename();
                    // The cache root is read first, and the user map directories are tried only if
                    // that read gives nothing.
                    if (checkIfTileExists(tile.getFilename())) {
                        try {
                            //Attempt to load a map tile if it exists
                            if (ConfigurationManager.Maps.cachingEnabled.get() && 
                                    ConfigurationManager.Maps.cachingAvailable.get()) {
                                b = Application.getPlatformProvider().getFile(filePath);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        //If it is null, check subdirectories from User Map Cache
                        if (b == null) {
                            for (int i = 0; i < subDirPaths.size(); i++) {
                                try {
                                    b = Application.getPlatformProvider().getFile((String) subDirPaths.elementAt(i)
                                            + tile.getFilename());
                                    if (b != null) {
                                        break;
                                    }
                                } catch (final Exception ioe) {
                                    ioe.printStackTrace();
                                    Debug.debugWrite("IOException loading file:" + ioe.toString());
                                }
                            }
                        }
                    }
                    if (b == null) {
                        // Not found anywhere, so the tile is queued for real-time download, which
                        // checks existence again before fetching.
                        enqueue(tile, false);
                        continue;
                    }
                    //Write the image to the MapTile so it can be loaded
                    //from persistent storage
                    try {
                        // If decoding fails the tile keeps its old image, but the file is still
                        // touched below.
                        final MapTile t = MapTile.deserialize(b);
                        tile.img = t.img;
                    } catch (final Throwable ex) {
                        Debug.debugWrite("MDM:: Exception creating image: " + ex);
                    }
                    //Touch the file time to perform an LRU operation
                    //in the file system.
                    try {
                        // Always touches the cache root path, even when the data came from a user
                        // map directory.
                        Application.getPlatformProvider().touchFile(filePath);
                    } catch(final Throwable e) {
                        Debug.debugWrite("MDM:: Exception touching file: " + e);
                    }
                    //The file has just been used, so it is no longer
                    //a candidate for removal from the cache.
                    leastRecentlyUsedTiles.removeElement(filePath);
                    Application.repaint();  
                } catch(final OutOfMemoryError e) {
                        // On out of memory the tile is dropped and the loop continues while the
                        // queue has tiles.
                        if (ConfigurationManager.Bugs.lowMemory.get()) {
                            Application.getApplicationContainer().alert(
                                ResourceManager.getString("lowMem") + "!", ResourceManager.getString("plSaveTrip"));
                        }
                }
            }
        }
    }
}
