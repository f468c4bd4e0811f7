/*
 * Checks trip search against trips that another account shares on the server, in three scenarios.
 * The first is the activity center's inline search, with a distance filter and the preview's race
 * button. The second is the separate search screen opened by the search key, with saved filters
 * and the "near me" option. The third is paging, where scrolling to the end fetches the next page
 * of results. Each scenario starts a fresh server in startServer, and stopServer stops it
 * afterwards. shareAsAnotherAccount uploads the fixtures and logs out before searching. rows and
 * layout turn the ListView's adapter and children into checkable values.
 */
package com.welvavex.allsport.activitycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.allsport.ActivityCenterActivity;
import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.MainPageActivity;
import com.welvavex.allsport.SearchResultsTripPreview;
import com.welvavex.allsport.TripSearchActivity;
import com.welvavex.allsport.TripViewActivity;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.BaseActivity;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {

	/** Phoenix, and Tucson some 170 km away. */
	private static final double[] PHOENIX = { 33.4484, -112.0740 }, TUCSON = { 32.2226, -110.9747 };

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// A fresh server for each run keeps trips shared in one scenario out of another's search
		// results.
		server = AppHost.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Another account shares three runs; a query finds the two named for it, the distance filter
	 * keeps the longer one, its row opens the preview, and the preview races it.
	 */
	@Test
	public void findsSharedTripsNarrowsByDistanceAndPreviewsOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainPageActivity mainPage = AppHost.launch().setup().get();
		shadowOf(mainPage).clearNextStartedActivities(); // the splash
		mainPage.findViewById(R.id.goButton).performClick();
		Intent toCenter = shadowOf(mainPage).getNextStartedActivity();
		assertEquals(ActivityCenterActivity.class.getName(), toCenter.getComponent().getClassName());
		// The trips are shared after the main page exists but before the activity center is built,
		// so they are on the server when the search runs.
		shareAsAnotherAccount(mainPage, new Object[][] { { "Canyon loop", 3200, PHOENIX }, { "Canyon ridge", 12400, PHOENIX },
				{ "River run", 8000, PHOENIX } });

		ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class, toCenter).setup().get();
		center.findViewById(R.id.SearchButton).performClick();
		assertEquals(View.VISIBLE, center.findViewById(R.id.SearchView).getVisibility());
		((EditText) center.findViewById(R.id.searchEditText)).setText("canyon");
		center.findViewById(R.id.searchButton).performClick();
		ListView list = (ListView) center.findViewById(R.id.SearchTripList);
		// "canyon" matches "Canyon loop" and "Canyon ridge" despite the case difference; "River
		// run" is left out.
		assertTrue("not found", AppHost.runUntil(() -> rows(list) == 2, 10000));

		center.findViewById(R.id.SearchFiltersButton).performClick();
		Dialog filters = AppHost.showingDialog();
		((Spinner) filters.findViewById(R.id.distSpinner)).setSelection(3); // 10 to 25 km
		filters.findViewById(R.id.search_filters_ok_button).performClick();
		// Only the 12,400 m trip falls in the 10 to 25 km range; the 3,200 m trip drops out.
		assertTrue("not narrowed", AppHost.runUntil(() -> rows(list) == 1, 10000));

		layout(list);
		View row = list.getChildAt(0);
		assertEquals("Canyon ridge", ((TextView) row.findViewById(R.id.NameView)).getText().toString());
		row.performClick();
		Intent toPreview = shadowOf(center).getNextStartedActivity();
		assertEquals(SearchResultsTripPreview.class.getName(), toPreview.getComponent().getClassName());
		SearchResultsTripPreview preview = Robolectric.buildActivity(SearchResultsTripPreview.class, toPreview).setup().get();
		assertEquals("Canyon ridge", ((TextView) preview.findViewById(R.id.trip_preview_name)).getText().toString());
		ViewGroup stats = (ViewGroup) preview.findViewById(R.id.tripstats_entries_layout);
		// The second stats entry shows the distance: 12,400 m ÷ 1,609.344 is about 7.705, shown as
		// 7.70 mi.
		assertEquals("7.70 mi", ((TextView) stats.getChildAt(1).findViewById(R.id.value_view)).getText().toString());

		preview.findViewById(R.id.menu_raceagainst_button).performClick();
		AllSportApplication allSport = (AllSportApplication) app;
		// The recorder appears asynchronously after the race button is pressed, so the code polls
		// for it before checking the started activity.
		assertTrue("no race", AppHost.runUntil(() -> allSport.getActivityRecorder() != null, 10000));
		assertEquals(TripViewActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertTrue(allSport.getActivityRecorder().isRacing());
		assertEquals("Canyon ridge", allSport.getActivityRecorder().getFollowedTrip().getName());
	}

	/**
	 * On the screen the search key opens, the Search button applies the filters saved from the
	 * dialog, and "near me" limits the trailhead to 5 km of the device, once its position is known.
	 */
	@Test
	public void searchKeyScreenAppliesSavedFiltersAndNearMe() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityCenterActivity center = Robolectric
				.buildActivity(ActivityCenterActivity.class, new Intent(app, ActivityCenterActivity.class)).setup().get();
		shareAsAnotherAccount(center, new Object[][] { { "Mesa short", 2000, PHOENIX }, { "Mesa long", 15000, PHOENIX },
				{ "Mesa far", 15000, TUCSON } });
		shadowOf(center).clearNextStartedActivities(); // the splash
		assertTrue(center.onSearchRequested()); // what the window calls on the search key
		Intent toSearch = shadowOf(center).getNextStartedActivity();
		assertEquals(TripSearchActivity.class.getName(), toSearch.getComponent().getClassName());
		TripSearchActivity search = Robolectric.buildActivity(TripSearchActivity.class, toSearch).setup().get();
		ListView list = (ListView) search.findViewById(R.id.SearchTripList);

		search.findViewById(R.id.SearchFiltersButton).performClick();
		Dialog filters = AppHost.showingDialog();
		((Spinner) filters.findViewById(R.id.distSpinner)).setSelection(3); // 10 to 25 km
		filters.findViewById(R.id.search_filters_ok_button).performClick();
		// With no query, the saved 10 to 25 km filter keeps both 15,000 m trips and drops the
		// 2,000 m one, giving 2 rows.
		assertTrue("filter not applied", AppHost.runUntil(() -> rows(list) == 2, 10000));

		((EditText) search.findViewById(R.id.searchEditText)).setText("mesa");
		((CheckBox) search.findViewById(R.id.nearMeCheckBox)).setChecked(true);
		search.findViewById(R.id.searchButton).performClick();
		// "Near me" without a known device position gives a toast and no search.
		assertEquals(search.getString(R.string.cantSearchNoLocation), ShadowToast.getTextOfLatestToast());

		AppHost.setPosition(PHOENIX[0], PHOENIX[1]);
		search.findViewById(R.id.searchButton).performClick();
		// With the device in Phoenix, the 5 km limit drops the Tucson trip, and the distance
		// filter still drops "Mesa short", leaving only "Mesa long".
		assertTrue("not near me", AppHost.runUntil(() -> rows(list) == 1, 10000));
		layout(list);
		assertEquals("Mesa long", ((TextView) list.getChildAt(0).findViewById(R.id.NameView)).getText().toString());
	}

	/** The first 25 matches come at once; scrolling to the end of the list fetches the rest. */
	@Test
	public void scrollingToTheEndFetchesTheNextPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityCenterActivity center = Robolectric
				.buildActivity(ActivityCenterActivity.class, new Intent(app, ActivityCenterActivity.class)).setup().get();
		// 27 trips is two more than one page of 25, so a second fetch is needed to reach them all.
		Object[][] trips = new Object[27][];
		for (int i = 0; i < trips.length; i++) {
			trips[i] = new Object[] { "Lap " + i, 1000 + i, PHOENIX };
		}
		shareAsAnotherAccount(center, trips);
		center.findViewById(R.id.SearchButton).performClick();
		((EditText) center.findViewById(R.id.searchEditText)).setText("lap");
		center.findViewById(R.id.searchButton).performClick();
		ListView list = (ListView) center.findViewById(R.id.SearchTripList);
		assertTrue("no first page", AppHost.runUntil(() -> rows(list) == 25, 10000));
		assertEquals(1, list.getFooterViewsCount());

		// Position 25 is the footer row that follows the 25 loaded rows. Selecting it and laying
		// out brings the end of the list on screen, which triggers the next fetch.
		list.setSelection(25);
		layout(list);
		assertTrue("no next page", AppHost.runUntil(() -> rows(list) == 27, 10000));
		assertEquals(0, list.getFooterViewsCount());
	}

	private static int rows(ListView list) {
		// The result is -1 until an adapter is set, so a wait for a row count cannot match too
		// early. Footers are subtracted so that only result rows are counted.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void layout(View view) {
		// Measures the view exactly at 480 × 800 and lays it out, so the list creates child rows
		// for getChildAt to return.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/**
	 * Registers another account, saves and shares each trip {name, metres, trailhead} of the
	 * current sport through the app's online trip manager, then logs out.
	 */
	private static void shareAsAnotherAccount(Activity activity, Object[][] trips) throws Exception {
		AppHost.register("trailblazer", "secret99");
		AtomicReference<Object> done = new AtomicReference<Object>();
		AndroidOnlineTripManager otm = (AndroidOnlineTripManager) OnlineTripManager.getInstance();
		for (Object[] t : trips) {
			Trip trip = new Trip(((AllSportApplication) activity.getApplication()).getCurrentActivity());
			trip.setName((String) t[0], true);
			trip.setTotalDistance((Integer) t[1]);
			// The total time is a third of the metres, using integer division, so 3,200 m gives
			// 1,066.
			trip.setTotalTime((Integer) t[1] / 3);
			trip.setTrailHeadLatitude(((double[]) t[2])[0]);
			trip.setTrailHeadLongitude(((double[]) t[2])[1]);
			trip.setFlag(Trip.FLAG_SHARE_TRIP, true);
			done.set(null);
			otm.saveAndSync(trip, new CallbackHandler() {
				public boolean callbackAction(Object result, String command) {
					done.set(result);
					return true;
				}
			});
			assertTrue(AppHost.runUntil(() -> done.get() != null, 10000));
			// The callback result must be an Integer, and the trip must now carry the
			// network-shared flag; the message shows the result if either check fails.
			assertTrue(String.valueOf(done.get()), done.get() instanceof Integer && trip.getFlag(Trip.FLAG_SHARE_NET));
		}
		((BaseActivity) activity).getLoginManager().logout();
	}
}
