/*
 * Builds the profile preference screen. It maps five preference keys to their ConfigurationManager
 * values in the inherited settings table, inflates the profile preference layout, then calls
 * loadPreferences and setupLoginPrefs in that order. Lifecycle calls, results and dialogs are
 * passed to Kiwi as in the other activities, and the screen is built before Kiwi.onCreate runs.
 */
package com.welvavex.allsport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.WelvavexPreferenceActivity;
import com.welvavex.mobile.config.ConfigurationManager;

import java.util.Hashtable;

public class ProfileActivity extends WelvavexPreferenceActivity  {
	
	/**
	 * Empty hook called during creation, between inflating the preferences and loading them.
	 */
	private void setInitialValues() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateProfileActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		if (dialog != null)
			return dialog;
		else
			return super.onCreateDialog(id);
	}
	
	protected void onCreateProfileActivity(Bundle savedInstanceState) {
		// All three window features are requested before super.onCreate, because Android refuses
		// feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_RIGHT_ICON);
		super.onCreate(savedInstanceState);
		// The table is rebuilt on every creation and filled before loadPreferences is called, so
		// it holds the ConfigurationManager values current at that moment.
		settings = new Hashtable<>();
		settings.put("weight_edit", ConfigurationManager.weight);
		settings.put("unit_system", ConfigurationManager.unitSystem);
		settings.put("facebook_checkbox", ConfigurationManager.facebookSetup);
		settings.put("twitter_checkbox", ConfigurationManager.twitterSetup);
		settings.put("youtube_checkbox", ConfigurationManager.uploadToYoutube);
		// Preferences are inflated only after the table is filled and before any values are loaded
		// or login preferences are set up.
		addPreferencesFromResource(R.layout.profile);
		setInitialValues();
		loadPreferences();
		setupLoginPrefs();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    Kiwi.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
