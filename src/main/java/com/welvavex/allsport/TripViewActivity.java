/*
 * Shows the trip held by the application on four panels that the user can switch between (map,
 * stats, charts and laps), and drives its recording through a button bar of lap, capture,
 * start/pause and stop/close. The shared ActivityRecorder does the recording. This activity
 * registers as its RecordingListener while resumed, and on each callback it refreshes the visible
 * panel, the status text and the GPS indicator. A TripRecordingService is started and bound when
 * recording begins; if a recording is already running at creation, a second connection pulls
 * buffered trip points from the service back into the recorder. Stopping goes through a
 * confirmation dialog that saves or deletes the trip, then chains an edit dialog and a publish
 * dialog before the activity finishes.
 */
package com.welvavex.allsport;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.allsport.tripview.TripChartView;
import com.welvavex.allsport.tripview.TripLapsView;
import com.welvavex.allsport.tripview.TripMapsView;
import com.welvavex.allsport.tripview.TripStatsView;
import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.dialogs.CustomTripleButtonDialog;
import com.welvavex.mobile.android.dialogs.TripEditDialog;
import com.welvavex.mobile.android.dialogs.TripPublishDialog;
import com.welvavex.mobile.android.gps.AndroidLocationManager;
import com.welvavex.mobile.android.media.MediaActivity;
import com.welvavex.mobile.android.service.TripRecordingService;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.mobile.android.widgets.GPSIndicator;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.outdoors.gpsapp.TripSaveListener;
import com.welvavex.outdoors.gpsapp.android.AndroidWeatherManager;
import com.welvavex.outdoors.gpsapp.android.GpsAppActivities;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;
import com.welvavex.outdoors.gpsapp.tracking.RecordingListener;
import com.welvavex.outdoors.gpsapp.tracking.Recorder;
import com.welvavex.outdoors.gpsapp.util.SoundGenerator;
import com.welvavex.outdoors.gpsapp.weather.CurrentWeather;

import java.util.Vector;

public class TripViewActivity extends GpsAppActivity implements RecordingListener, ServiceConnection {

    /**
     * Request code checked in onActivityResultTripViewActivity. A result with this code and
     * RESULT_OK tells the publish dialog, if it is showing, that the Twitter login succeeded.
     */
    private final int TWITTER_LOGIN = 0;
    /**
     * Trip being shown, taken from the application in onCreateTripViewActivity. The lap, capture
     * and stop handlers and the stop dialogs all read and change this same object.
     */
    protected Trip trip;

    /**
     * The map, stats, charts and laps panels below it make up the four screens. The radio group
     * keeps one visible at a time, and recordingUpdate refreshes only the one shown.
     */
    TripMapsView mapsScreen;
    View statsScreen;
    View chartsScreen;
    View lapsScreen;

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly, so a
     * listener referenced only by a local variable could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    
    
    /**
     * Application-wide recorder, which may be null. When it is null, the start, lap-capture and
     * stop buttons do nothing or only close the screen, and no service is bound.
     */
    private ActivityRecorder recorder;

    private Button lapButton;
    private Button captureButton;
    private Button playPauseButton;
    private Button stopCloseButton;
    /**
     * Kept in a field so that onActivityResultTripViewActivity can forward login results to the
     * publish dialog while it is open.
     */
    private TripPublishDialog publishDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// All setup runs in onCreateTripViewActivity, which itself calls super.onCreate, before
    	// Kiwi is told of the creation.
    	onCreateTripViewActivity(savedInstanceState);

		/* Also notify Kiwi */
		Kiwi.onCreate(this, true);
    }
    
    /**
     * Sets the fields, builds the layout, wires every listener and then decides whether to rejoin
     * a running recording or auto-start a new one. Every later method assumes the views looked up
     * here exist.
     */
    public void onCreateTripViewActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trip = ((AllSportApplication) getApplication()).getCurrentTrip();
        recorder = ((AllSportApplication) getApplication()).getActivityRecorder();

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(tripViewResource());

        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setText(this.trip.getActivity().getName());
        ImageView activityIcon = (ImageView) findViewById(R.id.activity_icon);
        // The cast assumes the trip's activity is a GpsAppActivities, which supplies the icon
        // resource.
        activityIcon.setImageResource(((GpsAppActivities)this.trip.getActivity()).getImageResourceId());
        mapsScreen = (TripMapsView) findViewById(R.id.TripMapView);
        // A long press on the map opens the map-type menu built in onCreateContextMenu.
        registerForContextMenu(mapsScreen.getMapView());
        
        SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(this);
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
				// The mapType preference stores an index into R.array.mapTypeValues. The first
				// character of the selected entry is the one-letter type code passed to
				// setMapType, the same kind of code used by onContextItemSelected.
				if (key.equals("mapType")) {
					int selectedCode = pref.getInt("mapType", 0);
					char newType = getResources().getTextArray(R.array.mapTypeValues)[selectedCode].charAt(0);
					mapsScreen.getMapView().setMapType(newType);
				}
			}
		};
		userSettings.registerOnSharedPreferenceChangeListener(prefListener);
        
        statsScreen = findViewById(R.id.TripStatsView);
        chartsScreen = findViewById(R.id.TripChartsView);
        lapsScreen = findViewById(R.id.TripLapsView);
        // The map panel is the starting screen, and the other three stay hidden until their radio
        // button is checked.
        mapsScreen.setVisibility(View.VISIBLE);
        statsScreen.setVisibility(View.GONE);
        chartsScreen.setVisibility(View.GONE);
        lapsScreen.setVisibility(View.GONE);
        
        // Main menu button group (Maps, Stats, Charts, Laps)
        RadioGroup mainMenuGroup = (RadioGroup) findViewById(R.id.TripViewMenuButtons);
        mainMenuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every panel is hidden first, and then only the checked one is refreshed with
				// updateStats and shown. This way a panel never appears with values from the last
				// time it was visible.
				mapsScreen.setVisibility(View.GONE);
		        statsScreen.setVisibility(View.GONE);
		        chartsScreen.setVisibility(View.GONE);
		        lapsScreen.setVisibility(View.GONE);
				switch (checkedId) {
				case R.id.MapsButton:
					mapsScreen.updateStats();
					mapsScreen.setVisibility(View.VISIBLE);
					break;
				case R.id.StatsButton:
					((TripStatsView) statsScreen).updateStats();
					statsScreen.setVisibility(View.VISIBLE);
					break;
				case R.id.ChartsButton:
					((TripChartView) chartsScreen).updateStats();
					chartsScreen.setVisibility(View.VISIBLE);
					break;
				case R.id.LapsButton:
					((TripLapsView) lapsScreen).updateStats();
					lapsScreen.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
        /* The menu buttons share a click listener that does nothing;
         *  switching screens is handled by onCheckedChanged() above.
         */
        View.OnClickListener mainMenuListen = new View.OnClickListener() {
        	// This listener does nothing.
        	public void onClick(View v) {};
        };
        (((Button) findViewById(R.id.MapsButton))).setOnClickListener(mainMenuListen);
        (((Button) findViewById(R.id.StatsButton))).setOnClickListener(mainMenuListen);
        (((Button) findViewById(R.id.ChartsButton))).setOnClickListener(mainMenuListen);
        (((Button) findViewById(R.id.LapsButton))).setOnClickListener(mainMenuListen);
        
        // Set up the button bar.
        setupButtons();
        

        // The single-row and expanded stats views are alternatives: every branch below shows
        // exactly one of them and hides the other.
        final View singleStats = findViewById(R.id.SingleRowStats);
        final View expandedStats = findViewById(R.id.ExpandedStats);
        // expand stats view based on user preference
        final SharedPreferences.Editor editor = userSettings.edit();
        // Defaults to true, so the expanded panel shows until the user picks the full-screen map.
        if (userSettings.getBoolean("expandStats", true)) {
        	singleStats.setVisibility(View.GONE);
        	expandedStats.setVisibility(View.VISIBLE);
        }
        else {
        	singleStats.setVisibility(View.VISIBLE);
        	expandedStats.setVisibility(View.GONE);
        }

        // Full screen button, hides expanded stats panel when clicked
        ImageButton fullScreenMapButton = (ImageButton) findViewById(R.id.ButtonFullScreenMap);
        // Collapses the stats to one row and remembers expandStats as false.
        fullScreenMapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	singleStats.setVisibility(View.VISIBLE);
            	expandedStats.setVisibility(View.GONE);
            	editor.putBoolean("expandStats", false);
            	editor.commit();
            }
        });

        // Half screen button, shows larger stats panel when clicked
        ImageButton halfScreenMapButton = (ImageButton) findViewById(R.id.ButtonHalfScreenMap);
        // Expands the stats panel and remembers expandStats as true.
        halfScreenMapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	singleStats.setVisibility(View.GONE);
            	expandedStats.setVisibility(View.VISIBLE);
            	editor.putBoolean("expandStats", true);
            	editor.commit();
            }
        });
        // Tapping the single-row stats strip does the same as the half-screen button.
        LinearLayout clickableStats = (LinearLayout) findViewById(R.id.LinearLayoutStatsSmall);
        clickableStats.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	singleStats.setVisibility(View.GONE);
            	expandedStats.setVisibility(View.VISIBLE);
            	editor.putBoolean("expandStats", true);
            	editor.commit();
            }
        });
        
        // TripRecordingService.isRecording is a static flag, so it shows a recording started
        // before this activity existed. The plain binding through this keeps the service bound.
        // The second connection reacquires the buffered points and then unbinds itself in its
        // onServiceConnected.
        if (recorder != null && TripRecordingService.isRecording) {
            // bind to the recording service
        	Debug.debugWrite("TVA:: onCreate>bindService");
            bindService(new Intent(this, TripRecordingService.class), this, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, TripRecordingService.class), tripRecordingServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // When auto-start is configured, recording begins at once with the same steps as the start
        // button: the recorder starts, a tone plays, the service starts, the icons update and the
        // ongoing notification is posted.
        if (recorder != null && ConfigurationManager.activityAutoStart.get()) {
            Debug.debugWrite("TVA:: autostart ON");
            recorder.start();
            SoundGenerator.playStartTone();
            startTripRecordingService();
            updateButtonIcons();
            sendRecordingNotification();
        }
        
        updateStatusText();
        
        // If device GPS is off, the flag makes onResumeTripViewActivity reset GPS once after the
        // user turns it on in settings.
        if (!AndroidLocationManager.isDeviceGPSSettingsOn()) {
        	needGpsReset = true;
        	displayGpsDisabledNotice();
        }
    }

    /**
     * The only button opens settings through openSettings. Dismissing the dialog any other way
     * leaves needGpsReset set, so a later resume with GPS on still triggers the reset.
     */
    private void displayGpsDisabledNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gps_required_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettings();
                dialog.dismiss();
            }
        });
        builder.show();
    }

	@Override
    public void onDestroy()	{
		// super.onDestroy and the unbinding happen in onDestroyTripViewActivity, and Kiwi is told
		// last.
		this.onDestroyTripViewActivity();
		
		/* Also notify Kiwi */
		Kiwi.onDestroy(this) ;	
	}
	
	public void onDestroyTripViewActivity()	{
		super.onDestroy();
        Debug.debugWrite("TVA:: onDestroy called");
        // The reacquire connection is unbound only while it still holds a service, since it
        // usually unbinds itself as soon as it connects.
        if (tripRecordingServiceConnection != null && tripRecordingService != null) {
            // Unbinding a connection that is not bound throws IllegalArgumentException, so the
            // exception is swallowed here and below.
            try {
                unbindService(tripRecordingServiceConnection);
            }
            catch (Exception e) {}
        }
        try {
            // The activity may or may not be bound as its own connection, depending on whether a
            // recording was rejoined or started, so a failure is ignored.
            unbindService(this);
        }
        catch (Exception e) {}
	}
	
    /**
     * Layout used by setContentView. It is protected so a subclass can supply a different layout,
     * which must still contain every view id looked up in this class.
     */
    protected int tripViewResource() {
    	return R.layout.tripview;
    }

    /**
     * Not null only between this connection's connect and disconnect callbacks.
     * onDestroyTripViewActivity uses it to decide whether to unbind.
     */
    private TripRecordingService tripRecordingService = null;
    private ServiceConnection tripRecordingServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Debug.debugWrite("TVA::TRSC>onServiceConnected");
            // LocalBinder gives direct access to the service object, which only works because the
            // service runs in the same process.
            tripRecordingService = ((TripRecordingService.LocalBinder) service).getService();

            // if no recording was in progress, then stop service, or if
            // activityRecorder hasn't started a recording, then stop service
            if ((tripRecordingService != null && recorder != null && TripRecordingService.isRecording)) {
                Debug.debugWrite("TVA:: onServiceConnected>requiring recording");

                if (getApplication() != null) {
                    Vector bufferedTripPoints = tripRecordingService.reacquireRecording();
                    Debug.debugWrite("onServiceConnected bufferedLocation.size()" + bufferedTripPoints.size());
                    recorder.resumeRecording(bufferedTripPoints);
                    updateButtonIcons();
                }
                else {
                    Debug.debugWrite("TVA:: onServiceConnected not getting BufferedLocations");
                }
                // The connection is only needed for the handover, so it unbinds right after it.
                // The binding through this is what keeps the service bound from then on.
                unbindService(tripRecordingServiceConnection);
            }
            else {
                Debug.debugWrite("TVA:: onServiceConnected>unbind TRSC");
                unbindService(tripRecordingServiceConnection);
                stopTripRecordingService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Debug.debugWrite("TVA::TRSC>onServiceDisconnected");
            tripRecordingService = null;
        }
    };

    /** Controls for changing the map type. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Each item in the map_type menu is handled in onContextItemSelected below.
        inflater.inflate(R.menu.map_type, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Maps each menu item to the one-letter type code that the map view expects. Unknown items
        // leave the map type unchanged.
        switch (item.getItemId()) {
        case R.id.street:
	        mapsScreen.getMapView().setMapType('s');
	        break;
        case R.id.topo:
	        mapsScreen.getMapView().setMapType('t');
	        break;
        case R.id.aerial:
	        mapsScreen.getMapView().setMapType('a');
	        break;
        case R.id.hybrid:
	        mapsScreen.getMapView().setMapType('h');
	        break;
        case R.id.terrain:
	        mapsScreen.getMapView().setMapType('r');
	        break;
        }
        return super.onContextItemSelected(item);
    }

    protected void setupButtons() {
        lapButton = (Button) findViewById(R.id.menu_lap_button);
        captureButton = (Button) findViewById(R.id.menu_capture_button);
        playPauseButton = (Button) findViewById(R.id.menu_start_button);
        stopCloseButton = (Button) findViewById(R.id.menu_stop_button);

        lapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AllSportApplication) getApplicationContext()).triggerLap(TripViewActivity.this);
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trip is saved in the background before MediaActivity opens, so the capture
                // happens against a stored trip. The save outcome is ignored by both callbacks.
                if (recorder != null) {
                    trip.saveAsync(new TripSaveListener() {
                        @Override
                        public void saveComplete() {

                        }

                        @Override
                        public void saveFailed() {

                        }
                    });
                    Intent takePictureIntent = new Intent(TripViewActivity.this, MediaActivity.class);
                    startActivity(takePictureIntent);
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                	// wasRecording holds the state from before the toggle. The service is started
                	// only on a change from not recording to recording, not when resuming from
                	// pause.
                	boolean wasRecording = recorder.isRecording();
                    // Cases after the toggle are as follows. From stopped to recording, the
                    // notification is posted and the service started. From paused to recording,
                    // only the notification returns. From recording to paused, or to not
                    // recording, the notification is removed.
                    recorder.toggleRecordingState();
                    if (recorder.isRecording()) {
                        // was it unpaused?
                        if (!recorder.isPaused()) {
                            sendRecordingNotification();
                            if (!wasRecording) {
                                startTripRecordingService();
                            }
                        }
                        else {
                            removeRecordingNotification();
                        }
                    }
                    else {
                        removeRecordingNotification();
                    }
                    // The icons are refreshed after every toggle so the button labels always match
                    // the recorder's new state.
                    updateButtonIcons();
                }
            }
        });

        stopCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With no recorder, nothing is recorded, so the screen just closes.
            	if(recorder==null) {
            		finish();
            		return;
            	}
            	
                // A recording in progress needs the save, discard or cancel choice. An idle
                // recorder is closed before finishing.
                if (recorder.isRecording()) {
                    displayStopConfirmation();
                }
                else {
                    recorder.close();
                    finish();
                }
            }
        });

    }

    /**
     * Derives every button label and icon from the recorder's state. Every caller in this class
     * only calls it when the recorder is not null. Not recording shows Start and Close. Recording
     * and paused shows Resume and Stop. Recording and running shows Pause and Stop.
     */
    public void updateButtonIcons() {
        // start/stop buttons
        if (!recorder.isRecording()) {
            playPauseButton.setText(R.string.start);
            playPauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.start, 0, 0);
        }
        else {
            if (recorder.isPaused()) {
                playPauseButton.setText(R.string.resume);
                playPauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.start, 0, 0);
            }
            else {
                playPauseButton.setText(R.string.pause);
                playPauseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pause, 0, 0);
            }
        }

        if (recorder.isRecording()) {
            stopCloseButton.setText(R.string.stop);
            stopCloseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stop, 0, 0);
        }
        else {
            stopCloseButton.setText(R.string.close);
            stopCloseButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_close, 0, 0);
        }

        // While a program is running, laps are automatic, so the manual lap button is disabled and
        // shows Auto.
        if (recorder.isRunningProgram()) {
            lapButton.setEnabled(false);
            lapButton.setText(R.string.auto);
            lapButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lap_off, 0, 0);
        }
        else {
            lapButton.setEnabled(true);
            lapButton.setText(R.string.lap);
            lapButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lap, 0, 0);
        }
    }

    /**
     * Three-way choice for ending a recording. Save stores the trip and then shows an edit dialog
     * and a publish dialog. Discard deletes the trip. Cancel leaves the recording running.
     */
    private void displayStopConfirmation() {
        final CustomTripleButtonDialog alert = new CustomTripleButtonDialog(this);
        alert.setTitle(getText(R.string.end_current_trip));
        alert.setPositiveButton(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder is closed and stopped, and the service and notification removed,
                // before saveTrip. This way the stored trip holds the final recorded state.
                recorder.close();
                recorder.stop();
                stopTripRecordingService();
                removeRecordingNotification();
                TripManager.getInstance().saveTrip(trip);

                final TripEditDialog editDialog = new TripEditDialog(TripViewActivity.this, trip);
                editDialog.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edited name and description are applied to the trip and written to
                        // storage before the publish step is offered.
                        trip.setName(editDialog.getName(), true);
                        trip.setDescription(editDialog.getDescription(), true);
                        ((SQLiteTripManager) TripManager.getInstance()).updateTrip(trip, true);
                        
                        editDialog.dismiss();

                        // Reports the result of the upload with a toast. An Exception passed as
                        // data means the upload failed, and any other value counts as success.
                        final CallbackHandler callbackHandler = new CallbackHandler() {
							public boolean callbackAction(Object data, String key) {
								if (data instanceof Exception) {
                  					showToast(R.string.error_trip_upload);
                  				}
								else {
									showToast(R.string.trip_uploaded);
								}
								return true;
							}
						};
                        
                        publishDialog = new TripPublishDialog(TripViewActivity.this, getLoginManager(), 
                        		trip);
                        publishDialog.setPublishListener(new View.OnClickListener() {
              				public void onClick(View v) { 
                  				// Each network flag depends on the share box. For example, with
                  				// share off and Facebook checked, FLAG_SHARE_FB is still set
                  				// false.
                  				trip.setFlag(Trip.FLAG_SHARE_TRIP, publishDialog.isShare());
                  				trip.setFlag(Trip.FLAG_SHARE_FB, publishDialog.isShare() && publishDialog.isFacebook());
                  				trip.setFlag(Trip.FLAG_SHARE_TWITTER, publishDialog.isShare() && publishDialog.isTwitter());

                                // Clears the skipped flag, because the user chose to publish.
                                trip.setFlag(Trip.FLAG_UPLOAD_SKIPPED, false);
                  				
                  				// saveAndSync runs on its own thread so the save and upload do not
                  				// block the UI thread. The callback handler reports the result
                  				// when it finishes.
                  				new Thread() {
                  					public void run() {
                  						((AndroidOnlineTripManager)OnlineTripManager.getInstance()).saveAndSync(trip, callbackHandler, true);
                  					}
                  				}.start();
                  				
                  				publishDialog.dismiss();
                  			}
                  		});
              			// Every dismissal of the publish dialog, including the one at the end of
              			// the publish handler, goes through StopDialogDismissListener, which
              			// finishes the activity.
              			publishDialog.setOnDismissListener(new StopDialogDismissListener());
              			publishDialog.show();
                    }
                });
                // Backing out of the edit dialog marks the upload as skipped and closes the
                // activity. The trip stays saved.
                editDialog.setOnCancelListener(new StopDialogCancelListener());
                editDialog.show();
                // The confirmation dialog closes only after the edit dialog is already on screen.
                alert.dismiss();
            }
        });

        alert.setNeutralButton(R.string.discard, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard ends the recording the same way as save, but deletes the stored trip by
                // id instead of saving it, then leaves the screen.
                recorder.stop();
                recorder.close();
                stopTripRecordingService();
                removeRecordingNotification();
                ((SQLiteTripManager) TripManager.getInstance()).deleteTrip(trip.getId(), TripViewActivity.this);
                finish();
                alert.dismiss();
            }
        });

        alert.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog closes, so the recorder, service and notification keep running.
                alert.dismiss();
            }
        });

        alert.show();
    }


    /**
     * Used when the edit dialog is cancelled. It marks the trip's upload as skipped and closes the
     * activity.
     */
    public class StopDialogCancelListener implements DialogInterface.OnCancelListener {
		public void onCancel(DialogInterface dialog) {
			trip.setFlag(Trip.FLAG_UPLOAD_SKIPPED, true);
			finish();
		}
    }

    /**
     * Used when the publish dialog is dismissed by any path. It marks the upload as skipped and
     * closes the activity.
     */
    public class StopDialogDismissListener implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			trip.setFlag(Trip.FLAG_UPLOAD_SKIPPED, true);
			finish();
		}
    }

    /**
     * Posts an ongoing notification that cannot be cleared, with id 1, while a recording runs.
     * Tapping it launches the application's main activity as a launcher start.
     * removeRecordingNotification cancels the same id.
     */
    private void sendRecordingNotification() {
        Intent notificationIntent = new Intent(this, ((OutdoorsApplication) getApplication()).getMainActivityClass());
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new Notification(R.drawable.recording_status, null, System.currentTimeMillis());
        // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT stop the user from swiping the notification away,
        // so it stays until the code removes it.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(getApplicationContext(), getString(R.string.trip_recording_notification_title),
                getString(R.string.trip_recording_notification_msg), pendingIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }

    private void removeRecordingNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    /**
     * startService keeps the service alive on its own terms, independent of this binding. The bind
     * with this as the connection is what stopTripRecordingService later releases.
     */
    protected void startTripRecordingService() {
        try {
            Debug.debugWrite("Creating trs service...");
            Intent tripRecordingIntent = new Intent(this, TripRecordingService.class);
            startService(tripRecordingIntent);
            bindService(tripRecordingIntent, this, Context.BIND_AUTO_CREATE);
        }
        catch (Exception ex) {
            Debug.debugWrite("Exception creating trs service: " + ex);
        }
    }

    protected void stopTripRecordingService() {
        // The stored recording id is reset to -1 and the paused flag cleared before the service
        // stops, so nothing treats this trip as still recording.
        ConfigurationManager.currentlyRecordingTripId.set(-1L);
        ConfigurationManager.currentlyRecordingTripPaused.set(false);
        try {
            Intent tripRecordingIntent = new Intent(this, TripRecordingService.class);
            // Unbinding comes before stopService. If the activity was never bound, the exception
            // is swallowed and the service is not stopped by this call.
            unbindService(this);
            stopService(tripRecordingIntent);
        }
        catch (Exception e) {
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi gets the first chance to build any dialog id. Only ids it returns null for fall
        // through to the superclass.
        Dialog dialog = Kiwi.onCreateDialog(this,id) ;
    	if(dialog != null)
    		return dialog ;

    	return super.onCreateDialog(id);
    	 
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// onOptionsItemSelected recognizes this item by its title text, so the two strings must
    	// stay identical.
    	menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "Settings");
    	return true;	
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	if (item.getTitle().equals("Settings")) {
    		
    		// Any item titled Settings opens SettingsActivity, and the method reports every item
    		// as handled.
    		startActivity(new Intent(this, SettingsActivity.class));
    	}
    	return true;
    }
    
    @Override
    public void onStart() {
        super.onStart();

        /* Also notify Kiwi */
        Kiwi.onStart(this) ;
    }

    /* Also notifies Kiwi */
    @Override
    public void onStop() {
        super.onStop();

        Kiwi.onStop(this) ;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Only the first back press counts, not key repeats, and it follows the same rules as the
		// stop/close button. Any other key returns false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
			if(recorder == null) {
				finish();
				ret = true;
			}
			else if (recorder.isRecording()) {
				displayStopConfirmation();
	            ret = true;
            }
            else {
            	recorder.close();
            	finish();
            	ret = true;
            }
        }
		return ret;
	}

    @Override
    public void onResume() {
		onResumeTripViewActivity();
        Kiwi.onResume(this) ;
    }
    
    /**
     * Set in onCreateTripViewActivity when device GPS is off, and cleared after the one reset in
     * onResumeTripViewActivity.
     */
    private boolean needGpsReset = false;
    public void onResumeTripViewActivity() {
       super.onResume();
       // Restores the map state that onPauseTripViewActivity saved.
       mapsScreen.restoreMapViewState();

       // The weather fetch runs on a new thread, and updateWeather itself moves the view updates
       // back onto the UI thread.
       new Thread() {
    	   public void run() {
    		   updateWeather();
    	   };
       }.start();
       
        if (recorder != null) {
        	// Runs only once GPS has been switched on after being off at creation, so location
        	// updates restart with the new setting.
        	if (needGpsReset && AndroidLocationManager.isDeviceGPSSettingsOn()) {
        		needGpsReset = false;
        		LocationManager.getActiveLocationManager().resetGPS();
          	}
            // Restores the listener that onPause removed, registers again for locations, and
            // brings the buttons and lap list up to date with whatever happened while the activity
            // was paused.
            recorder.setRecordingListener(this);
            recorder.reRegisterForLocation();
            updateButtonIcons();
            ((TripLapsView) lapsScreen).updateLaps();
        }
    }

    @Override
    public void onPause() {
    	onPauseTripViewActivity();
    	Kiwi.onPause(this) ;
    }
    
    public void onPauseTripViewActivity() {
        super.onPause();
        mapsScreen.saveMapViewState();
        if (recorder != null) {
            // Clearing the listener stops recordingUpdate and the lap callbacks from touching this
            // activity's views while it is not in front.
            recorder.setRecordingListener(null);
        }        
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false disables the search key on this screen.
        return false;
    }

	@Override
	public void recordingUpdate() {
		// Also called from the recorder's timer thread, so the views are updated on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
		 // The indicator changes only for a real fix. A missing fix or BAD_FIX leaves the last
		 // level showing.
		 if(recorder.getCurrentPosition() != null){
			 GpsFixData gpsFixData = recorder.getCurrentPosition().getGpsFixData();
			 if((gpsFixData != null) && (gpsFixData != GpsFixData.BAD_FIX) )
				((GPSIndicator) findViewById(R.id.gps_indicator)).setGpsLevel(gpsFixData.getQuality());
		 	}
				updateStatusText();
			}
		});
		
			// Only the visible panel is refreshed, following the same order as the radio group.
			if (mapsScreen.isShown())
				mapsScreen.updateStats();
			else if (statsScreen.isShown())
				((TripStatsView) statsScreen).updateStats();
			else if (lapsScreen.isShown())
				((TripLapsView) lapsScreen).updateStats();
			else if (chartsScreen.isShown())
				((TripChartView)chartsScreen).updateStats();
	}

	/**
	 * Builds the status line in layers. Race text comes first, then resting replaces it, then the
	 * recorder state may replace either one. For example, a race in progress with a result of -12
	 * gives the race label plus behind and 12 sec. The view is hidden whenever the final text is
	 * empty.
	 */
	private void updateStatusText() {
		TextView statusText = (TextView) findViewById(R.id.StatusText);
		// No StatusText view or no recorder means nothing to show, and visibility is left
		// unchanged.
		if (statusText != null && recorder != null) {
			statusText.setText("");
			if (recorder.isRacing()) {
				int raceTime = recorder.getRaceResult();
				String str = getString(R.string.race) + ": ";

				if (recorder.isRaceOver()) {
					// A race result of zero or more counts as won or ahead, and a negative result
					// as lost or behind. Math.abs drops the sign from the seconds shown.
					str += raceTime >= 0 ? getString(R.string.won) : getString(R.string.lost);
					str += " (" + Math.abs(raceTime) + " " + getString(R.string.sec) + ")";
				}
				else {
					str += raceTime >= 0 ? getString(R.string.ahead) : getString(R.string.behind);
					str += " " + Math.abs(raceTime) + " " + getString(R.string.sec);
				}
				statusText.setText(str);
			}
			if (recorder.isResting()) {
				statusText.setText(getString(R.string.resting));
			}
			// Status is matched as Recorder states. Any status other than 1, 5, 6 or 8 leaves the race or
			// resting text in place.
			switch (recorder.getStatus()) {
			case Recorder.STATE_STARTING:
				// While starting, the text shows only when GPS is not yet OK. With GPS OK, the
				// earlier race or resting text stays.
				if (recorder.getGpsStatus() != LocationManager.GPS_OK)
					statusText.setText(getString(R.string.starting));
				break;
			case Recorder.STATE_PAUSED:
				statusText.setText(getString(R.string.paused));
				break;
			case Recorder.STATE_UNACCOUNTED:
				statusText.setText(getString(R.string.gps_out));
				break;
			case Recorder.STATE_STOPPED:
				// A stopped recorder shows the GPS state only while the current trip has not
				// started yet.
				if (recorder.getCurrentTrip() != null && !recorder.getCurrentTrip().isStarted()) {
					if (recorder.getGpsStatus() == LocationManager.GPS_OK)
						statusText.setText(getString(R.string.gps_ok));
					else
						statusText.setText(getString(R.string.getting_gps));
				}
				break;
			}
			statusText.setVisibility(statusText.getText().length() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void lapUpdate() {
		((TripLapsView) lapsScreen).updateLaps();
		// The tone and toast only happen once more than one lap exists. The toast shows the
		// previous lap's time.
		if (trip.getLapCount() > 1) {
			playNotificationTone();
	        showToast(getString(R.string.lap_time) + ": " + DateTime.getTimeString(trip.getPrevLapTime()));
		}
	}
	
	@Override
	public void	gpsLostUpdate()  {
		// Called by the recorder when GPS is lost, and plays the lost tone.
		playGpsLostTone();
	}
	
	@Override
	public void	gpsFoundUpdate() {
		// Called by the recorder when GPS is found again, and plays the found tone.
		playGpsFoundTone();
	}
	
	/**
	 * Asks the application's weather manager for current conditions. A success fills the
	 * temperature text and the weather icon on the UI thread, and a failure changes nothing.
	 */
	final void updateWeather() {
		final AndroidWeatherManager weatherManager = ((AllSportApplication)getApplication()).getWeatherManager();
		weatherManager.getCurrentWeather(new AndroidWeatherManager.CurrentWeatherListener() {

			public void updatedCurrent(final CurrentWeather currentWeather) {
				runOnUiThread(new Runnable() {
					public void run() {
						String stringTemp = weatherManager.localizedTemperatureString(currentWeather.getTemperature());
						((TextView) findViewById(R.id.weatherTemp)).setText(stringTemp);
						((ImageView) findViewById(R.id.weatherIcon)).setImageLevel(currentWeather.getConditionID());
					}
				});
			}
			
			public void fetchCurrentFailed(int reason) {}});	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		/* Also notify Kiwi */
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data) )
		{
			onActivityResultTripViewActivity(requestCode, resultCode, data);
		}
	}
	
	protected void onActivityResultTripViewActivity(int requestCode, int resultCode, Intent data) {
		// Twitter login results go to the publish dialog's success hook only while it is showing.
		// Every other request code is passed to the dialog's own onActivityResult if a dialog has
		// been created.
		switch (requestCode) {
			case TWITTER_LOGIN:
			if (resultCode == RESULT_OK && publishDialog != null && publishDialog.isShowing()) {
				publishDialog.twitterLoginSuccess();
			}
			break;
			
			default:
			if (publishDialog != null) {
				publishDialog.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	/**
	 * This activity is also a connection to the recording service, used by the bindings in
	 * onCreateTripViewActivity and startTripRecordingService. Its callbacks only log.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Debug.debugWrite("TVA:: connected to Trip Recording service");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Debug.debugWrite("TVA:: disconnected from Trip Recording service");
	}

}
