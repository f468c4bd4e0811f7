/*
 * Runs an end-to-end Robolectric test of the activity center's trip list. It starts the test
 * server, launches the main page, registers a user and seeds one trip saved locally and one saved
 * only on the server. It opens the first sport's activity center from the carousel and checks that
 * only the local trip is listed. It then runs the sync service until it ends and checks that both
 * trips appear. Finally it fetches the uploaded trip back from the server by its server id.
 */
package com.welvavex.allsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.service.TripSyncService;
import com.welvavex.mobile.android.widgets.WarpFlow;
import com.welvavex.outdoors.gpsapp.android.GpsAppActivities;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.restapi.GetTrip;
import com.welvavex.outdoors.gpsapp.restapi.SynchronizedSave;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityCenterActivityTest {

	/** From the main page: pick a sport, see my runs, sync them with the server. */
	@Test
	public void pickSportListAndSyncTrips() throws Exception {
		StandInServer server = AppHost.startServer();
		Application app = RuntimeEnvironment.getApplication();
		MainPageActivity main = AppHost.launch().setup().get();
		AppHost.register("runner", "secret");

		// a trip of the first sport saved here to be published, and one that only the server holds
		GpsAppActivities sport = ((AllSportApplication) app).getCarouselItems().get(0);
		Trip local = new Trip(sport);
		local.setName("Local run", true);
		// Clearing the skip flag leaves the local trip waiting for upload by the sync.
		local.setFlag(Trip.FLAG_UPLOAD_SKIPPED, false);
		TripManager.getInstance().saveTrip(local);
		Trip remote = new Trip(sport);
		remote.setName("Server run", true);
		// 3600000 ms is one hour, so the server trip is older and sorts below the local one.
		remote.setTimeStamp(local.getTimeStamp() - 3600000); // the list shows the newest first
		// This is saved directly on the server, so the device cannot list it until the sync pulls
		// it down.
		AppHost.call(l -> new SynchronizedSave(l, remote));

		WarpFlow carousel = (WarpFlow) main.findViewById(R.id.Gallery01);
		// Position 0 matches the sport taken from getCarouselItems().get(0) above.
		carousel.performItemClick(carousel.getSelectedView(), 0, 0);
		// Robolectric records started activities instead of running them, so the intent is taken
		// and the activity is built here.
		Intent intent = AppHost.nextStarted(main, ActivityCenterActivity.class);
		assertNotNull("no activity center", intent);
		ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class, intent).setup().get();
		assertEquals(sport.getActivityCenterName(), ((TextView) center.findViewById(R.id.title)).getText().toString());

		center.findViewById(R.id.MyRunsButton).performClick();
		ListView list = (ListView) center.findViewById(R.id.MyRunsView).findViewById(R.id.TripList);
		assertEquals(List.of("Local run"), names(list));
		TextView status = (TextView) center.findViewById(R.id.MyRunsView).findViewById(R.id.tripList_status_text);
		assertEquals(app.getString(R.string.trips_not_synced), status.getText().toString());

		center.findViewById(R.id.sync_button).performClick();
		// The sync button only requests the service; creating it below is what actually runs it
		// under Robolectric.
		Intent sync = shadowOf(center).getNextStartedService();
		assertEquals(TripSyncService.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(TripSyncService.class, sync).create();
		// This waits up to 20000 ms for the service to stop, then 200 ms more for the list and
		// status text to refresh.
		assertTrue("sync did not end", AppHost.runUntil(() -> !TripSyncService.isRunning(), 20000));
		AppHost.run(200);
		assertEquals(List.of("Local run", "Server run"), names(list));
		assertTrue(status.getText().toString().startsWith(app.getString(R.string.last_update) + "\n"));

		// After a successful upload, the local trip has a server id to look up on the server.
		int serverId = ((SQLiteTripManager) TripManager.getInstance()).getTripServerIdByLocalId(local.getId());
		assertEquals("Local run", AppHost.call(l -> new GetTrip(l, serverId)).getTrip().getName());
		server.stop();
	}

	/** The trip names the list shows, top down. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with getView(i, null, list), so rows that are not on screen
			// are read too.
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.NameView)).getText().toString());
		}
		return names;
	}
}
