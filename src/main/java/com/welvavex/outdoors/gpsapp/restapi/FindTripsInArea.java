/*
 * Builds the parameters for the Search.FindTripsInArea call, a paged search for trips inside a box
 * given by its upper-left and bottom-right corners.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.util.Hashtable;

public class FindTripsInArea extends TripSearch {
    private GeodeticCoordinate upperLeft;
    private GeodeticCoordinate bottomRight;
    private int startIdx;
    private int endIdx;


    public FindTripsInArea(RestAPISuccessFailureListener success, GeodeticCoordinate upperLeft, GeodeticCoordinate bottomRight, int startIdx, int endIdx) {
        super(success);
        this.upperLeft = upperLeft;
        this.bottomRight = bottomRight;
        this.startIdx = startIdx;
        this.endIdx = endIdx;
    }

    protected String getMethodName() {
        return "Search.FindTripsInArea";
    }

    protected Hashtable getParameters() {
        Hashtable ht = new Hashtable();
        // Both corners must be non-null; each coordinate is sent as text through string
        // concatenation.
        ht.put("ulLat", upperLeft.getLatitude() + "");
        ht.put("ulLon", upperLeft.getLongitude() + "");
        ht.put("brLat", bottomRight.getLatitude() + "");
        ht.put("brLon", bottomRight.getLongitude() + "");
        // With inclusive indices, startIdx 0 and endIdx 9 give pageSize 10 and offset 0.
        ht.put("pageSize", "" + (endIdx - startIdx + 1));
        ht.put("offset", startIdx + "");

        return ht;
    }
}
