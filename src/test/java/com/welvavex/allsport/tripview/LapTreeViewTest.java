/*
 * Records a trip under a km auto-lap program and feeds it fixes 500 m apart through the shadow
 * location manager. After each fix it checks that a new lap has begun at each km, then that the
 * tracks measure 1000, 1000 and 500 m and that the lap list shows three groups. The path runs from
 * the center's new button to the trip view, then through its laps and auto-lap buttons, the
 * program dialog and the start button, all before any fix arrives.
 */
package com.welvavex.allsport.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.welvavex.allsport.ActivityCenterActivity;
import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.TripViewActivity;
import com.welvavex.allsport.map.R;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LapTreeViewTest {

	/**
	 * Start of the route; each fix lies north of it by a whole number of STEPs.
	 */
	private static final double LATITUDE = 33.4484, LONGITUDE = -112.0740;

	/** About 500 m of latitude. */
	private static final double STEP = 0.0045;

	@Test
	public void kmAutoLapSplitsAFedRouteIntoLapsAtEachKm() throws Exception {
		StandInServer server = AppHost.startServer();
		AppHost.setPosition(LATITUDE, LONGITUDE);
		ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class).setup().get();
		// Takes the splash's intent off the queue, so the next read returns the trip view's
		// intent.
		shadowOf(center).getNextStartedActivity(); // the splash of the app's start
		center.findViewById(R.id.new_button).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		assertEquals(TripViewActivity.class.getName(), intent.getComponent().getClassName());
		TripViewActivity view = Robolectric.buildActivity(TripViewActivity.class, intent).setup().get();

		view.findViewById(R.id.LapsButton).performClick();
		view.findViewById(R.id.AutoLapButton).performClick();
		ListView choices = ((AlertDialog) AppHost.showingDialog()).getListView();
		// Picks position 2, the third of the auto-lap choices, which the rest of the test takes as
		// the km program; the recorder must then be running a program.
		choices.performItemClick(null, 2, 2);
		AllSportApplication app = (AllSportApplication) view.getApplication();
		assertTrue(app.getActivityRecorder().isRunningProgram());

		view.findViewById(R.id.menu_start_button).performClick();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Trip trip = app.getCurrentTrip();
		// 2.5 km north in 500 m steps of 100 s; a lap starts on the recorder's next second after
		// each km.
		long start = System.currentTimeMillis();
		for (int i = 0; i <= 5; i++) {
			// The recorder asks for at most one fix a second.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(LATITUDE + i * STEP);
			location.setLongitude(LONGITUDE);
			location.setAccuracy(5);
			location.setSpeed(5);
			// Fix times are 100 s apart, which matches 500 m at the set speed of 5 m/s.
			location.setTime(start + i * 100000L);
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(location);
			shadowOf(Looper.getMainLooper()).idle();
			// Expected laps after fix i are 1 + i/2 in integer division: i = 0 to 5 gives 1, 1, 2,
			// 2, 3, 3, so the second lap shows at 1000 m (i = 2) and the third at 2000 m (i = 4).
			final int laps = 1 + i / 2;
			assertTrue("laps after " + i * 500 + " m", AppHost.runUntil(() -> trip.getLapCount() == laps, 5000));
		}

		// Each bound allows 10 m, which covers the small gap between a STEP of latitude and
		// exactly 500 m.
		assertEquals(1000, ((Track) trip.getTracks().elementAt(0)).getDistance(), 10);
		assertEquals(1000, ((Track) trip.getTracks().elementAt(1)).getDistance(), 10);
		assertEquals(500, ((Track) trip.getTracks().elementAt(2)).getDistance(), 10);
		ExpandableListView laps = (ExpandableListView) view.findViewById(R.id.LapList);
		assertEquals(3, laps.getExpandableListAdapter().getGroupCount());
		server.stop();
	}
}
