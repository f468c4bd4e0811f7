package com.welvavex.outdoors.gpsapp.mapping;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.Pixel;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.mapping.MapControl;
import com.welvavex.mobile.ui.mapping.MapOverlay;
import com.welvavex.mobile.ui.mapping.TileSystem;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.ImageUtil;
import com.welvavex.mobile.util.TextUtil;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.onlinesearch.TripSearchManager;
import com.welvavex.outdoors.gpsapp.restapi.TripSearch;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Draws trip search results over the map, one tile at a time. levelOneCache maps a quadkey to a
 * Vector of Trip objects. An empty Vector means the search is pending, found nothing, or failed. A
 * background thread fills the cache from searchDownloadQueue.
 */
public class MapSearchOverlay implements MapOverlay
{
    private MapControl map;
    public Hashtable levelOneCache = new Hashtable();
    public Vector searchDownloadQueue = new Vector();
    /**
     * The total padding in pixels added to a trip icon's touch area, half on each side.
     */
    private final int TOUCH_BUFFER = 20;
    private int LEVEL_ONE_CACHE_SIZE = 10;
    private ImageWrapper tripIcon;
    private ImageWrapper tripIconShadow;
    private Vector tripSearchResultsTouchRegions;
    private Vector tripSearchResults;
    private Vector searchAccessHistory; // Record the order that bounds are accessed, so the oldest entries can be removed.
    private int deltaActivity = -4;
    private int deltaShadow = 8;
    private boolean mShowSearchResults = false;
    private TripSearchThread searchThread = new TripSearchThread();

    public MapSearchOverlay()
    {
        tripIcon = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_trip"));
        tripIconShadow = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_trip_shadow"));
        tripSearchResultsTouchRegions = new Vector();
        tripSearchResults = new Vector();
        searchAccessHistory = new Vector();

        if(ConfigurationManager.isAndroid.get()) {
            LEVEL_ONE_CACHE_SIZE = 16;
        }

        // This check runs after the Android one, so low-memory or low-performance devices get 6
        // even on Android.
        if(ConfigurationManager.Bugs.lowMemory.get() || ConfigurationManager.Bugs.lowPerformance.get()) {
            LEVEL_ONE_CACHE_SIZE = 6;
        }
    }

    private void drawTrip(GraphicsWrapper mapGraphics,
                          int x,
                          int y,
                          int levelOfDetail,
                          Trip trip)
    {
        // Get pixel coords
        final Pixel tripPixelCoords = map.getPixelCoordinate(trip.getTrailHeadLatitude(),
                                                            trip.getTrailHeadLongitude());
        final ImageWrapper activityIcon = this.getSmallActivityIcon(trip.getActivity());

        mapGraphics.drawImage(tripIconShadow, tripPixelCoords.x + x + deltaShadow, tripPixelCoords.y + y, 3);
        mapGraphics.drawImage(tripIcon, tripPixelCoords.x + x, tripPixelCoords.y + y, 3);
        mapGraphics.drawImage(activityIcon, tripPixelCoords.x + x + deltaActivity, tripPixelCoords.y + y + deltaActivity, 3);

        // For a 24x32 icon at pixel (100,200), the region is x=90, y=158, width 44, height 52. The
        // icon extends upward from its y coordinate.
        final TouchRegion tr = new TouchRegion(tripPixelCoords.x + x - TOUCH_BUFFER/2,
                                               tripPixelCoords.y + y - tripIcon.getHeight() - TOUCH_BUFFER/2,
                                               tripIcon.getWidth() + TOUCH_BUFFER,
                                               tripIcon.getHeight() + TOUCH_BUFFER);

        // Both vectors are appended together, so index i in the touch regions matches trip i in
        // the results.
        tripSearchResultsTouchRegions.addElement(tr);
        tripSearchResults.addElement(trip);
    }

    /**
     * Find the index of this quadKey in the search queue.
     * @param qkey Quadkey of interest.
     * @return Index of quadkey or -1 if not found.
     */
    private int findElementId(String qkey) {
        // A linear scan that returns the first match.
        int rval = -1;
        for (int i = 0; i < searchDownloadQueue.size(); i++) {
            SearchBean tempBean = (SearchBean) searchDownloadQueue.elementAt(i);
            if (qkey.equals(tempBean.quadKey)) {
                rval = i;
                break;
            }
        }
        return rval;
    }

    /**
     * Returns the small icon associated with this Activity type.
     * @param activity The Activity instance associated with this icon.
     * @return ImageWrapper
     */
    private ImageWrapper getSmallActivityIcon(Activity activity)
    {
        // Need to change the string from .png to _s.png
        final String activityPath = TextUtil.replace(activity.getImagePath(),".png", "_s.png");
        return ImageUtil.getCacheImage(activityPath);
    }

    /**
     * Function to return search results for a trip for a quadkey. If the quadkey is already in the
     * cache then the precomputed list is returned. If not the quadkey is added to the search queue
     * and an empty list is returned.
     * @param quadKey Quadkey of the tile.
     * @param x Tile X index.
     * @param y Tile Y index.
     * @param z Level of detail.
     * @return Vector of trip results corresponding to that quadkey.
     */
    private Vector getTileTripResults(final String quadKey, final int x, final int y, final int z)
    {
        Vector v;
        if(levelOneCache.containsKey(quadKey))
        {
            v = (Vector)this.levelOneCache.get(quadKey);
        }else{
            // The empty placeholder is cached before the search completes, so later paints of the
            // same tile do not queue it again.
            v = new Vector();
            levelOneCache.put(quadKey, v);
            final SearchBean bean = new SearchBean(quadKey, x, y);
            // Inserting at the front means the most recently requested tile is searched first.
            searchDownloadQueue.insertElementAt(bean, 0);

            // Wake up the search thread if it is waiting for a quadkey to search
            synchronized(searchThread){
                // notify() must be called while holding the thread's monitor, or it throws
                // IllegalMonitorStateException.
                searchThread.notify();
            }

            // History changes only on a cache miss, so cache hits do not refresh a key. Eviction
            // therefore follows insertion order. Removing the key before adding it keeps each key
            // in the history only once.
            searchAccessHistory.removeElement(quadKey);
            searchAccessHistory.addElement(quadKey);

            while(searchAccessHistory.size() > LEVEL_ONE_CACHE_SIZE)
            {
                final String quadKeyKillee = (String)searchAccessHistory.elementAt(0);
                searchAccessHistory.removeElementAt(0);

                // If the quadkey is still on the search list, remove it.
                final int id = findElementId(quadKeyKillee);
                // An evicted tile is also dropped from the pending queue, so no search is spent on
                // it.
                if (id != -1) {
                    searchDownloadQueue.removeElementAt(id);
                }
                levelOneCache.remove(quadKeyKillee);
            }
        }
        return v;
    }

    public Vector getSearchResults() {
        return this.tripSearchResults;
    }

    /**
     * @return the vector of touch regions for the trip icons
     */
    public Vector getSearchTouchRegions()
    {
        return tripSearchResultsTouchRegions;
    }

    /**
     * Returns whether or not the search results are shown.
     * @return boolean - True if the search results are shown.
     */
    public boolean getShowSearchResults() {
        return mShowSearchResults;
    }

    /**
     * Renders the trips onto the map.
     * @see com.welvavex.mobile.ui.mapping.MapOverlay#paintMapOverlay(com.welvavex.mobile.ui.mapping.MapControl,
     * com.welvavex.mobile.ui.GraphicsWrapper, int, int, int, int, double, double, int, boolean)
     */
    public void paintMapOverlay(MapControl map,
                                GraphicsWrapper mapGraphics,
                                int x,
                                int y,
                                int width,
                                int height,
                                double startLatitude,
                                double startLongitude,
                                int levelOfDetail,
                                boolean fullRedraw)
    {
        if (mShowSearchResults == false) {
            return;
        }

        // The map is kept so the search thread can drop tiles that have scrolled away. Until the
        // first visible paint, it is null and the thread skips that check.
        this.map = map;
        // If we are beyond detail level then get out.

        if ((TileSystem.GroundResolution(startLatitude, levelOfDetail)*TileSystem.TileSize) >= 200000)
            return;


        // Reached only when a 256-pixel tile spans less than 200000 metres at this latitude and
        // zoom. Both lists are cleared together so they hold only the trips drawn in this frame.
        tripSearchResultsTouchRegions.removeAllElements();
        tripSearchResults.removeAllElements();
        // Find all the tiles that we need to show trips for
        int minTileX, maxTileX, minTileY, maxTileY;
        // The tile range comes from the view's top-left and bottom-right corners. Both loops below
        // are inclusive.
        int[] viewPortTileXY = TileSystem.PixelXYToTileXY(map.viewXToAbsoluteX(0), map.viewYToAbsoluteY(0));
        minTileX = viewPortTileXY[0];
        minTileY = viewPortTileXY[1];

        viewPortTileXY = TileSystem.PixelXYToTileXY(map.viewXToAbsoluteX(width), map.viewYToAbsoluteY(height));
        maxTileX = viewPortTileXY[0];
        maxTileY = viewPortTileXY[1];

        // loop through all tiles
        for (int i = minTileX; i <= maxTileX; i++)
        {
            for (int j = minTileY; j <= maxTileY; j++)
            {
                // The quadkey length equals the level of detail. isOnMap and the search thread
                // recover the zoom from it.
                final String quadKey = TileSystem.TileXYToQuadKey(i, j, levelOfDetail);

                // Get what trips are in this tile.
                final Vector tileTrips = getTileTripResults(quadKey, i, j, levelOfDetail);

                // An empty vector draws nothing while the search is pending, returned no results,
                // or failed.
                if((tileTrips != null) && (tileTrips.size() > 0)) {

                    // Loop through all the trips in the tile and show them.
                    final int max = tileTrips.size();
                    for(int k = 0; k < max; k++)
                    {
                        final Trip trip = (Trip)tileTrips.elementAt(k);
                        this.drawTrip(mapGraphics, x, y, levelOfDetail, trip);
                    }
                }
            }
        }
    }

    /**
     * Method for setting whether or not the search results are show.
     * @param showSearchResults boolean - True to show the search results.
     */
    public void setShowSearchResults(boolean showSearchResults) {
        mShowSearchResults = showSearchResults;
    }

    /**
     * Called to start up the thread to perform search queries.
     */
    public void start()
    {
        // A Thread can be started only once, so calling start() again after stop() throws
        // IllegalThreadStateException.
        searchThread.start();
    }

    /**
     * Called to bring down the thread.
     */
    public void stop()
    {
        // The flag is cleared before waking the thread, so it sees false and exits. If the thread
        // is busy, it first drains the whole queue, because the inner loop does not check the
        // flag.
        searchThread.running = false;

        // Kick out of search function so the thread can die.
        synchronized (searchThread) {
            searchThread.notifyAll();
        }
    }

    /**
     * Bean class to contain quadkey and tile indexes in the searchDownloadQueue.
     */
    public class SearchBean
    {
        public String quadKey;
        public int tileX;
        public int tileY;

        public SearchBean(String quadKey, int tileX, int tileY)
        {
            this.quadKey = quadKey;
            this.tileX = tileX;
            this.tileY = tileY;
        }

        /**
         * Determines if this tile is still on the map and if so at the correct resolution level.
         * @param map The map control to check against.
         * @return boolean - True if this tile is still on map and at the correct resolution level.
         */
        public boolean isOnMap(MapControl map)
        {
            boolean ret = false;
            // A tile counts as off the map if it lies wholly past any view edge, including
            // touching the edge exactly. For example, a view x of -256 gives x2 = 0, which is off,
            // while -255 is on.
            final int zoom = this.quadKey.length();

            // Does the zoom level match?
            final boolean correctResolutionLevel = map.levelOfDetail == zoom;

            // Is the tile still on the map?
            final int[] pixelXY = TileSystem.TileXYToPixelXY(this.tileX, this.tileY);
            final int viewX = map.absoluteXToViewX(pixelXY[0]);
            final int viewY = map.absoluteYToViewY(pixelXY[1]);

            final int viewX2 = viewX + TileSystem.TileSize;
            final int viewY2 = viewY + TileSystem.TileSize;

            final boolean horz =
                !((viewX2 <= 0 && viewX <= 0) ||
                  (viewX2 >= map.width && viewX >= map.width));

            final boolean vert =
                !((viewY <= 0 && viewY2 <= 0) ||
                  (viewY >= map.height && viewY2 >= map.height));

            ret = horz && vert && correctResolutionLevel;
            return ret;
        }
    }

    /**
     * Thread class to perform the search queries. Once a server response is received the
     * quadkey is added to the cache and the screen is repainted.
     */
    class TripSearchThread extends Thread
    {
        public boolean running = true;
        int timesRun = 0;

        public TripSearchThread()
        {
            super("TripSearchThread");
        }

        public void run()
        {
            while(running) {
                while (searchDownloadQueue.size() > 0)
                {
                    // The front of the queue holds the most recently requested tile.
                    final SearchBean bean = (SearchBean)searchDownloadQueue.elementAt(0);
                    searchDownloadQueue.removeElementAt(0);

                    // Skip tiles that are no longer on the map.
                    if((map != null) && !bean.isOnMap(map))
                    {
                        // Uncaching an off-screen tile lets getTileTripResults queue it again when
                        // it scrolls back into view.
                        levelOneCache.remove(bean.quadKey);
                        continue;
                    }

                    final int[] searchPixelXY = TileSystem.TileXYToPixelXY(bean.tileX, bean.tileY);
                    final int zoom = bean.quadKey.length();

                    final GeodeticCoordinate nwGC = TileSystem.PixelXYToLatLong(searchPixelXY[0], searchPixelXY[1], zoom);
                    // Adding 256 pixels gives the tile's south-east corner.
                    final GeodeticCoordinate seGC = TileSystem.PixelXYToLatLong(searchPixelXY[0] + TileSystem.TileSize, searchPixelXY[1] + TileSystem.TileSize, zoom);

                    if(nwGC != null && seGC != null) {
                        try
                        {
                            final Vector tempResults = new Vector();
                            final RestAPISuccessFailureListener listener = new RestAPISuccessFailureListener()
                            {
                                /**
                                 * @see com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener#onRestAPIMethodCallFailure(com.welvavex.mobile.network.restapi.RestAPIMethod,
                                 *      java.lang.Exception)
                                 */
                                public void onRestAPIMethodCallFailure(RestAPIMethod method, Exception ex)
                                {
                                    Debug.debugWrite("onRestAPIMethodCallFailure for findTripsInArea quadKey=" + bean.quadKey);
                                }

                                /**
                                 * @see com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener#onRestAPIMethodCallSuccess(com.welvavex.mobile.network.restapi.RestAPIMethod)
                                 */
                                public void onRestAPIMethodCallSuccess(RestAPIMethod method)
                                {
                                    final Vector results = ((TripSearch)method).getResults();
                                    if ((results.size() > 0) && (results.size() > 0))
                                    {
                                        Debug.debugWrite("GOT results= " + results.size() + "from server for quadKey=" + bean.quadKey);
                                        final Vector screenedResults = new Vector();

                                        // Only keep results that are actually in the bounds of the quadkey.
                                        for(int i=0; i< results.size(); i++)
                                        {
                                            final Trip t = (Trip)results.elementAt(i);
                                            // The bounds are inclusive, so a trailhead on a shared
                                            // tile edge can appear in two tiles.
                                            if((t.getTrailHeadLatitude() <= nwGC.getLatitude()) &&
                                               (t.getTrailHeadLatitude() >= seGC.getLatitude()) &&
                                               (t.getTrailHeadLongitude() <= seGC.getLongitude()) &&
                                               (t.getTrailHeadLongitude() >= nwGC.getLongitude()))
                                               {
                                                    screenedResults.addElement(t);
                                               }
                                        }

                                        // This replaces the empty placeholder, so the next paint
                                        // draws these trips. When there are no results, the
                                        // placeholder stays and the tile is not searched again
                                        // until it is evicted.
                                        if (levelOneCache.containsKey(bean.quadKey)) {
                                            levelOneCache.put(bean.quadKey, screenedResults);
                                        }

                                        // Repaint the map
                                        Application.repaint();

                                    }else{
                                        Debug.debugWrite("no results from server for quadKey=" + bean.quadKey);
                                    }
                                }
                            };

                            new TripSearchManager().findTripsInArea(listener, nwGC, seGC, 0, 25);

                        } catch (final Exception ex)
                        {
                            // On failure, the tile keeps its empty placeholder.
                            ex.printStackTrace();
                        }
                    }
                }
                // wait() requires this monitor. After an interrupt or notify, the outer loop
                // re-checks running and the queue.
                synchronized(this) {
                    try {
                        if (running && searchDownloadQueue.size() == 0) {
                            wait();
                        }
                    } catch (final InterruptedException e) {
                    }
                }
            }
        }
    }
}
