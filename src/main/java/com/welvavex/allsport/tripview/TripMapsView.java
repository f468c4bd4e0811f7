/*
 * Shows the current trip on a map with a trip overlay, a map-type spinner, a centering toggle,
 * three configurable stat rows and a compact line of the same stats. setupViews wires all of this
 * once after inflation, and the mapType preference index picks both the map type and the spinner
 * position. Each stat row remembers its field by storing the field id as the view id of its value
 * text, which updateStats reads back to refresh values. Scroll and zoom are saved and restored
 * through shared preferences.
 */
package com.welvavex.allsport.tripview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.map.MapOverlayListener;
import com.welvavex.mobile.android.map.WelvavexMapView;
import com.welvavex.mobile.android.map.WelvavexTripOverlay;
import com.welvavex.outdoors.gpsapp.TripField;
import com.welvavex.outdoors.gpsapp.TripFieldManager;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;

import java.util.Vector;

public class TripMapsView extends StatsViewListener implements MapOverlayListener {
    private WelvavexMapView  mapView;
    private WelvavexTripOverlay tripOverlay;
    private ToggleButton centerMapButton;
    private Spinner mapTypeSpinner;
    /**
     * Last map type the application accepted, used as the fallback when the preference is missing.
     */
    private int lastMapSelection = 0;

    public TripMapsView(Context context) {
        super(context);
        this.context = context;
    }

    public TripMapsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    private void setupViews() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mapView = (WelvavexMapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        Trip activeTrip = ((AllSportApplication)ctxt.getApplicationContext()).getCurrentTrip();
        final ActivityRecorder recorder = ((AllSportApplication)ctxt.getApplicationContext()).getActivityRecorder();
        
        tripOverlay = new WelvavexTripOverlay(ctxt, activeTrip, recorder);
        tripOverlay.setListener(this);
        
        mapView.getOverlays().add(tripOverlay);
        
        // The preference is an index into mapTypeValues, and the first character of that entry is
        // the type code passed to the map.
        mapView.setMapType(ctxt.getResources().getTextArray(R.array.mapTypeValues)[prefs.getInt("mapType", 0)].charAt(0));
        
        mapTypeSpinner = (Spinner)findViewById(R.id.MapTypeSpinner);
        ArrayAdapter<CharSequence> adapter;
        adapter = ArrayAdapter.createFromResource(ctxt, R.array.mapTypeNames, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mapTypeSpinner.setAdapter(adapter);
        mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // If the application refuses the change, the spinner is put back to the stored map
                // type.
                if(((AllSportApplication)ctxt.getApplicationContext()).changeMapType(position, context)) {
                    lastMapSelection = position;
                }
                else
                    mapTypeSpinner.setSelection(prefs.getInt("mapType", lastMapSelection));
                    
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
            
        });
        // The position is read back after setting, so lastMapSelection matches what the spinner
        // shows.
        mapTypeSpinner.setSelection(prefs.getInt("mapType", lastMapSelection));
        lastMapSelection = mapTypeSpinner.getSelectedItemPosition();
        
        centerMapButton = (ToggleButton) findViewById(R.id.CenterMapButton);
        centerMapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, the toggle switches follow-me mode; with no recorder it zooms
                // once to the whole trip and springs back unchecked.
                if(recorder != null) {
                    tripOverlay.setFollowMe(centerMapButton.isChecked());
                }
                else {
                    tripOverlay.zoomToExtents();
                    centerMapButton.setChecked(false);
                }
            }
        });
        // Follow-me starts on when a recorder is present.
        if(recorder != null) {
            centerMapButton.setChecked(true);
        }
        Vector<LinearLayout> statLayouts = getStatLayouts();
        Vector<TripField> storedFields = getStoredFields();
        LinearLayout smallStats = (LinearLayout) findViewById(R.id.LinearLayoutStatsSmall);
        
        // Row i shows stored field i, and rows beyond the stored fields show placeholders; the
        // compact stats text at index i mirrors row i.
        for(int i = 0; i < statLayouts.size(); i++) {
            LinearLayout row = statLayouts.elementAt(i);
            row.setOnClickListener(this);
            if(storedFields.size() > i) {
                TripField field = storedFields.elementAt(i);
                updateStat(row, field);
                ((TextView)smallStats.getChildAt(i)).setText(field.getShortName() + ": " + field.getValue());
            } else {
                updateStat(row, null);
                ((TextView)smallStats.getChildAt(i)).setText("----");
            }
        }
    }
    
    /**
     * Child 1 holds the field name and child 0 the value with its unit. The field id goes into
     * child 0's view id, which updateStats uses to look the field up again; an empty row gets view
     * id 0.
     */
    private void updateStat(LinearLayout row, TripField field) {
        if (field == null) {
            ((TextView) row.getChildAt(0)).setId(0);
            ((TextView) row.getChildAt(1)).setText("");
            ((TextView) row.getChildAt(0)).setText("----");
        } else {
            ((TextView) row.getChildAt(0)).setId(field.getId());
            ((TextView) row.getChildAt(1)).setText(field.getName());
            ((TextView) row.getChildAt(0)).setText(field.getValue() + " "
                    + field.getUnitLabel());
        }
    }
    
    @Override
    protected String getFieldsStoragePref() {
        // Prefix under which this view's stat fields are stored.
        return "map_fields_";
    }

    public WelvavexMapView getMapView() {
        return mapView;
    }
    
    @Override
    protected Vector<LinearLayout> getStatLayouts() {
        LinearLayout stat1 = ((LinearLayout)findViewById(R.id.LinearLayoutStatsFirstRow));
        LinearLayout stat2 = ((LinearLayout)findViewById(R.id.LinearLayoutStatsSecondRowLeft));
        LinearLayout stat3 = ((LinearLayout)findViewById(R.id.LinearLayoutStatsSecondRowRight));
        Vector<LinearLayout> layouts = new Vector<LinearLayout>();
        layouts.add(stat1);
        layouts.add(stat2);
        layouts.add(stat3);
        return layouts;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
        
    }

    @Override
    public void onFollowMeModeChanged(boolean active) {
        if(centerMapButton == null)
            centerMapButton = (ToggleButton) findViewById(R.id.CenterMapButton);
        centerMapButton.setChecked(active);
    }
    
    /**
     * Reapplies the saved map type, the zoom (default 1) and the scroll offsets (default 0),
     * written by saveMapViewState under the same keys.
     */
    public void restoreMapViewState() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mapView.setMapType(ctxt.getResources().getTextArray(R.array.mapTypeValues)[prefs.getInt("mapType", 0)].charAt(0));
        mapView.getController().setZoom(prefs.getInt("ZOOM_LEVEL", 1));
        mapView.scrollTo(prefs.getInt("SCROLL_X", 0), prefs.getInt("SCROLL_Y", 0));
    }
 
    public void saveMapViewState() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final SharedPreferences.Editor e = prefs.edit();
        e.putInt("SCROLL_X", mapView.getScrollX());
        e.putInt("SCROLL_Y", mapView.getScrollY());
        e.putInt("ZOOM_LEVEL", mapView.getZoomLevel());
        e.commit();
    }
    
    @Override
    protected void setChoice(int choice) {
        // Refreshes the stats after the choice is applied.
        super.setChoice(choice);
        updateStats();
    }
    
    @Override
    public void setVisibility(int visibility) {
        // Zoom controls are shown only while the view is visible; mapView must already exist, so
        // this relies on inflation having run.
        mapView.showZoomControllers(visibility == VISIBLE);
        super.setVisibility(visibility);
    }

    @Override
    protected void updateStat(TripField field) {
        // clickedStat is used as the id of the row to update.
        updateStat((LinearLayout)findViewById(clickedStat), field);
    }

    final Handler statsUpdateHandler = new Handler();
    /**
     * Redraws the map and reloads each row's field from the id kept in its value text, then writes
     * the compact line, which here also carries the unit label.
     */
    final Runnable updateStats = new Runnable() {
        public void run() {
            mapView.invalidate();
            Vector<LinearLayout> layouts = getStatLayouts();
            LinearLayout smallStats = (LinearLayout) findViewById(R.id.LinearLayoutStatsSmall);
            for(int i = 0; i < layouts.size(); i++) {
                LinearLayout row = layouts.elementAt(i);
                TripField field = TripFieldManager.getFieldById(((TextView) row.getChildAt(0)).getId());
                updateStat(row, field);
                ((TextView)smallStats.getChildAt(i)).setText(field.getShortName() + ": " + field.getValue() + " " + field.getUnitLabel());

            }
        }
    };
    
    /**
     * Posted rather than run directly, so the refresh happens on the handler's thread.
     */
    public void updateStats() {
        statsUpdateHandler.post(updateStats);
    }

    /**
     * Kept apart from ctxt; this is the context passed to changeMapType.
     */
    private Context context;
}
