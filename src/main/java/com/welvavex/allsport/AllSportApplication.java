/*
 * Application object shared by the sport screens. It hands out the list of sports, opens the hub
 * screen for a chosen sport, starts recordings and races, and builds the tool items for the hub's
 * tools grid. Recording state lives in the inherited recorder and current-trip slots: startRace
 * fills them and triggerLap reads the recorder.
 */
package com.welvavex.allsport;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tools.AllSportOnline;
import com.welvavex.allsport.tools.Cowbell;
import com.welvavex.allsport.tools.ProgramEditActivity;
import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.widgets.ActionBarItem;
import com.welvavex.mobile.android.widgets.PopupActionBar;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.android.GpsAppActivities;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;

import java.util.ArrayList;
import java.util.List;

public class AllSportApplication extends OutdoorsApplication {
	public AllSportApplication() {
		super();
	}
	
		public List<GpsAppActivities> getCarouselItems() {
			
			// A copy, so callers can reorder or trim the carousel without changing the list
			// ActivityManager returns.
			List<GpsAppActivities> ret = new ArrayList<GpsAppActivities>(ActivityManager.getActivities());
			return ret;
		}
		
		@Override
		public void onCreate() {
			super.onCreate();
		}
		
		@Override
		public Class getMainActivityClass() {
			return MainPageActivity.class;
		}
		
		/**
		 * Adds a lap only while a recorder is set; with none it does nothing.
		 */
		public void triggerLap(Context context) {
			if(getActivityRecorder() != null) {
				getActivityRecorder().newLap();
			}
		}
		
		/**
		 * The current activity is stored right after startActivity; the hub reads it in its
		 * onCreate, which runs later, once the launch is processed.
		 */
		public void launchGpsAppActivity(Context context, GpsAppActivities activity) {
			Intent intent = new Intent(context, ActivityCenterActivity.class);
			context.startActivity(intent);
			setCurrentActivity(activity);
		}
		
		/**
		 * Same setup as the hub's start button, except that the recorder uses the race's own sport
		 * and is told to start the race, planned or not, before the trip view opens.
		 */
		public void startRace(Context context, Trip race, boolean planned) {
			
			ActivityRecorder ar = new ActivityRecorder(race.getActivity());
			setActivityRecorder(ar);
			setCurrentTrip(ar.getCurrentTrip());
			ar.startRace(race, planned);
			// Create and start the activity for when a run is active.
			Intent intent = new Intent(context, TripViewActivity.class);
			context.startActivity(intent);
		}

		/**
		 * Builds three or four tools in fixed order: online, cowbell only when the sport's id is
		 * ROAD_BIKING_ID, intervals, then settings. Intervals shows a not-logged-in toast instead
		 * of opening the editor when no user is logged in, and the settings label is a literal
		 * rather than a string resource.
		 */
		public ArrayList<ActionBarItem> getToolActionItems(final Context context, GpsAppActivities activity) {
			ArrayList<ActionBarItem> items = new ArrayList<ActionBarItem>(4);
			items.add(new ActionBarItem(R.drawable.icon_online, getString(R.string.as_online), new ActionBarItem.ItemAction() {
				@Override
				public void action(PopupActionBar popupActionBar) {
					context.startActivity(new Intent(context, AllSportOnline.class));
				}

			}));
			if (activity.getId() == ActivityManager.ROAD_BIKING_ID) {
				items.add(new ActionBarItem(R.drawable.icon_cowbell, getString(R.string.cowbell), new ActionBarItem.ItemAction() {
					@Override
					public void action(PopupActionBar popupActionBar) {
						context.startActivity(new Intent(context, Cowbell.class));
					}

				}));				
			}
			items.add(new ActionBarItem(R.drawable.icon_intervals, getString(R.string.intervals), new ActionBarItem.ItemAction() {
				@Override
				public void action(PopupActionBar popupActionBar) {
					if(!getLoginManager().isUserLoggedIn()) {
						Toast.makeText(context, R.string.error_not_logged_in, Toast.LENGTH_LONG).show();
					}
					else {
						context.startActivity(new Intent(context, ProgramEditActivity.class));
					}
				}

			}));
			items.add(new ActionBarItem(R.drawable.settings, "Settings", new ActionBarItem.ItemAction() {
				@Override
				public void action(PopupActionBar popupActionBar) {
					context.startActivity(new Intent(context, SettingsActivity.class));
				}

			}));
			return items;
		}
}
