package com.welvavex.allsport.activitycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.allsport.ActivityCenterActivity;
import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.RecordedTrip;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsViewTest {

	private static final double LATITUDE = 33.4484, LONGITUDE = -112.0740;

	/** The bright bar's colour (drawable bar_chart_bright). */
	private static final int BAR = 0xFFA726;

	@Test
	public void touchingTodaysBarListsTodaysTrips() throws Exception {
		StandInServer server = AppHost.startServer();
		AppHost.setPosition(LATITUDE, LONGITUDE);
		ActivityController<ActivityCenterActivity> controller = Robolectric.buildActivity(ActivityCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityCenterActivity.class)).create();
		Trip trip = RecordedTrip.store(LATITUDE, LONGITUDE);
		ActivityCenterActivity center = controller.start().resume().visible().get();
		View stats = center.findViewById(R.id.StatsView);
		View chart = stats.findViewById(R.id.chartView);
		// the week's chart: one bar, today's, at the bottom of the plot
		int[] bar = new int[2];
		assertTrue("no bar drawn", AppHost.runUntil(() -> findBar(chart, bar), 5000));
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar[0], bar[1], 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar[0], bar[1], 0));
		AppHost.run(200);

		View dayList = stats.findViewById(R.id.weeklyTripList);
		assertEquals(View.VISIBLE, dayList.getVisibility());
		assertEquals(View.GONE, chart.getVisibility());
		assertEquals(new DateTime(new DateTime(trip.getTimeStamp()).getStartOfDay()).getDate(true),
				((TextView) stats.findViewById(R.id.weeklyTripList_heading)).getText().toString());
		ListView rows = (ListView) dayList.findViewById(R.id.TripList);
		assertEquals(1, rows.getAdapter().getCount());
		server.stop();
	}

	/** Finds the bar's foot (in the chart's coordinates): its middle, a few pixels above its bottom. */
	private static boolean findBar(View chart, int[] bar) {
		View root = chart.getRootView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int[] at = new int[2];
		chart.getLocationInWindow(at);
		int first = -1, last = -1, bottom = -1;
		for (int y = 0; y < chart.getHeight(); y++) {
			for (int x = 0; x < chart.getWidth(); x++) {
				if ((screen.getPixel(at[0] + x, at[1] + y) & 0xFFFFFF) == BAR) {
					first = first < 0 ? x : Math.min(first, x);
					last = Math.max(last, x);
					bottom = y;
				}
			}
		}
		bar[0] = (first + last) / 2;
		bar[1] = bottom - 3;
		return first >= 0;
	}
}
