/*
 * Builds the splash activity and checks that its content holds a layout with children and that it
 * stays open until two seconds of looper time pass, after which it is finishing with RESULT_OK.
 */
package com.welvavex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void showsItsLayoutThenFinishesWithOk() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		View root = content.getChildAt(0);
		assertTrue(root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0);
		assertFalse(splash.isFinishing());

		// Moving the main looper's clock ahead by 2000 ms runs whatever the splash posted for that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(splash.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
	}
}
