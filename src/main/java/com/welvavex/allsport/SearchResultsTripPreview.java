/*
 * Shows a preview of one trip search result, looked up by the id in the launching intent: its
 * image, name, summary, formatted date, a table of distance, time and elevation figures, and its
 * trailhead. Three buttons download the full trip from the online trip manager, each with a
 * different purpose, and a progress dialog stays up until the download callback runs. On success
 * the callback opens trip review or starts a race or guided follow, then closes this screen. On
 * failure it shows the exception message. Kiwi gets lifecycle, result and dialog calls as in the
 * other activities.
 */
package com.welvavex.allsport;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.outdoors.gpsapp.android.GpsAppActivities;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

public class SearchResultsTripPreview extends GpsAppActivity {
	/**
	 * Purpose codes passed to downloadTrip and compared in its callback to decide what happens to
	 * the downloaded trip.
	 */
	private static final int 	PURPOSE_VIEW = 0;
	private static final int 	PURPOSE_RACE = 1;
	private static final int	PURPOSE_FOLLOW = 2;
	
    private Trip trip;
    private int tripId;
    /**
     * Created in onCreate on the UI thread, so runnables posted to it run there, whatever thread
     * calls the download callback.
     */
    private Handler handler;
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
	    	super.onActivityResult(requestCode, resultCode, data);
   	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	onCreateSearchResultsTripPreview(savedInstanceState);
    	Kiwi.onCreate(this, true);
    }
    
    @Override
    public Dialog onCreateDialog(int id) {
    	Dialog dialog = Kiwi.onCreateDialog(this, id);
    	if (dialog != null)
    		return dialog;
    	else
    		return super.onCreateDialog(id);
    }
    
    public void onCreateSearchResultsTripPreview(Bundle savedInstanceState) {
        // super.onCreate runs first. The no-title feature is then requested before setContentView,
        // the latest point at which Android accepts it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchresults_preview);

        String title = getResources().getString(R.string.trip_preview_title);
        setTitle(title);

        Intent myIntent = getIntent();
        // The value is -1 when the intent has no tripID. The results list sets it from the row's
        // _id column.
        tripId = myIntent.getIntExtra("tripID",-1);
        // The search result is read from the trip manager here. The full trip is fetched later, in
        // downloadTrip, by this trip's server id.
        trip = ((SQLiteTripManager) TripManager.getInstance()).getTripSearchResultById(tripId);

        ImageView tripImageView = (ImageView) findViewById(R.id.trip_preview_img_view);
        // The trip's activity is cast to GpsAppActivities to get its image resource.
        tripImageView.setImageResource(((GpsAppActivities)trip.getActivity()).getImageResourceId());

        TextView tripNameView = (TextView) findViewById(R.id.trip_preview_name);
        tripNameView.setText(trip.getName());

        TextView tripSummaryView = (TextView) findViewById(R.id.trip_preview_summary);
        tripSummaryView.setText(trip.getSummary());

        // The date text joins day of week, month and year, then " - " and the time of day, all
        // taken from the trip's timestamp.
        DateTime date = new DateTime(trip.getTimeStamp());
        String dateString = date.getDayOfWeek(true) + " " + 
        					date.getMonth(false, true) + " " + 
        					date.getYear(false) + " - " +
        					date.getThisTimeOfDay(false);

        UnitFormatter mUnitFormatter = new UnitFormatter();
        
    	// Each row is a label and its formatted value, shown in this order. Elevation Change is
    	// the sum of the two stored values, so a gain of 120 and a loss of 80 format as 200.
    	String[][] tripStatsValueArray = new String[][] {
    			{"Date", dateString},
    			{"Total Distance", mUnitFormatter.getDisplayDistanceValue(trip.getTotalDistance())},
    			{"Total Time", mUnitFormatter.getTimeValue(trip.getTotalTime())},
    			{"Elevation Gain", mUnitFormatter.getElevationValue(trip.getElevationGain())},
    			{"Elevation Loss", mUnitFormatter.getElevationValue(trip.getElevationLoss())},
    			{"Elevation Change", mUnitFormatter.getElevationValue(trip.getElevationGain() + trip.getElevationLoss())}
      	};

        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        LinearLayout statsLayout = (LinearLayout) findViewById(R.id.tripstats_entries_layout);
    
        for (int i = 0; i < tripStatsValueArray.length; i++) {
        	// One entry layout is inflated per row, filled with its label and value, and appended
        	// to the stats container in array order.
        	LinearLayout entryLayout = (LinearLayout) inflater.inflate(R.layout.forecast_condition_entry, null);
        	TextView statsLabelView = (TextView) entryLayout.findViewById(R.id.label_view);
        	statsLabelView.setText(tripStatsValueArray[i][0]);
        	TextView statsValueView = (TextView) entryLayout.findViewById(R.id.value_view);
        	statsValueView.setText(tripStatsValueArray[i][1]);
        	statsLayout.addView(entryLayout);
        }

        TextView tripTrailheadView = (TextView) findViewById(R.id.trip_preview_trailhead);
        tripTrailheadView.setText(trip.getTrailHead());

        // The handler does nothing with messages. It is used only to post runnables to the thread
        // that created it.
        handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg)
        	{
        	}
        };

        Button downloadButton = (Button)findViewById(R.id.menu_download_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
         	public void onClick(View v) {
         			downloadTrip(PURPOSE_VIEW);
       	 	}
        });
        
        Button raceButton = (Button)findViewById(R.id.menu_raceagainst_button);
        raceButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        			downloadTrip(PURPOSE_RACE);
        	}
        });
        
        Button followButton = (Button)findViewById(R.id.menu_useasguide_button);
        followButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        			downloadTrip(PURPOSE_FOLLOW);
       	 	}
        });
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    Kiwi.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);	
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
	
	/**
	 * Shows the progress dialog, then asks the online trip manager for the trip by its server id.
	 * The callback, not this method, acts on the result.
	 */
	final void downloadTrip(final int purpose) {
		final SearchResultsTripPreview activity = this;
		final ProgressDialog dialog = new ProgressDialog(this, R.style.DefaultProgressDialogTheme);
		final CallbackHandler callback = new CallbackHandler() {
			@Override
			public boolean callbackAction(final Object result, final String command) {
				// The dialog is dismissed only if it is still showing.
				if (dialog.isShowing())
					dialog.dismiss();
				// An Exception result marks a failed download. Its message is shown through the
				// handler, so the dialog is built on the UI thread.
				if (result instanceof Exception) {
					((Exception)result).printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							activity.showDialog(activity.getString(R.string.error),
							((Exception) result).getMessage());
						}
					});
				}
				else {
					final AllSportApplication allsportApplication = (AllSportApplication) getApplicationContext();
					
					// Viewing makes the downloaded trip the application's current trip, with no
					// activity recorder, and then opens trip review directly.
					if (purpose == PURPOSE_VIEW) {
						allsportApplication.setCurrentTrip((Trip) result);
						allsportApplication.setActivityRecorder(null);
						Intent myIntent = new Intent(activity, TripReviewActivity.class);
						activity.startActivity(myIntent);
					} else if (purpose == PURPOSE_RACE) {
						// Race and follow both call startRace on the UI thread and differ only in
						// the last flag: true for racing, false for following.
						handler.post(new Runnable() {
							@Override
							public void run() {
								allsportApplication.startRace(activity, (Trip) result, true);
							}
						});
					}
					else if (purpose == PURPOSE_FOLLOW) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								allsportApplication.startRace(activity, (Trip) result, false);
							}
						});
					}
					// Every non-exception result closes this preview, whatever the purpose.
					activity.finish();
				}
				// The callback returns true on both success and failure.
				return true;
			}
		};

		dialog.setMessage(getString(R.string.action_downloading));			
		dialog.show();
		OnlineTripManager otm = OnlineTripManager.getInstance();
		otm.getTrip( callback, trip.getServerId(), false, -1);
	}
}
