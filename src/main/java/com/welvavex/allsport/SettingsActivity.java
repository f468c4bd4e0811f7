/*
 * Builds the general settings preference screen. Seven preference keys, covering update distance,
 * rest detection, map caching and cache size, auto start, media deletion and sound, are paired
 * with ConfigurationManager values in the inherited settings table. The settings layout is then
 * inflated and loadPreferences is called. Kiwi receives lifecycle, result and dialog calls as in
 * the other activities, after the screen is built.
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

public class SettingsActivity extends WelvavexPreferenceActivity  {
		
	private void setInitialValues() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateSettingsActivity(savedInstanceState);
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
	
	
	protected void onCreateSettingsActivity(Bundle savedInstanceState)
	{
		// Window features go before super.onCreate, because Android refuses them once content has
		// been set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_RIGHT_ICON);
		super.onCreate(savedInstanceState);
		// The table is rebuilt on every creation, so a recreated screen starts from the
		// ConfigurationManager values current at that moment.
		settings = new Hashtable<>();
		settings.put("update_distance_edit", ConfigurationManager.updateDistance);
		settings.put("rest_detection_checkbox", ConfigurationManager.enableRestDetection);
		// Both map caching entries come from the nested Maps section of the configuration.
		settings.put("cache_maps_checkbox", ConfigurationManager.Maps.cachingEnabled);
		settings.put("maps_cache_size_edit", ConfigurationManager.Maps.mapCacheSize);
		settings.put("autostart_checkbox", ConfigurationManager.activityAutoStart);
		settings.put("media_deletion_checkbox", ConfigurationManager.deleteMediaOnTripDelete);
		settings.put("sound_checkbox", ConfigurationManager.sound);
		// Preferences are inflated only after every key is in the table and before loadPreferences
		// runs.
		addPreferencesFromResource(R.layout.settings);
		// Empty hook that sits between inflating the preferences and loading them.
		setInitialValues();
		loadPreferences();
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
