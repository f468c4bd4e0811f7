/*
 * Gives each point of a GPS track a zoom level. computeDistances keeps splitting the track at the
 * point farthest from the chord between a segment's ends and records that offset. setZoomLevel
 * then maps the offsets onto the descending thresholds in zoomLevelBreaks. Both constructors build
 * the thresholds once from numLevels, zoomFactor and minDistance.
 */
package com.welvavex.outdoors.gpsapp.util;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.util.MathUtil;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import java.util.Stack;
import java.util.Vector;

public class DPPolylineReducer {
	/**
	 * This is read from configuration when the object is built. The three-argument constructor
	 * overwrites it before the breaks are computed.
	 */
	private int numLevels = (int) ConfigurationManager.Maps.numOfLevels.get();
	private int zoomFactor = 2;
	private double minDistance = 0.0000001;
	private double[] zoomLevelBreaks;
	
	public DPPolylineReducer(){		
		initZoomLevelBreaks();
	}
	
	public DPPolylineReducer(int numLevs, int zoomFact, double minDist){
		numLevels = numLevs;
		zoomFactor = zoomFact;
		minDistance = minDist;		
		initZoomLevelBreaks();
	}
	
	/**
	 * Returns the index of the first break that is not above distance. With factor 2, minDistance
	 * 1e-7 and 4 levels, the breaks are 8e-7, 4e-7, 2e-7 and 1e-7, so 3e-7 gives level 2. The last
	 * break equals minDistance, which stops the loop for any distance above it.
	 */
	private int computeLevel(double distance){
		int level = 0;
		if (distance > minDistance){		
			while( distance < zoomLevelBreaks[level])
				level++;
		}
		else
			level = 0;
		return level;
	}
	
	/**
	 * Computes the perpendicular distance from pt to the line through both ends, using raw
	 * latitude and longitude as planar coordinates: the cross product's magnitude divided by the
	 * line's length. When the ends coincide, it uses the straight distance to lineEnd, which
	 * avoids dividing by zero.
	 */
	private double getDistance(GpsPosition pt, GpsPosition lineStart, GpsPosition lineEnd){
		double result = 0.0;
		if (lineStart.getGpsFixData().getLatitude() == lineEnd.getGpsFixData().getLatitude() && 
			lineStart.getGpsFixData().getLongitude() == lineEnd.getGpsFixData().getLongitude()){
			result = Math.sqrt(MathUtil.pow((lineEnd.getGpsFixData().getLatitude() - pt.getGpsFixData().getLatitude()), 2) + 
				  			   MathUtil.pow((lineEnd.getGpsFixData().getLongitude() - pt.getGpsFixData().getLongitude()), 2));
		}else{
			double segment1 = Math.abs( (lineEnd.getGpsFixData().getLongitude()- lineStart.getGpsFixData().getLongitude()) * 
					 					(lineStart.getGpsFixData().getLatitude() - pt.getGpsFixData().getLatitude()) -
					 					(lineStart.getGpsFixData().getLongitude() - pt.getGpsFixData().getLongitude()) *
					 					(lineEnd.getGpsFixData().getLatitude() - lineStart.getGpsFixData().getLatitude()) );
			double den = Math.sqrt(MathUtil.pow((lineEnd.getGpsFixData().getLongitude() - lineStart.getGpsFixData().getLongitude()), 2) +
								   MathUtil.pow((lineEnd.getGpsFixData().getLatitude() - lineStart.getGpsFixData().getLatitude()), 2));
			result = segment1/den;
		}
		return result;
	}

	private void initZoomLevelBreaks(){
		zoomLevelBreaks = new double[numLevels];
		for(int i = 0; i < numLevels; i++) {
			// Break i is minDistance × zoomFactor^(numLevels − i − 1), so each entry shrinks by
			// zoomFactor and the last equals minDistance.
			zoomLevelBreaks[i] = minDistance * MathUtil.pow(zoomFactor, numLevels - i -1);
		}
	}
	
	public double[] computeDistances(Vector inputPoints){
		// Holds {start, end} index pairs still to examine, in place of recursion.
		Stack pointStack = new Stack();
		// The first and last entries are never set. Points whose offset never exceeds minDistance
		// stay 0, and fewer than three points give all zeros.
		double distances[] = new double[inputPoints.size()];
		
		if (inputPoints.size() > 2) {	// reduce if there are at least 3 points
			// put the first and last points in the stack
			pointStack.push(new int[] {0, inputPoints.size() - 1});				
			
			while (pointStack.size() > 0) {	// while there are points to compare
				int i_farthest = 0;
			
				int[] segment = (int[]) pointStack.pop();	// get the last pushed item
				// get the first and last point of the segment
				GpsPosition first = (GpsPosition) inputPoints.elementAt(segment[0]);
				GpsPosition last = (GpsPosition) inputPoints.elementAt(segment[1]);
					
				// find the point with the maximum distance from the segment
				double dist = 0;
				double maxDist = 0;
				for (int i = segment[0] + 1; i < segment[1]; i++) {
					dist = getDistance((GpsPosition) inputPoints.elementAt(i), first, last);
					
					if (dist > maxDist) {
						maxDist = dist;
						i_farthest = i;
					}
				}
				
				// An offset at or below minDistance stops splitting this segment.
				if (maxDist > minDistance) {					
					distances[i_farthest] = maxDist;
						
					pointStack.push(new int[] {segment[0], i_farthest});	// push the left side
					pointStack.push(new int[] {i_farthest, segment[1]});
				}
			}
		}
			
		return distances;
	}
	
	public void setZoomLevel(Vector inputPoints){
		// An empty vector makes elementAt(0) throw ArrayIndexOutOfBoundsException. Endpoints get
		// level 1, and points with no recorded offset get numLevels + 1.
		double distances[] = computeDistances(inputPoints);
		
		((GpsPosition)inputPoints.elementAt(0)).setZoomLevel(1);
		((GpsPosition)inputPoints.elementAt(inputPoints.size() - 1)).setZoomLevel(1);
		for(int i = 1; i < inputPoints.size() - 1; i++){
			GpsPosition currGpsData = (GpsPosition) inputPoints.elementAt(i);
			if (distances[i] == 0)
				currGpsData.setZoomLevel(numLevels + 1);
			else
				currGpsData.setZoomLevel(computeLevel(distances[i]));
		}
	}
	
}
