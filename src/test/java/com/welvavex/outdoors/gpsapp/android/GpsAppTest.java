package com.welvavex.outdoors.gpsapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import com.welvavex.allsport.AppHost;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.gps.filters.SpeedFirFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsAppTest {

	/**
	 * The filters GpsApp puts on the location manager drop a fix that jumps 700 km in a second, then
	 * take the next plausible one, its zero altitude replaced by the last good one, and one a metre
	 * on half a second later.
	 */
	@Test
	public void filterChainDropsAJump() {
		AppHost.setPosition(33.44, -112.07);
		AppHost.launch().create();
		LocationManager gps = LocationManager.getActiveLocationManager();
		gps.setTracking(true);

		long t0 = System.currentTimeMillis();
		fix(33.44, -112.07, 300, t0);
		assertEquals(33.44, gps.getLastGoodPosition().getLatitude(), 1e-9);
		fix(40.0, -112.07, 300, t0 + 1000);
		assertSame(GpsFixData.FIX_NOT_UPDATED, gps.getPosition());
		assertEquals(33.44, gps.getLastGoodPosition().getLatitude(), 1e-9);
		fix(33.4405, -112.07, 0, t0 + 2000);
		assertEquals(33.4405, gps.getLastGoodPosition().getLatitude(), 1e-9);
		assertEquals(300, gps.getLastGoodPosition().getAltitude());
		fix(33.44051, -112.07, 300, t0 + 2500);
		assertEquals(33.44051, gps.getLastGoodPosition().getLatitude(), 1e-9);
	}

	/** The speed filter GpsApp can add keeps a fix's own speed until its three-fix window is full. */
	@Test
	public void speedFilterKeepsTheSpeedOfTheFirstFixes() {
		SpeedFirFilter filter = new SpeedFirFilter(new double[] { .4, .3, .3 }); // as GpsApp adds it
		assertEquals(5.0, filter.getFilteredFix(GpsFixData.create(33.44, -112.07, 300, 5.0, 1000L)).getSpeed(), 0);
	}

	private static void fix(double latitude, double longitude, double altitude, long time) {
		Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		location.setAccuracy(5);
		location.setTime(time);
		// A second apart, as the manager asks the GPS for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		android.location.LocationManager manager = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
