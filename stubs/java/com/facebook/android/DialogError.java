/*
 * STAND-IN for the old Facebook Android SDK's DialogError (no registry serves that API), written
 * from the app's callers. The stand-in sign-in shows no dialog, so it never raises one.
 */
package com.facebook.android;

/**
 * A failure of the sign-in dialog.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
