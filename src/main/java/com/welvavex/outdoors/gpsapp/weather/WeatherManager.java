/*
 * Returns fixed local weather results without contacting the server, and ignores the latitude and
 * longitude arguments. The two ...FromServer methods report success to the listener with a null
 * result. getCurrentWeatherConditions returns an empty CurrentWeather, and getForecastByLatLon
 * builds one sample forecast.
 */
package com.welvavex.outdoors.gpsapp.weather;

import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;

public class WeatherManager {
	
	public void getCurrentWeatherFromServer(RestAPISuccessFailureListener requestor) {
		// The listener is called synchronously on the caller's thread, and its result is null.
		requestor.onRestAPIMethodCallSuccess(null);
	}
	
	public CurrentWeather getCurrentWeatherConditions(double latitude, double longitude) {
		// Every availability flag on this object is false, so callers checking the flags will find
		// nothing to show.
		CurrentWeather currentWeather = new CurrentWeather();
		return currentWeather;
	}
	
	public void getForecastFromServer(RestAPISuccessFailureListener requestor) {
		requestor.onRestAPIMethodCallSuccess(null);
	}
	
	// Returns the same fixed sample forecast for each of five days
	public WeatherForecast[] getForecastByLatLon(double latitude, double longitude) {
		// All five slots reference the single object wf, so a change through any element shows in
		// all five.
		WeatherForecast[] wtArry = new WeatherForecast[5];
		WeatherForecast wf = new WeatherForecast();
		wf.setLow(20.6);
		wf.setHigh(41.1);
		wf.setConditionID(16);
		wf.setDayOfWeekID(1);
		// Epoch milliseconds divided by 1000 gives seconds, e.g. 1,234,567,890,123 ms becomes
		// 1,234,567,890. Sunrise and sunset therefore both hold the current time.
		wf.setSunrise((int) (System.currentTimeMillis()/1000));
		wf.setSunset((int) (System.currentTimeMillis()/1000));
		wf.setMoonPhaseID(2);
		wtArry[0] = wf;
		wtArry[1] = wf;
		wtArry[2] = wf;
		wtArry[3] = wf;
		wtArry[4] = wf;
		
		return wtArry;
	}
	
	}
