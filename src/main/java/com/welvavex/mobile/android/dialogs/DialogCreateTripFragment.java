/*
 * Asks for the name of a new trip, prefilled with a description template and today's date. OK
 * rejects blank names. Otherwise it saves the auto-create checkbox and the auto-name template to
 * the default preferences, then finishes with DIALOG_OK and returns the name in the "tripName"
 * extra.
 */
package com.welvavex.mobile.android.dialogs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavex.mobile.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogCreateTripFragment extends DialogActivityFragment {
	
   private View nameLayout;

	@Override
	public void configureContainer(DialogActivityContainer container) {
		container.setTitle(getString(R.string.trip_create_dialog_title));
		container.configureOKButton(getString(R.string.trip_create_new_button));
		container.configureCancelButton(getString(R.string.cancel));
	}

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_trip_create;
    }

    @Override
    public void okButtonClicked() {
    	// The view is looked up through the activity because the fragment's layout is part of the
    	// activity's view hierarchy.
    	TextView entryView = (TextView) getActivity().findViewById(R.id.entry_view);
    	String tripName = entryView.getText().toString();
        
        // A name made only of whitespace trims to length 0, so only a toast is shown and the
        // activity stays open.
        if (tripName.trim().length() == 0) {
        	Toast.makeText(getActivity(), "Please enter a valid Trip name!", Toast.LENGTH_SHORT).show();
        } else {        
        	CheckBox checkBox = (CheckBox) getActivity().findViewById(R.id.auto_create_checkbox);
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = sharedPref.edit();
        	editor.putBoolean("auto_create", checkBox.isChecked());
        	// The stored value is the auto-name template resource, not the name the user typed.
        	editor.putString("auto_create_tripName", getString(R.string.trip_auto_template));
        	editor.commit();
	    	
	    	Intent resultIntent = new Intent();
	    	resultIntent.putExtra("tripName", tripName);
			getActivity().setResult(DIALOG_OK, resultIntent);
			getActivity().finish();
        }
    }
    
    @Override
    protected void setupViews() {
		nameLayout = getActivity().findViewById(R.id.name_entry);
        ((TextView) nameLayout.findViewById(R.id.label_view)).setText(R.string.trip_name_label);
        String name = getString(R.string.trip_desc_template);
        // The date uses the locale's SHORT style, so the entry becomes the template, a space, then
        // the short date.
        String tripDescDateTemplate = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(Calendar.getInstance().getTime());
        ((TextView) nameLayout.findViewById(R.id.entry_view)).setText(name + " " + tripDescDateTemplate);	
    }
}
