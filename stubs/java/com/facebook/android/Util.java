/*
 * STAND-IN for the old Facebook Android SDK's Util (no registry serves that API), written from
 * the app's callers: it reads the stand-in service's JSON answers.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the service's answers.
 */
public final class Util {

	private Util() {
	}

	/**
	 * @return the answer as a JSON object
	 * @throws FacebookError if the answer is an error
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
