/*
 * Maps an activity id to the calorie factor or rest-speed threshold held in the constants below.
 * getCaloriePerDistance scales its factor by a weight read from configuration through
 * getWeightFromConfig. getRestSpeedThreshold depends only on the id.
 */
package com.welvavex.outdoors.gpsapp.util;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.util.MathUtil;
import com.welvavex.outdoors.gpsapp.ActivityManager;

public class ActivityFactors {

	public static final int DISTANCE_THRESHOLD = 3;
	public static final long CALORIE_DIVISOR = 100000000000L;
	public static final int CAL_WALKING_FACTOR 			= 6837;
	public static final int CAL_RUNNING_FACTOR 			= 9302;
	public static final int CAL_RD_BIKING_FACTOR 		= 3480;
	public static final int CAL_MT_BIKING_FACTOR 		= 4200;
	public static final int CAL_SKIING_FACTOR 			= 0;
	private static final double TO_KG_FACTOR = 2.204622507095337;
	
	public static final int SPEED_THRESHOLD_WALKING = 300;
	public static final int SPEED_THRESHOLD_RUNNING = 1333; 
	public static final int SPEED_THRESHOLD_RD_BIKING = 1333; 
	public static final int SPEED_THRESHOLD_MT_BIKING = 300; 
	public static final int SPEED_THRESHOLD_SKIING = 500; 
	public static final int GPS_OUT_THRESHOLD = 15;
	
	/**
	 * Calorie factor for the given activity id, scaled by the configured weight.
	 */
	public static long getCaloriePerDistance(int activityId){
		// An id that no case matches keeps this 0, so it returns 0 whatever the weight. Skiing
		// also returns 0 because its factor is 0.
		long caloriesPerDistanceForActivity = 0; 
		switch (activityId) {
		case ActivityManager.WALKING_ID:	// walking
			caloriesPerDistanceForActivity = CAL_WALKING_FACTOR;
			break;

		case ActivityManager.RUNNING_ID:		// running
			caloriesPerDistanceForActivity = CAL_RUNNING_FACTOR;
			break;

		case ActivityManager.ROAD_BIKING_ID:		// road biking
			caloriesPerDistanceForActivity =  CAL_RD_BIKING_FACTOR;
			break;

		case ActivityManager.MTN_BIKING_ID:		// mountain biking
			caloriesPerDistanceForActivity =  CAL_MT_BIKING_FACTOR;
			break;

		case ActivityManager.SKIING_ID:	// skiing
			caloriesPerDistanceForActivity =  CAL_SKIING_FACTOR;
			break;

		}
		// The result is factor × (weight × 5.0), truncated toward zero by the cast. Example: if
		// getWeightFromConfig returns 154.32, walking gives 6837 × 771.6 = 5275429.2, returned as
		// 5275429.
		return (long)(caloriesPerDistanceForActivity * (getWeightFromConfig() * 5.0));
	}
	
	
	/**
	 * Rest speed threshold for the given activity id, scaled by 3.6 / 1000.
	 */
	public static double getRestSpeedThreshold(int activityId){
		double speedThreshold = 0; 
		switch(activityId){
		case ActivityManager.WALKING_ID:
		case ActivityManager.MTN_BIKING_ID:
			speedThreshold = SPEED_THRESHOLD_WALKING;
			break;
		case ActivityManager.RUNNING_ID:
		case ActivityManager.ROAD_BIKING_ID:
			speedThreshold = SPEED_THRESHOLD_RUNNING;
			break;
		case ActivityManager.SKIING_ID:
			speedThreshold = SPEED_THRESHOLD_SKIING;
			break;
		}
		// An unmatched id returns 0. Otherwise the value is divided by 1000 and multiplied by 3.6:
		// walking or mountain biking 300 gives 1.08, running or road biking 1333 gives 4.7988, and
		// skiing 500 gives 1.8.
		return (speedThreshold/1000*3.6d);		
	}
	private static  double getWeightFromConfig(){
		// The weight setting is parsed with Double.parseDouble, so a non-numeric value throws
		// NumberFormatException out through getCaloriePerDistance. The product is passed to
		// MathUtil.round with 2.
		return  MathUtil.round(TO_KG_FACTOR*Double.parseDouble(ConfigurationManager.weight.get()), 2);
	}
}
