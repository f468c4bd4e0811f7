/*
 * Draws one chart of the current trip: elevation or speed, plotted against elapsed time or against
 * distance. A spinner picks the chart, and the choice is remembered per activity in shared
 * preferences. After inflation the saved choice is read into the static currentChart, the chart is
 * built, and the spinner is wired; each later choice rebuilds the whole chart. updateSeries walks
 * every track position of the trip into one series and fixes the axis bounds, and updateStats
 * delays that refresh by five seconds. The formatters and value getters read currentChart each
 * time they are called, so they follow the current choice.
 */
package com.welvavex.allsport.tripview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Types.ChartTypes;
import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.AllSportView;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.MathUtil;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Vector;

public class TripChartView extends AllSportView {
  private ChartSeries            series;
  /**
   * Static, so every instance shares the chosen chart; the four constants below double as spinner
   * positions, so the entries of select_chart_types must follow this order.
   */
  private static int             currentChart         = 0;
  private static final int       ELEVATION_TIME       = 0;
  private static final int       ELEVATION_DIST       = 1;
  private static final int       SPEED_TIME           = 2;
  private static final int       SPEED_DIST           = 3;

  /**
   * Static throttle flag for updateStats, shared by all instances: false while a delayed refresh
   * is pending.
   */
  private static boolean         needsUpdate          = true;
  /**
   * Bound to the thread that creates the view, so delayed refreshes run on that thread.
   */
  final Handler                  chartUpdateHandler   = new Handler();
  
  public TripChartView(Context context) {
      super(context);
  }

  public TripChartView(Context context, AttributeSet attrs) {
      super(context, attrs);
  }
  
  private boolean chartElevation() {
    return currentChart == ELEVATION_TIME || currentChart == ELEVATION_DIST;
  }
  
  private boolean chartOverTime() {
    return currentChart == ELEVATION_TIME || currentChart == SPEED_TIME;
  }
  
  /**
   * Rebuilds the chart from scratch with one area and one series, so it can run again on every
   * chart change. It needs the inflated layout for chartView, and it ends by filling the new
   * series.
   */
  private void setupChart() {
    final ChartView chartView = (ChartView) findViewById(R.id.chartView);
    chartView.setPalette(new ChartPalette(Color.argb(190, 230, 170, 50)));
    chartView.getAreas().clear();
    chartView.getSeries().clear();
    ChartArea area = new ChartArea();
    // Elevation is drawn as a filled area, speed as a spline.
    series = new ChartSeries(chartElevation() ? ChartTypes.Area : ChartTypes.Spline);
    chartView.getAreas().add(area);
    chartView.getSeries().add(series);
    series.setArea(area.getName());
    series.setLineWidth(1);

    ChartAxis xAxis = area.getDefaultXAxis();
    xAxis.setSpacing(4);
    xAxis.getLabelPaint().setTextSize(18.0f);
    
    // The unit system is read once here, and the formatters keep this value until the next
    // rebuild; getXValue and getYValue read it again for each point.
    final String unitSys = ConfigurationManager.unitSystem.get();
    
    Format formatX = new Format() {
      @Override
      public StringBuffer format(Object arg0, StringBuffer arg1, FieldPosition arg2) {
        // Over time, x is the raw position time, turned back into a long for display; over
        // distance, x is shown to two decimals with the long-distance unit.
        if(chartOverTime()) {
          arg1.append(DateTime.getTimeString(((Double) arg0).longValue()));
        }
        else {
          arg1.append(MathUtil.round(((Double)arg0).doubleValue(), 2) + " " + GeodeticUtil.getUnitsForLongDistance(unitSys));
        }
          return arg1;
      }

      @Override
      public Object parseObject(String str, ParsePosition pos) {
          return null;
      }
    };

    xAxis.setFormat(formatX);
    
    ChartAxis yAxis = area.getDefaultYAxis();
    yAxis.getLabelPaint().setTextSize(18.0f);

    Format formatY = new Format() {
      @Override
      public StringBuffer format(Object arg0, StringBuffer arg1, FieldPosition arg2) {
        if(chartElevation()) {
          // Altitudes are shown as whole numbers; speeds are shown unrounded and without a sign.
          arg1.append(Math.round((Double) arg0) + " " + GeodeticUtil.getUnitsForAltitude(unitSys));
        }
        else {
              arg1.append(Math.abs((Double) arg0) + " " + GeodeticUtil.getUnitsForSpeed(unitSys));
        }
        
        return arg1;
      }

      @Override
      public Object parseObject(String str, ParsePosition pos) {
          return null;
      }
    };

    yAxis.setFormat(formatY);
    updateSeries();
  }

  private void setupViews() {
    // The choice is stored under chartType_ plus the activity id and defaults to elevation over
    // time. It is read before setupChart so that the series type matches it.
    currentChart = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chartType_" + ((AllSportApplication) getContext().getApplicationContext()).getCurrentActivity().getId(), ELEVATION_TIME);
    setupChart();
    setupSpinner(R.id.ChartTypeSpinner, R.array.select_chart_types, false);
  }

  /**
   * Refills the series from every track of the current trip and sets the axis bounds from the
   * plotted values. It does nothing until setupChart has created the series. With no trip, the old
   * points are cleared and the bounds are left as they were.
   */
  private void updateSeries() {
    if(series != null) {
      // Infinite starting values let the first point set both bounds, and they mark the case where
      // nothing was plotted.
      double minX = Double.POSITIVE_INFINITY;
      double minY = Double.POSITIVE_INFINITY;
      double maxX = Double.NEGATIVE_INFINITY;
      double maxY = Double.NEGATIVE_INFINITY;
      series.getPoints().clear();
  
      Trip trip = ((AllSportApplication) getContext().getApplicationContext()).getCurrentTrip();
  
  
      if (trip != null) {
          for (int i = 0; i < trip.getTracks().size(); i++) {
              Vector points = ((Track) trip.getTracks().elementAt(i)).getPositions();
              int count = points.size();
              for (int j = 0; j < count; j=j+1) {
                  
                  GpsPosition position = (GpsPosition) points.elementAt(j);
                  // type 3 positions are skipped
                  if ((position != null) && position.hasPositionData()
                          && position.getType() != GpsPosition.TYPE_PAUSED
                          && hasYValue(position)) {
                      // Both values are rounded to two decimals before they count toward the
                      // bounds.
                      double x = MathUtil.round(getXValue(position),2);
                      double y = MathUtil.round(getYValue(position),2);
                      maxX = Math.max(maxX, x);
                      maxY = Math.max(maxY, y);
                      minX = Math.min(minX, x);
                      minY = Math.min(minY, y);
                      ChartPoint point = new ChartPoint(x, y);
                      series.getPoints().add(point);
                      
                  }
              }
          }
  
          // Flat elevation profiles get 200 units of room each way: a range of 150 to 250 becomes
          // -50 to 450, and the lower bound is then clamped to 0 below. With no points the
          // infinite values stay infinite here.
          if(chartElevation() && ((maxY - minY) < 200)){
            maxY += 200;
            minY -= 200;
          }
          
          // With no plotted points the minimums fall back to 0; a negative lower y bound is also
          // raised to 0.
          if(minX == Double.POSITIVE_INFINITY)
              minX = 0;
          if(minY == Double.POSITIVE_INFINITY || minY < 0)
              minY = 0;
          series.getActualXAxis().getScale().setMinimum(minX);
          
          // A maximum of 0, or no points at all, clears the fixed maximum instead of setting it.
          if(maxX != Double.NEGATIVE_INFINITY && maxX != 0)
              series.getActualXAxis().getScale().setMaximum(maxX);
          else
              series.getActualXAxis().getScale().setMaximum(null);
          
          series.getActualYAxis().getScale().setMinimum(minY);
  
          if(maxY != Double.NEGATIVE_INFINITY && maxY != 0)
              series.getActualYAxis().getScale().setMaximum(maxY);
          else
              series.getActualYAxis().getScale().setMaximum(null);
      }
    }
  }

  /**
   * Time is the raw position time; distance is converted from meters into the long-distance unit
   * of the unit system.
   */
  public double getXValue(GpsPosition position) {
    String unitSystem = ConfigurationManager.unitSystem.get();
    if(chartOverTime()) {
      return (double) position.getTime();
    }
    else {
      String units = GeodeticUtil.getUnitsForLongDistance(unitSystem);
      return GeodeticUtil.convert(position.getDistance(), GeodeticUtil.meters, units);
    }
  }

  /**
   * Altitude is converted from meters and speed from kilometers per hour, each into the unit
   * system's units.
   */
  public double getYValue(GpsPosition position) {
    String unitSystem = ConfigurationManager.unitSystem.get();
    if(chartElevation()) {
      String units = GeodeticUtil.getUnitsForAltitude(unitSystem);
      return GeodeticUtil.convert(position.getGpsFixData().getAltitude(), GeodeticUtil.meters, units);
    }
    else {
      String units = GeodeticUtil.getUnitsForSpeed(unitSystem);
      return GeodeticUtil.convert(position.getGpsFixData().getSpeed(), GeodeticUtil.kilometersPerHour, units);
    }
  }

  /**
   * Elevation charts accept every position with position data; speed charts skip fixes that carry
   * no speed.
   */
  public boolean hasYValue(GpsPosition position) {
    if(chartElevation())
      return true;
    else {
      return position.getGpsFixData().hasSpeed();
    }
  }

  @Override
  protected void onFinishInflate() {
      super.onFinishInflate();
      setupViews();
  }
 
  /**
   * Fills the spinner from a string-array resource. Each selection saves the chosen index for the
   * current activity and rebuilds the chart. The multiple flag only picks the item layouts.
   */
  protected void setupSpinner(int id, int resourceId, final boolean multiple) {
    final Activity activity = ((AllSportApplication) getContext().getApplicationContext()).getCurrentActivity();
    Spinner spinner = (Spinner) findViewById(id);
    ArrayAdapter<CharSequence> adapter;
    if (multiple) {
        adapter = ArrayAdapter.createFromResource(getContext(),
                resourceId, android.R.layout.simple_list_item_multiple_choice);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_multiple_choice);
    } else {
        adapter = ArrayAdapter.createFromResource(getContext(),
                resourceId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            
            currentChart = position;
            SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            pref.putInt("chartType_" + activity.getId(), currentChart);
            pref.commit();
            setupChart();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    });
    // Shows the choice that setupViews read from preferences.
    spinner.setSelection(currentChart);
  }

  /**
   * The first call schedules updateSeries five seconds later, and calls made before it runs are
   * dropped, so at most one refresh is pending at a time.
   */
  public void updateStats() {
    if (needsUpdate) {
        needsUpdate = false;
        chartUpdateHandler.postDelayed(new Runnable() {
            public void run() {
                updateSeries();
                needsUpdate = true;
            }

        }, 5000L);
    }
  }
}
