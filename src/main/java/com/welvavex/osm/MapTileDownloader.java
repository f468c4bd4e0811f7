/*
 * Queues tile download requests and starts a new worker thread in one thread group only while
 * fewer than three are alive. Each worker pulls tiles from the queue, fetches their bytes through
 * the subclass's getMapTileData and hands them to the download callback. The pending queue keeps
 * at most ten tiles and drops the oldest request first. The active set stops a tile that is
 * already being fetched from being queued again, and both collections are guarded by the pending
 * queue's monitor. A broadcast receiver updates the connected flag on wifi and connectivity
 * changes; while the flag is false, workers drop tiles without fetching them.
 */
package com.welvavex.osm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.WelvavexNetworkException;
import com.welvavex.mobile.exceptions.InvalidCredentialsException;

import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.andnav.osm.tileprovider.IRegisterReceiver;
import org.andnav.osm.tileprovider.OpenStreetMapTile;

public abstract class MapTileDownloader implements IMapTileDownloader {

    /**
     * Read by worker threads and written by the receiver without locking. It starts true, so
     * downloads run before any broadcast arrives.
     */
    protected boolean connected = true;
    private ThreadGroup threadPool;
    private IRegisterReceiver registerReceiver;
    private HashSet<OpenStreetMapTile> activeDownloads;
    private BroadcastReceiver broadcastReceiver;
    private int threadPoolSize;
    private IMapTileDownloadCallback downloadCallback;
    private LinkedHashMap<OpenStreetMapTile, Object> pendingDownloads;

    public MapTileDownloader(IMapTileDownloadCallback downloadCallback, IRegisterReceiver registerReceiver) {
            this.downloadCallback = downloadCallback;
            this.threadPool = new ThreadGroup(threadGroupName());
            this.threadPoolSize = 3;
            this.activeDownloads = new HashSet<OpenStreetMapTile>(threadPoolSize);
            // Used as an ordered set with null values. With access order and the size check below,
            // adding an eleventh tile discards the one least recently put or touched, and
            // iteration starts from that oldest request.
            this.pendingDownloads = new LinkedHashMap<OpenStreetMapTile, Object>(12, 0.1f,
                            true) {
                    private static final long serialVersionUID = 6455337315681858866L;

                    @Override
                    protected boolean removeEldestEntry(Map.Entry<OpenStreetMapTile, Object> eldest) {
                            return size() > 10;
                    }

            };
            this.registerReceiver = registerReceiver;
            this.broadcastReceiver = new ConnectionBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver.registerReceiver(broadcastReceiver, filter);
    }

    private void checkConnection(Context context) {
            WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
            TelephonyManager mobile = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
            // Wifi counts when the radio is enabled and mobile counts when its data state is
            // connected; either one makes connected true.
            boolean wifiConnected = wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
            boolean mobileConnected = mobile.getDataState() == TelephonyManager.DATA_CONNECTED;
            connected = wifiConnected || mobileConnected;
    }

    private void clearQueue() {
            synchronized (pendingDownloads) {
                    pendingDownloads.clear();
            }
    }

    private void loadTile(OpenStreetMapTile tile) throws WelvavexNetworkException,
                    InvalidCredentialsException, IOException, WelvavexException {

            boolean tryPersistentCache = isPersistentCacheEnabled();
            Hashtable responseHeaders = new Hashtable();
            // The subclass fills responseHeaders while fetching. Persistence is then skipped only
            // when the cache-control value equals exactly no-cache.
            byte[] mapTileData = getMapTileData(tile, responseHeaders);

            /* Check the headers and disable persistent cache if required.  */
            if(responseHeaders.get("cache-control") != null && responseHeaders.get("cache-control").equals("no-cache")) {
                tryPersistentCache = false;
            }

            downloadCallback.mapTileDataAvailable(tile, mapTileData,
                            tryPersistentCache);

            // The tile leaves the active set only after the callback returns, so a request for it
            // that arrives meanwhile is ignored rather than queued twice.
            synchronized (pendingDownloads) {
                    activeDownloads.remove(tile);
            }
    }

    private OpenStreetMapTile nextTileToDownload() {
            OpenStreetMapTile result = null;
            synchronized (pendingDownloads) {
                    if (pendingDownloads.isEmpty()) {
                            return result;
                    }
                    // The first key is the oldest request, so downloads start from the least
                    // recently requested pending tile.
                    Iterator<OpenStreetMapTile> iterator = pendingDownloads.keySet()
                                    .iterator();
                    if (iterator.hasNext()) {
                            try {
                                    result = iterator.next();
                                    pendingDownloads.remove(result);
                                    activeDownloads.add(result);
                            } catch (ConcurrentModificationException e) {
                                    e.printStackTrace();
                            }
                    }
            }
            return result;
    }

    public void detach() {
            clearQueue();
            threadPool.interrupt();
            threadPool = null;

            registerReceiver.unregisterReceiver(broadcastReceiver);
            registerReceiver = null;
            broadcastReceiver = null;
    }

    protected abstract byte[] getMapTileData(OpenStreetMapTile tile, Hashtable responseHeaders) throws WelvavexNetworkException,
                    InvalidCredentialsException, IOException, WelvavexException;

    protected Runnable getTileLoaderRunnable() {
            return new Runnable() {
                    public void run() {
                            OpenStreetMapTile tileToDownload;
                            // Each worker keeps pulling until the queue is empty and then ends, so
                            // the thread count falls back to zero when there is nothing to fetch.
                            while ((tileToDownload = nextTileToDownload()) != null) {
                                    try {
                                            if (connected) {
                                                    loadTile(tileToDownload);
                                            } else {
                                                    synchronized (pendingDownloads) {
                                                            activeDownloads.remove(tileToDownload);
                                                    }
                                            }
                                    } catch (Throwable e) {
                                            // Any failure, errors included, only drops the tile
                                            // from the active set; the callback is not called for
                                            // it.
                                            synchronized (pendingDownloads) {
                                                    activeDownloads.remove(tileToDownload);
                                            }
                                    }
                            }

                    }
            };
    }

    public boolean isPersistentCacheEnabled() {
            return true;
    }

    public void loadMapTile(OpenStreetMapTile tile) {
            synchronized (pendingDownloads) {
                    if (activeDownloads.contains(tile)) {
                            return;
                    }
            }
            // The active count is read outside the lock, and ThreadGroup gives it only as an
            // estimate.
            int activeThreads = threadPool.activeCount();
            synchronized (pendingDownloads) {
                    // With no worker alive, queued tiles would not be picked up by any running
                    // thread, so they are cleared before the new tile is added.
                    if (activeThreads == 0 && !pendingDownloads.isEmpty()) {
                            clearQueue();
                    }
                    // Removing before putting moves an already queued tile to the tail, which
                    // makes it the newest request and the last one evicted.
                    pendingDownloads.remove(tile);
                    pendingDownloads.put(tile, null);
            }
            // When three workers are already alive, no thread is started and the running workers
            // pick the tile up from the queue.
            if (activeThreads < threadPoolSize) {
                    Log.d("thread ", "start");
                    new Thread(threadPool, getTileLoaderRunnable()).start();
            }
    }

    protected abstract String threadGroupName();

    private class ConnectionBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                    checkConnection(context);
            }
    }

    class CantContinueException extends Exception
    {
            private static final long serialVersionUID = 146526524087765133L;

            public CantContinueException(final String pDetailMessage) {
                    super(pDetailMessage);
            }

            public CantContinueException(final Throwable pThrowable) {
                    super(pThrowable);
            }
    }
}
