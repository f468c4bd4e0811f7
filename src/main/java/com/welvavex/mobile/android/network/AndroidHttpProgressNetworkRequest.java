/*
 * Same request as its parent except for reading: the response body goes through readDataProgress
 * instead of readDataChunked.
 */
package com.welvavex.mobile.android.network;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.NetworkFailureException;
import com.welvavex.mobile.network.NetworkIOListener;

import java.io.IOException;
import java.io.InputStream;

public class AndroidHttpProgressNetworkRequest extends AndroidHttpNetworkRequest {
	public AndroidHttpProgressNetworkRequest(String url, InputStream inputStream, NetworkIOListener listener) {
		super(url, inputStream, listener);
	}

	public AndroidHttpProgressNetworkRequest(String url, byte[] input, NetworkIOListener listener) {
		super(url, input, listener);
	}

	protected byte[] readData() throws NetworkFailureException {
		// Unlike the parent, this does not rebuild the header table. The stream is kept in is so
		// that cleanUp can close it.
		if (response.getEntity() == null) {
			return new byte[0];
		}
		try {			
			is = response.getEntity().getContent();
		} catch (IOException e) {
			throw new NetworkFailureException("Error opening input stream. Please try again.\n" + e.getMessage());
		}
		Debug.debugWrite("HPNR:: http:readDataProgress");
		return readDataProgress(is);
	}
}
