/*
 * Requests a multi-day forecast for one latitude/longitude pair through the same RestAPIMethod
 * hooks as the current-weather call. processData hands the raw response to
 * WeatherForecast.deserializeWeatherForecast and keeps the resulting Vector for
 * getWeatherForecast.
 */
package com.welvavex.outdoors.gpsapp.weather;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class GetWeatherForecast extends RestAPIMethod {
	
	double latitude;
	double longitude;
	
	private Vector forecast;
	
	public GetWeatherForecast(RestAPISuccessFailureListener requestor, double latitude, double longitude) {
		super(requestor);
		
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	@Override
	protected InputStream getInputStream() {
		return null;
	}

	@Override
	protected String getMethodName() {
		return "Weather.GetForecastByLatLon";
	}

	@Override
	protected Hashtable getParameters() {
		Hashtable parameters = new Hashtable();
		parameters.put("latitude", Double.toString(latitude));
		parameters.put("longitude", Double.toString(longitude));
		
		return parameters;
	}

	@Override
	protected byte[] getPostData() {
		return null;
	}
	
	/**
	 * Returns null before processData runs or when the response was null. It returns an empty
	 * Vector when the response held no forecast records.
	 */
	public Vector getWeatherForecast() {
		return forecast;
	}

	@Override
	protected boolean isAuthTokenRequired() {
		return true;
	}

	@Override
	protected boolean isEncryptionRequired() {
		return false;
	}

	@Override
	protected void processData(byte[] data) throws Exception {
		// The helper logs IOExceptions instead of throwing them, so a damaged response yields a
		// partial or empty list rather than a failed call.
		forecast = WeatherForecast.deserializeWeatherForecast(data);
	}

}
