/*
 * Saves the sample trip from TripTest through the SQLite trip manager that the launched app sets
 * up, then reads the trip back. One test compares the trip read by id, field by field, down to the
 * third fix of a lap and the media of a photo point, and it checks interval queries on either side
 * of the trip's time stamp. The other test saves media bytes for a point and checks that the file
 * is removed with the trip. idsIn turns a query cursor into the ids in its first column.
 */
package com.welvavex.allsport.tripmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.MainPageActivity;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.dao.TripTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLiteTripManagerTest {

	/** A saved trip comes back whole by its id, and is listed in a date interval that holds it and no other. */
	@Test
	public void savedTripComesBackWholeByIdAndInterval() {
		// Creating the launched app sets up TripManager's instance, which the cast below expects
		// to be the SQLite manager.
		AppHost.launch().create();
		SQLiteTripManager trips = (SQLiteTripManager) TripManager.getInstance();
		Trip trip = TripTest.sampleTrip();
		trips.saveTrip(trip);

		Trip read = trips.getFullTrip(trip.getId());
		assertEquals(trip.getName(), read.getName());
		assertEquals(trip.getDescription(), read.getDescription());
		assertEquals(trip.getTotalDistance(), read.getTotalDistance(), 1e-9);
		assertEquals(2, read.getTracks().size());
		Track lap = (Track) read.getTracks().elementAt(1);
		assertEquals("Lap 2", lap.getName());
		assertEquals(3, lap.getPositions().size());
		assertEquals(33.4425, lap.getPositions().elementAt(2).getGpsFixData().getLatitude(), 1e-7);
		assertEquals(3, read.getPoints().size());
		PointOfInterest photo = (PointOfInterest) read.getPoints().elementAt(1);
		assertEquals("Canal", photo.getName());
		assertEquals("IMG_1.jpg", photo.getMedia().getFilename());
		assertEquals(88, photo.getMedia().getServerId());

		// A day in milliseconds is 24·60·60·1000 = 86,400,000. The first interval runs a day
		// either side of the time stamp and must return exactly this trip; the second ends a day
		// before it and must return none.
		long day = 24L * 60 * 60 * 1000, at = trip.getTimeStamp();
		int activity = trip.getActivity().getId(), owner = trip.getServerOwnerId();
		assertArrayEquals(new int[] { trip.getId() }, idsIn(trips.getAllTripsBetweenInterval(activity, owner, at - day, at + day)));
		assertEquals(0, idsIn(trips.getAllTripsBetweenInterval(activity, owner, at - 2 * day, at - day)).length);
	}

	/** Deleting a saved trip also deletes the media file kept for its photo. */
	@Test
	public void deletingTripDeletesItsMediaFile() {
		MainPageActivity activity = AppHost.launch().create().get();
		SQLiteTripManager trips = (SQLiteTripManager) TripManager.getInstance();
		Trip trip = TripTest.sampleTrip();
		trips.saveTrip(trip);
		// Stores the bytes under the point with the given id and returns a file name that
		// getFileStreamPath resolves inside the app's files directory.
		String file = trips.saveMedia(new byte[] { 1, 2, 3 }, ((PointOfInterest) trip.getPoints().elementAt(1)).getId());
		assertTrue(activity.getFileStreamPath(file).exists());

		trips.deleteTrip(trip.getId(), activity);
		assertFalse(activity.getFileStreamPath(file).exists());
	}

	private static int[] idsIn(Cursor cursor) {
		int[] ids = new int[cursor.getCount()];
		// A fresh cursor sits before its first row, so each moveToNext advances one row and ids
		// gets column 0 of every row in order; the cursor is closed here, not by the caller.
		for (int i = 0; cursor.moveToNext(); i++) {
			ids[i] = cursor.getInt(0);
		}
		cursor.close();
		return ids;
	}
}
