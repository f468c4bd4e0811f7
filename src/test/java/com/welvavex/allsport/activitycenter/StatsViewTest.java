/*
 * Builds the activity center step by step and saves a trip between create and start. It then
 * renders the Home pane's chart to a bitmap until bars in the current-week colour appear. The
 * centroid of those pixels is the point touched. The touch must hide the chart and show the weekly
 * list holding the saved trip.
 */
package com.welvavex.allsport.activitycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.allsport.ActivityCenterActivity;
import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.map.R;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The Home pane as the activity center's layout creates it: its chart paints, a touch on it answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsViewTest {

	/** The colour of a bar of the current week (drawable bar_chart_bright). */
	private static final int BAR = 0xFFFFA726;

	@Test
	public void todaysBarPaintsAndATouchOnItListsItsTrips() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only create runs here, so the trip can be saved before start and resume load the Home
		// pane's data.
		ActivityController<ActivityCenterActivity> controller = Robolectric.buildActivity(ActivityCenterActivity.class,
				new Intent(app, ActivityCenterActivity.class)).create();
		Trip trip = new Trip(((AllSportApplication) app).getCurrentActivity());
		trip.setName("Morning run", true);
		trip.setTotalDistance(5000);
		trip.setActiveDistance(5000);
		TripManager.getInstance().saveTrip(trip);
		ActivityCenterActivity center = controller.start().resume().visible().get();
		View stats = center.findViewById(R.id.StatsView);
		View chart = stats.findViewById(R.id.chartView);

		// The three cells hold the sum of the x values, the sum of the y values and the count of
		// pixels in the bar colour.
		int[] bar = new int[3];
		assertTrue("no bar painted", AppHost.runUntil(() -> {
			// The bitmap is redrawn on every poll, so a chart that fills in later is still found.
			Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
			chart.draw(new Canvas(bitmap));
			// The sums are reset on each pass; otherwise pixels from earlier draws would skew the
			// centroid.
			bar[0] = bar[1] = bar[2] = 0;
			for (int y = 0; y < bitmap.getHeight(); y++) {
				for (int x = 0; x < bitmap.getWidth(); x++) {
					if (bitmap.getPixel(x, y) == BAR) {
						bar[0] += x;
						bar[1] += y;
						bar[2]++;
					}
				}
			}
			// More than 20 matching pixels counts as a painted bar, so a few stray pixels in that
			// colour do not pass.
			return bar[2] > 20;
		}, 10000));

		// The average pixel position gives the centre of the bar; for example, pixels at x 10, 11
		// and 12 give x = 11.
		float x = bar[0] / (float) bar[2], y = bar[1] / (float) bar[2];
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The down and up events 50 ms apart at the same point make a tap on the bar.
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		View weekly = stats.findViewById(R.id.weeklyTripList);
		assertEquals(View.VISIBLE, weekly.getVisibility());
		assertEquals(View.GONE, chart.getVisibility());
		ListView list = (ListView) weekly.findViewById(R.id.TripList);
		// The week holds only the saved trip, so the list has exactly one row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Morning run", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.NameView)).getText().toString());
	}
}
