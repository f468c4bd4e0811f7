/*
 * Base for views showing statistic slots, each a LinearLayout whose first child's id is the id of
 * the TripField it shows. Clicking a slot stores its id and opens a single-choice dialog of the
 * fields that may be shown; a choice goes to the subclass's updateStat, then the ids of all slots
 * from getStatLayouts are saved as a comma-separated string under the subclass's preference key
 * plus the current activity id. getStoredFields reads that string back, falling back to the
 * activity's default fields. Subclasses provide the key, the slot list and how a new field is
 * applied.
 */
package com.welvavex.allsport.tripview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gdata.util.common.base.StringUtil;
import com.welvavex.allsport.AllSportView;
import com.welvavex.allsport.map.R;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.TripField;
import com.welvavex.outdoors.gpsapp.TripFieldManager;
import com.welvavex.outdoors.gpsapp.util.ActivityFactors;

import java.util.Vector;

public abstract class StatsViewListener extends AllSportView implements View.OnClickListener
{

	public StatsViewListener(Context context)
	{
		super(context);

		this.ctxt = context;
	}
	
	/**
	 * Dialog id used by onClick, onCreateDialog and removeDialog.
	 */
	protected final int SHOW_STATS = 100;
	protected Context ctxt;

	  public StatsViewListener(Context ctxt, AttributeSet attrs)
	    {
	        super(ctxt, attrs);

	        this.ctxt = ctxt;
	    }
	
	/**
	   * Returns the fields which should be displayed on this view
	   *
	   * First attempts to get the them from the user preferences, and if that can't be found
	   * then the defaults are returned
	   *
	   * @return Vector of TripFields
	   */
	  protected Vector getStoredFields()
	  {
	      int currentActivity =
	          getAllSportApplication().getCurrentActivity().getId();

	      SharedPreferences userPrefs =
	          PreferenceManager.getDefaultSharedPreferences(ctxt);

	      //Check to see if the user has set anything for the stats
	      String savedfields = userPrefs.getString(getFieldsStoragePref() + currentActivity, "");

	      Vector fields;

	      // An empty or missing preference means nothing has been saved for this activity, so the
	      // activity defaults are used.
	      if(!savedfields.equals(""))
	      {

	    	  String[] savedFieldsSplit = StringUtil.split(savedfields, ",", true);

	          fields = new Vector(savedFieldsSplit.length);

	          for(int i=0;i<savedFieldsSplit.length;i++)
	          {
	              // Each token must be an integer field id; a non-numeric token makes
	              // Integer.parseInt throw NumberFormatException.
	              fields.add(TripFieldManager.getFieldById(Integer.parseInt(savedFieldsSplit[i])));
	          }
	      }
	      else
	      {
	          fields = ActivityManager.getDefaultFields(currentActivity);
	      }

	      return fields;
	  }
	  
	  /**
	   * View id of the clicked slot, set in onClick and read by showChoices; the clicked view must
	   * itself be the slot LinearLayout.
	   */
	  protected int clickedStat;

	  /**
	   * The filtered list shown in the dialog; setChoice indexes it by the clicked position, so it
	   * must be the list built for the current dialog.
	   */
	  private ArrayAdapter selectableFields;

	  public void onClick(View v)
	  {
	      clickedStat = v.getId();
	      
	      showDialog(SHOW_STATS);  
	  }

	  abstract protected String getFieldsStoragePref();

	  abstract protected void updateStat(TripField newStat);

	  abstract protected Vector getStatLayouts();

	  private AlertDialog showChoices()
	  {
	      LinearLayout statsLayout =
	          (LinearLayout)findViewById(clickedStat);

	      // The first child's id is the id of the field currently shown, used to pre-check it.
	      int lastChoice = ((TextView)statsLayout.getChildAt(0)).getId();
	      // Stays -1, so nothing is checked, when the current field is filtered out of the list.
	      int checkedItem = -1;

	      //Get the activity id for the active activity
	     
	      int currentActivity =
	    	  getAllSportApplication().getCurrentActivity().getId();

	      boolean recorderRunning = getAllSportApplication().getActivityRecorder() != null;
	      
	      Vector allFields = TripFieldManager.getFields();

	      selectableFields  = new ArrayAdapter(ctxt, android.R.layout.simple_list_item_single_choice);

	      for(int i=0;i<allFields.size();i++)
	      {

	    	  TripField currField = (TripField)allFields.elementAt(i);

	          // Real-time fields are offered only while an activity recorder exists.
	          if(!recorderRunning && currField.isRealTime())
	          {
	              continue;
	          }

	          //Skip these fields when the activity has no rest speed threshold
	          if(ActivityFactors.getRestSpeedThreshold(currentActivity) == 0 &&
	             (currField.getId() == TripFieldManager.ACTIVE_TIME_ID ||
	              currField.getId() == TripFieldManager.RESTING_TIME_ID ||
	              currField.getId() == TripFieldManager.ACTIVE_DISTANCE_ID ||
	              currField.getId() == TripFieldManager.ACTIVE_LAP_DISTANCE_ID))
	          {
	              continue;
	          }

	          if(currField.getId() == lastChoice)
	          {
	              // The count before adding is the position this field will take; if two fields
	              // were already added, the match is item 2.
	              checkedItem = selectableFields.getCount();
	          }

	          selectableFields.add(currField);
	      }

	      AlertDialog dialog = new AlertDialog.Builder(getContext())
	                           .setTitle(R.string.choose_stat)
	                           .setSingleChoiceItems(selectableFields, checkedItem,
	                           new DialogInterface.OnClickListener(){

	                    public void onClick(DialogInterface dialog, int which){

	                        setChoice(which);

	                        // Removing rather than dismissing forces the next click to rebuild the
	                        // list for the new slot and current filters.
	                        removeDialog(SHOW_STATS);
	                    }
	                }).create();

	      return dialog;
	  }

	  @Override
	  protected Dialog onCreateDialog(int id)
	  {
	      Dialog dialog = null;

	      switch(id){
	          case SHOW_STATS:
	              dialog = showChoices();
	              break;
	      }

	      return dialog;
	  }
	  /**
	   * Applies the chosen field through updateStat, then saves the ids of all slots, so
	   * updateStat must already have changed the slot's first child id.
	   */
	  protected void setChoice(int which)
	  {
	      updateStat((TripField)selectableFields.getItem(which));

	      Vector statLayouts = getStatLayouts();

	      //Now save the new stats to the activity prefs
	      String savedStats = "";

	      //Get the activity id for the active activity
		  int currentActivity =
	    	  getAllSportApplication().getCurrentActivity().getId();
	      
	      for(int i=0;i<statLayouts.size();i++){
	          LinearLayout statButton = (LinearLayout)statLayouts.elementAt(i);

	          int statId = statButton.getChildAt(0).getId();

	          // Each id is followed by a comma, so slots showing fields 12, 4 and 9 save
	          // "12,4,9,".
	          savedStats += statId + ",";
	      }

	      SharedPreferences userPrefs =
	          PreferenceManager.getDefaultSharedPreferences(ctxt);

	      SharedPreferences.Editor prefsEditor = userPrefs.edit();

	      // The key combines the subclass prefix with the activity id, so each activity keeps its
	      // own layout.
	      prefsEditor.putString(getFieldsStoragePref() + currentActivity, savedStats);

	      prefsEditor.commit();
	  }
}
