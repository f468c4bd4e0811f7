/*
 * Abstract base for social-network calls that fixes the request shape: no input stream, no post
 * body, no encryption, an auth token, and a reply that is ignored; subclasses supply the method
 * name and parameters.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.io.InputStream;

public abstract class SocialNetworking extends RestAPIMethod {

	public SocialNetworking(RestAPISuccessFailureListener listener) {
		super(listener);
	}

	@Override
	protected InputStream getInputStream() {
		return null;
	}

	@Override
	protected byte[] getPostData() {
		return null;
	}
	
	@Override
	protected void processData(byte[] data) throws Exception {}

	@Override
	protected boolean isEncryptionRequired() {
		return false;
	}

	@Override
	protected boolean isAuthTokenRequired() {
		return true;
	}
}
