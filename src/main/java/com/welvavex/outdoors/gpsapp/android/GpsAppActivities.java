/*
 * Extends the shared Activity type with Android display data: names for the activity center,
 * button and trip list, plus an image resource ID, each exposed through a read-only getter.
 */
package com.welvavex.outdoors.gpsapp.android;

import com.welvavex.outdoors.gpsapp.Activity;

public class GpsAppActivities extends Activity 
{
    private String activityCenterName;
    private String activityButtonName;
    private String activityTripListName;
    private int imageResourceId;
    
    public GpsAppActivities(int id, String name, String activityCenterName, String activityButtonName, 
    		                String activityTripListName, int imageResourceId, boolean usesPace) 
    {
        // The superclass takes name before id, the reverse of this constructor's parameter order.
        super(name, id, usesPace);
        this.activityCenterName = activityCenterName;
        this.activityButtonName = activityButtonName;
        this.activityTripListName = activityTripListName;
        this.imageResourceId = imageResourceId;
    }
    
    public String getActivityButtonName() 
    {
        return activityButtonName;
    }

    public String getActivityCenterName() 
    {
        return activityCenterName;
    }

    public String getActivityTripListName() 
    {
        return activityTripListName;
    }

    public int getImageResourceId() 
    {
        return imageResourceId;
    }
}
