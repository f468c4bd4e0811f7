/*
 * Builds the parameters for the Search.FindTripsNearPoint call, a paged search for trips around
 * one coordinate.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.util.Hashtable;

public class FindTripsNearPoint extends TripSearch {
    private GeodeticCoordinate location;
    private int startIdx;
    private int endIdx;

    public FindTripsNearPoint(RestAPISuccessFailureListener success, GeodeticCoordinate location, int startIdx, int endIdx) {
        super(success);

        this.location = location;
        this.startIdx = startIdx;
        this.endIdx = endIdx;
    }

    protected String getMethodName() {
        return "Search.FindTripsNearPoint";
    }

    protected Hashtable getParameters() {
        Hashtable ht = new Hashtable();
        ht.put("lat", location.getLatitude() + "");
        ht.put("lon", location.getLongitude() + "");
        // The radius is read from configuration each time parameters are built, not at
        // construction, so a later setting change affects this request.
        ht.put("radius", ConfigurationManager.searchRadius.get() + "");
        // With inclusive indices, startIdx 10 and endIdx 14 give pageSize 5 and offset 10.
        ht.put("pageSize", "" + (endIdx - startIdx + 1));
        ht.put("offset", startIdx + "");

        return ht;
    }
}
