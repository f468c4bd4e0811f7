/*
 * Lists trip search results from the trip manager's search-results cursor, and asks the parent
 * search view for more web results as the user nears the end of the list. A footer progress row is
 * attached on inflate, then removed or re-added on each refresh depending on whether the parent
 * reports more results and no error. Each resume reloads the cursor, rebinds it and restores the
 * last scroll position. Tapping a row opens the trip preview with that row's id. setParentView
 * must be called before the first refresh, since refreshResults uses parentView without a null
 * check.
 */
package com.welvavex.allsport;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welvavex.allsport.activitycenter.SearchView;
import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

public class SearchResultsListView extends AllSportView {
	
	private Context 				context;

	private SimpleCursorAdapter 	tripAdapter;
	private Cursor 					tripsCursor;
	private SearchView 				parentView;
	private ListView				searchResultsListView;
	private View					progressBarWLabel;
	/**
	 * First visible row, recorded while scrolling and reapplied with setSelection after each
	 * refresh.
	 */
	private int						savedPosition;
	
	public SearchResultsListView(Context context) {
		super(context);
		this.context = context;
	}
	
	public SearchResultsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	public void onDestroy() {
		// Releases the cursor from the latest refresh; it is null if no refresh has run yet.
		if (tripsCursor != null)
			tripsCursor.close();
		super.onDestroy();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		searchResultsListView = (ListView)findViewById(R.id.SearchTripList);
		/* Attach Footer View Progress Indicator */
		progressBarWLabel = inflate(context, R.layout.progressbar_w_label, null);
		((TextView) progressBarWLabel.findViewById(R.id.progress_label)).setText(R.string.status_loadingMoreResults);
		// The footer is attached before refreshResults sets an adapter, which older ListView
		// versions require.
		searchResultsListView.addFooterView(progressBarWLabel);
		searchResultsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (parentView != null && parentView.hasMoreResults() && !parentView.errorOccured()) {
					if (visibleItemCount > 0) {
						// Fires once the last visible row reaches the end. For example, with first
						// row 10, 5 rows visible and 15 in total, 10 + 5 >= 15 requests more
						// trips.
						if (firstVisibleItem + visibleItemCount >= totalItemCount) {
							// Only search online if not already searching online
							if (!parentView.isSearchInProgress())
								parentView.searchMoreTripsOnWeb();
						}
						savedPosition = firstVisibleItem;
					}
				}
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) { }	
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshResults();
	}
	
	public void refreshResults()
	{
		// The previous cursor is closed before a new one replaces it in the field.
		if (tripsCursor != null)
			tripsCursor.close();
		SQLiteTripManager stm = (SQLiteTripManager) TripManager.getInstance();
		tripsCursor = stm.getAllTripSearchResultsCursor();
		if (tripsCursor.getCount() == 0)
			showToast(R.string.no_results);
		
		if (tripAdapter == null) {
	         
  			// The adapter is built only once. Its getView binds rows itself from the tripsCursor
  			// field, so that field and the adapter's cursor must be the same object, which the
  			// changeCursor call below keeps true.
  			tripAdapter = new SimpleCursorAdapter(getContext(),
                   R.layout.list_item_mytrip, 
                   tripsCursor, 
                   new String[] {"name", "total_distance", "total_time"},
                   new int[] {R.id.NameView, R.id.DetailView1, R.id.DetailView2}) {
  				
  				@Override
      			public View getView(int position, View convertView, ViewGroup parent) {
  					UnitFormatter mUnitFormatter = new UnitFormatter();
  					View v = convertView;
              		if (v == null) {
                  		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  		v = vi.inflate(R.layout.list_item_mytrip, null);
               		}
               		// The shared cursor is moved to this row before any column is read.
               		tripsCursor.moveToPosition(position);
               		// The id is read now and captured as final, so the listener opens this row.
               		// Rebinding a reused view attaches a new listener.
               		final int tripID = tripsCursor.getInt(tripsCursor.getColumnIndex("_id"));
               		TextView t = (TextView) v.findViewById(R.id.NameView);
               		t.setText(tripsCursor.getString(tripsCursor.getColumnIndex("name")));
               		t = (TextView) v.findViewById(R.id.DetailView1);
               		t.setText(mUnitFormatter.getDistanceValue(tripsCursor.getLong(tripsCursor.getColumnIndex("total_distance"))));
               		t = (TextView) v.findViewById(R.id.DetailView2);
               		t.setText(mUnitFormatter.getTimeValue(tripsCursor.getLong(tripsCursor.getColumnIndex("total_time"))));
      				ImageButton actionButton =  (ImageButton) v.findViewById(R.id.QuickActionButton);
      				actionButton.setVisibility(View.GONE);
      				
      				v.setOnClickListener(new OnClickListener() {
             			@Override
                 		public void onClick(View v) {
             				Intent myIntent = new Intent(getBaseActivity(), SearchResultsTripPreview.class);
             				// SearchResultsTripPreview reads this extra with a default of -1.
             				myIntent.putExtra("tripID", tripID);
             				getBaseActivity().startActivity(myIntent);
         				}

                 	});
      			return v;
      			}
  				
  			};
         searchResultsListView.setAdapter(tripAdapter);
		}
		else {
			tripAdapter.changeCursor(tripsCursor);
		}
		// The footer stays only while more results exist and no error occurred. The count check
		// keeps it from being added twice.
		if (!parentView.hasMoreResults() || parentView.errorOccured())
			searchResultsListView.removeFooterView(progressBarWLabel);
		else {
			if (searchResultsListView.getFooterViewsCount() == 0)
				searchResultsListView.addFooterView(progressBarWLabel);
		}
		searchResultsListView.setSelection(savedPosition);
	}

	public void setParentView(SearchView view) {
		parentView = view; 
	}

}
