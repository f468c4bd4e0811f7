/*
 * Base fragment that gives subclasses typed access to the hosting activity and application, with
 * empty hooks they can override for location, trip, waypoint, POI and tracking events.
 */
package com.welvavex.mobile.android.fragment;

import com.welvavex.mobile.android.ITripEditActivity;
import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.OutdoorsBaseActivity;
import com.welvavex.mobile.android.WelvavexFragment;
import com.welvavex.mobile.android.locations.UserLocation;

public class OutdoorsFragment extends WelvavexFragment {

    /**
     * The cast needs an OutdoorsBaseActivity host; any other host throws ClassCastException, and a
     * detached fragment has a null activity.
     */
    protected UserLocation getCurrentWaypoint() {
        return ((OutdoorsBaseActivity)getActivity()).getCurrentWaypoint();
    }

    protected OutdoorsBaseActivity getOutdoorsActivity() {
        return (OutdoorsBaseActivity)getActivity();
    }

    protected OutdoorsApplication getOutdoorsApplication() {
        return ((OutdoorsApplication) getActivity().getApplication());
    }

    /**
     * The host must also implement ITripEditActivity, or this cast fails.
     */
    protected ITripEditActivity getTripEditActivity() {
        return (ITripEditActivity)getActivity();
    }


    /**
     * Each hook does nothing by default, so a subclass overrides only the events it handles.
     */
    public void locationChanged() {
    }

    public void updateViews() {
    }

    public void createdTrip() { }

    public void startedTracking() {
    }

    public void updatedWaypoint() {
    }

    public void updatedPOIs() {
    }

    public void updatedTrip() {
    }

    public void pausedTracking() {
    }

}
