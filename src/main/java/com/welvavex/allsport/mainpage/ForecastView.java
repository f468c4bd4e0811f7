/*
 * Shows the current weather conditions and a five-day forecast inside an AllSportView. When
 * inflation finishes, it loads localized condition and weekday names once into static arrays, then
 * wires the change-location button and the link image. Callers then push data through
 * updateCurrentData and updateForecastData. Both take formatting and the last-update time from the
 * application's weather manager, and both index the static arrays with ids from the weather
 * objects. That means they rely on the arrays and child views that onFinishInflate prepares.
 */
package com.welvavex.allsport.mainpage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.allsport.AllSportView;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.dialogs.ForwardGeocodingDialog;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.outdoors.gpsapp.android.AndroidWeatherManager;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;
import com.welvavex.outdoors.gpsapp.weather.CurrentWeather;
import com.welvavex.outdoors.gpsapp.weather.WeatherForecast;

import java.text.DateFormat;
import java.util.Vector;

public class ForecastView extends AllSportView {

    /** Id used for showing the "ForwardGeocode Dialog" */
    protected static final int FORWARD_GEO_DIALOG = 1000;

    /**
     * For localized strings.
     */
    private static String[] conditionMap;

    /**
     * Short weekday names, indexed by WeatherForecast.getDayOfWeekID(). Like conditionMap, the
     * array is static, so it is loaded once and shared by every ForecastView.
     */
    private static String[] days;

    private ImageView myCastAd;

    /**
     * Constructor
     */
    public ForecastView(Context context) {
        super(context);
    }

    /**
     * Constructor
     */
    public ForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills one label/value row: resId names a LinearLayout holding its own label_view and
     * value_view children, so the same child ids are looked up inside each row rather than across
     * the whole view.
     */
    private void setEntry(int resId, int labelId, String value) {
        LinearLayout layout = (LinearLayout) findViewById(resId);
        TextView labelView = (TextView) layout.findViewById(R.id.label_view);
        labelView.setText(labelId);

        TextView text = (TextView) layout.findViewById(R.id.value_view);
        text.setText(value);
    }

    /**
     * Each array is read from resources only while its static field is still null, so later
     * instances reuse what the first one loaded.
     */
    private void setupData(Context context) {
        if (conditionMap == null) {
            conditionMap = context.getResources().getStringArray(R.array.weather_condition);
        }

        if (days == null) {
            days = context.getResources().getStringArray(R.array.short_day_of_the_week);
        }

    }

    private void setupViews() {
        /* Setup the Change Location Button */
        Button forwardGeo = (Button) findViewById(R.id.change_location);
        forwardGeo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the id that onCreateDialog turns into a ForwardGeocodingDialog.
                showDialog(FORWARD_GEO_DIALOG);
            }
        });

        /* Setup the MyCast Link */
        ImageView myCastLink = (ImageView) findViewById(R.id.MyCastAd);
        myCastLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL kept in the mycast_url string resource with a generic view intent,
                // started through the hosting base activity.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mycast_url)));
                getBaseActivity().startActivity(myIntent);
            }
        });
    }

    /**
     * Used to update the screen when given current conditions.
     * 
     * @param cw
     *        the CurrentWeather object used to update the view.
     */
    private void updateConditions(CurrentWeather cw) {

        AndroidWeatherManager awm;

        // A null argument leaves the conditions section exactly as it was, including its
        // visibility.
        if (cw != null) {
            findViewById(R.id.condition_entries_layout).setVisibility(View.VISIBLE);

            awm = getAllSportApplication().getWeatherManager();
            // An id of -1 marks an unknown condition; any other id indexes conditionMap directly,
            // so it must lie within the weather_condition array.
            if (cw.getConditionID() == -1) {
                ((TextView) findViewById(R.id.currentConditionText)).setText(R.string.unknown_condition);
            }
            else {
                ((TextView) findViewById(R.id.currentConditionText)).setText(conditionMap[cw.getConditionID()]);
            }

            ((TextView) findViewById(R.id.lastUpdatedText)).setText(DateFormat.getTimeInstance().format(
                    awm.getLastUpdated()));

            // Temperatures are formatted by the weather manager so they follow its localized
            // units.
            setEntry(R.id.entry_1, R.string.heat_index, awm.localizedTemperatureString(cw.getHeatIndex()));

            // Humidity goes through Double.toString, so a value of 65 shows as "65.0 %".
            setEntry(R.id.entry_2, R.string.humidity, new StringBuilder(Double.toString(cw.getHumidity())).append(
                    " %").toString());

            setEntry(R.id.entry_3, R.string.wind_chill, awm.localizedTemperatureString(cw.getWindChill()));

            // A missing wind direction becomes empty, so the row then starts with the two
            // separating spaces before the speed.
            String strWindDir = "";
            if (cw.getWindDirection() != null) {
                strWindDir = cw.getWindDirection();
            }
            String strWindSpeed = new UnitFormatter().getSpeedValue(cw.getWindSpeed());
            setEntry(R.id.entry_4, R.string.wind_speed, new StringBuilder(strWindDir).append("  ").append(
                    strWindSpeed).toString());

            setEntry(R.id.entry_5, R.string.dew_point, awm.localizedTemperatureString(cw.getDewPoint()));
        }
    }

    /**
     * Shared method for updating a forecast entry for a given day.
     */
    private void updateForecastEntry(AndroidWeatherManager awm, LinearLayout layout, WeatherForecast wf) {
        ((TextView) layout.findViewById(R.id.dayText)).setText(days[wf.getDayOfWeekID()]);
        ((ImageView) layout.findViewById(R.id.dayImgView)).setImageLevel(wf.getConditionID());
        ((TextView) layout.findViewById(R.id.dayHighText)).setText(awm.localizedTemperatureString(wf.getHigh()));
        ((TextView) layout.findViewById(R.id.dayLowText)).setText(awm.localizedTemperatureString(wf.getLow()));
    }

    /**
     * Only the forward-geocoding id gets a dialog, bound to the base activity and themed with
     * DefaultDialogTheme; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case FORWARD_GEO_DIALOG:
                return new ForwardGeocodingDialog(getBaseActivity(), R.style.DefaultDialogTheme);
            default:
                return null;
        }
    }

    /**
     * Runs once the XML children exist: setupViews needs the inflated buttons, and setupData fills
     * the arrays the update methods index.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setupData(getContext());
        setupViews();
    }

    /**
     * Sets the new values for the current conditions entries.
     */
    public void updateCurrentData(CurrentWeather currentConditions) {
        updateConditions(currentConditions);
    }

    /**
     * Given a list of WeatherForecasts, this will update all of the data entries to include the correct data for
     * forecasted weather.
     */
    public void updateForecastData(Vector entries) {

        // The section is made visible even when the data is rejected below, so any earlier day
        // rows stay on screen.
        findViewById(R.id.forecast_entries_layout).setVisibility(View.VISIBLE);

        AndroidWeatherManager awm = getAllSportApplication().getWeatherManager();

        // Fixed order of the day rows: element i of the vector goes into the i-th id here.
        int[] resIdList = new int[] { R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5 };

        // Only a list of exactly five entries is shown; four or six entries leave every row
        // unchanged and just write a debug line.
        if (entries.size() == resIdList.length) {

            LinearLayout layout = (LinearLayout) findViewById(R.id.forecast_entries_layout);

            for (int i = 0; i < resIdList.length; i++) {
                // Each element is cast to WeatherForecast, so the vector must hold only that type.
                updateForecastEntry(awm, (LinearLayout) layout.findViewById(resIdList[i]), (WeatherForecast) entries
                        .get(i));
            }
        }
        else {
            Debug.debugWrite("updateForecastData got invalid data entries.size=" + entries.size());
        }
    }
}
