/*
 * STAND-IN for the old Facebook Android SDK's FacebookError (no registry serves that API),
 * written from the app's callers. It is a Throwable but no Exception, as the app's
 * catch (Exception) ... catch (FacebookError) order needs.
 */
package com.facebook.android;

/**
 * An error answer of the sign-in service.
 */
public class FacebookError extends Throwable {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
