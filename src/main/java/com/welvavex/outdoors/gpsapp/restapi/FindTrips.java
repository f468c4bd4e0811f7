/*
 * Builds the parameters for the Search.FindTrips call from a free-text query, a page window and
 * optional filters on activity, distance, duration, difficulty and distance from a given position.
 * Only the method name and parameters are defined here, and the filters the caller did not set are
 * left out of the request.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.Activity;

import java.util.Hashtable;

public class FindTrips extends TripSearch {

    private String query;
    private int startIdx;
    private int endIdx;
    private Activity[] activities;
    private String minDistance;
    private String maxDistance;
    private String minDuration;
    private String maxDuration;
    private String minDifficulty;
    private String maxDifficulty;
    private String maxDistanceFromMe;
    private String currentLat;
    private String currentLon;


    /**
     * Filters are kept as strings and passed through without parsing; startIdx and endIdx are both
     * inclusive.
     */
    public FindTrips(RestAPISuccessFailureListener success, String query, int startIdx, int endIdx, Activity[] activities,
                     String minDistance, String maxDistance,
                     String minDuration, String maxDuration,
                     String minDifficulty, String maxDifficulty,
                     String maxDistanceFromMe, String currentLat, String currentLon) {
        super(success);
        this.query = query;


        this.startIdx = startIdx;
        this.endIdx = endIdx;
        this.activities = activities;


        this.minDistance = minDistance;
        this.maxDistance = maxDistance;

        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
        this.minDifficulty = minDifficulty;
        this.maxDifficulty = maxDifficulty;
        this.maxDistanceFromMe = maxDistanceFromMe;
        this.currentLat = currentLat;
        this.currentLon = currentLon;

    }

    protected String getMethodName() {
        return "Search.FindTrips";
    }

    protected Hashtable getParameters() {
        Hashtable ht = new Hashtable();
        // query is always put, and Hashtable throws on a null value, so it must be non-null.
        ht.put("query", query);
        // With inclusive indices, startIdx 20 and endIdx 39 give pageSize 20 and offset 20.
        ht.put("pageSize", "" + (endIdx - startIdx + 1));
        ht.put("offset", startIdx + "");

        // Activity ids are joined with commas, so activities with ids 3 and 7 send "3,7"; a null
        // or empty array leaves the filter out.
        if (activities != null && activities.length > 0) {
            String acIds = "";
            for (int i = 0; i < activities.length; i++) {
                if (i != 0) {
                    acIds += ",";
                }
                acIds += activities[i].getId();
            }
            ht.put("activities", acIds);
        }

        // Distance filters are dropped when they are null or empty.
        if (minDistance != null && minDistance.length() != 0) {
            ht.put("minDistanceOfTrip", minDistance);
        }

        if (maxDistance != null && maxDistance.length() != 0) {
            ht.put("maxDistanceOfTrip", maxDistance);
        }

        // Duration, difficulty and position filters are checked only for null, so an empty string
        // is still sent.
        if (minDuration != null) {
            ht.put("minDurationOfTrip", minDuration);
        }


        if (maxDuration != null) {
            ht.put("maxDurationOfTrip", maxDuration);
        }

        if (minDifficulty != null) {
            ht.put("minDifficultyOfTrip", minDifficulty);
        }

        if (maxDifficulty != null) {
            ht.put("maxDifficultyOfTrip", maxDifficulty);
        }

        if (maxDistanceFromMe != null && maxDistanceFromMe.length() != 0) {
            ht.put("maxDistanceFromMe", maxDistanceFromMe);
        }

        // Latitude and longitude are added independently, so one can be sent without the other.
        if (currentLat != null) {
            ht.put("currentLatitude", currentLat);
        }

        if (currentLon != null) {
            ht.put("currentLongitude", currentLon);
        }


        return ht;
    }

}
