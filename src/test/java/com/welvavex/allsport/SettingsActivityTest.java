package com.welvavex.allsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvavex.allsport.map.R;
import com.welvavex.mobile.config.ConfigurationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private StandInServer server;
	private SettingsActivity settings;

	/** The main page's Settings button opens the settings. */
	@Before
	public void openFromTheMainPage() throws Exception {
		server = AppHost.startServer();
		// the map cache is kept on the device's storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainPageActivity page = AppHost.launch().setup().get();
		page.findViewById(R.id.menu_settings_button).performClick();
		Intent intent = AppHost.nextStarted(page, SettingsActivity.class);
		assertNotNull("no settings", intent);
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Taps the preference with the key in the settings list. */
	private Preference tap(String key) {
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == preference) {
				list.performItemClick(null, i, rows.getItemId(i));
			}
		}
		return preference;
	}

	/** Taps the preference with the key, types the value in its dialog and presses OK. */
	private EditTextPreference enter(String key, String value) {
		EditTextPreference preference = (EditTextPreference) tap(key);
		preference.getEditText().setText(value);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return preference;
	}

	/** One run: the app keeps its settings and its start-up in static fields. */
	@Test
	public void changedValuesAreWhatTheAppThenHoldsAndACacheSizeOfZeroIsRefused() {
		// the default units are English: 20 feet are kept as 6 meters
		EditTextPreference distance = enter("update_distance_edit", "20");
		assertEquals(6, ConfigurationManager.updateDistance.getLong());
		assertEquals(settings.getString(R.string.update_distance_summary) + "20 (Feet)", distance.getSummary());

		EditTextPreference cache = enter("maps_cache_size_edit", "100");
		assertEquals(100L * 1024 * 1024, ConfigurationManager.Maps.mapCacheSize.get());

		enter("maps_cache_size_edit", "0");
		assertEquals("Cache Size should be between 1 MB and 4096 MB", ShadowToast.getTextOfLatestToast());
		assertEquals(100L * 1024 * 1024, ConfigurationManager.Maps.mapCacheSize.get());
		assertEquals("100", cache.getText());

		assertTrue(ConfigurationManager.sound.get());
		tap("sound_checkbox");
		assertFalse(ConfigurationManager.sound.get());
	}
}
