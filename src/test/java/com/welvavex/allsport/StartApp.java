package com.welvavex.allsport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the app as Android would: the stand-in server, the manifest's application, the launcher
 * activity, the main looper let run, a screenshot saved under target/ and what is on screen
 * printed. Not matched by surefire's default includes; run it with
 * {@code mvn -q test -Dtest=StartApp#start}, or {@code -Dtest=StartApp#amazon} for the Amazon build.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

	/** Phoenix, Arizona: where the device says it is. */
	private static final double LATITUDE = 33.4484, LONGITUDE = -112.0740;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The Amazon build: its application class, its main page, installed by the Amazon store. */
	@Test
	@Config(application = AllSportAmazonApplication.class)
	public void amazon() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, MainPageAmazonActivity.class));
		run(launch);
	}

	private void run(Intent launch) throws Exception {
		StandInServer server = AppHost.startServer();
		AppHost.setPosition(LATITUDE, LONGITUDE);
		assertNotNull("no launcher activity", launch);
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("Launcher: " + launch.getComponent().flattenToShortString());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		AppHost.run(3000);
		show(activity, new File(System.getProperty("startapp.png", "target/startapp.png")));
		server.stop();
	}

	private static void show(Activity activity, File out) throws Exception {
		View root = activity.getWindow().getDecorView();
		assertTrue("window not laid out", root.getWidth() > 0 && root.getHeight() > 0);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		System.out.println("On screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		print(root, "  ");
		Intent started;
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("Started: " + started);
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing()) {
				continue;
			}
			View window = dialog.getWindow().getDecorView();
			System.out.println("Dialog:");
			print(window, "  ");
			canvas.save();
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream fos = new FileOutputStream(out)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
