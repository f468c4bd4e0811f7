package com.welvavex.mobile.android.synchronization.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.welvavex.allsport.ActivityCenterActivity;
import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.service.TripSyncService;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.restapi.AddPoi;
import com.welvavex.outdoors.gpsapp.restapi.SynchronizedSave;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidOnlineTripManagerTest {

	/** A point added on the server to a synced trip that has none here comes down with the next sync. */
	@Test
	public void serverPoiReachesTripWithoutPois() throws Exception {
		StandInServer server = AppHost.startServer();
		Trip trip = syncedEmptyTrip();
		SQLiteTripManager trips = (SQLiteTripManager) TripManager.getInstance();

		PointOfInterest poi = new PointOfInterest(33.45, -112.07, 300);
		poi.setName("Water");
		AppHost.call(l -> new AddPoi(l, poi, trips.getTripServerIdByLocalId(trip.getId()), -1));
		sync();
		Trip synced = trips.getFullTrip(trip.getId());
		assertEquals(1, synced.getPoints().size());
		assertEquals("Water", ((PointOfInterest) synced.getPoints().get(0)).getName());
		server.stop();
	}

	/** A track added on the server to a synced trip that has none here comes down with the next sync. */
	@Test
	public void serverTrackReachesTripWithoutTracks() throws Exception {
		StandInServer server = AppHost.startServer();
		Trip trip = syncedEmptyTrip();
		SQLiteTripManager trips = (SQLiteTripManager) TripManager.getInstance();

		Trip copy = new Trip(trip.getActivity());
		copy.setServerId(trips.getTripServerIdByLocalId(trip.getId()));
		Track track = new Track(trip.getActivity());
		for (int i = 0; i < 2; i++) {
			track.addPosition(new GpsPosition(GpsFixData.create(33.44 + i * 0.001, -112.07, 300, 3, trip.getTimeStamp() + i * 10000)), false);
		}
		copy.addTrack(track);
		AppHost.call(l -> new SynchronizedSave(l, copy));
		sync();
		assertEquals(1, trips.getFullTrip(trip.getId()).getTracks().size());
		server.stop();
	}

	/** A signed-in user's trip with no tracks or points, saved and synced. */
	private static Trip syncedEmptyTrip() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(ActivityCenterActivity.class, new Intent(app, ActivityCenterActivity.class)).create();
		AppHost.register("runner", "secret");
		Trip trip = new Trip(((AllSportApplication) app).getCurrentActivity());
		trip.setFlag(Trip.FLAG_UPLOAD_SKIPPED, false);
		TripManager.getInstance().saveTrip(trip);
		sync();
		return trip;
	}

	private static void sync() throws Exception {
		Robolectric.buildService(TripSyncService.class).create();
		assertTrue("sync did not end", AppHost.runUntil(() -> !TripSyncService.isRunning(), 20000));
	}
}
