/*
 * Keeps one static, name-sorted list of TripField entries that init and setFields fill and that
 * getFieldById, getFields and resetAllValues read or change. init builds the list from localized
 * strings keyed by the id constants below. setFields instead installs a vector the caller built.
 * Either way the list is sorted by FieldComparator before use. Until one of them runs the list is
 * empty, so every lookup returns the placeholder.
 */
package com.welvavex.outdoors.gpsapp;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.Comparator;
import com.welvavex.mobile.util.Sort;

import java.util.Vector;

/**
 * This class contains static methods for initialising and retrieving values from the various TripField classes
 * used elsewhere in the application.
 * 
 */
public class TripFieldManager {

    /**
     * Shared by every method here. getFields hands out this same vector, so a caller's changes to
     * it show up in later lookups. setFields replaces the reference rather than the contents.
     */
    protected static Vector fields = new Vector();

    /* constants */
    public static final int TOTAL_TIME_ID = 1;
    /**
     * Ids are plain ints matched against TripField.getId in getFieldById. If two entries shared an
     * id, only the first one in list order could be found.
     */
    public static final int RESTING_TIME_ID = 2;
    public static final int ACTIVE_TIME_ID = 3;
    public static final int UNACCOUNTED_TIME_ID = 4;
    public static final int SPEED_ID = 5;
    public static final int PACE_ID = 6;
    public static final int AVG_SPEED_ID = 7;
    public static final int AVG_PACE_ID = 8;
    public static final int MAX_SPEED_ID = 9;
    public static final int CALORIES_ID = 10;
    public static final int DISTANCE_ID = 11;
    public static final int ACTIVE_DISTANCE_ID = 12;

    public static final int LAP_TIME_ID = 13;
    public static final int LAP_DISTANCE_ID = 14;
    public static final int ACTIVE_LAP_DISTANCE_ID = 15;
    public static final int LAP_AVG_SPEED_ID = 16;
    public static final int PREV_LAP_TIME_ID = 17;
    public static final int PREV_LAP_DISTANCE_ID = 18;
    public static final int PREV_LAP_AVG_SPEED_ID = 19;
    public static final int LAP_COUNT_ID = 20;

    public static final int ELEVATION_ID = 21;
    public static final int ELEVATION_GAIN_ID = 22;
    public static final int ELEVATION_LOSS_ID = 23;
    public static final int ELEVATION_CHANGE_ID = 24;
    public static final int DIRECTION_ID = 25;
    public static final int TRACK_POINTS_ID = 26;
    public static final int TIME_OF_DAY_ID = 27;

    public static final int DIST_NEXT_POINT_ID = 28;
    public static final int DIR_NEXT_POINT_ID = 29;
    public static final int BEAR_NEXT_POINT_ID = 30;
    public static final int DIST_TO_END_ID = 31;
    public static final int LOCATION_ID = 32;

    /**
     * Retrieve the trip field with the given id
     */
    public static TripField getFieldById(int id) {

        // Linear scan in list order, which is name order after a sort, stopping at the first entry
        // whose id matches.
        TripField field = null;
        for (int i = 0; i < fields.size(); i++) {
            TripField f = (TripField) fields.elementAt(i);
            if (f.getId() == id) {
                field = f;
                break;
            }
        }
        // A miss never yields null. Each call builds a new placeholder with id -1 and empty
        // strings, and it is not added to the list, so setting its value changes nothing shared.
        if (field == null) {
            return new TripField(-1, "", "", false);
        }
        return field;
    }

    /**
     * Return the list of available fields
     */
    public static Vector getFields() {
        // Returns the live vector, not a copy, in the name order from the last sort.
        return fields;
    }

    /**
     * Initialize the master list of available trip fields with values from the resource file
     */
    public static void init() {
        // Entries are appended to whatever the list already holds, so the order of the calls below
        // does not matter, since the sort at the end reorders them by name. Some entries use the
        // same resource key for name and short name, others a separate Short key.
        fields.addElement(new TripField(TOTAL_TIME_ID, ResourceManager.getString("totalTime"), 
        		ResourceManager.getString("totalTime"), false));
        
        fields.addElement(new TripField(ACTIVE_TIME_ID, ResourceManager.getString("activeTime"), ResourceManager.getString("activeTime"), false));
        fields.addElement(new TripField(UNACCOUNTED_TIME_ID, ResourceManager.getString("unaccountedTime"), ResourceManager.getString("unaccountedTimeShort"), false));
        fields.addElement(new TripField(SPEED_ID, ResourceManager.getString("speed"), ResourceManager.getString("speed"), true));
        fields.addElement(new TripField(PACE_ID, ResourceManager.getString("pace"), ResourceManager.getString("pace"), true));
        fields.addElement(new TripField(AVG_SPEED_ID, ResourceManager.getString("averageSpeed"), ResourceManager.getString("averageSpeedShort"), false));
        fields.addElement(new TripField(AVG_PACE_ID, ResourceManager.getString("averagePace"), ResourceManager.getString("averagePaceShort"), false));
        fields.addElement(new TripField(MAX_SPEED_ID, ResourceManager.getString("maxSpeed"), ResourceManager.getString("maxSpeed"), false));
        fields.addElement(new TripField(DISTANCE_ID, ResourceManager.getString("distance"), ResourceManager.getString("distance"), false));
        fields.addElement(new TripField(ELEVATION_ID, ResourceManager.getString("elevation"), ResourceManager.getString("elevation"), true));
        fields.addElement(new TripField(ELEVATION_GAIN_ID, ResourceManager.getString("elevationGain"), ResourceManager.getString("elevationGainShort"), false));
        fields.addElement(new TripField(ELEVATION_LOSS_ID, ResourceManager.getString("elevationLoss"), ResourceManager.getString("elevationLossShort"), false));
        fields.addElement(new TripField(ELEVATION_CHANGE_ID, ResourceManager.getString("elevationChange"), ResourceManager.getString("elevationChangeShort"), false));
        fields.addElement(new TripField(DIRECTION_ID, ResourceManager.getString("direction"), ResourceManager.getString("direction"), true));
        fields.addElement(new TripField(TIME_OF_DAY_ID, ResourceManager.getString("timeOfDay"), ResourceManager.getString("timeOfDay"), true));
        fields.addElement(new TripField(CALORIES_ID, ResourceManager.getString("calories"), ResourceManager.getString("calories"), false));

        // Only show number for track points on debug
        if (Debug.isEnabled()) {
        	// Uses literal strings rather than resource keys, so this entry is not localized. With
        	// debug off this id has no entry, and getFieldById returns the placeholder for it.
        	fields.addElement(new TripField(TRACK_POINTS_ID, "Track Points", "Track Points", false));
        }
        
        fields.addElement(new TripField(DIST_NEXT_POINT_ID, ResourceManager.getString("distNextPoint"), ResourceManager.getString("distNextPointShort"), true));
        fields.addElement(new TripField(DIR_NEXT_POINT_ID, ResourceManager.getString("dirNextPoint"), ResourceManager.getString("dirNextPointShort"), true));
        fields.addElement(new TripField(BEAR_NEXT_POINT_ID, ResourceManager.getString("bearingNextPoint"), ResourceManager.getString("bearingNextPointShort"), true));
        fields.addElement(new TripField(DIST_TO_END_ID, ResourceManager.getString("distEndPoint"), ResourceManager.getString("distEndPointShort"), true));
        fields.addElement(new TripField(LOCATION_ID, ResourceManager.getString("myLocationLabel"), ResourceManager.getString("myLocationLabelShort"), true));

        fields.addElement(new TripField(RESTING_TIME_ID, ResourceManager.getString("restingTime"), ResourceManager.getString("restingTimeShort"), false));        
        fields.addElement(new TripField(LAP_TIME_ID, ResourceManager.getString("lapTime"), ResourceManager.getString("lapTime"), true));
        fields.addElement(new TripField(LAP_DISTANCE_ID, ResourceManager.getString("lapDistance"), ResourceManager.getString("lapDistanceShort"), true));
        fields.addElement(new TripField(LAP_AVG_SPEED_ID, ResourceManager.getString("lapAverageSpeed"), ResourceManager.getString("lapAverageSpeedShort"), true));
        fields.addElement(new TripField(PREV_LAP_TIME_ID, ResourceManager.getString("prevLapTime"), ResourceManager.getString("prevLapTimeShort"), true));
        fields.addElement(new TripField(PREV_LAP_DISTANCE_ID, ResourceManager.getString("prevLapDistance"), ResourceManager.getString("prevLapDistanceShort"), true));
        fields.addElement(new TripField(PREV_LAP_AVG_SPEED_ID, ResourceManager.getString("prevLapAverageSpeed"), ResourceManager.getString("prevLapAverageSpeedShort"), true));
        fields.addElement(new TripField(LAP_COUNT_ID, ResourceManager.getString("lapCount"), ResourceManager.getString("lapCount"), false));

        // Sort fields
        Sort.sort(fields, new FieldComparator());
    }

    /**
     * Sets all values in the fields to the "no value" flag
     */
    public static void resetAllValues() {
        // Writes the placeholder text ---- into each field of the current list. After a setFields,
        // only the new list is reset.
        for (int i = 0; i < fields.size(); i++) {
            ((TripField) fields.elementAt(i)).setValue("----");
        }
    }

    /**
     * Sets the current list of fields.
     */
    public static void setFields(Vector newFields) {
        // Sort fields
        Sort.sort(newFields, new FieldComparator());
        // The passed vector is sorted in place and then becomes the shared list itself, so the
        // caller and this class hold the same object. The previous list is dropped, not merged.
        fields = newFields;
    }

    /*
     * Compares fields by name so that the list can be properly sorted.
     */
    private static class FieldComparator implements Comparator {
        /**
         * Orders by String.compareTo on getName, which is case-sensitive and compares UTF-16 code
         * units. For example, 'Z' (90) comes before 'a' (97), so "Zone" sorts ahead of "area". Any
         * element that is not a TripField causes a ClassCastException.
         */
        public int compareTo(Object o1, Object o2) {
            return ((TripField) o1).getName().compareTo(((TripField) o2).getName());
        }
    }
}
