package com.welvavex.outdoors.gpsapp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.TimeZone;

import com.welvavex.allsport.AppHost;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TripTest {

	/** The sync's wire copy of a trip reads back field for field; a POI with media but no server id stays out. */
	@Test
	public void wireCopyReadsBackFieldForField() throws Exception {
		AppHost.launch().create();
		Trip trip = sampleTrip();
		Trip read = Trip.deserialize(false, trip.serialize(false));

		assertEquals(trip.getName(), read.getName());
		assertEquals(trip.getSummary(), read.getSummary());
		assertEquals(trip.getDescription(), read.getDescription());
		assertEquals(trip.getTrailHead(), read.getTrailHead());
		assertEquals(trip.getTrailHeadLatitude(), read.getTrailHeadLatitude(), 1e-7);
		assertEquals(trip.getTrailHeadLongitude(), read.getTrailHeadLongitude(), 1e-7);
		assertEquals(trip.getActivity().getId(), read.getActivity().getId());
		assertEquals(trip.getTimeStamp() / 1000, read.getTimeStamp() / 1000);
		assertEquals(trip.getFlags(), read.getFlags());
		assertEquals(trip.getServerOwnerId(), read.getServerOwnerId());
		assertEquals(trip.getTotalDistance(), read.getTotalDistance(), 0.1);
		assertEquals(trip.getTotalTime(), read.getTotalTime());
		assertEquals(trip.getElevationGain(), read.getElevationGain());

		assertEquals(2, read.getTracks().size());
		for (int t = 0; t < 2; t++) {
			Track sent = (Track) trip.getTracks().elementAt(t), got = (Track) read.getTracks().elementAt(t);
			assertEquals(sent.getName(), got.getName());
			assertEquals(sent.getDistance(), got.getDistance(), 0.1);
			assertEquals(sent.getPositions().size(), got.getPositions().size());
			for (int p = 0; p < sent.getPositions().size(); p++) {
				GpsFixData a = sent.getPositions().elementAt(p).getGpsFixData(), b = got.getPositions().elementAt(p).getGpsFixData();
				assertEquals(a.getLatitude(), b.getLatitude(), 1e-7);
				assertEquals(a.getLongitude(), b.getLongitude(), 1e-7);
				assertEquals(a.getAltitude(), b.getAltitude());
				assertEquals(a.getSpeed(), b.getSpeed(), 0.4);
				assertEquals(a.getSystemTimestamp() / 1000, b.getSystemTimestamp() / 1000);
			}
		}

		assertEquals(2, read.getPoints().size());
		PointOfInterest start = (PointOfInterest) read.getPoints().elementAt(0);
		assertEquals("Start", start.getName());
		assertNull(start.getMedia());
		PointOfInterest photo = (PointOfInterest) read.getPoints().elementAt(1);
		PointOfInterest sent = (PointOfInterest) trip.getPoints().elementAt(1);
		assertEquals(77, photo.getServerId());
		assertEquals(sent.getName(), photo.getName());
		assertEquals(sent.getDescription(), photo.getDescription());
		assertEquals(sent.getLatitude(), photo.getLatitude(), 1e-7);
		assertEquals(sent.getAltitude(), photo.getAltitude());
		Media media = photo.getMedia();
		assertEquals(88, media.getServerId());
		assertEquals(Media.TYPE_PHOTO, media.getType());
		assertEquals("runner", media.getAuthor());
		assertEquals("image/jpeg", media.getContentType());
		assertEquals(2048, media.getSize());
	}

	/** A lap's time leaves out both of two pauses, not only the last one. */
	@Test
	@Config(instrumentedPackages = "com.welvavex.outdoors.gpsapp.dao") // puts Trip's and Track's clock on the looper's
	public void lapTimeLeavesOutEveryPause() {
		Trip trip = new Trip(new Activity("Running", 1, true));
		trip.start();
		tick(trip, 10);
		trip.pause();
		tick(trip, 20);
		trip.resume();
		tick(trip, 10);
		trip.pause();
		tick(trip, 30);
		trip.resume();
		tick(trip, 10);
		trip.getCurrentTrack().calculateTotalTime();
		assertEquals(30, trip.getCurrentTrack().getTotalTime());
	}

	/** A turn with a nav action but no label goes over the wire and comes back without a label. */
	@Test
	public void navPointWithoutLabelReadsBack() throws Exception {
		AppHost.launch().create();
		Trip trip = sampleTrip();
		((Track) trip.getTracks().elementAt(0)).getPositions().elementAt(1).setNavAction(GpsPosition.NAV_ACTION_TURN_LEFT);
		GpsPosition read = ((Track) Trip.deserialize(false, trip.serialize(false)).getTracks().elementAt(0)).getPositions().elementAt(1);
		assertEquals(GpsPosition.NAV_ACTION_TURN_LEFT, read.getNavAction());
		assertNull(read.getNavLabel());
	}

	/** On the day clocks go forward, a time after the switch takes the summer offset. */
	@Test
	public void summerOffsetOnTheDayOfTheSwitch() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			DateTime dt = new DateTime();
			dt.setTime(1711879200000L); // 2024-03-31 10:00Z, after the 01:00Z switch
			assertEquals(7200000, dt.getTimeZoneRawOffset());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The clock moves on by the given seconds and the trip reads it, as the recorder's timer does. */
	private static void tick(Trip trip, int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		trip.updateTripTime();
	}

	/**
	 * A recorded trip: two laps of three fixes, a start point, a photo point known to the server and
	 * a photo point that is not.
	 */
	public static Trip sampleTrip() {
		Activity activity = (Activity) ActivityManager.getActivities().elementAt(0);
		Trip trip = new Trip(activity);
		trip.setName("Lunch ride");
		trip.setSummary("Windy");
		trip.setDescription("Out along the canal and back");
		trip.setTrailHead("North gate");
		trip.setTrailHeadLatitude(33.44);
		trip.setTrailHeadLongitude(-112.07);
		trip.setTotalDistance(1234.5);
		trip.setTotalTime(600);
		trip.setElevationGain(12);
		long t0 = trip.getTimeStamp();
		for (int lap = 0; lap < 2; lap++) {
			Track track = new Track(activity);
			track.setName("Lap " + (lap + 1));
			track.setDistance(600 + lap);
			for (int i = 0; i < 3; i++) {
				long time = t0 + (lap * 3 + i) * 10000;
				track.addPosition(new GpsPosition(GpsFixData.create(33.44 + (lap * 3 + i) * 0.0005, -112.07, 300 + i, 18, time)), true);
			}
			trip.addTrack(track);
		}
		trip.getPoints().addElement(point("Start", -1, null));
		Media photo = new Media("IMG_1.jpg", Media.TYPE_PHOTO);
		photo.setServerId(88);
		photo.setAuthor("runner");
		photo.setContentType("image/jpeg");
		photo.setSize(2048);
		trip.getPoints().addElement(point("Canal", 77, photo));
		trip.getPoints().addElement(point("Bridge", -1, new Media("IMG_2.jpg", Media.TYPE_PHOTO)));
		return trip;
	}

	private static PointOfInterest point(String name, int serverId, Media media) {
		PointOfInterest poi = new PointOfInterest(33.441, -112.071, 305);
		poi.setName(name);
		poi.setDescription(name + " point");
		poi.setServerId(serverId);
		poi.setMedia(media);
		return poi;
	}
}
