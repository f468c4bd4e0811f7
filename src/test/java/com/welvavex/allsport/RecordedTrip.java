package com.welvavex.allsport;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.welvavex.allsport.map.R;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A trip of the current sport as the recorder leaves it in the trip store: ten one-minute legs of
 * about 111 m due north, 10 m of climb each, in two laps of five legs, 10:00 in all.
 */
public final class RecordedTrip {

	private RecordedTrip() {
	}

	/**
	 * The sport's activity center with the trip recorded and stored (its creation initializes the
	 * app), then the trip's row in My runs tapped: the review screen the app opens for it.
	 */
	public static TripReviewActivity review(double latitude, double longitude) throws Exception {
		ActivityController<ActivityCenterActivity> controller = Robolectric.buildActivity(ActivityCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityCenterActivity.class)).create();
		store(latitude, longitude);
		ActivityCenterActivity center = controller.start().resume().visible().get();
		center.findViewById(R.id.MyRunsButton).performClick();
		ListView list = (ListView) center.findViewById(R.id.MyRunsView).findViewById(R.id.TripList);
		assertTrue(AppHost.runUntil(() -> list.getChildCount() == 1, 2000));
		list.getChildAt(0).performClick();
		Intent[] started = new Intent[1];
		assertTrue(AppHost.runUntil(() -> (started[0] = AppHost.nextStarted(center, TripReviewActivity.class)) != null, 5000));
		return Robolectric.buildActivity(TripReviewActivity.class, started[0]).setup().get();
	}

	/** Records and stores the trip, starting at the given place; the app must be initialized. */
	public static Trip store(double latitude, double longitude) throws InterruptedException {
		Trip trip = new Trip(ActivityManager.getActivityById((int) ConfigurationManager.lastUsedActivityId.get()));
		trip.newLap();
		trip.start();
		TripManager.getInstance().saveTrip(trip);
		for (int i = 0; i <= 10; i++) {
			// what the recorder's timer and its fixes do, a minute of trip time apart
			trip.tripTimer = i * 60;
			trip.calculateTotalTime();
			trip.getCurrentTrack().updateTrackTime(trip.getCurrentTime());
			trip.getCurrentTrack().calculateTotalTime();
			GpsFixData fix = GpsFixData.create(latitude + i * 0.001, longitude, 300 + 10 * i, 6, trip.getCurrentTime());
			fix.setSystemTimestamp(trip.getCurrentTime());
			trip.addCurrentPosition(new GpsPosition(fix, 1));
			if (i == 5) {
				// a new lap starts where the last one ended
				trip.newLap();
				trip.addCurrentPosition(new GpsPosition(GpsFixData.clone(fix), 1));
			}
		}
		trip.stop();
		// the first fix saved the trip on a thread of its own: let that finish before the last save
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().endsWith("Trip$TripSaveThread")) {
					thread.join();
					break;
				}
			}
		}
		TripManager.getInstance().saveTrip(trip);
		return trip;
	}
}
