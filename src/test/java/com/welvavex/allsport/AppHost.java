package com.welvavex.allsport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.restapi.RegisterUser;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * What the host gives the app in the tests and the start command: the stand-in server (the app's
 * serverUrl setting pointed at it), the device's position, and time for the main looper while the
 * app's own threads talk to the server.
 */
public final class AppHost {

	private AppHost() {
	}

	/**
	 * Starts the stand-in server and points the app's serverUrl setting at it. A new server knows no
	 * account, so the app logs out the user an earlier test left in its settings: the app would
	 * otherwise log in with them, fail, and log out the user this test registers.
	 */
	public static StandInServer startServer() throws Exception {
		((WelvavexBaseApplication) RuntimeEnvironment.getApplication()).getLoginManager().logout();
		StandInServer server = StandInServer.start();
		ConfigurationManager.serverUrl.set("127.0.0.1:" + server.port());
		return server;
	}

	/** The launcher activity, the main page, built with the intent the launcher sends. */
	public static ActivityController<MainPageActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(MainPageActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The position the device's location manager reports, for GPS and the network. */
	public static void setPosition(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAccuracy(5);
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).setLastKnownLocation(provider, location);
		}
	}

	/**
	 * A GPS fix at the given place, 5 m accurate, handed to the app's GPS listeners. As from a GPS
	 * receiver, fixes come a second apart: the device's clock and the fix time move on by one.
	 */
	public static void gpsFix(double latitude, double longitude) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lastFixTime = Math.max(System.currentTimeMillis(), lastFixTime + 1000);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(lastFixTime);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(location);
	}

	private static long lastFixTime;

	/** The next intent the activity started for the given class, skipping the others; or null. */
	public static Intent nextStarted(Activity activity, Class<? extends Activity> target) {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null
				&& !target.getName().equals(intent.getComponent().getClassName())) {
		}
		return intent;
	}

	/** Runs the main looper for about ms milliseconds of real time, so background threads progress. */
	public static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds or timeoutMs passes; returns the condition. */
	public static boolean runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return true;
	}

	/** The dialog shown last that is still showing, or null. */
	public static Dialog showingDialog() {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				found = dialog;
			}
		}
		return found;
	}

	/** Runs one of the app's REST calls, made with the listener given, to its successful end. */
	public static <T extends RestAPIMethod> T call(Function<RestAPISuccessFailureListener, T> make) throws Exception {
		final Object[] end = new Object[1];
		T method = make.apply(new RestAPISuccessFailureListener() {
			public void onRestAPIMethodCallSuccess(RestAPIMethod aMethod) {
				end[0] = aMethod;
			}

			public void onRestAPIMethodCallFailure(RestAPIMethod aMethod, Exception aException) {
				end[0] = aException;
			}
		});
		method.execute();
		if (!runUntil(() -> end[0] != null, 10000) || end[0] instanceof Exception) {
			throw new AssertionError("REST call failed", (Exception) end[0]);
		}
		return method;
	}

	/** Registers an account on the server with the app's own call; the app keeps its credentials. */
	public static void register(String username, String password) throws Exception {
		((WelvavexBaseApplication) RuntimeEnvironment.getApplication()).getLoginManager().updateCredentials(username, password);
		call(l -> new RegisterUser(l, username, password));
	}
}
