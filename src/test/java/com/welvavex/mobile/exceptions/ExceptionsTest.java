package com.welvavex.mobile.exceptions;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.welvavex.allsport.MainPageActivity;
import com.welvavex.mobile.WelvavexException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExceptionsTest {

	/** A server exception name gives its class and the app's text for it; an unknown one keeps the server's text. */
	@Test
	public void serverExceptionNamesMapToTheirClasses() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainPageActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();

		WelvavexException known = Exceptions.getExceptionType("InvalidCredentialsException", "bad login");
		assertEquals(InvalidCredentialsException.class, known.getClass());
		assertEquals("Invalid username or password.", known.getMessage());
		assertEquals("InvalidCredentialsException", known.getDetails());

		WelvavexException unknown = Exceptions.getExceptionType("QuotaException", "over quota");
		assertEquals(WelvavexException.class, unknown.getClass());
		assertEquals("over quota", unknown.getMessage());
	}
}
