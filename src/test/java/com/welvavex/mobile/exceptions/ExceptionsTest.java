package com.welvavex.mobile.exceptions;

import static org.junit.Assert.assertEquals;

import com.welvavex.allsport.AppHost;
import com.welvavex.mobile.WelvavexException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExceptionsTest {

	/** A server exception name gives its class and the app's text for it; an unknown one keeps the server's text. */
	@Test
	public void serverExceptionNamesMapToTheirClasses() {
		AppHost.launch().create();

		WelvavexException known = Exceptions.getExceptionType("InvalidCredentialsException", "bad login");
		assertEquals(InvalidCredentialsException.class, known.getClass());
		assertEquals("Invalid username or password.", known.getMessage());
		assertEquals("InvalidCredentialsException", known.getDetails());

		WelvavexException unknown = Exceptions.getExceptionType("QuotaException", "over quota");
		assertEquals(WelvavexException.class, unknown.getClass());
		assertEquals("over quota", unknown.getMessage());
	}
}
