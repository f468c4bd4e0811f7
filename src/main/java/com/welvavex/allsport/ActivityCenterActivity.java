/*
 * Shows the hub screen for one sport: a title bar, a start button and four panels (stats, trip
 * list, search, tools), of which the radio menu shows one at a time. onCreate takes the sport from
 * the application, falls back to the OTHER_ID entry, and clears any recorder left from before; the
 * start button builds a new recorder and opens the trip view. Lifecycle calls go to the three
 * WelvavexAndroidView panels and to Kiwi. A broadcast receiver refreshes the trip list when an
 * upload-finished broadcast arrives while that list is visible, and the tools panel is a grid
 * filled from the application's tool items.
 */
package com.welvavex.allsport;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.activitycenter.TripListView;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.WelvavexAndroidView;
import com.welvavex.mobile.android.widgets.ActionBarItem;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.android.GpsAppActivities;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;

import java.util.ArrayList;

public class ActivityCenterActivity extends GpsAppActivity {
	/**
	 * Sport shown by this screen; set in onCreate, where a missing current activity is replaced by
	 * the OTHER_ID entry before any use.
	 */
	GpsAppActivities activity;

	WelvavexAndroidView homeScreen;

	WelvavexAndroidView myRunsScreen;

	WelvavexAndroidView searchScreen;

	/**
	 * A plain View rather than a WelvavexAndroidView, so it is left out of the pause, resume and
	 * destroy forwarding.
	 */
	View toolsScreen;

	public static final String TAG = "ActivityCenterActivity"; // DEBUGGING

	private BroadcastReceiver refresher;

	/**
	 * Must run after setContentView and after activity is set, because it looks up the grid and
	 * passes the sport to getToolActionItems, which adds the cowbell tool only for road biking.
	 */
	private void setupTools() {
		AllSportApplication mApp = (AllSportApplication) getApplicationContext();
		GridView toolsView = (GridView) findViewById(R.id.ToolsView);
		toolsView.setAdapter(new ToolsAdapter(this, mApp.getToolActionItems(this, activity)));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean processed = Kiwi.onActivityResult(this, requestCode, resultCode, data);
		if (!processed) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateActivityCenterActivity(savedInstanceState);
		Kiwi.onCreate(this, true);// boolean setupCrashReporter
	}

	public void onCreateActivityCenterActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android rejects window features
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activitycenter);

		activity = ((AllSportApplication) getApplication()).getCurrentActivity();
		// Clean up previous activity recorders.
		((AllSportApplication)getApplication()).setActivityRecorder(null);
		if (activity == null) {
			// Fall back to a default activity.
			activity = (GpsAppActivities) ActivityManager.getActivityById(ActivityManager.OTHER_ID);
		}
		TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(activity.getActivityCenterName());
        ImageView iconView = (ImageView) findViewById(R.id.icon);
        iconView.setImageResource(activity.getImageResourceId());
        
		Button myRunsButton = (Button) findViewById(R.id.MyRunsButton);
		// The same MyRunsButton id is matched in the menu listener below, so this label also names
		// the trip-list tab.
		myRunsButton.setText(activity.getActivityTripListName());

		Button newButton = (Button) findViewById(R.id.new_button);
		newButton.setText(activity.getActivityButtonName());
		// Each press starts a fresh recording: a new recorder for the current sport is stored in
		// the application, along with its current trip, before TripViewActivity is opened.
		newButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start the recording.
				ActivityRecorder ar = new ActivityRecorder(activity);
				((AllSportApplication)getApplication()).setActivityRecorder(ar);
				((AllSportApplication)getApplication()).setCurrentTrip(ar.getCurrentTrip());
				// Create and start the activity for when a run is active.
				Intent intent = new Intent(ActivityCenterActivity.this, TripViewActivity.class);
				startActivity(intent);
			}
		});
		
        homeScreen = (WelvavexAndroidView) findViewById(R.id.StatsView);
        myRunsScreen = (WelvavexAndroidView) findViewById(R.id.MyRunsView);
        searchScreen = (WelvavexAndroidView) findViewById(R.id.SearchView);
        toolsScreen = findViewById(R.id.ToolsView);
        // Starts with only the stats panel visible; the trip list is set up here while still
        // hidden.
        homeScreen.setVisibility(View.VISIBLE);
        myRunsScreen.setVisibility(View.GONE);
        ((TripListView)myRunsScreen).setupListView();
        searchScreen.setVisibility(View.GONE);
        toolsScreen.setVisibility(View.GONE);
        setupTools();
        
        RadioGroup menuButtons = (RadioGroup) findViewById(R.id.MenuButtons);
        menuButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// All four panels are hidden first and then the checked one is shown, so at most
				// one is visible; an unknown id leaves all four hidden.
				homeScreen.setVisibility(View.GONE);
				myRunsScreen.setVisibility(View.GONE);
				searchScreen.setVisibility(View.GONE);
				toolsScreen.setVisibility(View.GONE);
				switch (checkedId) {
				case R.id.HomeButton:
					homeScreen.setVisibility(View.VISIBLE);
					break;
				case R.id.MyRunsButton:
					myRunsScreen.setVisibility(View.VISIBLE);
					break;
				case R.id.SearchButton:
					searchScreen.setVisibility(View.VISIBLE);
					break;
				case R.id.ToolsButton:
					toolsScreen.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}		
			}
		});
        
        View.OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		((Button) findViewById(R.id.HomeButton)).setOnClickListener(onClick);
		((Button) findViewById(R.id.MyRunsButton)).setOnClickListener(onClick);
		((Button) findViewById(R.id.SearchButton)).setOnClickListener(onClick);
		((Button) findViewById(R.id.ToolsButton)).setOnClickListener(onClick);
		
		// The receiver refreshes the list only while the trip-list panel is visible; a hidden list
		// is left as it is.
		if(refresher == null){
			refresher = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					Debug.debugWrite("STLV:: refresher.onReceive");
					if(myRunsScreen != null && 
						   myRunsScreen.getVisibility() == View.VISIBLE) {
						((TripListView)myRunsScreen).refreshTripList();
					}
				}
			};
			Debug.debugWrite("STLV:: register refresher");
		}
		registerReceiver(refresher, new IntentFilter("com.welvavex.mobile.android.synchronization.Trip.TRIP_UPLOAD_FINISHED"));
	}


	@Override
	public Dialog onCreateDialog(int id) {
		// Kiwi may supply the dialog for this id; only when it returns null does the id go to the
		// superclass, which builds the loading dialog for PROGRESS_DIALOG.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null)
			return dialog;
		else
			return super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		onDestroyActivityCenterActivity();
		Kiwi.onDestroy(this);
	}

	public void onDestroyActivityCenterActivity() {
		// Panels are destroyed and the receiver unregistered before the superclass teardown runs.
		homeScreen.onDestroy();
		myRunsScreen.onDestroy();
		searchScreen.onDestroy();
		if(refresher != null){
			unregisterReceiver(refresher);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		onPauseActivityCenterActivity();
		Kiwi.onPause(this);
	}

	public void onPauseActivityCenterActivity() {
		super.onPause();
		homeScreen.onPause();
		myRunsScreen.onPause();		
		searchScreen.onPause();
	}

	@Override
	public void onResume() {
		onResumeActivityCenterActivity();
		Kiwi.onResume(this);
	}

	public void onResumeActivityCenterActivity() {
		super.onResume();
		homeScreen.onResume();
		myRunsScreen.onResume();
		searchScreen.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
	private class ToolsAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		ArrayList<ActionBarItem> items;

		public ToolsAdapter(Context context, ArrayList<ActionBarItem> items) {
			this.context = context;
			this.items = items;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * getItem and getItemId return placeholders; each cell reads its ActionBarItem straight
		 * from items by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as it is; a new grid cell is inflated only when none is
			// offered.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tool_grid_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.ToolLabel);
			// A recycled cell still holds its previous label, so a null label is written as empty
			// text rather than skipped.
			if (items.get(position).getItemLabel() != null) {
				text.setText(items.get(position).getItemLabel());
			} else {
				text.setText("");
			}
			ImageButton button = (ImageButton) convertView.findViewById(R.id.ToolImage);
			button.setImageResource(items.get(position).getIconResource());
			// The listener captures this call's position, so a recycled cell gets a new listener
			// each time it is rebound; null is passed as the PopupActionBar, which the tool
			// actions built in AllSportApplication do not use.
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					items.get(position).getItemAction().action(null);
				}
			});

			return convertView;
		}

	}

}
