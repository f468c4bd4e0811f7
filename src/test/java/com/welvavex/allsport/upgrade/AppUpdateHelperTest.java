package com.welvavex.allsport.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;

import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.file.SQLiteRecordStore;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.RMSTripManager;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateHelperTest {

	/** A trip that version 3 kept in its record stores is moved into the SQLite trips on start, once. */
	@Test
	public void startMigratesVersion3TripsOnce() throws Exception {
		StandInServer server = AppHost.startServer();
		start();
		AppHost.register("runner3", "secret"); // an account whose credentials the update keeps
		long loggedIn = ConfigurationManager.sessionKeyTimeStamp.get();

		// What version 3 left: a trip with one track of three fixes, saved to its record stores.
		Trip old = new Trip((Activity) ActivityManager.getActivities().elementAt(0));
		old.setName("Old morning run");
		Track track = new Track(old.getActivity());
		for (int i = 0; i < 3; i++) {
			GpsFixData fix = GpsFixData.create(33.44 + i * 0.001, -112.07, 300, 3, old.getTimeStamp() + i * 10000);
			track.addPosition(new GpsPosition(fix), false);
		}
		old.addTrack(track);
		old.save();

		start();
		assertEquals(1, migrationDialogs().size());
		assertTrue("migration did not end", AppHost.runUntil(() -> !migrationDialogs().get(0).isShowing(), 20000));
		assertTrue("not logged in again", AppHost.runUntil(() -> ConfigurationManager.isUserLoggedIn.get()
				&& ConfigurationManager.sessionKeyTimeStamp.get() > loggedIn, 10000));
		Trip moved = onlyMigratedTrip(old);
		assertEquals("Old morning run", moved.getName());
		assertEquals(3, ((Track) moved.getTracks().elementAt(0)).getPositions().size());

		start();
		assertEquals("migration ran again", 1, migrationDialogs().size());
		server.stop();
	}

	/** When one version 3 trip cannot be read, the others are still migrated and the old stores are kept. */
	@Test
	public void startKeepsOldStoresWhenATripFailsToMigrate() throws Exception {
		StandInServer server = AppHost.startServer();
		start();
		AppHost.register("runner4", "secret");
		Trip good = new Trip((Activity) ActivityManager.getActivities().elementAt(0));
		good.setName("Good run");
		good.save();
		Trip bad = new Trip(good.getActivity());
		bad.setName("Bad run");
		bad.save();
		SQLiteRecordStore.openRecordStore(RMSTripManager.TRIP_STORE, false).setRecord(bad.getId(), new byte[] { 9, 9, 9 }, 0, 3);

		start();
		assertTrue("migration did not end", AppHost.runUntil(() -> !migrationDialogs().get(0).isShowing(), 20000));
		Trip moved = onlyMigratedTrip(good);
		((SQLiteTripManager) TripManager.getInstance()).deleteTrip(moved.getId()); // the app's databases outlive the test: leave nothing to the next one
		assertEquals("Good run", moved.getName());
		assertEquals(1, SQLiteRecordStore.openRecordStore(RMSTripManager.TRIP_STORE, false).getNumRecords()); // the bad trip is kept
		SQLiteRecordStore.deleteRecordStore(RMSTripManager.TRIP_STORE);
		SQLiteRecordStore.deleteRecordStore(RMSTripManager.TRIP_INDEX);
		server.stop();
	}

	/** The one trip of the old trip's activity that the migration wrote to the trip database. */
	private static Trip onlyMigratedTrip(Trip old) {
		SQLiteTripManager trips = (SQLiteTripManager) TripManager.getInstance();
		Cursor c = trips.getAllTripsBetweenInterval(old.getActivity().getId(), (int) ConfigurationManager.userId.get(), 0,
				Long.MAX_VALUE);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		Trip moved = trips.getFullTrip(c.getInt(0));
		c.close();
		return moved;
	}

	private static void start() {
		AppHost.launch().setup();
	}

	private static List<Dialog> migrationDialogs() {
		String message = RuntimeEnvironment.getApplication().getString(R.string.status_data_migrating_msg);
		List<Dialog> found = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && message.equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()))) {
				found.add(dialog);
			}
		}
		return found;
	}
}
