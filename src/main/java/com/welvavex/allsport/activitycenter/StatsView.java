package com.welvavex.allsport.activitycenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Types.ChartTypes;
import com.welvavex.allsport.AllSportView;
import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.util.Comparator;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.Sort;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.util.ActivityFactors;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class StatsView extends AllSportView implements View.OnTouchListener {
	public static final String TAG = "ActivityCenter_StatsActivity";
	protected static final int SHOW_STATS_CHOICES_DIALOG = 100;
	/**
	 * currentChart is static and shared by all instances; setupViews reloads it from preferences
	 * for each activity.
	 */
	private static String WEEK = "Week";
	private static String MONTH = "Month";
	private static String STATS_LEFT = "STATS_LEFT";
	private static String STATS_MIDDLE = "STATS_MIDDLE";
	private static String STATS_RIGHT = "STATS_RIGHT";
	private static String STATS_CHART = "STATS_CHART";
	private static String currentChart = WEEK;
	private DateTime dateTime = new DateTime();
	private CharSequence[] choicesArray;
	private CharSequence[] chartchoicesArray;
	private Vector<CharSequence[]> statsCollection; //name, unit, value and stat id of each displayed stat
	private LinearLayout aggregateStatsLeft;
	private LinearLayout aggregateStatsMiddle;
	private LinearLayout aggregateStatsRight;
	private int activityId;
	private int ownerId;
	private boolean ignoreOnCheckedEvent = false;

	/**
	 * When true, each update resets startDay/endDay to the current week or month. Touching a month
	 * bar sets it false; only choosing month sets it true again.
	 */
	private boolean overwriteTimeInterval = true;
	private long startDay;
	private long endDay;
	private ValueInterval [] weeklyStatsValueArray;
	private ValueInterval [][] monthlyStatsValueArray;
	
	private TextView statsTitle;
	private TextView chartStatsHeading;
	private ChartView chart;
	private String chosenStatsView;
	protected int selectedStat;
	private ChartSeries series;
	private ChartSeries series2;
	private boolean restDetectionUsed;
	
	 // Need handler for callbacks to the UI thread
    final Handler statUpdateHandler = new Handler();
    private SimpleTripListView myRunsView;
     
    private int currentLeftStat;
	private int currentMiddleStat;
	private int currentRightStat;
	private int currentChartStat;
	private int initialTopPadding;
	
	public StatsView(Context parent, AttributeSet attrs) {
		super(parent, attrs);
	}
	
	public StatsView(Context parent) {
		super(parent);
	}
	
	private void drawChart() {
		// setup stats chart
		chart = (ChartView)findViewById(R.id.chartView);
		
		//Saves int value of color, using rgb 0-255,0-255,0-255 instead of hex values
		chart.setPalette(new ChartPalette(Color.argb(190, 230, 170, 50), Color.argb(190, 160, 125, 20)));
		// drawChart runs on every chart update through setCurrentChoice, so areas and series are
		// cleared to avoid stacking. New series objects are created each time, which is why
		// updateSeries never clears series2.
		chart.getAreas().clear();
		chart.getSeries().clear();
		
		chart.setOnTouchListener(this);
		chart.setHitTestEnabled(true);
		
		// creating an area
		ChartArea area = new ChartArea();
		
		// creating series to be added in the area
		series = new ChartSeries(ChartTypes.StackedColumn);
		series.setBackDrawable(getResources().getDrawable(R.drawable.bar_chart_bright));
		
		series2 = new ChartSeries(ChartTypes.StackedColumn);
		series2.setBackDrawable(getResources().getDrawable(R.drawable.bar_chart_light));
		
		// adding an area.
		chart.getAreas().add(area);
		
		// adding a series to the chart
		chart.getSeries().add(series);
		series.setArea(area.getName());
		
		// 2nd series to the chart
		chart.getSeries().add(series2);
		series2.setArea(area.getName());
		
		// default x axis - horizontal is the x axis
		ChartAxis defaultXAxis = area.getDefaultXAxis();
		defaultXAxis.setSpacing(3);
		defaultXAxis.getLabelPaint().setTextSize(18);
		defaultXAxis.getTitlePaint().setTextSize(16);
		defaultXAxis.setTitle(null);
		defaultXAxis.setGridVisible(false);
		
		// default y axis - vertical is the y axis
		ChartAxis defaultYAxis = area.getDefaultYAxis();
		defaultYAxis.getLabelPaint().setTextSize(18);
		
		// Only time stats replace the default number format. The axis is rebuilt on each call, so
		// switching back needs no reset.
		if(isTimeStatSelected())
			//Format for time stats
			defaultYAxis.setFormat(new Format() {
			    @Override
				public StringBuffer format(Object obj, StringBuffer arg1,
						FieldPosition arg2) {
					// Axis values arrive as Double and are truncated to long for
					// DateTime.getTimeString.
					return arg1.append(DateTime.getTimeString(((Double)obj).longValue()));
				}

				@Override
				public Object parseObject(String arg0, ParsePosition arg1) {
					return null;
				}
			});
		
		defaultXAxis.setLabelsMode(ChartAxis.LabelsMode.NoLabels);
		
		if(WEEK.equals(currentChart)) {
			// Labels at x = 1..7 match the Monday..Sunday points that updateSeries adds at x = i +
			// 1.
			defaultXAxis.getCustomLabels().add(new ChartAxis.Label(getString(R.string.mondayFirstCharacter), 1));
			defaultXAxis.getCustomLabels().add(new ChartAxis.Label(getString(R.string.tuesdayFirstCharacter), 2));
			defaultXAxis.getCustomLabels().add(new ChartAxis.Label(getString(R.string.wednesdayFirstCharacter), 3));
			defaultXAxis.getCustomLabels().add(new ChartAxis.Label(getString(R.string.thursdayFirstCharacter), 4));
			defaultXAxis.getCustomLabels().add(new ChartAxis.Label(getString(R.string.fridayFirstCharacter), 5));
			defaultXAxis.getCustomLabels().add(new ChartAxis.Label(getString(R.string.saturdayFirstCharacter), 6));
			defaultXAxis.getCustomLabels().add(new ChartAxis.Label(getString(R.string.sundayFirstCharacter), 7));
		} else if(MONTH.equals(currentChart)) {
			// monthlyStatsValueArray must already exist; setupViews allocates it before its first
			// drawChart call. One label per week slot, at x = 1..n, matching the points in
			// updateSeries.
			for (int i = 1; i <= monthlyStatsValueArray[0].length; i++)
				defaultXAxis.getCustomLabels().add(new ChartAxis.Label("Wk." + i, i));
		}
		//Populate values and draw
		updateSeries();	
	}
	
	private String getChartTitle() {
		String titleText; 
		if(WEEK.equals(currentChart)) {
			DateTime startDate = new DateTime(startDay);
			// The week title comes from startDay/endDay, so after drilling into a week of the
			// month it shows that week's dates.
			titleText = startDate.getMonth(true, false) + "/" +  startDate.getDayOfMonth() +" - " ;
			
			DateTime endDate = new DateTime(endDay);
			titleText += endDate.getMonth(true, false) + "/" +  endDate.getDayOfMonth();
		} else {
			// The month title uses the current dateTime, not startDay.
			titleText = dateTime.getMonth(false, false) + " " +  dateTime.getYear(false);
		}
		return titleText;
	}
	
	private int getCurrentChoice(String whichStat) {
		int choice = 0;
		if(STATS_LEFT.equals(whichStat))
			choice = currentLeftStat;
		else if(STATS_MIDDLE.equals(whichStat))
			choice = currentMiddleStat;
		else if(STATS_RIGHT.equals(whichStat))
			choice = currentRightStat;
		else if(STATS_CHART.equals(whichStat))
			choice = currentChartStat;
		return choice;
	}

	@SuppressWarnings("boxing")
	private final int getCurrentStatId() {
		int statId = 0;
		CharSequence[] chartChoices = chartchoicesArray;
		int statsLength = statsCollection.size();
		for (int i = 0; i < statsLength; i++) {
			CharSequence [] nextStat = statsCollection.elementAt(i);
			// currentChartStat indexes chartchoicesArray, which lacks the combined won/lost entry,
			// so its positions do not line up with statsCollection. The stat is found by name
			// instead, and 0 is returned when no name matches.
			if(chartChoices[currentChartStat].equals(nextStat[0])) {
				statId = new Integer(nextStat[3].toString());
				break;
			}
		}
		return statId;
	}
	
	private CharSequence[] getDialogChoices() {
		CharSequence[] chartChoices;
		if(STATS_CHART.equals(chosenStatsView))
			chartChoices = chartchoicesArray;
		else 
			chartChoices = choicesArray;
		return chartChoices;
	}

	/**
	 * Retrieves the specified stat for the trip interval startDay - endDay as a plain number,
	 * converted to the current units where needed
	 * @param statId stat id
	 * @param startDay start ts
	 * @param endDay end ts
	 * @return double stat value
	 */
	@SuppressWarnings("boxing")
	private double getFormattedStat(final int statId, long startDay, long endDay) {
		SQLiteTripManager tm = (SQLiteTripManager) TripManager.getInstance();
		final UnitFormatter formatter = new UnitFormatter();
		double stat = 0;
		try {
			// Ids 1 and 2 are converted as distances, 9 and 10 as elevations, 7 as speed and 8 as
			// pace. All other ids are returned unconverted.
			if(statId == SQLiteTripManager.DIST_TOTAL_STAT_ID || statId == SQLiteTripManager.DIST_ACTIVE_STAT_ID) {
				stat = formatter.getDistanceInCurrentUnit(tm.getStat(statId, activityId, ownerId, startDay, endDay));
			} else if(statId == SQLiteTripManager.GAIN_TOTAL_STAT_ID || statId == SQLiteTripManager.LOSS_TOTAL_STAT_ID) {
				stat = formatter.getElevationValueInCurrentUnits(tm.getStat(statId, activityId, ownerId, startDay, endDay));
			} else if(statId == SQLiteTripManager.SPEED_AVG_STAT_ID) {
				stat = formatter.getSpeedInCurrentUnit(tm.getStat(statId, activityId, ownerId, startDay, endDay));
			} else if(statId == SQLiteTripManager.PACE_AVG_STAT_ID) {
				stat = formatter.getPaceInCurrentUnit(tm.getStat(statId, activityId, ownerId, startDay, endDay));
			} else {
				stat = tm.getStat(statId, activityId, ownerId, startDay, endDay);
			}
		} catch (Throwable t) {
			Log.e("SV::GFS", "Caught when querying stat", t);
		}
		return stat;
	}

	/**
	 * Check if selected stat needs Time formatting
	 * @return true if the chart stat is a duration or pace
	 */
	@SuppressWarnings("boxing")
	private boolean isTimeStatSelected()
	{
		CharSequence[] chartChoices = chartchoicesArray;
		boolean isTimeStatSelected = false;
		
		int statsLength = statsCollection.size();
		for (int i = 0; i < statsLength; i++) {
			CharSequence [] nextStat = statsCollection.elementAt(i);
			// Same name lookup as getCurrentStatId. Ids 3, 4, 5 and 8 get a time-formatted y axis.
			if(chartChoices[currentChartStat].equals(nextStat[0])) {
				switch(new Integer(nextStat[3].toString())) {
					case SQLiteTripManager.TIME_TOTAL_STAT_ID:
					case SQLiteTripManager.TIME_ACTIVE_STAT_ID:
					case SQLiteTripManager.TIME_RESTING_STAT_ID:
					case SQLiteTripManager.PACE_AVG_STAT_ID:
						isTimeStatSelected = true;
						break;
				}
				break;
			}
		}
		return isTimeStatSelected;
	}	
	
	/**
	 * Runs the database queries on a new thread. updateSeriesOnly skips the tile stats and
	 * refreshes only the chart data. View changes are posted through statUpdateHandler.
	 */
	private void launchUpdateThread(final boolean updateSeriesOnly, final CallbackHandler chartUpdateContinuation) {
		// Fire off a thread to do some work that we shouldn't do directly in the UI thread.
        Runnable fillCacheAction = new Runnable() {
            public void run() {
            	//Update Date to current everytime we refresh this view
            	dateTime = new DateTime();
                if (!updateSeriesOnly) { 	// Retrieve ALL stats (with their new formatted values
					populateStatsValuesArray(overwriteTimeInterval);				
					// The tiles are posted before the chart data is computed, so they can appear
					// before the chart.
					statUpdateHandler.post(statsUpdater); 											// Update UI with new entries
                }
                int currentChartStatId = getCurrentStatId();
                if(WEEK.equals(currentChart))
                	populateChartWeeklyStatsValueArray(currentChartStatId, overwriteTimeInterval);
                else
                	populateChartMonthlyStatsValueArray(currentChartStatId);
                statUpdateHandler.post(chartUpdater);												    // Update UI with new series
                if(chartUpdateContinuation != null) {
                	// The continuation runs on this worker thread, not the UI thread, and can run
                	// before chartUpdater does.
                	chartUpdateContinuation.callbackAction(null, null);
                }
            }
        };
        new Thread(fillCacheAction).start();//will finish and die after completed work
    }
	
	/** Monday-aligned weeks that hold days of the current month; (dow+5)%7 counts days back to Monday. */
	private int weeksInCurrentMonth() {
		return (int) Math.ceil((dateTime.getNumberOfDaysForCurrentMonth() + (new DateTime(dateTime.getStartOfMonth()).getDayOfWeek() + 5) % 7)/7.0);
	}

	private final void populateChartMonthlyStatsValueArray(int statId) {
		// One slot per Monday-aligned week that holds days of the month. Row 1 holds the
		// in-month weeks. Row 0 uses only its first and last slots, for days outside the month.
		int weeksInMonth = weeksInCurrentMonth();
		monthlyStatsValueArray = new ValueInterval [2][weeksInMonth];
		//Initiate all lists.
		for (int i = 0; i < monthlyStatsValueArray[0].length; i++) {
			monthlyStatsValueArray[0][i] = new ValueInterval();
			monthlyStatsValueArray[1][i] = new ValueInterval();
			monthlyStatsValueArray[0][i].value = 0;
			monthlyStatsValueArray[1][i].value = 0;
		}
		
		long endOfMonth = dateTime.getEndOfMonth();
		long startOfMonth = dateTime.getStartOfMonth();
		long startOfWeek;
		long endOfWeek;
		
		//As week starts on Monday a stand alone week may start last month
		DateTime startOfMonthDateTime = new DateTime(startOfMonth);
		//If month does not start on a monday we have a stand alone week to check
		if(startOfMonthDateTime.getDayOfWeek() != Calendar.MONDAY) 
		{
			startOfWeek = startOfMonthDateTime.getStartOfWeek();
			// Ends one second before the 1st so this query does not overlap the month.
			endOfWeek = startOfMonth - 1000; //One second before the 1st of this month
			//Calculate values for stand alone week
			monthlyStatsValueArray[0][0].value = getFormattedStat(statId, startOfWeek, endOfWeek);
			monthlyStatsValueArray[0][0].startTime = startOfWeek;
			monthlyStatsValueArray[0][0].endTime = endOfWeek;
		}
		
		//loop and populate all weeks
		for (int i = 0; i < monthlyStatsValueArray[1].length; i++)
		{
			//Find current week start day as startOfMonth increases rhythmically
			startOfWeek = startOfMonth + (i*7*DateTime.MILLIS_PER_DAY);
			DateTime currentStartOfWeek = new DateTime(startOfWeek);
			//Calculate value over seven days or til end of month
			endOfWeek = (currentStartOfWeek.getEndOfWeek() < endOfMonth)?currentStartOfWeek.getEndOfWeek():endOfMonth;
			monthlyStatsValueArray[1][i].value = getFormattedStat(statId, startOfWeek, endOfWeek);
			monthlyStatsValueArray[1][i].startTime = startOfWeek;
			monthlyStatsValueArray[1][i].endTime = endOfWeek;
					
			if(currentStartOfWeek.getDayOfWeek() != Calendar.MONDAY) //Find next startofmonth
				startOfMonth = currentStartOfWeek.getStartOfWeek();
		}
		
		//Check if stand alone week present
		if(new DateTime(endOfMonth).getDayOfWeek() != Calendar.SUNDAY) 
		{
			// Steps one second past endOfMonth into the next month, mirroring the one-second step
			// back for the leading week.
			startOfWeek = endOfMonth + 1000; //starts on 1st of next month
			//But changing db query index datetime object needs to be changed to next month.
			DateTime nextMonthDT = new DateTime(startOfWeek);
			Log.i("SV::PCMSVA", "StartOfNextMonth: "+nextMonthDT.getDateFormatString());
			endOfWeek = nextMonthDT.getEndOfWeek();
			monthlyStatsValueArray[0][monthlyStatsValueArray[0].length-1].value =  getFormattedStat(statId, startOfWeek, endOfWeek);
			monthlyStatsValueArray[0][monthlyStatsValueArray[0].length-1].startTime = startOfWeek;
			monthlyStatsValueArray[0][monthlyStatsValueArray[0].length-1].endTime = endOfWeek;	
		}
	}

	/**
	 * Called from UpdateThread retrieve this weeks particular stat for 
	 * all days. Stat can be Distance, Time, etc...
	 * @param statId
	 * @param fromCurrentDay 
	 */
	private final void populateChartWeeklyStatsValueArray(int statId, boolean fromCurrentDay) {
		if(fromCurrentDay)
		{
			DateTime currentDateTime = dateTime;
			long startDay;
			long endDay;
			for (int i = 0; i < weeklyStatsValueArray.length; i++) {
				// Slots 0..5 are Monday..Saturday (days 2..7). Slot 6 is Sunday, day 1.
				int dayOfTheWeek = i + 2;// Monday - Sunday ~
				if(i == weeklyStatsValueArray.length-1)
					dayOfTheWeek = Calendar.SUNDAY;
				startDay = currentDateTime.getStartOfDay(dayOfTheWeek);
				endDay = currentDateTime.getEndOfDay(dayOfTheWeek);
				
				weeklyStatsValueArray[i] = new ValueInterval();
				weeklyStatsValueArray[i].value = getFormattedStat(statId, startDay, endDay);
				weeklyStatsValueArray[i].startTime = startDay;
				weeklyStatsValueArray[i].endTime = endDay;
			
			}
		}
		else // Retrieve data from the given starting day onwards
		{
			DateTime startDateTime = new DateTime(startDay);
			long startDateSOD = startDateTime.getStartOfDay();
			long startDateEOD = startDateTime.getEndOfDay();
			int dayOfTheWeek; //From Mon - Sunday
			
			//initialize
			for (int i = 0; i < weeklyStatsValueArray.length; i++)
			{
				weeklyStatsValueArray[i] = new ValueInterval();
				weeklyStatsValueArray[i].value = 0;
				weeklyStatsValueArray[i].startTime = 0;
				weeklyStatsValueArray[i].endTime = 0;
			}
			
			// process until day is later than end date given
			while(startDateEOD <= endDay) {
				for (int i = 0; i < weeklyStatsValueArray.length; i++) {
					dayOfTheWeek = i + 2;// Monday - Sunday ~
					if(i == weeklyStatsValueArray.length-1)
						dayOfTheWeek = Calendar.SUNDAY;
										
					if(startDateTime.getDayOfWeek() == dayOfTheWeek) {
						//Set Stat
						weeklyStatsValueArray[i].value = getFormattedStat(statId, startDateSOD, startDateEOD);
						weeklyStatsValueArray[i].startTime = startDateSOD;
						weeklyStatsValueArray[i].endTime = startDateEOD;
						break;
					}
				}
				startDateSOD = startDateSOD + DateTime.MILLIS_PER_DAY;
				startDateEOD = startDateEOD + DateTime.MILLIS_PER_DAY;
				startDateTime = new DateTime(startDateSOD);
			}
		}
	}

    private final void populateStatsValuesArray(boolean overwriteTimeInterval) {
    	if(overwriteTimeInterval) {
	    	if(WEEK.equals(currentChart)) {
	    		startDay = dateTime.getStartOfWeek();
	    		endDay = dateTime.getEndOfWeek();
	    	} else {
	    		startDay = dateTime.getStartOfMonth();
	    		endDay = dateTime.getEndOfMonth();
	    	}
    	}
		SQLiteTripManager tm = (SQLiteTripManager) TripManager.getInstance();
		//update all the stat values
		final UnitFormatter formatter = new UnitFormatter();
		// Default values are "--"
		
		try {
			setStatsValues(SQLiteTripManager.DIST_TOTAL_STAT_ID, formatter.getDistanceUnits(), formatter.getDistanceValueWithoutUnit(tm.getStat(SQLiteTripManager.DIST_TOTAL_STAT_ID, activityId, ownerId, startDay, endDay)));
			// these stats only exist when rest detection is used
			if(restDetectionUsed)  {
				setStatsValues(SQLiteTripManager.DIST_ACTIVE_STAT_ID, formatter.getDistanceUnits(), formatter.getDistanceValueWithoutUnit(tm.getStat(SQLiteTripManager.DIST_ACTIVE_STAT_ID, activityId, ownerId, startDay, endDay)));
				setStatsValues(SQLiteTripManager.TIME_ACTIVE_STAT_ID, "", formatter.getTimeValue((int)tm.getStat(SQLiteTripManager.TIME_ACTIVE_STAT_ID, activityId, ownerId, startDay, endDay)));
				setStatsValues(SQLiteTripManager.TIME_RESTING_STAT_ID, "", formatter.getTimeValue((int)tm.getStat(SQLiteTripManager.TIME_RESTING_STAT_ID, activityId, ownerId, startDay, endDay)));
			}
			setStatsValues(SQLiteTripManager.TIME_TOTAL_STAT_ID, "", formatter.getTimeValue((int)tm.getStat(SQLiteTripManager.TIME_TOTAL_STAT_ID, activityId, ownerId, startDay, endDay)));
			setStatsValues(SQLiteTripManager.CAL_TOTAL_STAT_ID, "", new Integer((int)tm.getStat(SQLiteTripManager.CAL_TOTAL_STAT_ID, activityId, ownerId, startDay, endDay)).toString());
			setStatsValues(SQLiteTripManager.SPEED_AVG_STAT_ID, formatter.getSpeedUnits(), formatter.getSpeedValueWithoutUnit(tm.getStat(SQLiteTripManager.SPEED_AVG_STAT_ID, activityId, ownerId, startDay, endDay)));
			setStatsValues(SQLiteTripManager.PACE_AVG_STAT_ID, formatter.getPaceUnits(), formatter.getPaceValueWithoutUnit(tm.getStat(SQLiteTripManager.PACE_AVG_STAT_ID, activityId, ownerId, startDay, endDay)));
			setStatsValues(SQLiteTripManager.GAIN_TOTAL_STAT_ID, formatter.getElevationUnits(), formatter.getElevationValueWithoutUnit((int)tm.getStat(SQLiteTripManager.GAIN_TOTAL_STAT_ID, activityId, ownerId, startDay, endDay)));
			setStatsValues(SQLiteTripManager.LOSS_TOTAL_STAT_ID, formatter.getElevationUnits(), formatter.getElevationValueWithoutUnit((int)tm.getStat(SQLiteTripManager.LOSS_TOTAL_STAT_ID, activityId, ownerId, startDay, endDay)));
			setStatsValues(SQLiteTripManager.RUN_TOTAL_STAT_ID, "", new Integer((int)tm.getStat(SQLiteTripManager.RUN_TOTAL_STAT_ID, activityId, ownerId, startDay, endDay)).toString());
			
			String racesWon = new Integer((int)tm.getStat(SQLiteTripManager.RACE_WON_STAT_ID, activityId, ownerId, startDay, endDay)).toString();
			setStatsValues(SQLiteTripManager.RACE_WON_STAT_ID, "", racesWon);
			String racesLost = new Integer((int)tm.getStat(SQLiteTripManager.RACE_LOST_STAT_ID, activityId, ownerId, startDay, endDay)).toString();
			setStatsValues(SQLiteTripManager.RACE_LOST_STAT_ID, "", racesLost);
			// Id 14 shows ids 12 and 13 together as "won/lost".
			setStatsValues(SQLiteTripManager.RACE_RESULTS_STAT_ID, "", racesWon + "/" + racesLost);
        } catch (Throwable t) {
        	Log.e("SV::SV", "Throwable caught updating stats: " + t);
        }
    }
    //Resets the stat backgrounds and removes the choices dialog
    private void resetStatsBg() {
		aggregateStatsLeft.setBackgroundResource(R.drawable.kiran_blank_padded);
		aggregateStatsMiddle.setBackgroundResource(R.drawable.kiran_blank_padded);
		aggregateStatsRight.setBackgroundResource(R.drawable.kiran_blank_padded); 
		// Called after both a pick and a cancel, so the highlight set when a tile is clicked is
		// always cleared.
		removeDialog(SHOW_STATS_CHOICES_DIALOG);
    }
	
	/**
	 * Assigns an int value/choice to its location, left, middle, right or graph
	 * @param whichStat
	 * @param choice
	 */
	private void setCurrentChoice(String whichStat, int choice) {
		if(STATS_LEFT.equals(whichStat))
		{
			currentLeftStat = choice;
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("currentLeftStat"+"_"+activityId+"_", currentLeftStat).commit();//indicate current choice
			// Child 0 shows the value, child 1 the name, and child 2 the unit in parentheses, or
			// nothing when the unit is empty.
			CharSequence [] currentStat = statsCollection.elementAt(currentLeftStat);
			((TextView)aggregateStatsLeft.getChildAt(2)).setText((currentStat[1].length()>0)?("("+currentStat[1]+")"):currentStat[1]);
			((TextView)aggregateStatsLeft.getChildAt(1)).setText(currentStat[0]);
			((TextView)aggregateStatsLeft.getChildAt(0)).setText(currentStat[2]);
		}
		else if(STATS_MIDDLE.equals(whichStat))
		{
			currentMiddleStat = choice;
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("currentMiddleStat"+"_"+activityId+"_", currentMiddleStat).commit();//indicate current choice
			CharSequence [] currentStat = statsCollection.elementAt(currentMiddleStat);
			((TextView)aggregateStatsMiddle.getChildAt(2)).setText((currentStat[1].length()>0)?("("+currentStat[1]+")"):currentStat[1]);
			((TextView)aggregateStatsMiddle.getChildAt(1)).setText(currentStat[0]);
			((TextView)aggregateStatsMiddle.getChildAt(0)).setText(currentStat[2]);
		}
		else if(STATS_RIGHT.equals(whichStat))
		{
			currentRightStat = choice;
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("currentRightStat"+"_"+activityId+"_", currentRightStat).commit();//indicate current choice
			CharSequence [] currentStat = statsCollection.elementAt(currentRightStat);
			((TextView)aggregateStatsRight.getChildAt(2)).setText((currentStat[1].length()>0)?("("+currentStat[1]+")"):currentStat[1]);
			((TextView)aggregateStatsRight.getChildAt(1)).setText(currentStat[0]);
			((TextView)aggregateStatsRight.getChildAt(0)).setText(currentStat[2]);
		}
		else if(STATS_CHART.equals(whichStat))
		{
			currentChartStat = choice;
			// choice is a chartchoicesArray position. The chart is redrawn from the data already
			// held.
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("currentChartStat"+"_"+activityId+"_", currentChartStat).commit();//indicate current choice
			chartStatsHeading.setText(chartchoicesArray[choice]);//update heading to reflect current stat
			drawChart();
		}
	}

	@SuppressWarnings("boxing")
	private void setStatsValues(final int index, String unitText, String statValue) {
		int statsLength = statsCollection.size();
		String indexAsStr = new Integer(index).toString();
		for (int i = 0; i < statsLength; i++) {
			CharSequence [] currentStat = statsCollection.elementAt(i);
			// Matched by id string; an id not in the collection is ignored. The entry array is
			// replaced, not edited.
			if(currentStat[3].equals(indexAsStr)) {
				statsCollection.set(i, new CharSequence[]{currentStat[0], unitText,statValue, indexAsStr});
				break;
			}
		}
	}

	private AlertDialog showChoices() {
		int currentChoice = getCurrentChoice(chosenStatsView);
		CharSequence[] chartChoices = getDialogChoices();
		
		return new AlertDialog.Builder(getContext())
           .setTitle(R.string.choose_stat)
           .setSingleChoiceItems(chartChoices, currentChoice, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    selectedStat = whichButton;

                    // The chart series is refreshed in the background, while setCurrentChoice
                    // stores the choice and redraws at once; chartUpdater redraws again when the
                    // data arrives.
					setCurrentChoice(chosenStatsView, selectedStat);
                    if(STATS_CHART.equals(chosenStatsView))
                    {
                    	launchUpdateThread(true,null); //refresh the chart series for the new stat
                    }
					resetStatsBg();
                }
            })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
				// -1 marks a cancelled choice, and the stored choices are left unchanged.
				selectedStat = -1;
				resetStatsBg();
			}
        	  
          }).create();
	}
	
    //To send data to UI thread once chart data changes has been made - Continuing on Chart Thread.
	final Runnable chartUpdater = new Runnable() {
		@Override
        public void run() {
			updateChartView();
        }
    };
    
    final Runnable statsUpdater = new Runnable() {
		@Override
        public void run() {
			updateStatsView();
        }
    };
    
	/**
	 * Assure that the chart has the correct value for current def choice
	 */
	private void updateChartView() {
		setCurrentChoice(STATS_CHART, currentChartStat);
	}
	
	/**
	 * Fills the chart series with the current weekly or monthly values
	 */
	private void updateSeries() {
		series.getPoints().clear();
		// The y axis always starts at zero.
		series.getActualYAxis().getScale().setMinimum(0d); //y axis starts at zero
		if(WEEK.equals(currentChart)) {
			//fill the series with our generated data
			for (int i = 0; i < weeklyStatsValueArray.length; i++) {
				ChartPoint entry =  new ChartPoint( i + 1,  weeklyStatsValueArray[i].value); //x/y
				series.getPoints().add(entry);
			}
		} else if(MONTH.equals(currentChart)) {
			//fill the series with our generated data
			for (int i = 0; i < monthlyStatsValueArray[1].length; i++) {
				ChartPoint entry =  new ChartPoint(i + 1,  monthlyStatsValueArray[1][i].value); //x/y
				series.getPoints().add(entry);
			}
			//fill the series with our generated data
			for (int i = 0; i < monthlyStatsValueArray[0].length; i++) {
				// Outside-month days are plotted only when their value is positive.
				if(monthlyStatsValueArray[0][i].value > 0) //plot only if appropriate
				{
					ChartPoint entry =  new ChartPoint(i + 1,  monthlyStatsValueArray[0][i].value); //x/y
					series2.getPoints().add(entry);
				}
			}
		}
	}
	
	//To send data to UI thread once stat & last days data has been calculated - Continuing on Stats Thread.
	private void updateStatsView() {
		statsTitle = ((TextView)findViewById(R.id.lastDaysTitle));
		statsTitle.setText(getChartTitle());
		
		setCurrentChoice(STATS_LEFT, currentLeftStat);
		setCurrentChoice(STATS_MIDDLE, currentMiddleStat);
		setCurrentChoice(STATS_RIGHT, currentRightStat);
	}
	
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
        case SHOW_STATS_CHOICES_DIALOG:
            dialog = showChoices();
            break;
        default:
            dialog = null;
        }
        return dialog;
    }
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		activityId = getAllSportApplication().getCurrentActivity().getId();
		// Rest detection counts as on when the activity's rest speed threshold is nonzero.
		restDetectionUsed =  ActivityFactors.getRestSpeedThreshold(activityId) != 0;
		ownerId = (int)ConfigurationManager.userId.get();
		
		// activityId and restDetectionUsed must be set before this, because setupViews filters the
		// stats and builds preference keys from them.
		setupViews();
        
		if(WEEK.equals(currentChart)) {
    		startDay = dateTime.getStartOfWeek();
    		endDay = dateTime.getEndOfWeek();
    	} else {
    		startDay = dateTime.getStartOfMonth();
    		endDay = dateTime.getEndOfMonth();
    	}
		//Update Display before retrieving values //thats why we call it twice
		updateStatsView();
		updateChartView();
		launchUpdateThread(false, null);
		// Kept so the trip list's exit button can restore the padding that is removed when the
		// list opens.
		initialTopPadding = this.getPaddingTop();// mPaddingTop
		myRunsView = (SimpleTripListView) findViewById(R.id.weeklyTripList);
		if (myRunsView.getVisibility() == View.VISIBLE ) {
			// update again
			myRunsView.refreshTripList();
		}	
	}
	
	@Override
	public void onResume() {
		launchUpdateThread(false,null);
		if (myRunsView.getVisibility() == View.VISIBLE ) {
			// update again
			myRunsView.onResume();
		}		
	}
	
	public boolean onTouch(View arg0, MotionEvent event) {
		boolean handled = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		ChartView chartView = (ChartView) findViewById(R.id.chartView);
		List<Object> hitTestInfo = chartView.hitTest(x, y);
		for (int i = 0; i < hitTestInfo.size(); i++) {
			Object hitObject = hitTestInfo.get(i);
			if (hitObject instanceof ChartPoint) {
				final ChartPoint hitTile = (ChartPoint)hitObject;
				// Down and move highlight the touched point. Its original border is saved so it
				// can be restored when the finger leaves the point or lifts.
				if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE) {
					if (prevPoint != hitObject) {
						if (prevPoint!=null) {
							prevPoint.setBorderColor(initialBorderColor);
							prevPoint.setLineWidth(initialBorderWidth);
							prevPoint=null;
						}
						initialBorderColor = hitTile.getBorderColor();
						initialBorderWidth = hitTile.getLineWidth();
						prevPoint=hitTile;
					}
					hitTile.setBorderColor(0xff8894f0);
					hitTile.setLineWidth(4);
				} else if(event.getAction()==MotionEvent.ACTION_UP) {
					ChartSeries series = hitTile.getSeries();
					int pi = series.getPoints().indexOf(hitTile);
					//we need to update stats on the current page which are the weekly stats
					DateTime dt = null;
					if(WEEK.equals(currentChart)) {
						// The weekly series always holds all 7 points, so the point index is the
						// day slot.
						ValueInterval valueInterval = weeklyStatsValueArray[pi];
						startDay = valueInterval.startTime;
						endDay = valueInterval.endTime;
						
						//let's start the Simple Trip ListView then ~
						myRunsView.setInterval(startDay, endDay);
						myRunsView.setupListView();
						// Opening the trip list hides the stats, buttons and chart and shows the
						// list and nav pane; the exit button reverses this.
						setPadding(-1, 0, -1, -1);
						findViewById(R.id.statsLinearLayout).setVisibility(View.GONE);
						findViewById(R.id.chartsButtons).setVisibility(View.GONE);
						findViewById(R.id.chartView).setVisibility(View.GONE);
						
						dt = new DateTime(startDay);
						((TextView)findViewById(R.id.weeklyTripList_heading)).setText(dt.getDate(true));
						
						findViewById(R.id.weeklyTripList_nav_pane).setVisibility(View.VISIBLE);
						myRunsView.setVisibility(View.VISIBLE);
					} else {
						if(chartView != null) {
							// The first series is filled from row 1 (weeks inside the month) and
							// series2 from row 0 (days of the first and last week that fall
							// outside the month). A hit on series index 0 therefore reads row 1,
							// and any other hit reads row 0.
							int si = chartView.getSeries().indexOf(series)==0?1:0; //series=0 indicates 2nd not 1st set, assigning of values has been done in reverse
							if(si == 0 && (pi > 0 || monthlyStatsValueArray[0][0].value <= 0))
								pi = monthlyStatsValueArray[0].length-1; //trailing outside-month week is the last slot
							ValueInterval valueInterval = monthlyStatsValueArray[si][pi];
							
							//To update interval we change the chart to week and populate it with the values of the touched week
							overwriteTimeInterval = false;
							startDay = valueInterval.startTime;
							endDay = valueInterval.endTime;	
							currentChart = WEEK;
							//Goal: Used to ignore checked event triggered by radio button selector, while chart loading is in process. So that we don't have a conflict
							ignoreOnCheckedEvent  = true;
							((RadioGroup)findViewById(R.id.ChartType)).check(R.id.weekButton);
							launchUpdateThread(false, new CallbackHandler() {
	                			public boolean callbackAction(Object inInfo, String inErrorMessage) {
	               					//After populating chart it will unlock the chart selector, to prevent multiple calls to the radiobutton and hence conflicts
	                				ignoreOnCheckedEvent  = false;	
	                				return true;
	                			}
	                		});
						}
					}
					//Reset the border so it does not stay highlighted after the touch
					hitTile.setBorderColor(initialBorderColor);
					hitTile.setLineWidth(initialBorderWidth);
		     	}
				handled = true;
				break;
			}
		}
		
		// A touch over no point clears any highlight left from an earlier move.
		if (!handled && prevPoint!=null) {
			prevPoint.setBorderColor(initialBorderColor);
			prevPoint.setLineWidth(initialBorderWidth);
			prevPoint = null;
		}
		
		return handled;
	}
	
	private int initialBorderColor;
	private int initialBorderWidth;
	private ChartPoint prevPoint=null;
	protected void setupViews() {
		// getting stat info
		try {
			CharSequence[] stringArray;
			// Activity ids 41, 4 and 7 use the ride stat list, 8 and 9 the run list, and all
			// others the generic list.
			if(activityId == ActivityManager.BMX_ID || activityId == ActivityManager.MTN_BIKING_ID
					|| activityId == ActivityManager.ROAD_BIKING_ID) {
				stringArray = getResources().getTextArray(R.array.select_stat_ride);
			} else if (activityId == ActivityManager.RUNNING_ID || activityId == ActivityManager.TRAIL_RUNNING_ID) {
				stringArray = getResources().getTextArray(R.array.select_stat_run);
			} else {
				stringArray = getResources().getTextArray(R.array.select_stat_generic);	
			}
			
			Vector <CharSequence> alphabeticallySortedStats = new Vector<CharSequence>();
			statsCollection = new Vector <CharSequence[]>();
			for (int i = 0; i < stringArray.length; i++) { 
				// for Stat Indexes which start at position 1, make sure this index is used from strings.xml.
				int currentStatIndex = (i+1);
				//Now only add into collection the paramaters that should be available based on whether rest detection is active
				if(restDetectionUsed || (currentStatIndex != SQLiteTripManager.DIST_ACTIVE_STAT_ID && currentStatIndex != SQLiteTripManager.TIME_ACTIVE_STAT_ID && currentStatIndex != SQLiteTripManager.TIME_RESTING_STAT_ID)) {
					// Entry layout: name, unit, value text ("--" until loaded), id as a string.
					statsCollection.add(new CharSequence [] {stringArray[i], "", "--", (new StringBuilder().append(currentStatIndex)).toString()});
					alphabeticallySortedStats.add(stringArray[i]);
				}
			}
			
			//Sort the stat names alphabetically
			Sort.sort(alphabeticallySortedStats, 
				new Comparator() {
					public int compareTo(Object item1, Object item2) {
						return ((String)item1).compareTo((String)item2);
					}
				}
			);
			
			int statCollectionSize = statsCollection.size();
			Vector<CharSequence[]> sortedData = new Vector<CharSequence[]>(statCollectionSize);
			int wonLostStatIndex = -1; //remember the index of the combined won/lost stat
			choicesArray = new CharSequence[statCollectionSize];
			for (int i = 0; i < statCollectionSize; i++) {
				for (int j = 0; j < statCollectionSize; j++) {
					CharSequence [] currentStat = statsCollection.elementAt(j);
					// Entries are matched back by name, so names must be unique. With a duplicate,
					// the first entry would be added twice and the other dropped.
					if(alphabeticallySortedStats.elementAt(i).equals(currentStat[0])) {
						sortedData.add(currentStat);
						// Remembers where id 14 lands so the chart list can omit it.
						if((new Integer(currentStat[3].toString())).intValue() == SQLiteTripManager.RACE_RESULTS_STAT_ID) {
							wonLostStatIndex = i;
						}
						choicesArray[i] = currentStat[0];
						break;
					}
				}
			}
			
			// From here statsCollection is in the same alphabetical order as choicesArray. A
			// dialog position for the left, middle and right tiles is therefore also an index into
			// statsCollection.
			statsCollection = sortedData;
			// The defaults are positions in the sorted list and need at least 9 entries. With 11
			// stats, left defaults to 7 and right to 2.
			int defCurrentLeftStat = choicesArray.length-4;
			int defCurrentRightStat = choicesArray.length-9;
			// Choices are stored as positions under keys per activity id, such as
			// "currentLeftStat_<id>_". The list is three entries shorter when rest detection is
			// off, so a stored position refers to a different stat after that setting changes.
			currentLeftStat = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("currentLeftStat"+"_"+activityId+"_", defCurrentLeftStat);//indicate current choice
			currentMiddleStat = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("currentMiddleStat"+"_"+activityId+"_", 0);//indicate current choice
			currentRightStat = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("currentRightStat"+"_"+activityId+"_", defCurrentRightStat);//indicate current choice
			currentChartStat = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("currentChartStat"+"_"+activityId+"_", 0);//indicate current choice
			currentChart = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("currentChart"+"_"+activityId+"_", WEEK);//indicate current choice

			//the chart offers every stat except the combined won/lost stat
			chartchoicesArray = new CharSequence[choicesArray.length-1];
			int fillIndex=0;
			for(int i = 0; i < choicesArray.length; i++) {
				if(wonLostStatIndex != i ) {
					chartchoicesArray[fillIndex] = choicesArray[i];
					fillIndex++;
				}
			}
			// setup the arrays needed to display stats and chart info for this week 
			weeklyStatsValueArray = new ValueInterval[7];//Monday to Sunday
			for (int i = 0; i < 7; i++) {
				weeklyStatsValueArray[i] = new ValueInterval();
			}
			int weeksInMonth = weeksInCurrentMonth();
			monthlyStatsValueArray = new ValueInterval [2][weeksInMonth];
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < monthlyStatsValueArray[i].length; j++) {
					monthlyStatsValueArray[i][j] = new ValueInterval();
				}
			}
			
			RadioGroup firstSelector = (RadioGroup) this.findViewById(R.id.ChartType);
			if(WEEK.equals(currentChart))
				firstSelector.check(R.id.weekButton);
			else //MONTH
				firstSelector.check(R.id.monthButton);
			firstSelector.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, final int checkedId)
                    { 
                    	//Goal: Preventing clicking on radio button while chart is being loaded
                    	if(!ignoreOnCheckedEvent) {
	                    	if(checkedId == R.id.weekButton) {
	                    		currentChart = WEEK;
	                    	} else {
	                    		currentChart = MONTH;
	                    		
	                    		//Switching to month resets the interval to the current month
	                    		overwriteTimeInterval = true;
	                    	}
	                    	PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("currentChart"+"_"+activityId+"_", currentChart ).commit();//indicate current choice
	                    	launchUpdateThread(false, null);
                    	}
                    }
                }
            );
			//Empty click listeners; the selection is handled by the radio group listener
			View.OnClickListener tw = new View.OnClickListener() {
				public void onClick(View v) {
				}
			};
			((Button)this.findViewById(R.id.weekButton)).setOnClickListener(tw);
			((Button)this.findViewById(R.id.monthButton)).setOnClickListener(tw);
			
			drawChart(); //Placed in separate function for updating at every user activity
        
			// setting up aggregate stats
			aggregateStatsLeft = (LinearLayout) findViewById(R.id.aggregatelinearLayoutLeft);
			aggregateStatsLeft.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {	
					aggregateStatsLeft.setBackgroundResource(R.drawable.stat_name);
					chosenStatsView = STATS_LEFT;
					showDialog(SHOW_STATS_CHOICES_DIALOG);
				}
			});
			
			aggregateStatsMiddle = (LinearLayout) findViewById(R.id.aggregatelinearLayoutMiddle);
			aggregateStatsMiddle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					aggregateStatsMiddle.setBackgroundResource(R.drawable.stat_name);
					chosenStatsView = STATS_MIDDLE;
					showDialog(SHOW_STATS_CHOICES_DIALOG);
				}
			});
			
			aggregateStatsRight = (LinearLayout) findViewById(R.id.aggregatelinearLayoutRight);
			aggregateStatsRight.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					aggregateStatsRight.setBackgroundResource(R.drawable.stat_name);
					chosenStatsView = STATS_RIGHT;
					showDialog(SHOW_STATS_CHOICES_DIALOG);
				}
			});	
			
			chartStatsHeading = (TextView)findViewById(R.id.statsChartHeadingText);
			chartStatsHeading.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					chosenStatsView = STATS_CHART;
					showDialog(SHOW_STATS_CHOICES_DIALOG);
				}
			});
			
			((ImageButton)findViewById(R.id.weeklyTripList_exit_button)).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	setPadding(-1, initialTopPadding, -1, -1);
            		findViewById(R.id.statsLinearLayout).setVisibility(View.VISIBLE);
            		findViewById(R.id.chartsButtons).setVisibility(View.VISIBLE);
            		findViewById(R.id.chartView).setVisibility(View.VISIBLE);

                	findViewById(R.id.weeklyTripList_nav_pane).setVisibility(View.GONE);
                	findViewById(R.id.weeklyTripList).setVisibility(View.GONE);
                	launchUpdateThread(false,null);
                }
            });

		} catch (Throwable th) {
			Log.e("SV::SV", "Error setting up view: " + th);
		}
	}

	// Holds a stat value and the time interval it was computed for
	private class ValueInterval {
		private double value;
		private long startTime;
		private long endTime;
	}
}
