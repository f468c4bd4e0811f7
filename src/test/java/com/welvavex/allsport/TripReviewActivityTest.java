/*
 * Drives a stored trip through the review screen's stats, charts and laps tabs, then races against
 * it and feeds GPS fixes until the status line reports a win. RecordedTrip.review builds the
 * review activity at the position AppHost sets, and text flattens a view tree into the string the
 * assertions compare. fix pushes one simulated location through the shadow LocationManager. The
 * race activity is built from the intent the review activity started, so it receives whatever
 * extras that intent carries.
 */
package com.welvavex.allsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldario.aiCharts.ChartView;
import com.welvavex.allsport.map.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripReviewActivityTest {

	private static final double LATITUDE = 33.4484, LONGITUDE = -112.0740;

	@Test
	public void reviewsAStoredTripThenRacesItAndWins() throws Exception {
		StandInServer server = AppHost.startServer();
		AppHost.setPosition(LATITUDE, LONGITUDE);
		// The shared coordinates are used both for the device position and for the recorded trip,
		// so the race starts at the trip's own starting point.
		TripReviewActivity review = RecordedTrip.review(LATITUDE, LONGITUDE);

		review.findViewById(R.id.StatsButton).performClick();
		AppHost.run(100);
		String stats = text(review.findViewById(R.id.TripStatsView));
		// The message argument is the whole stats text, so a failure shows what the tab actually
		// rendered.
		assertTrue(stats, stats.contains("Distance 0.69 mi") && stats.contains("Total time 10:00"));
		review.findViewById(R.id.ChartsButton).performClick();
		assertEquals(12, ((ChartView) review.findViewById(R.id.chartView)).getSeries().get(0).getPoints().size());
		review.findViewById(R.id.LapsButton).performClick();
		AppHost.run(100);
		String laps = text(review.findViewById(R.id.TripLapsView));
		// Lap 2 comes before Lap 1 because text walks the children in layout order, and the laps
		// view lists the later lap first.
		assertEquals("Lap 2 05:00 0.35 mi Lap 1 05:00 0.35 mi", laps);

		// race it: start, then run 445 m a fix, 10 s apart, far ahead of its 111 m a minute
		review.findViewById(R.id.menu_race_button).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so it can be read
		// only once.
		Intent started = shadowOf(review).getNextStartedActivity();
		assertEquals(TripViewActivity.class.getName(), started.getComponent().getClassName());
		TripViewActivity race = Robolectric.buildActivity(TripViewActivity.class, started).setup().get();
		race.findViewById(R.id.menu_start_button).performClick();
		TextView status = (TextView) race.findViewById(R.id.StatusText);
		String label = race.getString(R.string.race) + ": ";
		fix(race, 0);
		fix(race, 1);
		// After fixes 0 and 1 the runner has covered 445 m in 10 s, while the recorded trip covers
		// about 19 m in that time. The status therefore reads ahead by a positive amount; the
		// regex rejects a leading zero, so "ahead 0" fails.
		assertTrue(status.getText().toString(), AppHost.runUntil(() -> status.getText().toString()
				.matches(label + race.getString(R.string.ahead) + " [1-9]\\d* .*"), 5000));
		fix(race, 2);
		fix(race, 3);
		// By fix 3 the runner has covered 3 × 445 m, about 1335 m. That is beyond the recorded
		// trip's 0.69 mi (about 1110 m), so the race ends with a win.
		assertTrue(status.getText().toString(), AppHost.runUntil(() -> status.getText().toString()
				.startsWith(label + race.getString(R.string.won)), 5000));
		server.stop();
	}

	/** The device's GPS reports fix n of the run: n times 0.004 degrees (445 m) north, 10 s after fix n-1. */
	private static void fix(Context context, int n) {
		// Idling the main looper for a second runs pending work, such as the start click and the
		// previous fix, and moves the shadow clock forward, so each fix is handled separately.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LATITUDE + n * 0.004);
		location.setLongitude(LONGITUDE);
		location.setAltitude(300);
		location.setSpeed(5);
		location.setAccuracy(5);
		// The fix time steps 10 s per index from the wall clock, so fix 3 is stamped 30 s after
		// fix 0. This spacing gives the speed the race compares, while the elapsed-realtime stamp
		// stays current.
		location.setTime(System.currentTimeMillis() + n * 10000L);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** The visible texts under the view, in order, joined by spaces. */
	private static String text(View view) {
		// A hidden or gone view adds nothing, so text from tabs that are not showing stays out of
		// the result.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().trim();
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String child = text(((ViewGroup) view).getChildAt(i));
				// A space goes in only when both the builder and the child are non-empty, so empty
				// children add no double spaces. For example, "Lap 2", "" and "05:00" join to "Lap
				// 2 05:00". A visible view that is neither a TextView nor a ViewGroup contributes
				// "".
				text.append(child.isEmpty() || text.length() == 0 ? "" : " ").append(child);
			}
		}
		return text.toString();
	}
}
