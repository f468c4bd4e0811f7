/*
 * Shows up to seven trip statistics in fixed layout slots, each slot a label TextView above a
 * group that holds a value TextView and a unit TextView. The label's view id also stores the id of
 * the field it shows, so a refresh can find each slot's field again from the views alone. After
 * inflation the slots are filled from the stored field list and get this view as their click
 * listener. Later, updateStats posts a refresh onto the handler, so the text changes run on the
 * handler's thread.
 */
package com.welvavex.allsport.tripview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.allsport.map.R;
import com.welvavex.outdoors.gpsapp.TripField;
import com.welvavex.outdoors.gpsapp.TripFieldManager;

import java.util.Vector;

public class TripStatsView extends StatsViewListener implements View.OnClickListener {

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the view, so posted
	 * refreshes run there.
	 */
	final Handler statsUpdateHandler = new Handler();
	
	final Runnable updateStats = new Runnable() {
		public void run() {
        	// Refresh every stat layout with the current value of its field
        	Vector statLayouts = getStatLayouts();
			for(int i=0;i<statLayouts.size();i++) {
				LinearLayout statLayout = (LinearLayout)statLayouts.elementAt(i);
				TextView field = (TextView)statLayout.getChildAt(0);
				// Reads back the field id that updateStat stored as the label's view id.
				TripField stat = TripFieldManager.getFieldById(field.getId());
				updateStat(statLayout, stat);
			}
		}
	};
	public TripStatsView(Context context) {
		super(context);
	}

	public TripStatsView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	private void updateStat(LinearLayout statLayout, TripField stat){
		if(stat == null) {
			//set values to empty stuff
			((TextView)statLayout.getChildAt(0)).setId(0);
			((TextView)statLayout.getChildAt(0)).setText("");
			
			ViewGroup valueLayout = (ViewGroup)statLayout.getChildAt(1);
			((TextView)valueLayout.getChildAt(0)).setText("----");
			((TextView)valueLayout.getChildAt(1)).setText("");
		} else {
			String label = stat.getName();

			// Names longer than ten characters fall back to the short name: a 12-character name
			// shows its short form, while a name of exactly 10 characters is kept.
			if(label.length() > 10) {
				label = stat.getShortName();
			}

			((TextView)statLayout.getChildAt(0)).setId(stat.getId());
			((TextView)statLayout.getChildAt(0)).setText(label);
			ViewGroup valueLayout = (ViewGroup)statLayout.getChildAt(1);
			((TextView)valueLayout.getChildAt(0)).setText(stat.getValue());
			((TextView)valueLayout.getChildAt(1)).setText(stat.getUnitLabel());
		}
	}

	@Override
	protected String getFieldsStoragePref() {
		return "stats_fields_";
	}

	@Override
	protected Vector getStatLayouts() {
		LinearLayout first = (LinearLayout)findViewById(R.id.TripViewStatsFirstRow);
		LinearLayout secondLeft = (LinearLayout)findViewById(R.id.TripViewStatsSecondRowLeft);
		LinearLayout secondRight = (LinearLayout)findViewById(R.id.TripViewStatsSecondRowRight);
		LinearLayout thirdLeft = (LinearLayout)findViewById(R.id.TripViewStatsThirdRowLeft);
		LinearLayout thirdRight = (LinearLayout)findViewById(R.id.TripViewStatsThirdRowRight);
		LinearLayout fourthLeft = (LinearLayout)findViewById(R.id.TripViewStatsFourthRowLeft);
		LinearLayout fourthRight = (LinearLayout)findViewById(R.id.TripViewStatsFourthRowRight);

		// This order is the slot order: index i in this list shows stored field i in setupViews.
		Vector statLayouts = new Vector();
		statLayouts.add(first);
		statLayouts.add(secondLeft);
		statLayouts.add(secondRight);
		statLayouts.add(thirdLeft);
		statLayouts.add(thirdRight);
		statLayouts.add(fourthLeft);
		statLayouts.add(fourthRight);
		return statLayouts;
	}

	@Override
	protected void onFinishInflate() {
		// The slot views exist only after inflation, so looking them up any earlier would find
		// nothing.
		super.onFinishInflate();
		setupViews();
	}

	protected void setupViews(){
		Vector statLayouts = getStatLayouts();
		Vector stats = getStoredFields();
		for(int i=0;i<statLayouts.size();i++) {
			LinearLayout statLayout = (LinearLayout)statLayouts.elementAt(i);
			statLayout.setOnClickListener(this);
			// With fewer stored fields than seven slots, the rest are blanked; for example, five
			// stored fields leave the last two slots showing "----". Extra stored fields are
			// ignored.
			if(stats.size() > i) {
				updateStat(statLayout, (TripField)stats.elementAt(i));
			} else {
				updateStat(statLayout, null);
			}
		}
	}

	@Override
	protected void updateStat(TripField stat) {
		// clickedStat is inherited and holds the id of a slot layout; that slot is rewritten with
		// the given field.
		LinearLayout linearLayout = (LinearLayout)findViewById(clickedStat);
		updateStat(linearLayout, stat);
	}

	public void updateStats() {		
		statsUpdateHandler.post(updateStats );
	}
}
