package com.welvavex.org.bouncycastle.util.encoders;

/**
 * Standard Base64 without line breaks; it hands on to the platform's android.util.Base64.
 */
public class Base64 {

	/**
	 * @return the Base64 text of the data as ASCII bytes
	 */
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * @param data
	 *            Base64 text; white space is skipped
	 * @return the decoded bytes
	 */
	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
