package com.welvavex.mobile.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.welvavex.allsport.AppHost;
import com.welvavex.mobile.android.file.SQLiteRecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

	/**
	 * Values set, changed and cleared come back as left after the database is reopened and reloaded;
	 * the password is stored enciphered.
	 */
	@Test
	public void settingsSurviveAFreshInit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.launch().create();
		ConfigurationManager.username.set("first");
		ConfigurationManager.username.set("runner");
		ConfigurationManager.userId.set(42);
		ConfigurationManager.password.set("s3cret");
		ConfigurationManager.activityAutoStart.set(true);
		ConfigurationManager.activityAutoStart.clearSetting();

		SQLiteRecordStore.closeDB();
		SQLiteRecordStore.openDB(app);
		ConfigurationManager.init("GPSAPP_CONFIG");

		assertEquals("runner", ConfigurationManager.username.get());
		assertEquals(42, ConfigurationManager.userId.get());
		assertEquals(false, ConfigurationManager.activityAutoStart.get());
		assertEquals("s3cret", ConfigurationManager.password.get());
		assertFalse("password stored in clear", "s3cret".equals(ConfigurationManager.getPersistedValue("password")));
	}
}
