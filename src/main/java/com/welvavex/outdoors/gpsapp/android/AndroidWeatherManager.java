package com.welvavex.outdoors.gpsapp.android;

import com.welvavex.mobile.android.gps.AndroidLocationManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.mapping.Location;
import com.welvavex.outdoors.gpsapp.restapi.ReverseGeocode;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;
import com.welvavex.outdoors.gpsapp.weather.CurrentWeather;
import com.welvavex.outdoors.gpsapp.weather.GetCurrentWeather;
import com.welvavex.outdoors.gpsapp.weather.GetWeatherForecast;
import com.welvavex.outdoors.gpsapp.weather.WeatherManager;

import java.util.Date;
import java.util.Vector;

/**
 * Manages requesting weather information and caching weather data.
 * 
 */
public class AndroidWeatherManager extends WeatherManager
{
    /**
     * One flag per request kind. Each get* method skips a new fetch while its own flag is TRUE,
     * and both callbacks clear it.
     */
    private Boolean currentRequestInProgress = Boolean.FALSE;
    private Boolean forecastRequestInProgress = Boolean.FALSE;
    private Boolean locationRequestInProgress = Boolean.FALSE;
    private CurrentWeather currentWeather;
    private Vector weatherForecast;
    private Location currentLocation;
    /**
     * One timestamp shared by the current-weather and forecast fetches. A success of either kind
     * restarts the one-hour window for both, including for location checks. A location success
     * does not touch it.
     */
    private long lastUpdated;
    /**
     * Reference point for the distance check. Only current-weather and location successes write
     * it; forecast successes do not.
     */
    private double currentLatitude;
    private double currentLongitude;

	/**
	 * 3,600,000 ms = 60 min × 60 s × 1000 ms. The comparison is strictly greater-than, so a value
	 * exactly one hour old is still reused.
	 */
	private static long UPDATE_INTERVAL = 3600000;    /* update weather no more than once per hour */
    private static long DISTANCE_THRESHOLD = 16093;    /* in meters -- 10 miles = 16093.44 meters */

    /**
     * Fetch the current weather result from the server if there isn't one
     * currently being attempted.
     */
    private void fetchCurrentWeatherFromServer(final CurrentWeatherListener currentListener, final double latitude, final double longitude)
    {
        // Callbacks may run after this method returns, so results are written to fields rather
        // than returned.
        RestAPISuccessFailureListener callback = new RestAPISuccessFailureListener()
        {
            /**
             * Error message received from request
             */
            public void onRestAPIMethodCallFailure(RestAPIMethod method, Exception exc)
            {
                // Log the error and clear the in-progress flag
                exc.printStackTrace();
                synchronized (currentRequestInProgress)
                {
                    currentRequestInProgress = Boolean.FALSE;
                }

                // The error code is always 0. The cause is only printed, not passed on.
                currentListener.fetchCurrentFailed(0);
            }

            /**
             * Response received from request
             */
            public void onRestAPIMethodCallSuccess(RestAPIMethod method)
            {
                synchronized (currentRequestInProgress)
                {
                    currentRequestInProgress = Boolean.FALSE;
                }

                currentWeather = ((GetCurrentWeather)method).getCurrentWeather();
                lastUpdated = System.currentTimeMillis();

                currentListener.updatedCurrent(currentWeather);

                // Save last used coordinates for checking if we have updated too far away to be relevant
                currentLatitude = latitude;
                currentLongitude = longitude;
            }
        };

        synchronized (currentRequestInProgress)
        {
            currentRequestInProgress = Boolean.TRUE;
            // The flag is set before execute(), so a repeated call made while the request runs
            // sees TRUE.
            new GetCurrentWeather(callback, latitude, longitude).execute();
        }
    }

    /**
     * Fetch the weather forecast from the server if there isn't one currently
     * being attempted.
     */
    private void fetchForecastFromServer(final ForecastWeatherListener currentListener, final double latitude, final double longitude)
    {
        // Prepare a callback
        RestAPISuccessFailureListener callback = new RestAPISuccessFailureListener()
        {
            /**
             * Error message received from request
             */
            public void onRestAPIMethodCallFailure(RestAPIMethod method, Exception exc)
            {
                // Clear the in-progress flag
                synchronized (forecastRequestInProgress)
                {
                    forecastRequestInProgress = Boolean.FALSE;
                }

                // The error code is always 0, and the exception is not logged.
                currentListener.fetchForecastFailed(0);
            }

            /**
             * Response received from request
             */
            public void onRestAPIMethodCallSuccess(RestAPIMethod method)
            {
                synchronized (forecastRequestInProgress)
                {
                    forecastRequestInProgress = Boolean.FALSE;
                }

                weatherForecast = ((GetWeatherForecast)method).getWeatherForecast();
                lastUpdated = System.currentTimeMillis();
                
                currentListener.updatedForecast(weatherForecast);
            }
        };

        synchronized (forecastRequestInProgress)
        {
            forecastRequestInProgress = Boolean.TRUE;
            new GetWeatherForecast(callback, latitude, longitude).execute();
        }

    }

    /**
     * Fetch the location for the given coordinates from the server if
     * there isn't one currently being attempted.
     */
    private void fetchLocationFromServer(final WeatherLocationListener currentListener, final double latitude, final double longitude)
    {
        // Prepare a callback
        RestAPISuccessFailureListener callback = new RestAPISuccessFailureListener()
        {
            public void onRestAPIMethodCallFailure(RestAPIMethod method, Exception exc)
            {
                // Clear the in-progress flag
                synchronized (locationRequestInProgress)
                {
                    locationRequestInProgress = Boolean.FALSE;
                }

                currentListener.fetchLocationFailed(0);
            }

            public void onRestAPIMethodCallSuccess(RestAPIMethod method)
            {
                synchronized (locationRequestInProgress)
                {
                    locationRequestInProgress = Boolean.FALSE;
                }

                Vector results = ((ReverseGeocode)method).getResults();
                // With null or empty results the flag is cleared and the listener hears
                // fetchLocationFailed.
                if (results != null && results.size() > 0) { 
                	Debug.debugWrite("fetchLocationFromServer results size=" + results.size());
	                // Only the first result is used. Its own coordinates, not the requested ones,
	                // become the reference point for later distance checks.
	                currentLocation = (Location)results.get(0);
	                currentLatitude = currentLocation.getLatitude();
	                currentLongitude = currentLocation.getLongitude();
	                Debug.debugWrite("currentLocation=" + currentLocation.toString());
	                currentListener.updatedLocation(currentLocation);
                } else {
                	Debug.debugWrite("fetchLocationFromServer results were null or 0 size");
                	currentListener.fetchLocationFailed(0);
                }
            }
        };

        synchronized (locationRequestInProgress)
        {
            locationRequestInProgress = Boolean.TRUE;
            new ReverseGeocode(callback, latitude, longitude).execute();
        }
    }

    /**
     * Whether the distance in meters between currentLatitude, currentLongitude and given lat and long
     * exceeds DISTANCE_THRESHOLD
     */
    private boolean passedDistanceThreshold(double latitude, double longitude)
    {
        // Compares in meters against the 16093 m threshold, strictly greater-than.
        return (GeodeticUtil.getDistance(
                new GeodeticCoordinate(currentLatitude, currentLongitude),
                new GeodeticCoordinate(latitude, longitude)) > DISTANCE_THRESHOLD);
    }

    /**
     * Sets fields back to a clear state: no current weather, no forecast, no location.
     */
    public void clearResults()
    {
        // Cached values are dropped, but lastUpdated and the reference coordinates are kept. The
        // next get* call refetches because its cached value is now null.
        currentWeather = null;
        weatherForecast = null;
        currentLocation = null;
        
        Debug.debugWrite("clearResults done");
    }

    /**
     * If weather was fetched recently within 10 miles, returns that weather,
     * otherwise requests it from the server.
     */
    public void getCurrentWeather(CurrentWeatherListener listener)
    {	
    	Debug.debugWrite("getCurrentWeather-- in");
    	// getUserLocation may return null. In that case the fixed fallback coordinates below are
    	// used.
    	GeodeticCoordinate userCoord = ((AndroidLocationManager)LocationManager.getActiveLocationManager()).getUserLocation(); 
        if (userCoord == null) {
        	Debug.debugWrite("getCurrentWeather-- using 33.421155, -111.908855 as fast fix gave us null");
        	getCurrentWeather(listener, 33.421155, -111.908855);
        } else {
        	Debug.debugWrite("getCurrentWeather-- using lat, long as  " + userCoord.getLatitude() + ", " + userCoord.getLongitude());
	        getCurrentWeather(listener, userCoord.getLatitude(), userCoord.getLongitude());
        }
    }

    /**
     * If weather was fetched recently within 10 miles, returns that weather,
     * otherwise requests it from the server.
     */
    public void getCurrentWeather(CurrentWeatherListener listener, double latitude, double longitude)
    {
    	// Do new request if no request is in progress and: this is our first request, or
        // the requester's location is more than DISTANCE_THRESHOLD away, or we haven't checked in over the UPDATE_INTERVAL
    	
        if(!currentRequestInProgress &&
        	(currentWeather == null || 
        	passedDistanceThreshold(latitude, longitude) ||
        	System.currentTimeMillis() - lastUpdated > UPDATE_INTERVAL))
        {
            fetchCurrentWeatherFromServer(listener, latitude, longitude);
        }
        else if(currentWeather != null)
        {
            // Return weather already on phone
            listener.updatedCurrent(currentWeather);
        }
    }

    /**
     * If a forecast was fetched recently within 10 miles, returns that forecast,
     * otherwise requests it from the server.
     */
    public void getForecast(ForecastWeatherListener listener)
    {
    	Debug.debugWrite("getForecast-- in");
    	// With no user location, the same fallback coordinates as getCurrentWeather are used.
    	GeodeticCoordinate userCoord = ((AndroidLocationManager)LocationManager.getActiveLocationManager()).getUserLocation(); 
        if (userCoord == null) {
        	Debug.debugWrite("getForecast-- using 33.421155, -111.908855 as fast fix gave us null");
        	getForecast(listener, 33.421155, -111.908855);
        } else {
        	Debug.debugWrite("getForecast-- using lat, long as " + userCoord.getLatitude() + ", " + userCoord.getLongitude());
        	getForecast(listener, userCoord.getLatitude(), userCoord.getLongitude());
        }
    }

    /**
     * If a forecast was fetched recently within 10 miles, returns that forecast,
     * otherwise requests it from the server.
     */
    public void getForecast(ForecastWeatherListener listener, double latitude, double longitude)
    {

    	// Do new request if no request is in progress and: this is our first request, or
        // the requester's location is more than DISTANCE_THRESHOLD away, or we haven't checked in over the UPDATE_INTERVAL
        if(!forecastRequestInProgress &&
            (weatherForecast == null || 
            	(passedDistanceThreshold(latitude, longitude)) ||
            		System.currentTimeMillis() - lastUpdated > UPDATE_INTERVAL))
        {
            fetchForecastFromServer(listener, latitude, longitude);
        }
        else if(weatherForecast != null)
        {
            // Return forecast already on phone
            listener.updatedForecast(weatherForecast);
        }
    }

    /**
     * Gets the last update time
     */
    public Date getLastUpdated()
    {
        // Before any successful fetch this is the epoch, because lastUpdated starts at 0.
        return new Date(lastUpdated);
    }

    /**
     * If a location was fetched recently within 10 miles, returns that location,
     * otherwise requests it from the server.
     */
    public void getLocation (WeatherLocationListener listener)
    {
    	// Unlike the weather getters, this has no fallback when getUserLocation returns null.
    	GeodeticCoordinate userCoord = ((AndroidLocationManager)LocationManager.getActiveLocationManager()).getUserLocation(); 
    	Debug.debugWrite("getLocation -- using" + userCoord.getLatitude() + " ," + userCoord.getLongitude());
        getLocation(listener, userCoord.getLatitude(), userCoord.getLongitude());
    }

    /**
     * If a location was fetched recently within 10 miles, returns that location,
     * otherwise requests it from the server.
     */
    public void getLocation (WeatherLocationListener listener, double latitude, double longitude)
    {
    	
    	// Do new request if no request is in progress and: this is our first request, or
        // the requester's location is more than DISTANCE_THRESHOLD away, or we haven't checked in over the UPDATE_INTERVAL
        if(!locationRequestInProgress &&
            (currentLocation == null || 
            	(passedDistanceThreshold(latitude, longitude)) ||
            		System.currentTimeMillis() - lastUpdated > UPDATE_INTERVAL))
        {
            fetchLocationFromServer(listener, latitude, longitude);
        }
        else if(currentLocation != null)
        {
            // Return location already on phone
            listener.updatedLocation(currentLocation);
        }
    }
    
    /**
     * Try to convert the given value from metric to the user's chosen system and return a label
     */
    public String localizedTemperatureString(double value) {
    	// This sentinel is formatted and returned if the English conversion throws
    	// IllegalArgumentException.
    	double newVal = -999.9;
		
		if (ConfigurationManager.unitSystem.get().equals("english")) {
		    try { newVal = UnitFormatter.convertTemperature("metric", "english", value); }
		    catch (IllegalArgumentException iae) {}
		} else {
    		newVal = value;
    	}
		
		// The English system shows no decimals and others show one, for example 21.46 gives "21.5"
		// plus the unit. String.format uses the default locale, so the decimal separator can be a
		// comma.
		return ConfigurationManager.unitSystem.get().equals("english") ? String.format("%.0f" + UnitFormatter.getUnitForTemperature(ConfigurationManager.unitSystem.get()), Double.valueOf(newVal)) :
	        String.format("%.1f" + UnitFormatter.getUnitForTemperature(ConfigurationManager.unitSystem.get()), Double.valueOf(newVal));
    }

    
    /**
     * Callers get either exactly one callback or, when a request is already in flight and nothing
     * is cached, none.
     */
    public interface CurrentWeatherListener
    {
        public void fetchCurrentFailed(int errorcode);
        public void updatedCurrent(CurrentWeather currentWeather);
    }
    
    public interface ForecastWeatherListener
	{
	     public void fetchForecastFailed(int errorcode);
	     public void updatedForecast(Vector weatherForecast);
	}
    
    public interface WeatherLocationListener
	{
	     public void fetchLocationFailed(int errorcode);
	     public void updatedLocation(Location location);
	}
}
