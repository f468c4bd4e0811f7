/*
 * Keeps the shared static list of activities and the helpers around it. init must run before
 * lookups: it replaces the list with entries chosen by the configured application name.
 * getActivityById searches that list, and getDefaultFields builds a field layout for an activity
 * id. resetTripFields writes those defaults to the store. sortActivities first loads stored usage
 * counters through setUsageCounterValues and then orders the list by them. The field store name is
 * settled in the static initializer from the application type, before any method opens the store.
 */
package com.welvavex.outdoors.gpsapp;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.file.RecordEnumeration;
import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.Sort;
import com.welvavex.mobile.util.TextUtil;

import java.util.Vector;

public class ActivityManager {

	/**
	 * Standard Activities
	 */
	public final static int BACKPACKING_ID = 1;
	public final static int CLIMBING_ID = 2;
	public final static int HIKING_ID = 3;
	public final static int MTN_BIKING_ID = 4;
	public final static int MOUNTAINEERING_ID = 5;
	public final static int PADDLING_ID = 6;
	public final static int ROAD_BIKING_ID = 7;
	public final static int RUNNING_ID = 8;
	public final static int TRAIL_RUNNING_ID = 9;
	public final static int FISHING_ID = 10;
	public final static int HUNTING_ID = 11;
	public final static int CAMPING_ID = 12;
	public final static int MOTOR_BOATING_ID = 13;
	public final static int XC_SKIING_ID = 14;
	public final static int SKIING_ID = 15;
	public final static int SNOW_BOARDING_ID = 16;
	public final static int FLYING_ID = 17;
	public final static int RAFTING_ID = 18;
	public final static int GEOCACHING_ID = 19;
	public final static int HORSEBACK_RIDING_ID = 20;
	public final static int SAILING_ID = 21;
	public final static int MOTOCROSSING_ID = 22;
	public final static int FOUR_WHEELING_ID = 23;
	public final static int SNOW_MOBILING_ID = 24;
	public final static int PROSPECTING_ID = 25;
	public final static int OTHER_ID = 26;
	public final static int SNOW_SHOEING_ID = 27;
	public final static int CANYONEERING_ID = 28;
	public final static int WALKING_ID = 29;
	public final static int SWIMMING_ID = 30;
	public final static int DRIVING_ID = 31;
	public final static int SKATING_ID = 39;
	public final static int BOATING_ID = 40;
	public final static int BMX_ID = 41;
	public final static int PARKOUR_ID = 42;
	public final static int SURFING_ID = 43;
	public final static int SKATE_BOARDING_ID = 44;
	
	/**
	 * Store name that Activity also uses when reading and writing its records; it is not final
	 * because the static block below replaces it when appType is 2.
	 */
	public static String ACTIVITY_FIELD_STORE = "GPSAPP_ACTIVITY_FIELD_TABLE";
	
	/**
	 * Read by every static method here; init and setActivities replace it, and sortActivities
	 * passes it to Sort.sort.
	 */
	protected static Vector activities = new Vector();				
	
	static {
		//construct the appropriate application state based on the application Type
		if(ConfigurationManager.appType.get() == 2) {
			// Runs once when the class loads, so every later read or write of activity fields uses
			// this name.
			ACTIVITY_FIELD_STORE = "OUTDOORS_ACTIVITY_FIELD_TABLE";
		}
	}
	
	public static Vector getActivities() {
		return activities;
	}
	
	public static Activity getActivityById(int activityId) {
		activities = getActivities();
        // Linear search by id; the first match wins.
        for(int i=0; i<activities.size(); i++) {
	    	Activity activity = (Activity) activities.elementAt(i);
	    	if(activity.getId() == activityId) {
	    		return activity;
	    	}
        }
        
        // Unknown ids fall back to the generic activity
        if(activityId == OTHER_ID) {
        	// Ends the fallback: if OTHER_ID itself is not in the list, null is returned, so the
        	// recursion below goes at most one level deep. The AllSportGPS list built by init has
        	// no OTHER_ID entry, so there an unknown id gives null.
        	return null;
        }
        // An id not in the list resolves to the OTHER_ID activity when that entry exists.
        return ActivityManager.getActivityById(OTHER_ID);
	}
		
	public static Vector getDefaultFields(int activityId) {
		Vector fields = new Vector();
		
		// Each call builds a new Vector from the id alone. Ids without a case of their own get
		// distance, total time and speed.
		switch(activityId) {
			case ActivityManager.HIKING_ID:
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.DISTANCE_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.TOTAL_TIME_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.SPEED_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.AVG_SPEED_ID));
				break;
			// The three cycling ids share one layout: hiking's four fields plus calories.
			case ActivityManager.BMX_ID:
			case ActivityManager.ROAD_BIKING_ID:
			case ActivityManager.MTN_BIKING_ID:
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.DISTANCE_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.TOTAL_TIME_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.SPEED_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.AVG_SPEED_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.CALORIES_ID));				
				break;
			case ActivityManager.SKIING_ID:
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.DISTANCE_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.TOTAL_TIME_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.SPEED_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.AVG_SPEED_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.MAX_SPEED_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.CALORIES_ID));
				break;
			// Running and walking show pace and average pace instead of speed, matching the
			// usesPace flag init gives them in the AllSportGPS list.
			case ActivityManager.RUNNING_ID:
			case ActivityManager.WALKING_ID:
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.DISTANCE_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.TOTAL_TIME_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.PACE_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.AVG_PACE_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.CALORIES_ID));				
				break;
			// Hunting adds location, direction and elevation, and lists distance last.
			case ActivityManager.HUNTING_ID:
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.LOCATION_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.SPEED_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.DIRECTION_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.ELEVATION_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.PACE_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.TOTAL_TIME_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.DISTANCE_ID));
				
				break;
			default:
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.DISTANCE_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.TOTAL_TIME_ID));
				fields.addElement(TripFieldManager.getFieldById(TripFieldManager.SPEED_ID));
				break;
		}
		
		return fields;
	}
	
	public static void init() {
        // Discards the previous list, so activities created earlier, with any counters loaded for
        // them, are no longer reachable through getActivities.
        activities = new Vector();        
        // equalsIgnoreCase on the literal returns false for a null name, so a missing name falls
        // through to the last branch.
        if("AllSportGPS".equalsIgnoreCase(ConfigurationManager.applicationName.get())) {
        	// Only this branch builds plain Activity objects, passing usesPace true for running
        	// and walking and false for the other three.
        	activities.addElement(new Activity(ResourceManager.getString("running"), "img_icon_activity_running", RUNNING_ID, true));
        	activities.addElement(new Activity(ResourceManager.getString("walking"), "img_icon_activity_walking", WALKING_ID, true));
        	activities.addElement(new Activity(ResourceManager.getString("roadBiking"), "img_icon_activity_road_cycling", ROAD_BIKING_ID, false));
        	activities.addElement(new Activity(ResourceManager.getString("mtnBiking"), "img_icon_activity_mountain_biking", MTN_BIKING_ID, false));
        	activities.addElement(new Activity(ResourceManager.getString("skiing"), "img_icon_activity_skiing_snowboarding", SKIING_ID, false));
        } else if("WelvavexOutdoorsBP".equalsIgnoreCase(ConfigurationManager.applicationName.get())) {
        	activities.addElement(new NavigationActivity(ResourceManager.getString("backpacking"), "img_icon_activity_backpacking", BACKPACKING_ID));
        	// Inserted at index 0 so basic navigation heads the list, ahead of backpacking, which
        	// was added first.
        	activities.insertElementAt(new NavigationActivity(ResourceManager.getString("basicNavigation"), "img_icon_activity_basic_navigation", OTHER_ID),0);
        	activities.addElement(new NavigationActivity(ResourceManager.getString("trailRunning"), "img_icon_activity_trail_running", TRAIL_RUNNING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("mtnBiking"), "img_icon_activity_mountain_biking", MTN_BIKING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("hiking"), "img_icon_activity_hiking", HIKING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("mountaineering"), "img_icon_activity_mountaineering", MOUNTAINEERING_ID));        	        	
        } else {
        	// Default list for any other application name; it has no OTHER_ID entry either.
        	activities.addElement(new NavigationActivity(ResourceManager.getString("hiking"), "img_icon_activity_hiking", HIKING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("driving"), "img_icon_activity_driving", DRIVING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("running"), "img_icon_activity_running", RUNNING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("walking"), "img_icon_activity_walking", WALKING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("roadBiking"), "img_icon_activity_road_cycling", ROAD_BIKING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("mtnBiking"), "img_icon_activity_mountain_biking", MTN_BIKING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("downhillSkiing"), "img_icon_activity_skiing_snowboarding", SKIING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("backpacking"), "img_icon_activity_backpacking", BACKPACKING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("climbing"), "img_icon_activity_climbing", CLIMBING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("mountaineering"), "img_icon_activity_mountaineering", MOUNTAINEERING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("paddling"), "img_icon_activity_paddling", PADDLING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("trailRunning"), "img_icon_activity_trail_running", TRAIL_RUNNING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("fishing"), "img_icon_activity_fishing", FISHING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("hunting"), "img_icon_activity_hunting", HUNTING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("camping"), "img_icon_activity_camping", CAMPING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("motorBoating"), "img_icon_activity_motor_boating", MOTOR_BOATING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("xcSkiing"), "img_icon_activity_xc_skiing", XC_SKIING_ID));        	 
        	activities.addElement(new NavigationActivity(ResourceManager.getString("snowBoarding"), "img_icon_activity_snow_boarding", SNOW_BOARDING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("flying"), "img_icon_activity_flying", FLYING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("rafting"), "img_icon_activity_rafting", RAFTING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("geocaching"), "img_icon_activity_geocaching", GEOCACHING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("horsebackRiding"), "img_icon_activity_horse_riding", HORSEBACK_RIDING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("sailing"), "img_icon_activity_sailing", SAILING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("motocrossing"), "img_icon_activity_moto_crossing", MOTOCROSSING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("fourWheeling"), "img_icon_activity_four_wheeling", FOUR_WHEELING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("snowMobiling"), "img_icon_activity_snow_mobiling", SNOW_MOBILING_ID));        	        	
        	activities.addElement(new NavigationActivity(ResourceManager.getString("prospecting"), "img_icon_activity_prospecting", PROSPECTING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("snowShoeing"), "img_icon_activity_snow_shoeing", SNOW_SHOEING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("canyoneering"), "img_icon_activity_canyoneering", CANYONEERING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("swimming"), "img_icon_activity_swimming", SWIMMING_ID));
        	activities.addElement(new NavigationActivity(ResourceManager.getString("skating"), "img_icon_activity_roller_blading", SKATING_ID));        	
        	activities.addElement(new NavigationActivity(ResourceManager.getString("boating"), "img_icon_activity_boating", BOATING_ID));        	
        }
	}
	
	public static void resetTripFields() {
		Activity activity = null;
		Vector activities = getActivities();
		
		// setFields writes each default layout to the store and also saves each activity's current
		// in-memory usage counter into the record.
		for(int i=0; i<activities.size(); i++) {
			activity = (Activity) activities.elementAt(i);
			activity.setFields(ActivityManager.getDefaultFields(activity.getId()));
		}
	}
	
	public static void setActivities(Vector activities) {
		// Later lookups, resets and sorts all work on the Vector passed in here.
		ActivityManager.activities = activities;
	}
    
	
	/**
	 * Reads the activity field records and updates the usage counter of the activities.
	 * 
	 */	
	protected static void setUsageCounterValues(Vector activities) {		
		RecordStore fieldsRS = null;
		RecordEnumeration recordEnum = null;
		
		try {
			// Opening with create set to true means a missing store is created empty, so the loop
			// finds no records and no counters change.
			fieldsRS = Application.getPlatformProvider().openRecordStore(ACTIVITY_FIELD_STORE, true);
			recordEnum = fieldsRS.enumerateRecords(false);
			while(recordEnum.hasNextElement()){
				int recordID = recordEnum.nextRecordId();			
				byte[] entry = fieldsRS.getRecord(recordID);
				String entryString = new String(entry);
				// For the record "8,1,2;7" the id parsed below is 8 and the counter is 7.
				int activityID = -1;
				int usageCounter = 0;
					
				// Activity ID is the first token delimited by ","
				activityID = Integer.parseInt(entryString.substring(0, entryString.indexOf(",")));
				Debug.debugWrite("Activity Field Store: " + entryString);
				
				// Records whose activity getActivityById cannot resolve return null and are
				// skipped below.
				if (activityID != -1) {
					Activity activity = getActivityById(activityID);
					Vector splitValues = TextUtil.split(entryString, ";");					
					String strUsageCounter = null;
					// Needs a second ";" token: a record with no ";" leaves the counter untouched.
					if (activity != null && splitValues.size() > 1) {
						strUsageCounter = (String)splitValues.elementAt(1);
						try 
						{
							// A non-numeric counter throws NumberFormatException, which is caught
							// here so the scan moves on to the next record.
							usageCounter = Integer.parseInt(strUsageCounter);
							activity.setUsage(usageCounter);
						} catch(NumberFormatException e) {
							
						}
					}
				}
			}
		} catch (Exception e) {
			// Any other failure stops the scan early; counters already applied before it stay set.
			Debug.debugWrite("Error while usage counter from RMS");
		} finally {
			// The enumeration is destroyed before the store is closed, and errors from closing are
			// ignored.
			if(recordEnum != null) {
				recordEnum.destroy();
			}
			
			try {
				if(fieldsRS != null)
					fieldsRS.closeRecordStore();
			} catch (Exception e) {
				
			}
		}				
	}
	
	/**
	 * Orders the activity by usage count
	 */	
	public static void sortActivities() {
		// The activities usage counters must be updated before a sort	
		
		setUsageCounterValues(getActivities());
		// A throwaway Activity with id -1 serves as the comparator, since compareTo reads only its
		// two arguments; the order is by usage count, highest first.
		Sort.sort(activities, new Activity("",-1, false));
	}
}
