package com.welvavex.mobile.security;

import com.welvavex.org.bouncycastle.util.encoders.Base64;

/**
 * Encodes the encrypted request data for the query string.
 */
public class MD5 {

	/**
	 * @param data
	 *            the bytes to encode
	 * @return the standard Base64 text of the bytes, without line breaks
	 */
	public static String toBase64(byte[] data) {
		return new String(Base64.encode(data));
	}
}
