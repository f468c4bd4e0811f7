package com.welvavex.mobile.android.utilities;

import com.welvavex.mobile.debug.Debug;

/**
 * The Android classes' log: hands each message on to Debug.debugWrite.
 */
public final class TLog {

	public static void log(String msg) {
		Debug.debugWrite(msg);
	}

	/** Logs the message with the object's text appended. */
	public static void log(String msg, Object obj) {
		Debug.debugWrite(msg + obj);
	}
}
