package com.welvavex.allsport.tripview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListPopupWindow;

import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.RecordedTrip;
import com.welvavex.allsport.TripReviewActivity;
import com.welvavex.allsport.map.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripMapsViewTest {

	private static final double LATITUDE = 33.4484, LONGITUDE = -112.0740;

	/** The stand-in server's tile colours for Streets and Topo. */
	private static final int STREETS = 0xF2EFE9, TOPO = 0xE9E2C5;

	@Test
	public void drawsTheTrackOverTheServersTiles() throws Exception {
		StandInServer server = AppHost.startServer();
		AppHost.setPosition(LATITUDE, LONGITUDE);
		TripReviewActivity review = RecordedTrip.review(LATITUDE, LONGITUDE);
		View map = review.findViewById(R.id.mapview);
		int area = map.getWidth() * map.getHeight();
		// the map zooms to the track and asks the server for the tiles under it
		assertTrue("no street tiles", AppHost.runUntil(() -> count(map, STREETS) > area / 2, 20000));
		assertTrue("no track over the tiles", count(map, Color.BLUE) > 50);

		// a long press on the map opens its map-type menu, and Topo brings topo tiles
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 4, map.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
		assertNotNull("no map-type menu", menu);
		menu.performItemClick(1);
		assertTrue("no topo tiles", AppHost.runUntil(() -> count(map, TOPO) > area / 2, 20000));
		server.stop();
	}

	/** Pixels of the colour in the map's part of the screen, drawn as the window draws it. */
	private static int count(View map, int rgb) {
		View root = map.getRootView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int[] at = new int[2];
		map.getLocationInWindow(at);
		int count = 0;
		for (int y = at[1]; y < at[1] + map.getHeight(); y++) {
			for (int x = at[0]; x < at[0] + map.getWidth(); x++) {
				count += (screen.getPixel(x, y) & 0xFFFFFF) == (rgb & 0xFFFFFF) ? 1 : 0;
			}
		}
		return count;
	}
}
