package com.welvavex.mobile.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welvavex.allsport.ActivityCenterActivity;
import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.TripViewActivity;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.Application;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;
import com.welvavex.outdoors.gpsapp.tracking.Recorder;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TripRecordingServiceTest {

	private static final double LATITUDE = 33.4484, LONGITUDE = -112.0740;

	/**
	 * A recording runs, the user leaves the app and Android kills its process. Android restarts the
	 * sticky recording service, which keeps the fixes that come meanwhile; when the user comes back,
	 * the recreated trip screen takes them over and records on. Stopped and discarded, the trip is
	 * deleted.
	 */
	@Test
	public void aRecordingResumesWithTheFixesKeptWhileTheProcessWasDead() throws Exception {
		StandInServer server = AppHost.startServer();
		AppHost.setPosition(LATITUDE, LONGITUDE);
		AllSportApplication app = (AllSportApplication) RuntimeEnvironment.getApplication();
		ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class,
				new Intent(app, ActivityCenterActivity.class)).setup().get();
		center.findViewById(R.id.new_button).performClick();
		Intent tripView = AppHost.nextStarted(center, TripViewActivity.class);
		ActivityController<TripViewActivity> before = Robolectric.buildActivity(TripViewActivity.class, tripView).setup();
		before.get().findViewById(R.id.menu_start_button).performClick();
		route(0, 10);
		int id = app.getCurrentTrip().getId();
		// every tenth point the trip is saved
		assertTrue(AppHost.runUntil(() -> TripManager.getInstance().getFullTrip(id).getTotalDistance() > 8 * 22, 10000));
		Bundle saved = new Bundle();
		before.pause().saveInstanceState(saved).stop();
		killProcess(app);

		ServiceController<TripRecordingService> service = Robolectric.buildService(TripRecordingService.class).create().startCommand(0, 1);
		assertTrue(TripRecordingService.isRecording);
		route(10, 14);

		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TripRecordingService.class),
				service.get().onBind(null));
		TripViewActivity after = Robolectric.buildActivity(TripViewActivity.class, tripView).setup(saved).get();
		assertTrue(AppHost.runUntil(() -> !TripRecordingService.isRecording, 10000));
		Trip trip = app.getCurrentTrip();
		assertEquals(id, trip.getId());
		assertTrue(trip.getTotalDistance() > 12 * 22);
		assertEquals(after.getString(R.string.pause), ((TextView) after.findViewById(R.id.menu_start_button)).getText());
		route(14, 16);
		assertTrue(trip.getTotalDistance() > 14 * 22);

		// stopped and discarded, the trip is gone and the service and the notification with it
		after.findViewById(R.id.menu_stop_button).performClick();
		AppHost.showingDialog().findViewById(R.id.button_neutral).performClick();
		assertTrue(after.isFinishing());
		assertTrue(AppHost.runUntil(() -> TripManager.getInstance().getFullTrip(id) == null, 10000));
		assertEquals(TripRecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
		server.stop();
	}

	/** Fixes from index to end along a street running north, 22 m apart. */
	private static void route(int from, int to) throws InterruptedException {
		for (int i = from; i < to; i++) {
			AppHost.gpsFix(LATITUDE + i * 0.0002, LONGITUDE);
			AppHost.run(100);
		}
	}

	/**
	 * What the killed process loses: the recorder, its timer thread and its hold on the GPS, the
	 * app's core and the flag that says it was set up.
	 */
	private static void killProcess(AllSportApplication app) throws Exception {
		ActivityRecorder recorder = app.getActivityRecorder();
		recorder.close();
		Field timer = Recorder.class.getDeclaredField("notifyTimer");
		timer.setAccessible(true);
		((Timer) timer.get(recorder)).cancel();
		app.closeTrip();
		Application.deleteInstance();
		Field initialized = WelvavexBaseApplication.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
	}
}
