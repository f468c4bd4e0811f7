/*
 * STAND-IN for the License Verification Library's ResponseData (com.android.vending.licensing,
 * old API; no registry serves it): the data of a licence server answer. Written from the app's
 * callers, not Google's code.
 */
package com.android.vending.licensing;

/**
 * The data of a licence server answer.
 */
public class ResponseData {
	/** The server's response code: 0 licensed, 1 not licensed, 4 server failure, 257 server not reached. */
	public int responseCode;
}
