/*
 * Shows a dialog where the user picks a map type from a spinner and turns map overlays on or off,
 * one checkbox each, all backed by the default shared preferences. onActivityCreated loads the
 * preferences, fills the spinner from a resource array and selects the stored position. It then
 * calls setupOverlays, which inflates one checkable row per overlay key. Pressing OK writes the
 * spinner position and every checkbox state back under the same keys before the base class handles
 * the click.
 */
package com.welvavex.mobile.android.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.dialogs.DialogActivityFragment;

public class DialogMapOverlayFragment extends DialogActivityFragment {
	
	private SharedPreferences prefs;
	private Spinner mapTypeSpinner;
    /**
     * Preference keys for the overlays, loaded in setupOverlays; entry i is the key for
     * overlayChecks[i].
     */
    CharSequence[] overlayPrefs;
	/**
	 * Preference key under which the spinner's selected position is stored as an int.
	 */
	private String prefMapType; 
	CheckBox[] overlayChecks;
   
    
    /**
     * Saves the current UI state in one editor batch. It relies on setupOverlays having filled
     * overlayPrefs and overlayChecks, and commit writes synchronously.
     */
    private void updateMapConfig() 
    {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(prefMapType, this.mapTypeSpinner.getSelectedItemPosition());
    	for (int i=0; i<overlayPrefs.length; i++)
    	{
    		editor.putBoolean((String)overlayPrefs[i], this.overlayChecks[i].isChecked());
    	}
    	editor.commit();
    }
    
    @Override
	public void configureContainer(DialogActivityContainer container) {
    	container.configureOKButton(this.getString(R.string.ok_button));
    	container.configureCancelButton(this.getString(R.string.cancel));
    	container.setTitle(this.getString(R.string.overlay_label));
	}
    
	@Override
	protected int dialogLayout() {
		return R.layout.dialog_overlays;
	}

	/**
	 * Persists the selections before the base class acts on the click.
	 */
	public void okButtonClicked() {
		updateMapConfig();
		super.okButtonClicked();
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    super.onCreate(savedInstanceState);

    	prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	
    	prefMapType = this.getString(R.string.pref_map_type);
    	
        //set map type
    	mapTypeSpinner = (Spinner)getActivity().findViewById(R.id.mapTypeSpinner);
        
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.mapTypeNames, R.layout.item_spinner);
    	adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
    	mapTypeSpinner.setAdapter(adapter);
    	
    	// With no stored value this yields -1, which is passed straight to setSelection; otherwise
    	// it is the position written by updateMapConfig.
    	int selection = prefs.getInt(prefMapType, -1);
    	mapTypeSpinner.setSelection(selection);
    	setupOverlays();
	}
	
	protected void setupOverlays()
	{
		setupOverlays(R.array.overlay_prefs, R.array.overlay_defaults);
	}
	
	/**
	 * Builds one row per entry of prefsResId. The overlay names array and the defaults array must
	 * hold at least as many entries, since all three are indexed by the same i and overlayChecks
	 * is sized by the names array.
	 */
	protected void setupOverlays(int prefsResId, int defaultsResId)
	{
		overlayPrefs = this.getResources().getTextArray(prefsResId);
	    CharSequence[] overlays = this.getResources().getTextArray(R.array.overlay_names);
		LinearLayout layout = (LinearLayout)getActivity().findViewById(R.id.map_overlay_layout);
		overlayChecks = new CheckBox[overlays.length];
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    int i = 0;
	    CharSequence[] defaultChecks = this.getResources().getTextArray(defaultsResId);
	    boolean buttonChecked = false;
	    for (i=0; i<overlayPrefs.length; i++)
	    {
	    	View item = inflater.inflate(R.layout.item_checkable, null);
	    	TextView text = (TextView)item.findViewById(R.id.item_label);
	    	text.setText(overlays[i]);
	    	// The row's view id is its index in the arrays.
	    	item.setId(i);
	    	CheckBox button = (CheckBox)item.findViewById(R.id.check_button);
	    	overlayChecks[i] = button;

	    	//preserve checked state
	    	buttonChecked = prefs.getBoolean((String)overlayPrefs[i], defaultChecks[i].equals("true"));
	    	// buttonChecked is the stored boolean for this key; if none is stored, it is true only
	    	// when the default string equals exactly "true". Rows are only ever set checked here,
	    	// otherwise they keep the state of the inflated layout.
	    	if (buttonChecked)
	    	{
	    		button.setChecked(true);
	    	}
	    	layout.addView(item);
	    }
	}
}
