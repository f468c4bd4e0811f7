package com.welvavex.outdoors.gpsapp.onlinesearch;

import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.WelvavexNetworkException;
import com.welvavex.mobile.exceptions.InvalidCredentialsException;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.org.bouncycastle.crypto.CryptoException;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.restapi.FindTrips;
import com.welvavex.outdoors.gpsapp.restapi.FindTripsInArea;
import com.welvavex.outdoors.gpsapp.restapi.FindTripsNearPoint;

import java.io.IOException;

/**
 * 
 * A class that holds methods related to searching for trips.
 * 
 */

public class TripSearchManager {
    /**
     * A REST API to find trips on the OB server.
     * 
     * @param successFailureListener
     *            - a listener that will be called back on success or failure of the REST API call.
     * @param category
     *            - search string for category
     * @param activities
     *            - an array of activities to filter the search
     * @param subActivity
     *            - sub activity of search
     * @param maxDifficulty
     *            - max difficulty to filter search
     * @param minDistance
     *            - min distance to filter search
     * @param maxDistance
     *            - max distance to filter search
     * @param maxTotalTime
     *            - max total time to filter search
     * @param minTotalGain
     *            - min total gain to filter search
     * @param maxTotalGain
     *            - max total gain to filter search
     * @param searchByUserId
     *            - search by userID
     * @param isVisibleFlag
     *            - filter by visibility
     * @param startIndex
     *            - starting result number
     * @param numResults
     *            - ending result number
     * @throws WelvavexNetworkException
     * @throws IOException
     * @throws CryptoException
     * @throws InvalidCredentialsException
     * @throws WelvavexException
     */
    public void findTrips(RestAPISuccessFailureListener successFailureListener, String category, Activity[] activities,
            String activity, String subActivty, String maxDifficulty, String minDistance, String maxDistance, String maxTotalTime,
            String minTotalGain, String maxTotalGain, String searchByUserId, String isVisibleFlag, int startIndex, int numResults)
            throws WelvavexNetworkException, IOException, CryptoException, InvalidCredentialsException, WelvavexException {
        // FindTrips takes an inclusive index range right after category. It has no filter for the
        // sub activity, the gains, the user or visibility, so those arguments are not sent.
        FindTrips trip = new FindTrips(successFailureListener, category, startIndex, startIndex + numResults - 1, activities,
                minDistance, maxDistance, null, maxTotalTime, null, maxDifficulty, null, null, null);
        // The outcome is reported only through the listener. This method returns nothing.
        trip.execute();

    }

    /**
     * Finds trips in the area bounded by the north and south coordinates. It pages with startIndex
     * and numResults like findTrips.
     */
    public void findTripsInArea(RestAPISuccessFailureListener successFailureListener, GeodeticCoordinate northCoord,
            GeodeticCoordinate southCoord, int startIndex, int numResults) throws WelvavexNetworkException, IOException,
            CryptoException, InvalidCredentialsException, WelvavexException {
        // As in findTrips, the result or failure goes to the listener, not back to this method.
        FindTripsInArea trip = new FindTripsInArea(successFailureListener, northCoord, southCoord, startIndex, numResults);
        trip.execute();
    }

    /**
     * REST API to find trips near a point.
     * 
     * @param successFailureListener
     * @param coord
     * @param startIndex
     * @param numResults
     * @throws WelvavexNetworkException
     * @throws IOException
     * @throws CryptoException
     * @throws InvalidCredentialsException
     * @throws WelvavexException
     */
    public void findTripsNearPoint(RestAPISuccessFailureListener successFailureListener, GeodeticCoordinate coord, int startIndex,
            int numResults) throws WelvavexNetworkException, IOException, CryptoException, InvalidCredentialsException,
            WelvavexException {
        // Success or failure goes to the listener passed in.
        FindTripsNearPoint trip = new FindTripsNearPoint(successFailureListener, coord, startIndex, numResults);
        trip.execute();
    }

}
