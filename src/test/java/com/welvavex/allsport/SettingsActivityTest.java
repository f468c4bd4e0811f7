package com.welvavex.allsport;

import static com.welvavex.allsport.ProfileActivityTest.click;
import static com.welvavex.allsport.ProfileActivityTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.preference.EditTextPreference;

import com.welvavex.allsport.map.R;
import com.welvavex.mobile.config.ConfigurationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	/** One run: the app keeps its settings and its start-up in static fields. */
	@Test
	public void changedValuesAreWhatTheAppThenHoldsAndACacheSizeOfZeroIsRefused() {
		// the default units are English: 20 feet are kept as 6 meters
		enter(settings, "update_distance_edit", "20");
		assertEquals(6, ConfigurationManager.updateDistance.getLong());
		assertEquals(settings.getString(R.string.update_distance_summary) + "20 (Feet)",
				settings.findPreference("update_distance_edit").getSummary());
		// 3 feet, the least allowed, are kept as 1 meter, not 0
		enter(settings, "update_distance_edit", "3");
		assertEquals(1, ConfigurationManager.updateDistance.getLong());

		enter(settings, "maps_cache_size_edit", "100");
		assertEquals(100L * 1024 * 1024, ConfigurationManager.Maps.mapCacheSize.get());

		enter(settings, "maps_cache_size_edit", "0");
		assertEquals("Cache Size should be between 1 MB and 4096 MB", ShadowToast.getTextOfLatestToast());
		assertEquals(100L * 1024 * 1024, ConfigurationManager.Maps.mapCacheSize.get());
		assertEquals("100", ((EditTextPreference) settings.findPreference("maps_cache_size_edit")).getText());

		assertTrue(ConfigurationManager.sound.get());
		click(settings, "sound_checkbox");
		assertFalse(ConfigurationManager.sound.get());
	}
}
