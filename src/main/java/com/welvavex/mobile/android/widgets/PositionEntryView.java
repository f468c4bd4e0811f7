/*
 * Lets a user view and type a position as decimal degrees, degrees and decimal minutes,
 * degrees-minutes-seconds or UTM. onFinishInflate wires the format spinner and key listeners.
 * updatePosition stores a coordinate and fills either the UTM fields or the latitude and longitude
 * rows from GeodeticUtil's formatted strings. getPosition reads the fields back, either converting
 * UTM text with the datum or summing degree parts and applying the hemisphere toggle. The selected
 * format is shared state: it decides which layout shows, which fields accept decimals and how
 * input is parsed.
 */
package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.Datum;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.geodetic.UTMCoordinate;

/**
 * The Class PositionEntryView.
 *
 */
public class PositionEntryView extends LinearLayout {

    
    /** The grid zone text edit. */
    private EditText gridZoneTextEdit;
    
    /** The easting text edit. */
    private EditText eastingTextEdit;
    
    /** The northing text edit. */
    private EditText northingTextEdit;

    /** The position. */
    private GeodeticCoordinate position;
    
    /**
     * The position format: 0 decimal degrees, 1 degrees and decimal minutes,
     * 2 degrees minutes seconds, 3 UTM.
     */
    private int positionFormat = GeodeticCoordinate.LOCATION_FORMAT_DD;

    /**
     * Accepts digits and a decimal point, for whichever field may hold a fraction in the current
     * format.
     */
    private NumberKeyListener floatListener;
    /**
     * Accepts digits only, for whole-number degree and minute fields.
     */
    private NumberKeyListener intListener;

    /**
     * Datum used both to format the shown position and to convert typed UTM values back to a
     * coordinate.
     */
    private Datum datum;
    
    /**
     * Instantiates a new position entry view.
     *
     * @param context the context
     */
    public PositionEntryView(Context context) {
        super(context);
        // The datum name is read from configuration once, when the view is built, so a later
        // configuration change affects only new views.
        datum = Datum.fromName(ConfigurationManager.datum.get());
    }
    
    /**
     * Instantiates a new position entry view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public PositionEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        datum = Datum.fromName(ConfigurationManager.datum.get());
    }
     
    
    /**
     * Fetch utm coordinate.
     *
     * @return the geodetic coordinate
     */
    private GeodeticCoordinate fetchUTMCoordinate() {
        String easting = eastingTextEdit.getText().toString();
        String northing = northingTextEdit.getText().toString();
        String grid = gridZoneTextEdit.getText().toString();
        // The field strings are passed unparsed; UTMCoordinate receives them as text and
        // UTMToGeodetic converts the result with this view's datum.
        UTMCoordinate utm = new UTMCoordinate(easting, northing, grid);
        return GeodeticUtil.UTMToGeodetic(utm, datum);
    }

    /**
     * Fetch the saved configuration / views based on the view layout.
     */
    private void fetchViews() {
        // Runs from onFinishInflate, when the layout's child views exist, so these lookups can
        // find them.
        gridZoneTextEdit = (EditText) findViewById(R.id.grid);
        eastingTextEdit = (EditText) findViewById(R.id.east);
        northingTextEdit = (EditText) findViewById(R.id.north);

        // format spinner
        Spinner formatSpinner = (Spinner) findViewById(R.id.format_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getContext(), R.array.locationFormats,
                R.layout.item_spinner);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);

        formatSpinner.setAdapter(adapter);

        // The spinner position is used directly as the format code, so the order of the
        // locationFormats array must match the format constants.
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int selectedPosition, long id) {
                // Reselecting the current format does nothing; a change redraws the fields, which
                // also re-applies the key listeners for the new format.
                if (positionFormat != selectedPosition) {
                    positionFormat = selectedPosition;
                    updateViews();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The configured format's index becomes the spinner selection; positionFormat follows only
        // through the listener above.
        formatSpinner.setSelection((int) ConfigurationManager.locationFormat.get());

        floatListener = new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[] {'0','1','2','3','4','5','6','7','8','9','.' };
            }

            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }

        };
        
        intListener = new NumberKeyListener() {
            // The next two methods are the only two
            // required for subclasses.
            @Override
            protected char[] getAcceptedChars() {
                return new char[] {'0','1','2','3','4','5','6','7','8','9' };
            }

            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }

        };
        
        // Latitude row first, then longitude, both using the format known at this point.
        setupViewListeners(false, floatListener, intListener);
        setupViewListeners(true, floatListener, intListener);

    }
    
    /**
     * Setup the view listeners to allow editing of the views.
     */
    private void setupViewListeners(boolean longitude, NumberKeyListener floatListener, NumberKeyListener intListener) {
        // Both rows share one layout, so the same child ids are looked up inside the row chosen by
        // the flag.
        View positionView = findViewById((longitude ? R.id.longitude_entry : R.id.latitude_entry));
        ToggleButton directionButton = (ToggleButton) positionView.findViewById(R.id.direction_button);
        // Checked means east or north and unchecked means west or south, which getValue turns into
        // a sign of +1 or -1.
        directionButton.setTextOn(getContext().getString(
                ( longitude ? R.string.dir_east : R.string.dir_north)));
        directionButton.setTextOff(getContext().getString(
                ( longitude? R.string.dir_west : R.string.dir_south)));
        EditText degreeText = (EditText) positionView.findViewById(R.id.deg);
        // Degrees take a decimal point only in decimal-degree format; in the minute-based formats
        // they are whole numbers.
        if (positionFormat == GeodeticCoordinate.LOCATION_FORMAT_DD) {
            degreeText.setKeyListener(floatListener);
        } else {
            degreeText.setKeyListener(intListener);
        }
        EditText minuteText = (EditText) positionView.findViewById(R.id.min);
        // Minutes take decimals only in degrees-and-decimal-minutes; in seconds format they are
        // whole.
        if (positionFormat == GeodeticCoordinate.LOCATION_FORMAT_DMM) {
            minuteText.setKeyListener(floatListener);
        } else {
            minuteText.setKeyListener(intListener);
        }
        EditText secondText = (EditText) positionView.findViewById(R.id.sec);
        // Seconds, the smallest part, may always carry a fraction.
        secondText.setKeyListener(floatListener);
    }
    
    /**
     * Updates the views with the Geodetic coordinate.
     */
    private void updateUTMViews() {
        // Formatting yields a table indexed by part; the UTM row holds the grid zone, easting and
        // northing strings.
        String[][] values = GeodeticUtil.formatGeodeticCoordinate(position, positionFormat,datum);
        gridZoneTextEdit.setText(values[GeodeticUtil.POSITION_UTM][GeodeticUtil.POSITION_GRIDZONE]);
        eastingTextEdit.setText(values[GeodeticUtil.POSITION_UTM][GeodeticUtil.POSITION_EASTING]);
        northingTextEdit.setText(values[GeodeticUtil.POSITION_UTM][GeodeticUtil.POSITION_NORTHING]);
    }

    
    /**
     * Update the views.
     */
    private void updateViews() {
        // With no position yet nothing is redrawn, so a format change before the first
        // updatePosition leaves the fields and layouts as they are.
        if (position != null) {
            if (positionFormat == GeodeticCoordinate.LOCATION_FORMAT_UTM) {
                findViewById(R.id.layoutUTM).setVisibility(VISIBLE);
                findViewById(R.id.layoutDMS).setVisibility(GONE);
                updateUTMViews();
            } else {
                findViewById(R.id.layoutDMS).setVisibility(VISIBLE);
                findViewById(R.id.layoutUTM).setVisibility(GONE);
                updateViews(GeodeticUtil.POSITION_LAT);
                updateViews(GeodeticUtil.POSITION_LON);
            }
        }
    }
    
    /**
     * Update the views.
     *
     * @param positionIndex the position index
     */
    private void updateViews(int positionIndex) { 
        
        boolean longitude = (positionIndex == GeodeticUtil.POSITION_LON);
        View positionView = findViewById((longitude ? R.id.longitude_entry : R.id.latitude_entry));
        // The whole coordinate is formatted again for each row; only the row at positionIndex is
        // read.
        String[][] values = GeodeticUtil.formatGeodeticCoordinate(position, positionFormat,datum);
        
        ToggleButton directionButton = (ToggleButton) positionView.findViewById(R.id.direction_button);
        // The toggle is checked only when the hemisphere string is exactly E for longitude or N
        // for latitude.
        directionButton.setChecked( (values[positionIndex][GeodeticUtil.POSITION_HEM].equals( (longitude ? "E": "N")) ));
      
        EditText degrees = (EditText) positionView.findViewById(R.id.deg);
        EditText mins = (EditText) positionView.findViewById(R.id.min);
        EditText secs = (EditText) positionView.findViewById(R.id.sec);

        // Both fields are made visible first, so the switch below only has to hide the ones the
        // format lacks.
        mins.setVisibility(VISIBLE);
        secs.setVisibility(VISIBLE);

        degrees.setText(values[positionIndex][GeodeticUtil.POSITION_DEG]);
        
        switch(positionFormat) {
        case GeodeticCoordinate.LOCATION_FORMAT_DD:
            mins.setVisibility(GONE);
            secs.setVisibility(GONE);
            break;       
        case GeodeticCoordinate.LOCATION_FORMAT_DMM:
            mins.setText(values[positionIndex][GeodeticUtil.POSITION_MIN]);
            secs.setVisibility(GONE);
            break;
        case GeodeticCoordinate.LOCATION_FORMAT_DMS:
            mins.setText(values[positionIndex][GeodeticUtil.POSITION_MIN]);
            secs.setText(values[positionIndex][GeodeticUtil.POSITION_SEC]);
            break;
        }

        // need to re-setup this after changing the viewable fields - no harm if not necessary
        setupViewListeners(false, floatListener, intListener);
        setupViewListeners(true, floatListener, intListener);

    }

    /**
     * Gets the position.
     *
     * @return the position
     */
    public GeodeticCoordinate getPosition() {
        // In UTM mode the latitude and longitude rows are not read.
        if (positionFormat == GeodeticCoordinate.LOCATION_FORMAT_UTM) {
            return fetchUTMCoordinate();
        }
        
        // Latitude (the false flag) is passed first, then longitude.
        GeodeticCoordinate coord = new GeodeticCoordinate(getValue(false),getValue(true));
        return coord;
        
    }
    
    /**
     * Gets the value.
     *
     * @param longitude the longitude
     * @return the value
     */
    public double getValue(boolean longitude){
        
        View positionView = findViewById((longitude ? R.id.longitude_entry : R.id.latitude_entry));
        int dir;
        double degrees, minutes = 0, seconds = 0;
        double value = 0;
        
        ToggleButton directionButton = (ToggleButton) positionView.findViewById(R.id.direction_button);
        // Checked (N or E) gives +1 and unchecked (S or W) gives -1; the sign is applied after the
        // parts are summed.
        dir = directionButton.isChecked()? 1 : -1;
        

        EditText degreeText = (EditText) positionView.findViewById(R.id.deg);
        EditText minuteText = (EditText) positionView.findViewById(R.id.min);
        EditText secondText = (EditText) positionView.findViewById(R.id.sec);

        
        // Double.parseDouble throws NumberFormatException for an empty or non-numeric field, and
        // that reaches getPosition's caller.
        degrees = Double.parseDouble(degreeText.getText().toString());
        switch(positionFormat) {
        case GeodeticCoordinate.LOCATION_FORMAT_DMM:
            minutes =  Double.parseDouble(minuteText.getText().toString());
            // For example, 12 degrees and 30 minutes give 12 + 30/60 = 12.5.
            value = (degrees + minutes/60.0);
            break;
        case GeodeticCoordinate.LOCATION_FORMAT_DMS:
            minutes = Double.parseDouble(minuteText.getText().toString());
            seconds = Double.parseDouble(secondText.getText().toString());
            // For example, 45 degrees 30 minutes 36 seconds give 45 + 0.5 + 0.01 = 45.51.
            value = (degrees + minutes/60.0+ seconds/60.0/60.0);
            break;
        case GeodeticCoordinate.LOCATION_FORMAT_DD:
        default:
            value = degrees;    
            break;
        }
        
        // Parts are summed as positive values and then signed, so south 45.51 becomes -45.51. The
        // key listeners accept no minus sign, so the toggle is the only way to enter a negative
        // value.
        value = value * (double) dir;

        return value;
    }
    
    @Override
    protected void onFinishInflate() {
        fetchViews();
    }

    /**
     * A point for display is passed in and updated here.
     *
     * @param coord the coord
     */
    public void updatePosition(GeodeticCoordinate coord) {
        // The stored coordinate is only used for display; getPosition reads back whatever the
        // fields hold at that time.
        position = coord;
        updateViews();
    }

}
