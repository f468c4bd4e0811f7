/*
 * Shows the current trip's laps in an expandable list, newest lap first, and lets the user pick an
 * auto-lap program for the running recorder. When the view is inflated, setupListView builds
 * header rows (name, lap time, distance) and detail rows (lap time, split time, distance, pace)
 * from the application's current trip, both in the same reverse order, so group i in each list is
 * the same lap. updateCurrentLap later rewrites the maps at index 0 in place with the current
 * track's values. The auto-lap button opens a single-choice dialog whose items come from the
 * user's saved programs when logged in, or from a fixed string array otherwise. The choice is
 * passed to the ActivityRecorder through one of the two setCurrentProgram overloads.
 */
package com.welvavex.allsport.tripview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;

import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.AllSportView;
import com.welvavex.allsport.GpsAppActivity;
import com.welvavex.allsport.TripViewActivity;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.user.SQLiteUserProfileManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;
import com.welvavex.outdoors.gpsapp.tracking.ProgramWorkout;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the TreeView for the laps page
 */
public class LapTreeView extends AllSportView
{
    /**
     * One map per lap, with keys name, lapTime and dist matching the header layout; index 0 holds
     * the last lap of the trip.
     */
    private ArrayList<HashMap<String, String>> headerData;
    /**
     * Per lap, four label/value maps in the fixed order lap time, split time, distance, pace;
     * updateCurrentLap writes to them by these positions.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> lapData;

    private ExpandableListView lapTreeView;

    private Button autoLapButton;
    private String[] autoLapChoices;
    /**
     * Index of the selected entry in whichever list the dialog shows; it also labels the button
     * from autoLapChoices when the view is inflated.
     */
    private int autoLapChoice = 0;
    
    /**
     * Used to reach the AllSportApplication and, in setCurrentProgram, is cast to
     * TripViewActivity, so it must be that activity.
     */
    private Context ctxt;

    /**
     * Dialog id shared by showDialog, onCreateDialog and dismissDialog.
     */
    private static final int AUTO_LAP_CHOICES = 1;

    public LapTreeView(Context context)
    {
        super(context);

        ctxt = context;
    }

    public LapTreeView(Context ctxt, AttributeSet attrs)
    {
        super(ctxt, attrs);

        this.ctxt = ctxt;
    }

    /**
     * Fills lapData with four detail rows per lap, walking the trip's tracks from last to first;
     * with no trip the list is left empty.
     */
    private void initLapEntries()
    {
        UnitFormatter uf = new UnitFormatter();

        AllSportApplication app = (AllSportApplication)ctxt.getApplicationContext();

        Trip trip = app.getCurrentTrip();

        if (trip == null)
        {
            lapData = new ArrayList<ArrayList<HashMap<String, String>>>();
        }
        else
        {
            lapData = new ArrayList<ArrayList<HashMap<String, String>>>(trip.getLapCount());

            // Reverse order puts the newest lap at group 0, matching initLapHeaderEntries; for 3
            // laps, group 0 is track 2.
            for (int lapIndex=(trip.getLapCount()-1); lapIndex>=0; lapIndex--)
            {
                ArrayList<HashMap<String, String>> lapEntries = new ArrayList<HashMap<String, String>>(4);

                // Each lap is the track at the same index in the trip's track list.
                Track track = (Track)trip.getTracks().elementAt(lapIndex);

                HashMap<String, String> lapTime = new HashMap<String, String>(2);

                lapTime.put("label", getResources().getString(R.string.lap_time));
                lapTime.put("value", uf.getTimeValue(track.getTotalTime()));

                lapEntries.add(lapTime);

                HashMap<String, String> splitTime = new HashMap<String, String>(2);

                splitTime.put("label", getResources().getString(R.string.split_time));
                splitTime.put("value", uf.getTimeValue(trip.getSplitTime(track)));

                lapEntries.add(splitTime);

                HashMap<String, String> distance = new HashMap<String, String>(2);

                distance.put("label", getResources().getString(R.string.distance));
                distance.put("value", uf.getDistanceValue(track.getDistance()));

                lapEntries.add(distance);

                HashMap<String, String> pace = new HashMap<String, String>(2);

                pace.put("label", getResources().getString(R.string.pace));
                pace.put("value", uf.getPaceValue(track.getAveragePace()));

                lapEntries.add(pace);

                lapData.add(lapEntries);
            }
        }
    }

    /**
     * Fills headerData with one summary row per lap, in the same newest-first order as lapData.
     */
    private void initLapHeaderEntries()
    {
        UnitFormatter uf = new UnitFormatter();

        AllSportApplication app = (AllSportApplication)ctxt.getApplicationContext();

        Trip trip = app.getCurrentTrip();

        if (trip == null)
        {
            headerData = new ArrayList<HashMap<String, String>>();
        }
        else
        {
            headerData = new ArrayList<HashMap<String, String>>(trip.getLapCount());

            for (int lapIndex=(trip.getLapCount()-1); lapIndex>=0; lapIndex--)
            {
                Track track = (Track)trip.getTracks().elementAt(lapIndex);

                HashMap<String, String> lapEntry = new HashMap<String, String>(3);

                // Numbering is 1-based, so with 3 laps the first header is the lap string followed
                // by " 3".
                lapEntry.put("name", getResources().getString(R.string.lap) + " " + (lapIndex + 1));
                lapEntry.put("lapTime", uf.getTimeValue(track.getTotalTime()));
                lapEntry.put("dist", uf.getDistanceValue(track.getDistance()));

                headerData.add(lapEntry);
            }
        }
    }

    /**
     * Builds the auto-lap chooser for AUTO_LAP_CHOICES; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case AUTO_LAP_CHOICES:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.auto_lap);

                // Logged-in users choose among their saved programs, read from the profile store.
                if (((GpsAppActivity)getBaseActivity()).getLoginManager().isUserLoggedIn())
                {
                    long userId =
                        ((SQLiteUserProfileManager)UserProfileManager.getInstance()).getIdForUser(
                            ConfigurationManager.userId.get());

                    Cursor cursor =
                        ((SQLiteUserProfileManager)UserProfileManager.getInstance()).getProgramList(userId);

                    // Both arrays get one extra slot because index 0 is reserved for the off entry
                    // with id 0; 2 saved programs give arrays of length 3.
                    final long[] savedProgramIds = new long[cursor.getCount() + 1];

                    final CharSequence[] savedPrograms = new CharSequence[cursor.getCount() + 1];

                    savedPrograms[0] = getString(R.string.off);

                    savedProgramIds[0] = 0;

                    int progIndex = 1;

                    while (cursor.moveToNext())
                    {
                        // Column 1 supplies the display name and column 0 the program id, stored
                        // at the same index so which selects both.
                        savedPrograms[progIndex] = cursor.getString(1);

                        savedProgramIds[progIndex] = cursor.getInt(0);

                        progIndex++;
                    }

                    // The cursor is closed once copied; the listener uses only the two arrays.
                    cursor.close();

                    builder.setSingleChoiceItems(savedPrograms, autoLapChoice,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                autoLapChoice = which;

                                autoLapButton.setText(savedPrograms[autoLapChoice]);

                                // Index 0 goes to the int overload, which stops the program; other
                                // entries load the program object by its saved id.
                                if (which == 0)
                                {
                                    setCurrentProgram(0);
                                }
                                else
                                {
                                    setCurrentProgram(
                                        ((SQLiteUserProfileManager)UserProfileManager.getInstance()).getProgram(savedProgramIds[which]));
                                }

                                dismissDialog(AUTO_LAP_CHOICES);
                            }
                        });
                }
                else
                {
                    // Without a login the items are the same select_auto_lap array as
                    // autoLapChoices, so the index labels the button and is passed straight to
                    // setCurrentProgram as the program number.
                    builder.setSingleChoiceItems(R.array.select_auto_lap, autoLapChoice,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                int which)
                            {
                                autoLapChoice = which;

                                autoLapButton.setText(autoLapChoices[autoLapChoice]);

                                setCurrentProgram(autoLapChoice);

                                dismissDialog(AUTO_LAP_CHOICES);
                            }
                        });
                }

                dialog = builder.create();
                break;
            }
        }

        return dialog;
    }

    /**
     * Child views exist only after inflation, so the button, list and section lookups happen here
     * before the list is filled.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        autoLapChoices =
            getBaseActivity().getResources().getStringArray(R.array.select_auto_lap);

        lapTreeView = (ExpandableListView)findViewById(R.id.LapList);

        autoLapButton = (Button)findViewById(R.id.AutoLapButton);

        autoLapButton.setText(autoLapChoices[autoLapChoice]);

        autoLapButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                showDialog(AUTO_LAP_CHOICES);
            }
        });

        AllSportApplication app = (AllSportApplication)ctxt.getApplicationContext();

        ActivityRecorder recorder = app.getActivityRecorder();

        // With no recorder running, the auto-lap section is hidden, since setCurrentProgram would
        // not act.
        if (recorder == null)
        {
            LinearLayout autoLaps = (LinearLayout)findViewById(R.id.AutoLapsSection);
            autoLaps.setVisibility(GONE);
        }

        setupListView();
    }

    /**
     * Index 0 stops the recorder's program and any other index starts that program number; with no
     * recorder nothing happens, including the icon update on the hosting TripViewActivity.
     */
    protected void setCurrentProgram(int progIndex)
    {
        AllSportApplication app = (AllSportApplication)ctxt.getApplicationContext();

        ActivityRecorder recorder = app.getActivityRecorder();

        if (recorder != null)
        {
            if (progIndex == 0)
            {
                recorder.stopProgram();
            }
            else
            {
                recorder.startProgram(progIndex);
            }

            ((TripViewActivity) ctxt).updateButtonIcons();
        }
    }

    /**
     * Same as the int overload, but null stops the program and a ProgramWorkout object is started
     * directly.
     */
    protected void setCurrentProgram(ProgramWorkout program)
    {
        AllSportApplication app = (AllSportApplication)ctxt.getApplicationContext();

        ActivityRecorder recorder = app.getActivityRecorder();

        if (recorder != null)
        {
            if (program == null)
            {
                recorder.stopProgram();
            }
            else
            {
                recorder.startProgram(program);
            }

            ((TripViewActivity) ctxt).updateButtonIcons();
        }
    }

    /**
     * Rebuilds both lists from the current trip and sets a new adapter; header keys map to
     * NameView, LapTimeView and DistView, detail keys to LabelView and ValueView.
     */
    public void setupListView()
    {
        initLapHeaderEntries();
        initLapEntries();

        SimpleExpandableListAdapter dataAdapter = new SimpleExpandableListAdapter(
            getContext(),
            headerData,
            R.layout.list_item_lap_header,
            new String[]
            {
                "name", "lapTime", "dist"
            },
            new int[]
            {
                R.id.NameView, R.id.LapTimeView, R.id.DistView
            },
            lapData,
            R.layout.list_item_lap_detail,
            new String[]
            {
                "label", "value"
            },
            new int[]
            {
                R.id.LabelView, R.id.ValueView
            });

        lapTreeView.setAdapter(dataAdapter);
    }

    /**
     * Overwrites the newest lap's values (index 0 in both lists) from the trip's current track,
     * relying on the reverse order and the fixed four-row layout built by setupListView.
     */
    public void updateCurrentLap()
    {
        UnitFormatter uf = new UnitFormatter();

        AllSportApplication app = (AllSportApplication)ctxt.getApplicationContext();

        Trip trip = app.getCurrentTrip();

        if (trip != null)
        {
            // The lists are empty when no trip or no laps existed at build time, so the size
            // checks avoid reading a missing index.
            if (headerData.size() > 0)
            {
                HashMap<String, String> currLap = headerData.get(0);

                currLap.put("lapTime", uf.getTimeValue(trip.getCurrentTrack().getTotalTime()));
                currLap.put("dist", uf.getDistanceValue(trip.getCurrentTrack().getDistance()));
            }

            if (lapData.size() > 0)
            {
                ArrayList<HashMap<String, String>> lapEntries = lapData.get(0);

                lapEntries.get(0).put("value", uf.getTimeValue(trip.getCurrentTrack().getTotalTime()));

                lapEntries.get(1).put("value", uf.getTimeValue(trip.getSplitTime(trip.getCurrentTrack())));

                lapEntries.get(2).put("value", uf.getDistanceValue(trip.getCurrentTrack().getDistance()));

                lapEntries.get(3).put("value", uf.getPaceValue(trip.getCurrentTrack().getAveragePace()));
            }
        }
    }
}
