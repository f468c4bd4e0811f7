/*
 * Fills four filter spinners once the view's XML children have inflated. The activity spinner
 * lists a localized all-activities entry followed by each activity name from ActivityManager, in
 * vector order. The distance, difficulty and trailhead spinners read fixed string-array resources
 * through setupSpinner in single-choice mode.
 */
package com.welvavex.allsport.activitycenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welvavex.allsport.AllSportView;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.android.GpsAppActivities;

import java.util.Vector;

public class SearchFiltersView extends AllSportView
{
  public SearchFiltersView( Context context )
  {
    super( context );
  }

  public SearchFiltersView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  private void setupViews()
  {
    Vector activities = ActivityManager.getActivities();
    Debug.debugWrite( "SFV activities.size=" + activities.size() );

    // One extra slot holds the all-activities entry. For example, 3 activities give length 4:
    // index 0 holds the all entry and indexes 1 to 3 hold the names. An empty vector leaves only
    // the all entry.
    String[] activityNames = new String[activities.size() + 1];

    activityNames[0] = getString( R.string.all_activities );

    for ( int i = 0; i < activities.size(); i++ )
    {
      // The cast requires every element to be GpsAppActivities; any other type throws
      // ClassCastException.
      GpsAppActivities ga = (GpsAppActivities) activities.elementAt( i );
      activityNames[i + 1] = ga.getName();
    }
    Spinner activitySpinner = (Spinner) findViewById( R.id.activitySpinner );
    Debug.debugWrite( "SFV activityNames.length=" + activityNames.length );
    ArrayAdapter aa = new ArrayAdapter( getContext(), android.R.layout.simple_spinner_item, activityNames );
    aa.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
    activitySpinner.setAdapter( aa );

    setupSpinner( R.id.distSpinner, R.array.select_search_distance, false );
    setupSpinner( R.id.difficultySpinner, R.array.select_search_difficulty, false );
    setupSpinner( R.id.trailHeadSpinner, R.array.select_search_trailhead, false );
  }

  /**
   * Child views can be found only after inflation, so setup runs here rather than in a
   * constructor.
   */
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    setupViews();
  }

  /**
   * When true, both the closed and the dropdown rows use the multiple-choice list layout;
   * otherwise standard spinner rows are used. Every call in this class passes false.
   */
  protected void setupSpinner( int spinnerid, int arrayid, boolean multiplechoice )
  {
    Spinner spinner = (Spinner) findViewById( spinnerid );
    ArrayAdapter a;
    if ( multiplechoice )
    {
      a = ArrayAdapter.createFromResource( getContext(), arrayid, android.R.layout.simple_list_item_multiple_choice );
      a.setDropDownViewResource( android.R.layout.simple_list_item_multiple_choice );
    }
    else
    {
      a = ArrayAdapter.createFromResource( getContext(), arrayid, android.R.layout.simple_spinner_item );
      a.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
    }
    spinner.setAdapter( a );
  }

}
