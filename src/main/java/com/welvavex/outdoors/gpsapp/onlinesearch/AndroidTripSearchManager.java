package com.welvavex.outdoors.gpsapp.onlinesearch;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Message;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.restapi.FindTrips;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 * Android specific methods for Trip Search
 * 
 */

public class AndroidTripSearchManager extends TripSearchManager {

    /**
     * Starts as an empty vector so that asking for the cursor before any search gives a cursor
     * with no rows instead of failing.
     */
    Vector<Trip> myTrips = new Vector<Trip>(5);
    private MatrixCursor tripSearchCursor;

    /**
     * storeSearchResults method stores Vector of trips passed in by the results of
     * findTrips rest API. The SearchActivity calls this method to store the result that will
     * be displayed in the list of results. In addition updateCursor is called to load the data into
     * a cursor
     * 
     * @param vec
     *            Trips found by findTrips rest API
     */
    @SuppressWarnings("unchecked")
    private void storeSearchResults(Vector vec) {
        // The vector is kept as passed in, not copied. Both the cursor rows and getTripByServerId
        // read from it until the next search replaces it.
        myTrips = vec;

        // Rebuilds the cursor at once so it matches the stored results. A cursor handed out
        // earlier keeps the old rows.
        updateCursor();

    }

    /**
     * Loads the MatrixCursor with the results of search trips.
     */
    private void updateCursor() {

        // The order of TRIP_COL_NAMES must match the order of values in each addRow below. The
        // initial capacity is the number of results.
        tripSearchCursor = new MatrixCursor(TRIP_COL_NAMES, myTrips.size());
        // _id values are row numbers in result order, not server ids. For example, three trips get
        // 1, 2 and 3.
        int nextID = 1;
        Trip nextTrip;
        for (Enumeration eTrip = myTrips.elements(); eTrip.hasMoreElements();) {
            nextTrip = (Trip) eTrip.nextElement();
            Debug.debugWrite("updateCursor index:" + nextID + " serverId:" + nextTrip.getServerId() + " name:" + nextTrip.getName()
                    + " dist:" + nextTrip.getTotalDistance() + " time:" + nextTrip.getTotalTime());
            tripSearchCursor.addRow(new Object[] { new Integer(nextID), new Integer(nextTrip.getServerId()), nextTrip.getName(),
                    new Double(nextTrip.getTotalDistance()), new Integer(nextTrip.getTotalTime()) });
            nextID++;
        }

    }

    /**
     * Returns the first trip from the last stored results whose server id matches, or null if none
     * matches.
     */
    public Trip getTripByServerId(int serverId) {
        Trip returnTrip = null;
        for (Enumeration eTrip = myTrips.elements(); eTrip.hasMoreElements();) {
            Trip nextTrip = (Trip) eTrip.nextElement();
            if (nextTrip.getServerId() == serverId) {
                returnTrip = nextTrip;
                break;
            }
        }
        return returnTrip;
    }

    /**
     * Android list adapters expect an "_id" column as the row key. The other columns follow the
     * value order used in updateCursor.
     */
    private String[] TRIP_COL_NAMES = new String[] { "_id", "server_id", "name", "total_distance", "total_time" };

    /**
     * Returns a Cursor that can be able to be add to a ListView. If the cursor is
     * null the method updates the cursor before returning.
     */
    public Cursor getTripSearchCursor() {

        // The cursor is built here only when no search has stored results yet. After a search, the
        // cursor from storeSearchResults is returned.
        if (tripSearchCursor == null) {
            updateCursor();
        }
        return tripSearchCursor;
    }

    /**
     * 
     * Calls the findTrips rest API with the parameters passed in.
     * 
     * @param handler
     *            To call back when search has completed
     * 
     * @param category
     * 
     * @param activities
     * 
     * @param activity
     *            - Filter search by activtiy
     * @param subActivty
     *            - Filter search by sub-activity. Note: must pass in activity also for this to be used.
     * @param maxDifficulty
     *            - Filter search to omit trips more difficulty then this.
     * @param minDistance
     *            - Filters search to ignore trips less then this distance.
     * @param maxDistance
     *            - Filters search to ignore trips more then this distance.
     * @param maxTotalTime
     * @param minTotalGain
     *            - Filters search to ignore trips with less then this gain.
     * @param maxTotalGain
     *            - Filters search to ignore trips with more then this gain.
     * @param searchByUserId
     *            - Filters search to only search users trips i.e. yourProfileTrips.
     * @param details
     * 
     */
    public void searchTripsOnServer(final Handler handler, String category, Activity[] activities, String activity,
            String subActivty, String maxDifficulty, String minDistance, String maxDistance, String maxTotalTime,
            String minTotalGain, String maxTotalGain, String searchByUserId, String details) {
        // The handler tells the outcomes apart by msg.obj: a failure carries the exception, while
        // success sends an empty message with obj null.
        RestAPISuccessFailureListener successFailureListener = new RestAPISuccessFailureListener() {
            public void onRestAPIMethodCallFailure(RestAPIMethod api, Exception failureCause) {
                Message msg = new Message();
                msg.obj = failureCause;
                handler.sendMessage(msg);
            }

            public void onRestAPIMethodCallSuccess(RestAPIMethod api) {
                // handle success here
                storeSearchResults(((FindTrips) api).getResults());
                handler.sendEmptyMessage(0);
            }

        };

        // here is where we make the REST API call
        try {
            // Asks for the first page only, 25 results from index 0. The details argument goes in
            // as isVisibleFlag.
            findTrips(successFailureListener, category, activities, activity, subActivty, maxDifficulty, minDistance, maxDistance,
                    maxTotalTime, minTotalGain, maxTotalGain, searchByUserId, details, 0, 25);
        }

        catch (Exception e) {
            e.printStackTrace();
            // An exception thrown while starting the call reaches the handler the same way as a
            // failure callback.
            Message msg = new Message();
            msg.obj = e;
            handler.sendMessage(msg);
        }

    }

}
