/*
 * Drives the Tools grid of the activity center with Robolectric: a test picks road biking, opens
 * the center, clicks tool cells by their label and builds each tool activity from the intent that
 * the click started. The cowbell is fed accelerometer readings through the shadow sensor manager,
 * and the playbacks of its sound pool are counted. The online page's button is clicked, and the
 * browse intent it starts is checked. A server from AppHost runs around every test, started before
 * it and stopped after it.
 */
package com.welvavex.allsport.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvavex.allsport.ActivityCenterActivity;
import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.config.ConfigurationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * A fresh server is started before each test and stopped after it, so no two tests share one.
	 */
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Clicks the Tools grid item with the given label and returns the intent it started, or null. */
	static Intent tool(ActivityCenterActivity center, int label) {
		// Drains every intent already queued on the center, so the intent read after the click is
		// the click's own; the body is empty because getNextStartedActivity removes each intent it
		// returns.
		while (shadowOf(center).getNextStartedActivity() != null) {
			// the splash of the app's start, or earlier tools
		}
		GridView grid = (GridView) center.findViewById(R.id.ToolsView);
		// Asks the adapter for a new view of each position and compares its label with the string
		// of the given resource; the first match is clicked and the search stops.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((TextView) cell.findViewById(R.id.ToolLabel)).getText().equals(center.getString(label))) {
				// The click goes to the cell's image view, not to the cell, so it is the image's
				// click listener that must start the tool.
				cell.findViewById(R.id.ToolImage).performClick();
				return shadowOf(center).getNextStartedActivity();
			}
		}
		// fail throws, so the return below is never reached; it is there only for the compiler.
		fail("no tool " + center.getString(label));
		return null;
	}

	/** Road biking's tools: a shake rings the cowbell; the AllSport Online page links to its address. */
	@Test
	public void aRideHasACowbellThatRingsOnAShakeAndTheOnlinePageLinksItsAddress() throws Exception {
		// Set before the center is built, so the center's setup already sees the chosen activity.
		ConfigurationManager.lastUsedActivityId.set(7); // road biking, as picked on the main page
		ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class).setup().get();
		SensorManager sensors = (SensorManager) center.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added to the shadow sensor manager before the cowbell activity is
		// set up, so the cowbell can find it when it registers for readings.
		shadowOf(sensors).addSensor(accelerometer);

		Cowbell cowbell = Robolectric.buildActivity(Cowbell.class, tool(center, R.string.cowbell)).setup().get();
		// jitter around zero stays silent; a swing from 3 to -3 rings once
		for (float x : new float[] { 0.5f, -0.5f, 0.5f, 3, -3 }) {
			// Each value goes to every registered listener as a reading on the x axis alone, with
			// y and z at zero.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { x, 0, 0 }).build());
		}
		// Counts the playbacks of the cowbell raw resource that the shadow of the activity's
		// soundPool field recorded across all five readings.
		assertEquals(1, shadowOf(cowbell.soundPool).getResourcePlaybacks(R.raw.cowbell).size());

		AllSportOnline online = Robolectric.buildActivity(AllSportOnline.class, tool(center, R.string.as_online))
				.setup().get();
		// Clicking this button must start an ACTION_VIEW intent whose data is the parsed
		// as_online_url string.
		online.findViewById(R.id.imageButton1).performClick();
		Intent browse = shadowOf(online).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse(online.getString(R.string.as_online_url)), browse.getData());
	}
}
