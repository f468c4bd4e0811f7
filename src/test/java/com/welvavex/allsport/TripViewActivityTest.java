/*
 * Records a trip end to end from the activity center: start, GPS fixes, a lap, pause and resume,
 * stop, naming, and sharing to the network, Facebook and Twitter. It then checks the copy in local
 * storage and the copy fetched back from the server. The map tab's stats fields are read through
 * text and distance after each batch of fixes fed by route. Media-player shadows are collected as
 * the players are created, so the cues the app plays can be checked in order. Each dialog step
 * reads AppHost.showingDialog, so the clicks must follow the order in which the app opens the
 * dialogs.
 */
package com.welvavex.allsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.EditTwitterPreference;
import com.welvavex.mobile.android.service.TripRecordingService;
import com.welvavex.outdoors.gpsapp.TripFieldManager;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.restapi.GetTrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TripViewActivityTest {

	private static final double LATITUDE = 33.4484, LONGITUDE = -112.0740;

	/**
	 * From the activity center (as the main page's go button opens it), new: a route of fixes is
	 * recorded with a lap in the middle, paused and resumed, stopped, saved under a name, shared
	 * publicly, to Facebook and to Twitter, and uploaded to the stand-in server.
	 */
	@Test
	public void recordsARouteWithALapThenSavesAndPublishesIt() throws Exception {
		StandInServer server = AppHost.startServer();
		AppHost.setPosition(LATITUDE, LONGITUDE);
		List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		// Each player reports a 300 ms duration with no preparation delay, so sound resources can
		// be prepared and played under the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		Application app = RuntimeEnvironment.getApplication();
		ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class,
				new Intent(app, ActivityCenterActivity.class)).setup().get();
		AppHost.register("rider", "secret");
		center.findViewById(R.id.new_button).performClick();
		TripViewActivity view = Robolectric.buildActivity(TripViewActivity.class,
				AppHost.nextStarted(center, TripViewActivity.class)).setup().get();

		view.findViewById(R.id.menu_start_button).performClick();
		assertEquals(TripRecordingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Notification ongoing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertTrue(ongoing != null && (ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Four fixes 22 m apart cover about 66 m, so the distance field must read above zero.
		route(view, 0, 4);
		double distance = distance(view);
		String time = text(view, TripFieldManager.TOTAL_TIME_ID);
		assertTrue(distance > 0);
		assertEquals(88, ((ImageView) view.findViewById(R.id.gps_sat_level)).getDrawable().getLevel());
		view.findViewById(R.id.menu_lap_button).performClick();
		// Pressing lap closes the first lap and opens a second, giving a count of 2.
		assertEquals(2, view.trip.getLapCount());
		route(view, 4, 8);
		assertTrue(distance(view) > distance);
		// The times are compared as strings, which orders correctly only while both values share
		// the same fixed-width format, such as "00:03" against "00:05".
		assertTrue(text(view, TripFieldManager.TOTAL_TIME_ID).compareTo(time) > 0);
		assertTrue(view.trip.getPrevLapTime() > 0);
		// The GPS cue is expected first and the lap cue second; no other player may be created in
		// between.
		assertEquals(Arrays.asList(R.raw.gpsin, R.raw.lap), sounds.stream().map(ShadowMediaPlayer::getSourceResId).collect(Collectors.toList()));

		// The first press pauses and relabels the button Resume; the second press resumes before
		// stop is pressed.
		view.findViewById(R.id.menu_start_button).performClick();
		assertEquals(view.getString(R.string.resume), ((TextView) view.findViewById(R.id.menu_start_button)).getText());
		view.findViewById(R.id.menu_start_button).performClick();
		view.findViewById(R.id.menu_stop_button).performClick();
		// The stop confirmation must be accepted before the edit dialog with the title field
		// appears.
		AppHost.showingDialog().findViewById(R.id.button_positive).performClick();
		Dialog edit = AppHost.showingDialog();
		((TextView) edit.findViewById(R.id.TitleEditView)).setText("Morning run");
		edit.findViewById(R.id.ButtonOk).performClick();
		Dialog publish = AppHost.showingDialog();
		publish.findViewById(R.id.toggle_share).performClick();
		ToggleButton facebook = (ToggleButton) publish.findViewById(R.id.toggle_facebook);
		facebook.performClick();
		// The Facebook toggle turns on asynchronously, so the check polls for up to 10 s.
		assertTrue(AppHost.runUntil(() -> facebook.isChecked(), 10000));
		publish.findViewById(R.id.toggle_twitter).performClick();
		Intent twitter = AppHost.nextStarted(view, EditTwitterPreference.class);
		EditTwitterPreference account = Robolectric.buildActivity(EditTwitterPreference.class, twitter).setup().get();
		((EditTextPreference) account.findPreference("twitter_user")).setText("rider");
		((EditTextPreference) account.findPreference("twitter_password")).setText("tweets");
		// Once both preferences are filled in, the account screen finishes on its own; the code
		// waits for that before reading its result code.
		assertTrue(AppHost.runUntil(() -> account.isFinishing(), 10000));
		shadowOf(view).receiveResult(twitter, shadowOf(account).getResultCode(), null);
		AppHost.run(100);
		assertTrue(((ToggleButton) publish.findViewById(R.id.toggle_twitter)).isChecked());
		publish.findViewById(R.id.button_send).performClick();
		// The trip reference is kept before sending, because the activity finishes after the
		// upload toast and the later checks still need its ids.
		Trip trip = view.trip;
		assertTrue(AppHost.runUntil(() -> view.getString(R.string.trip_uploaded).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(view.isFinishing());

		// The local copy is loaded by its local id, while the server copy is fetched by the server
		// id assigned during upload.
		Trip stored = TripManager.getInstance().getFullTrip(trip.getId());
		assertEquals("Morning run", stored.getName());
		assertEquals(2, stored.getLapCount());
		GetTrip get = new GetTrip(null, trip.getServerId());
		get.execute();
		assertTrue(AppHost.runUntil(() -> get.getTrip() != null, 10000));
		assertEquals("Morning run", get.getTrip().getName());
		assertTrue(get.getTrip().getFlag(Trip.FLAG_SHARE_NET));
		assertTrue(get.getTrip().getFlag(Trip.FLAG_SHARED_FB));
		assertTrue(get.getTrip().getFlag(Trip.FLAG_SHARED_TWITTER));
		// The distances need only agree within 1 m, which allows for rounding between the local
		// and server copies.
		assertEquals(stored.getTotalDistance(), get.getTrip().getTotalDistance(), 1);
		server.stop();
	}

	/** Fixes from index to end along a street running north, 22 m apart. */
	private static void route(TripViewActivity view, int from, int to) throws InterruptedException {
		// Fix i lies 0.0002 degrees (about 22 m) north of the start. With from inclusive and to
		// exclusive, the two calls cover indices 0 to 7 with no repeated point.
		for (int i = from; i < to; i++) {
			AppHost.gpsFix(LATITUDE + i * 0.0002, LONGITUDE);
			// Each fix gets 400 ms of processing before the next one, so the stats update between
			// fixes.
			AppHost.run(400);
		}
	}

	private static double distance(TripViewActivity view) {
		// Only the number before the first space is parsed, so "0.04 mi" gives 0.04. A field
		// without a leading number would throw.
		return Double.parseDouble(text(view, TripFieldManager.DISTANCE_ID).split(" ")[0]);
	}

	/** The value the map tab's stats show for a trip field. */
	private static String text(TripViewActivity view, int field) {
		// Fields are looked up only under the map view, so a same-id field elsewhere in the layout
		// is ignored. A missing field fails the assertNotNull check.
		TextView value = (TextView) view.findViewById(R.id.TripMapView).findViewById(field);
		assertNotNull(value);
		return value.getText().toString();
	}
}
