/*
 * Gives a single point its zoom level from its perpendicular offset to a chord. It uses 23 fixed
 * breaks, running from minDistance × 2^22 down to minDistance.
 */
package com.welvavex.outdoors.gpsapp.util;

import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.util.MathUtil;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

public class PolylineReducer { 
	private static int zoomFactor = 2;
	private static double minDistance = 0.00001;
	private static int numLevels = 23;
	/**
	 * This is declared before the static block, so the array exists when the block fills it.
	 */
	private static double[] zoomLevelBreaks = new double[numLevels];

	static{
		for(int i = 0; i < numLevels; i++) {
			zoomLevelBreaks[i] = minDistance * MathUtil.pow(zoomFactor, numLevels - i - 1);						
		}
	}
	
	/**
	 * Returns the first index whose break is not above inDistance. For example, 3e-5 is still
	 * below 4e-5 at index 20 and stops at index 21 (2e-5). Distances at or below minDistance
	 * return 0.
	 */
	private static int ComputeZoomLevel(double inDistance){
		int i = 0;
		if (inDistance > minDistance)
			while(inDistance < zoomLevelBreaks[i])
				i++;
		else
			i = 0;
		return i;
	}
		
	/**
	 * Computes the same planar degree distance as DPPolylineReducer. Coincident ends use the point
	 * distance to lineEnd; otherwise it divides the cross product by the chord length.
	 */
	private static double GetDistance(GpsFixData pt, GpsFixData lineStart, GpsFixData lineEnd){
		double result = 0.0;
		if (lineStart.getLatitude() == lineEnd.getLatitude() && 
		    lineStart.getLongitude() == lineEnd.getLongitude()){
			result = Math.sqrt(	MathUtil.pow((lineEnd.getLatitude() - (pt.getLatitude())), 2) + 
									 MathUtil.pow((lineEnd.getLongitude() - (pt.getLongitude())), 2));	
		}else{
			double segment1 = Math.abs((lineEnd.getLongitude()- lineStart.getLongitude()) * 
									(lineStart.getLatitude() - pt.getLatitude()) -
									(lineStart.getLongitude() - pt.getLongitude()) *
									(lineEnd.getLatitude() - lineStart.getLatitude()));
			double den = Math.sqrt(MathUtil.pow((lineEnd.getLongitude() - lineStart.getLongitude()), 2) +
									MathUtil.pow((lineEnd.getLatitude() - lineStart.getLatitude()), 2));
			result = segment1/den;
		}
		return result;
	}

	public static int GetZoomLevel(GpsPosition pt, GpsPosition lineStart, GpsPosition lineEnd){		
		return ComputeZoomLevel(GetDistance(pt.getGpsFixData(), lineStart.getGpsFixData(), lineEnd.getGpsFixData()));
	} 
}
