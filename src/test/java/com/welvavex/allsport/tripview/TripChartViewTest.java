/*
 * Checks the elevation chart of a recorded trip by rendering the whole window into a bitmap and
 * counting pixels of the series colour in two columns of the chart, a third and five sixths of the
 * way across. Native graphics mode makes the draw produce real pixels. A second test exercises
 * ChartCollection's change listener on its own, with no view.
 */
package com.welvavex.allsport.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.soldario.aiCharts.Base.ChartCollection;
import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.RecordedTrip;
import com.welvavex.allsport.TripReviewActivity;
import com.welvavex.allsport.map.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripChartViewTest {

	private static final double LATITUDE = 33.4484, LONGITUDE = -112.0740;

	/** The chart's series colour, argb(190, 230, 170, 50), as it shows over the black plot. */
	private static final int SERIES = Color.rgb(171, 127, 37);

	@Test
	public void drawsTheElevationOfTheTrip() throws Exception {
		StandInServer server = AppHost.startServer();
		AppHost.setPosition(LATITUDE, LONGITUDE);
		TripReviewActivity review = RecordedTrip.review(LATITUDE, LONGITUDE);
		review.findViewById(R.id.ChartsButton).performClick();
		// Lets the app run after the click, before the window is drawn.
		AppHost.run(200);
		View chart = review.findViewById(R.id.chartView);
		View root = chart.getRootView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		int[] at = new int[2];
		// The chart's position in the window is its offset in the root's bitmap, so the columns
		// sampled below fall inside the chart.
		chart.getLocationInWindow(at);
		// the trip climbs all the way: the area under its elevation is taller on the right
		int left = seriesPixels(screen, at[0] + chart.getWidth() / 3, at[1], chart.getHeight());
		int right = seriesPixels(screen, at[0] + chart.getWidth() * 5 / 6, at[1], chart.getHeight());
		// left must exceed 10 pixels, so a blank chart fails, and right must be more than twice
		// left; for example, a left of 20 needs a right of 41 or more.
		assertTrue("no series drawn: " + left + ", " + right, left > 10 && right > 2 * left);
		server.stop();
	}

	@Test
	public void chartCollectionsReportEachChangeAtItsIndex() {
		final List<String> changes = new ArrayList<String>();
		ChartCollection<String> items = new ChartCollection<String>(new ChartCollection.IChangeListener<String>() {
			public void onChanged(String current, String previous, int index) {
				// Records each change as + and the new item, or - and the old one, followed by the
				// index; a null current marks a removal.
				changes.add((current != null ? "+" + current : "-" + previous) + index);
			}
		});
		items.add("a");
		items.add("b");
		// "z" is not in the collection, so removeAll reports only b, at index 1.
		items.removeAll(Arrays.asList("b", "z"));
		assertEquals(Arrays.asList("+a0", "+b1", "-b1"), changes);
		// a collection without a listener only inserts
		ChartCollection<String> bare = new ChartCollection<String>(null);
		bare.addAll(0, Arrays.asList("c", "d"));
		assertEquals(Arrays.asList("c", "d"), bare);
	}

	/** Pixels of the series colour in one column of the screen, from top down height pixels. */
	private static int seriesPixels(Bitmap screen, int x, int top, int height) {
		int count = 0;
		for (int y = top; y < top + height; y++) {
			int pixel = screen.getPixel(x, y);
			// Each channel must lie within 4 of the series colour, which leaves room for rounding
			// in the blend; alpha is not compared.
			if (Math.abs(Color.red(pixel) - Color.red(SERIES)) < 5 && Math.abs(Color.green(pixel) - Color.green(SERIES)) < 5
					&& Math.abs(Color.blue(pixel) - Color.blue(SERIES)) < 5) {
				count++;
			}
		}
		return count;
	}
}
