package com.welvavex.allsport.activitycenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.welvavex.allsport.AllSportView;
import com.welvavex.allsport.SearchResultsListView;
import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.android.GpsAppActivities;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.restapi.FindTrips;

/**
 * 
 * Implements various behaviors for the searching activity center activity view.
 * Makes use of the SearchResultsListView, FindTrips and other User Interface
 * features. Handles user Search filter preferences.
 * 
 * 
 */
public class SearchView extends AllSportView {
    /**
     * Not read or written by this class.
     */
    public static int ACTIVITY_DIALOG_ID;
    /**
     * Page size for every request; the first search asks for rows 0..24 and each further page asks
     * for 25 more.
     */
    private final int MAX_RESULTS_PER_SEARCH = 25;
    private SearchResultsListView resultListView;
    protected static final int SEARCH_FILTERS_DIALOG = 1000;
    
    private boolean errorOccured = false;
    private boolean searchInProgress = false;
    private String lastSearchString;
    private Activity[] lastSelectedActivities;
    private String lastSelectedMinDist;
    private String lastSelectedMaxDist;
    private String lastSelectedMinDur;
    private String lastSelectedMaxDur;
    private String lastSelectedMinDif;
    private String lastSelectedMaxDif;
    private String lastSelectedMaxDistFromMe;
    private String lastLat;
    private String lastLon;

    private ProgressBar progressBar;
    private Handler handler;

    //need the localized values from the string-array
    private CharSequence[] select_search_distance_min;
    private CharSequence[] select_search_distance_max;
    private CharSequence [] select_search_difficulty_min;
    private CharSequence [] select_search_difficulty_max;
    private CharSequence [] select_search_trailhead_max;
    
    private SQLiteTripManager sqliteTM;
    private FindTrips currentFindTrips;
    
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the results data. All the in memory variables and SQLite backing
     * database.
     */
    private void clearResults() {
        // Resetting the count to 0 makes hasMoreResults false until the next successful response.
        ConfigurationManager.searchResultNum.set( 0 );
        sqliteTM.clearTripSearchResults();
        errorOccured         = false;
        lastSearchString     = null;
        lastSelectedActivities = null;
        lastSelectedMinDist  = null;
        lastSelectedMaxDist  = null;
        lastSelectedMinDur   = null;
        lastSelectedMaxDur   = null;
        lastSelectedMinDif   = null;
        lastSelectedMaxDif   = null;
        lastSelectedMaxDistFromMe = null;
        lastLat              = null;
        lastLon              = null;        
    }

    /**
     * Starts a trip find on the web service.
     * 
     * @param start index of first result to find. This is zero based but when
     *            defining the extent of the search it is added to the number of
     *            results to return (1 based).
     * @param numResults the maximum number of results to return for the search
     * @param searchString string to search foe or null to ignore. Results will
     *            match this string in title or comment
     * @param activities the activities to search for or null for any activity.
     *            May only be one
     * @param minDist the minimum distance value for search Trip results. Must
     *            be specified with the same units as maxDist.
     * @param maxDist the maximum distance value for search Trip results. Must
     *            be specified with the same units as minDist.
     * @param minDur the minimum duration value for search Trip results Must be
     *            specified with the same units as maxDist.
     * @param maxDur the maximum duration value for search Trip results Must be
     *            specified with the same units as minDist.
     * @param minDif the minimum difficulty value for search Trip results
     * @param maxDif the maximum difficulty value for search Trip results
     * @param maxDistFr the maximum distance from the user location
     * @param lat the latitude of the user location
     * @param lon the longitude of the user location
     */
    private void searchTripsOnWeb( int start, int numResults, String searchString, Activity[] activities,
            String minDist, String maxDist, String minDur, String maxDur, String minDif, 
            String maxDif, String maxDistFr, String lat, String lon ) {
        // Both callbacks clear searchInProgress and then notify the UI handler. Failure passes the
        // exception as the message object so the handler shows a toast. Success passes no object,
        // so the handler refreshes the list.
        RestAPISuccessFailureListener listener = new RestAPISuccessFailureListener() {
            public void onRestAPIMethodCallFailure( RestAPIMethod methodRan, Exception error_msg ) {
                errorOccured     = true;
                searchInProgress = false;
                Message message  = new Message();
                message.obj = error_msg;
                handler.sendMessage( message );
            }

            public void onRestAPIMethodCallSuccess( RestAPIMethod methodRan ) {
                if( methodRan != currentFindTrips ) {
                    return;
                }
                ((SQLiteTripManager)TripManager.getInstance()).insertTripResults(((FindTrips)methodRan).getResults());
                int resultNum = ((FindTrips)methodRan).getResultNum();                
                // The stored total is capped at 1000. If the service reports 4200 matches, paging
                // stops once 1000 rows are held locally.
                ConfigurationManager.searchResultNum.set( ( resultNum < 1000 ) 
                                    ? resultNum : 1000 );
                searchInProgress = false;
                handler.sendEmptyMessage( 0 );
            }
        };
        // The criteria are kept so searchMoreTripsOnWeb can repeat this query. They are saved
        // before execute, so they survive a failed request.
        lastSearchString     = searchString;
        lastSelectedActivities = activities;
        lastSelectedMinDist  = minDist;
        lastSelectedMaxDist  = maxDist;
        lastSelectedMinDur   = minDur;
        lastSelectedMaxDur   = maxDur;
        lastSelectedMinDif   = minDif;
        lastSelectedMaxDif   = maxDif;
        lastSelectedMaxDistFromMe = maxDistFr;
        lastLat              = lat;
        lastLon              = lon;
        // The end index is inclusive. start 0 with 25 results asks for 0..24, and start 25 asks
        // for 25..49.
        FindTrips findTrips = new FindTrips( listener, searchString, start, start + numResults - 1, activities,
                minDist, maxDist, minDur, maxDur, minDif, maxDif, maxDistFr, lat, lon );
        try {
            // The flag is set before execute so that a callback fired during execute can still
            // clear it afterwards.
            searchInProgress = true;
            currentFindTrips = findTrips;
            findTrips.execute();
        } catch ( Exception e ) {
            e.printStackTrace();
            errorOccured          = true;
            searchInProgress      = false;
            Message message       = new Message();
            message.obj           = e;
            handler.sendMessage( message );
        }
    }
    
    /**
     * Creates the visible elements, assigns values and sets visibility states.
     */
    private void setupViews() {
        select_search_distance_min   = getContext().getResources().getTextArray( R.array.select_search_distance_min );
        select_search_distance_max   = getContext().getResources().getTextArray( R.array.select_search_distance_max );
        select_search_difficulty_min = getContext().getResources().getTextArray( R.array.select_search_difficulty_min );
        select_search_difficulty_max = getContext().getResources().getTextArray( R.array.select_search_difficulty_max );
        select_search_trailhead_max  = getContext().getResources().getTextArray( R.array.select_search_trailhead_max  );
        Button searchFiltersButton   = (Button)findViewById( R.id.SearchFiltersButton );
        searchFiltersButton.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                showDialog( SEARCH_FILTERS_DIALOG );
            }
        } );
        progressBar = ( (ProgressBar)findViewById( R.id.searchresults_progress_bar ) );
        progressBar.setVisibility( View.GONE );
        // Every message ends the search, so the progress bar is hidden first. A WelvavexException
        // shows its own message, and any other exception shows the generic search error.
        handler = new Handler() {
            public void handleMessage( Message msg ) {
                progressBar.setVisibility( View.GONE );
                if( msg.obj == null | ! ( msg.obj instanceof Exception ) ) {
                    resultListView.refreshResults();
                } else {
                    if( msg.obj instanceof WelvavexException ) {
                        showToast( ( (Exception)msg.obj ).getMessage() );
                    } else {
                        showToast( R.string.error_search );
                    }
                }
            }
        };
        Button searchTripButton = (Button)findViewById( R.id.searchButton);
        searchTripButton.setOnClickListener( new Button.OnClickListener() {
            public void onClick(View v) {
                progressBar.setVisibility( View.VISIBLE );
                SharedPreferences settings   = PreferenceManager.getDefaultSharedPreferences(getContext());
                // -1 means no activity filter was ever saved. Index 0 is the "any activity" entry,
                // and index n selects entry n-1 of ActivityManager's list.
                int activitySelection        = settings.getInt("search_filters_activity_index",-1);
                int distSelection            = settings.getInt("search_filters_distance_index", 0);
                int difSelection             = settings.getInt("search_filters_difficulty_index", 0);
                int nearSelection            = settings.getInt("search_filters_trailhead_index", 0);

                Activity[] activityArray = new Activity [1];
                activityArray[0] = getAllSportApplication().getCurrentActivity();
                // A null array asks the service for trips of any activity.
                if( activitySelection <= 0 ) {
                    activityArray = null;
                } else {
                    activityArray[0] = (GpsAppActivities)ActivityManager.getActivities().get(activitySelection-1);
                    Debug.debugWrite( "SV searching for activities:"+activityArray[0].getName() );
                }
                // The near-me box forces the second trailhead entry, whatever filter is saved.
                if( ( (CheckBox)findViewById( R.id.nearMeCheckBox ) ).isChecked() ) {
                    nearSelection = 1;
                }                
                String currentLatStr = null;
                String currentLonStr = null;
                // A fix is only required when a trailhead distance is selected. Without one, lat
                // and lon are sent as null.
                GpsFixData fix       = LocationManager.getActiveLocationManager().getFastFixPosition();
                if( fix != null ) {
                    currentLatStr  = String.valueOf( fix.getLatitude() );
                    currentLonStr  = String.valueOf( fix.getLongitude() );
                } else if( nearSelection > 0 ) {
                    // The bar was shown at the start of this click, so it must be hidden before
                    // the early return.
                    progressBar.setVisibility( View.GONE );
                    showToast( R.string.cantSearchNoLocation );
                    return;
                }
                String searchStr = ( (EditText)findViewById( R.id.searchEditText ) ).getText().toString();
                // Clearing first keeps old and new results from mixing in SQLite. It also resets
                // the saved criteria, which searchTripsOnWeb then sets again.
                clearResults();
                // One saved index selects both the min and the max entry, so each pair of
                // localized arrays must have the same length and order. Duration limits are never
                // sent from here.
                searchTripsOnWeb( 0, MAX_RESULTS_PER_SEARCH, searchStr, activityArray, 
                        select_search_distance_min[distSelection].toString(), select_search_distance_max[distSelection].toString(), 
                        null, null, 
                        select_search_difficulty_min[difSelection].toString(), select_search_difficulty_max[difSelection].toString(), 
                        select_search_trailhead_max[nearSelection].toString(), 
                        currentLatStr, currentLonStr );
            }
        } );

    }

    public boolean errorOccured() {
        return errorOccured;
    }

    /**
     * Checks for more search results. This method can compare the SQLite size
     * with the search result found from the web in the last search attempt as
     * stored in the configuration manager. The configuration manager is only
     * updated when a search result is received from the web service. The
     * database can be cleared to placed in a state with no results in memory
     * but the search result will remain at its record of last found if that was
     * positive.
     * 
     * @return true if more results are available than are stored locally
     */
    public boolean hasMoreResults() {
        // The count records the service total from the last response and is capped at 1000. Local
        // rows grow with each page, so this turns false once every reported row is stored.
        return ( ConfigurationManager.searchResultNum.get() > sqliteTM.getTripSearchResultCount() );
    }

    public boolean isSearchInProgress() {
        return searchInProgress;
    }

    /**
     * Creates Dialogs handled by this class.
     */
    protected Dialog onCreateDialog( int id ) {
         Dialog dialog = null;
        // Only SEARCH_FILTERS_DIALOG is built here. Any other id returns null.
        if( id == SEARCH_FILTERS_DIALOG ) {
            SharedPreferences settings              = PreferenceManager.getDefaultSharedPreferences(getContext());
            int activityIndex                       = settings.getInt( "search_filters_activity_index", -1 );
            int distIndex                           = settings.getInt( "search_filters_distance_index", 0 );
            int difIndex                            = settings.getInt( "search_filters_difficulty_index", 0 );
            int nearIndex                           = settings.getInt( "search_filters_trailhead_index", 0 );
            View layout                             = ( (LayoutInflater)getContext().getSystemService(
                                                                    Context.LAYOUT_INFLATER_SERVICE ) )
                                                    .inflate( R.layout.search_filters, null );
            final Spinner activitySpinner           = (Spinner)layout.findViewById( R.id.activitySpinner );
            GpsAppActivities currentActivity        = getAllSportApplication().getCurrentActivity();
            // The +1 skips the "any activity" entry at spinner position 0. If the current activity
            // is not in the list, indexOf gives -1 and the spinner shows "any".
            int activityToSelect                    = ActivityManager.getActivities().indexOf( currentActivity ) + 1;
            // A saved choice overrides the current activity.
            if( activityIndex != -1 ) {
                activityToSelect                      = activityIndex;
            }
            activitySpinner.setSelection( activityToSelect );
            final Spinner distSpinner               = (Spinner)layout.findViewById( R.id.distSpinner );
            distSpinner.setSelection( distIndex );
            final Spinner difSpinner                = (Spinner)layout.findViewById( R.id.difficultySpinner );
            difSpinner.setSelection( difIndex );
            final Spinner nearSpinner               = (Spinner)layout.findViewById( R.id.trailHeadSpinner );
            nearSpinner.setSelection( nearIndex );
            final AlertDialog filtersDialog         = new AlertDialog.Builder(getContext()).setView( layout ).create();
            Button cancelButton                     = (Button)layout.findViewById( R.id.search_filters_cancel_button );
            cancelButton.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v ) {
                    filtersDialog.dismiss();
                }
            } );
            Button okButton                         = (Button)layout.findViewById( R.id.search_filters_ok_button );
            okButton.setOnClickListener( new View.OnClickListener() {
                // The search text is read when this listener is created, not when OK is pressed.
                final String searchString =  ( (EditText)findViewById( R.id.searchEditText ) ).getText().toString();
                public void onClick( View v ) {
                    filtersDialog.dismiss();
                    Activity[] activityArray = new Activity [1];
                    activityArray[0] = getAllSportApplication().getCurrentActivity();
                    Debug.debugWrite( "SV searching for activitys:"+activityArray[0].getName() );
                    SharedPreferences settings    = PreferenceManager.getDefaultSharedPreferences( getContext() );
                    SharedPreferences.Editor editor = settings.edit();
                    // The choices are persisted so the Search button and the next opening of this
                    // dialog use the same filters.
                    editor.putInt( "search_filters_activity_index", activitySpinner.getSelectedItemPosition() );
                    editor.putInt( "search_filters_distance_index", distSpinner.getSelectedItemPosition() );
                    editor.putInt( "search_filters_difficulty_index", difSpinner.getSelectedItemPosition() );
                    editor.putInt( "search_filters_trailhead_index", nearSpinner.getSelectedItemPosition() );
                    editor.commit();
                    int activitySelection         = activitySpinner.getSelectedItemPosition();
                    Debug.debugWrite( "SV searching for activitySelection:"+activitySelection );
                    if( activitySelection <= 0 ) {
                        activityArray = null;
                    } else {
                        activityArray[0] = (GpsAppActivities)ActivityManager.getActivities().get(activitySelection-1);
                        Debug.debugWrite( "SV searching for activities:"+activityArray[0].getName() );
                    }
                    // These positions index the same localized arrays as the Search button does.
                    int distSelection             = distSpinner.getSelectedItemPosition();
                    int difSelection              = difSpinner.getSelectedItemPosition();
                    int nearSelection             = nearSpinner.getSelectedItemPosition();
                    
                    String currentLatStr = null;
                    String currentLonStr = null;
                    GpsFixData fix       = LocationManager.getActiveLocationManager().getFastFixPosition();
                    // The progress bar is shown only after this check, so the early return has
                    // nothing to hide.
                    if( fix != null ) {
                        currentLatStr  = String.valueOf( fix.getLatitude() );
                        currentLonStr  = String.valueOf( fix.getLongitude() );
                    } else if( nearSelection > 0 ) {
                        showToast( R.string.cantSearchNoLocation );
                        return;
                    }
                    progressBar.setVisibility( View.VISIBLE );
                    clearResults();
                    searchTripsOnWeb( 0, MAX_RESULTS_PER_SEARCH, searchString, activityArray, 
                            select_search_distance_min[distSelection].toString(), select_search_distance_max[distSelection].toString(), 
                            null, null, 
                            select_search_difficulty_min[difSelection].toString(), select_search_difficulty_max[difSelection].toString(), 
                            select_search_trailhead_max[nearSelection].toString(), 
                            currentLatStr, currentLonStr );
                }
            } );
            dialog               = filtersDialog;
        }
        return dialog;
    }

    public void onDestroy() {
        // The list view is released before the base view tears down.
        resultListView.onDestroy();
        super.onDestroy();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // sqliteTM must be set before setupViews. The singleton is assumed to be a
        // SQLiteTripManager.
        sqliteTM            = (SQLiteTripManager)TripManager.getInstance();
        resultListView      = (SearchResultsListView)findViewById( R.id.SearchResultsView );
        resultListView.setParentView( this );
        setupViews();
    }

    /**
     * Reissues a find on the same criteria but if more records were found than
     * were returned in the previous find will also move the starting index up
     * so that prior successful finds will not be replicated. Also if the
     * records in SQLite change it will affect the new starting offset.
     */
    public void searchMoreTripsOnWeb() {
        // The offset is the local row count, so 25 stored rows give a next request for 25..49.
        // Rows removed from SQLite in between move this offset back.
        int offsetToStartAt  = sqliteTM.getTripSearchResultCount();  
        searchTripsOnWeb( offsetToStartAt, MAX_RESULTS_PER_SEARCH, lastSearchString, lastSelectedActivities, 
                    lastSelectedMinDist, lastSelectedMaxDist, 
                    lastSelectedMinDur, lastSelectedMaxDur, 
                    lastSelectedMinDif, lastSelectedMaxDif, 
                    lastSelectedMaxDistFromMe, 
                    lastLat, lastLon );
    }

}
