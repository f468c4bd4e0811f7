/*
 * Shows the laps of a trip through a LapTreeView and a lap list, and callers refresh them by
 * posting work to a handler rather than touching the views directly. updateLaps rebuilds the lap
 * tree's list; updateStats refreshes the current lap and redraws the list rows.
 */
package com.welvavex.allsport.tripview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.welvavex.allsport.AllSportView;
import com.welvavex.allsport.map.R;

public class TripLapsView extends AllSportView {
    
    final Handler statsUpdateHandler = new Handler();
    final Runnable updateStats = new Runnable() {
        public void run() {
            // The tree view is looked up on each run, so it is found once the layout has been
            // inflated.
            lapTreeView = (LapTreeView)findViewById(R.id.LapTreeView);
            lapTreeView.updateCurrentLap();
            ((ExpandableListView)findViewById(R.id.LapList)).invalidateViews();
        }
    };
    
    final Runnable updateLaps = new Runnable() {
        public void run() {
            lapTreeView = (LapTreeView)findViewById(R.id.LapTreeView);
            lapTreeView.setupListView();
        }
    };
    private LapTreeView lapTreeView;
    
	public TripLapsView(Context context) {
		super(context);
	}

	public TripLapsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void updateLaps() {
        statsUpdateHandler.post(updateLaps);
	}
	
    public void updateStats() {
        statsUpdateHandler.post(updateStats);
    }
}
