/*
 * Sets up the Android GPS application. The constructor installs the Android platform provider and
 * loads configuration. It then creates the location manager and attaches the GPS filters that
 * configuration flags enable. Next it registers Android and SQLite-backed singletons for
 * activities, trip fields, trips, online trips and user profiles, and it ends by copying shared
 * strings into ResourceManager. getAuthToken refreshes an expired session key by running a REST
 * call and blocking the caller until the call's listener signals, and concurrent callers are
 * serialized on authLock. The remaining methods read names and versions from Android resources and
 * package info.
 */
package com.welvavex.outdoors.gpsapp.android;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.Application;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.android.AndroidPlatformProvider;
import com.welvavex.mobile.android.BaseActivity;
import com.welvavex.mobile.android.gps.AndroidLocationManager;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.mobile.android.user.SQLiteUserProfileManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.exceptions.InvalidCredentialsException;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.gps.filters.CalculatedHeadingFilter;
import com.welvavex.mobile.gps.filters.CalculatedSpeedFilter;
import com.welvavex.mobile.gps.filters.CoffeeFilter;
import com.welvavex.mobile.gps.filters.ElevationSpikeFilter;
import com.welvavex.mobile.gps.filters.KalmanFilter;
import com.welvavex.mobile.gps.filters.KalmanHelper;
import com.welvavex.mobile.gps.filters.LimitedHeadingFilter;
import com.welvavex.mobile.gps.filters.OutOfBoundGpsDataFilter;
import com.welvavex.mobile.gps.filters.RemoveInaccurateGpsDataFilter;
import com.welvavex.mobile.gps.filters.RepeatedPointFilter;
import com.welvavex.mobile.gps.filters.SpeedFirFilter;
import com.welvavex.mobile.gps.filters.SpeedSpikeFilter;
import com.welvavex.mobile.gps.filters.SpuriousPointFilter;
import com.welvavex.mobile.gps.filters.ZeroElevationFilter;
import com.welvavex.mobile.gps.filters.ZeroLatitudeAndLongitudeFilter;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.ui.ApplicationContainer;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;
import com.welvavex.outdoors.gpsapp.restapi.GetAnonymousAuthToken;
import com.welvavex.outdoors.gpsapp.restapi.GetLoginAuthToken;

public class GpsApp extends Application {

	/**
	 * Application context, used for resources and package info and to build the managers; the
	 * activity itself is kept in context, which is used to reach its login manager.
	 */
	private android.app.Application appContext;
    private BaseActivity context;
    /**
     * Guards getAuthToken so that only one thread checks and refreshes the session key at a time.
     */
    private final Object authLock = new Object();

    public GpsApp(BaseActivity activity) throws WelvavexException {
        this(null, null, activity);
    }

    /**
     * @see com.welvavex.mobile.Application
     */
    protected GpsApp(ApplicationContainer applicationContainer, ApplicationContainer externalContainer, BaseActivity activity) throws WelvavexException {
        super(applicationContainer, externalContainer);
        context = activity;
        // The activity must also be an android.app.Activity; this cast and the later ones throw
        // ClassCastException otherwise.
        appContext = ((Activity) activity).getApplication();

        // OutOfMemoryError is caught before Throwable so it gets its own message; any other
        // failure from provider or configuration setup is wrapped in a WelvavexException carrying
        // its toString.
        try {
            setPlatformProvider(new AndroidPlatformProvider(appContext, (Activity) activity, null));
        	ConfigurationManager.init("GPSAPP_CONFIG");
        } catch (OutOfMemoryError e) {
            throw new WelvavexException("There is not enough memory available to run this application.");
        } catch (Throwable e) {
            throw new WelvavexException("Failed to initialize config manager: " + e.toString());
        }

        getPlatformProvider().initConfigSettings();

        AndroidLocationManager gpsManager = new AndroidLocationManager();
        LocationManager.initializeInstance(gpsManager);

        // initGpsFilters reads ConfigurationManager flags and platform properties, so it must run
        // after configuration and the platform provider are set up.
        initGpsFilters(gpsManager);
        
        // Each of these singletons gets the application context; OnlineTripManager is the only one
        // also given the activity.
        AndroidActivityManager.init(appContext);
        AndroidTripFieldManager.init(appContext);
        TripManager.setInstance(new SQLiteTripManager(appContext));
        OnlineTripManager.setInstance(new AndroidOnlineTripManager(appContext, (Activity)activity));
        UserProfileManager.setInstance(new SQLiteUserProfileManager(appContext));
        
        initCommonResources();
    }

    /**
     * This method initializes all the requested GPS filters via the Configuration Manager
     *
     * @param gpsManager - the LocationManager to apply the filters to
     */
    private void initGpsFilters(LocationManager gpsManager) {
        // Each optional filter is added only when its ConfigurationManager flag is true, in the
        // order listed here. The three default filters at the end are added unconditionally, after
        // any optional ones.
        if (ConfigurationManager.Filters.coffeeFilter.get()) {
            gpsManager.addFilter(new CoffeeFilter());
        }
        if (ConfigurationManager.Filters.elevationSpikeFilter.get()) {
            gpsManager.addFilter(new ElevationSpikeFilter());
        }
        if (ConfigurationManager.Filters.headingLookbackFilter.get()) {
            gpsManager.addFilter(new CalculatedHeadingFilter());
        }
        if (ConfigurationManager.Filters.kalmanFilter.get()) {
            gpsManager.addFilter(new KalmanFilter());
            // When the "Welvavex-FilterString" property is absent, a default of seven "|"-separated
            // gain values is used.
            KalmanHelper.setGainString(getPlatformProvider().getProperty("Welvavex-FilterString") != null ?
                                   getPlatformProvider().getProperty("Welvavex-FilterString") : ".01|.3|.1|.1|.99|1.020408|.75");
        }
        if (ConfigurationManager.Filters.limitedHeadingFilter.get()) {
            gpsManager.addFilter(new LimitedHeadingFilter());
        }
        if (ConfigurationManager.Filters.usesOutOfBoundGpsDataFilter.get()) {
            gpsManager.addFilter(new OutOfBoundGpsDataFilter());
        }
        if (ConfigurationManager.Filters.repeatedPointFilter.get()) {
            gpsManager.addFilter(new RepeatedPointFilter());
        }
        if (ConfigurationManager.Filters.removeInaccurateGpsDataFilter.get()) {
            gpsManager.addFilter(new RemoveInaccurateGpsDataFilter());
        }
        if (ConfigurationManager.Filters.speedFilter.get()) {
            gpsManager.addFilter(new SpeedFirFilter(new double[]{.4, .3, .3}));
        }
        if (ConfigurationManager.Filters.speedLookbackFilter.get()) {
            // The onlyFilterCalculatedSpeed flag is passed to the filter's constructor; it does
            // not decide whether the filter is added.
            gpsManager.addFilter(new CalculatedSpeedFilter(ConfigurationManager.Filters.onlyFilterCalculatedSpeed.get()));
        }
        if (ConfigurationManager.Filters.speedSpikeFilter.get()) {
            gpsManager.addFilter(new SpeedSpikeFilter());
        }

        // Default GPS Filters
        gpsManager.addFilter(new SpuriousPointFilter());
        gpsManager.addFilter(new ZeroElevationFilter());
        gpsManager.addFilter(new ZeroLatitudeAndLongitudeFilter());
    }

    /**
     * Performs a rest call synchronously to obtain the user's auth token or an anonymous auth token
     * when the current session key has expired.
     *
     * If the user's credentials were cleared during the call this method throws an InvalidCredentialsException in the calling thread.
     * If no session key could be obtained this method throws a WelvavexException in the calling thread.
     */
    public String getAuthToken() throws InvalidCredentialsException, WelvavexException {
        // A second caller blocks here while a refresh runs, then re-checks isSessionKeyExpired
        // itself before deciding whether to refresh again.
        synchronized (authLock) {
            if (ConfigurationManager.isSessionKeyExpired()) {
                // A new monitor for each refresh; the listener below notifies it from either
                // callback, so the waiting thread resumes on success and on failure.
                final Object lock = new Object();
                RestAPISuccessFailureListener restCallback = new RestAPISuccessFailureListener() {
                    @Override
                    public void onRestAPIMethodCallSuccess(RestAPIMethod restMethod) {
                        synchronized (lock) {
                            lock.notify();
                        }
                    }

                    @Override
                    public void onRestAPIMethodCallFailure(RestAPIMethod restMethod, Exception ex) {
                        synchronized (lock) {
                            // Clearing the key makes the empty-key check after the wait report
                            // failure. An InvalidCredentialsException also logs the user out, and
                            // the post-wait credentialsSet() check relies on that to raise
                            // InvalidCredentialsException.
                            ConfigurationManager.sessionKey.set("");
                            if (ex instanceof InvalidCredentialsException) {
                                context.getLoginManager().logout();
                            }
                            lock.notify();
                        }
                    }
                };

                RestAPIMethod authTokenMethod;
                boolean hasUserCredentials = false;
                // The login token is requested only when the user is logged in and has credentials
                // set; otherwise an anonymous token is requested. hasUserCredentials records this
                // choice so the post-wait credential check applies only to the login path.
                if (context.getLoginManager().isUserLoggedIn() && context.getLoginManager().credentialsSet()) {
                    hasUserCredentials = true;
                    authTokenMethod = getLoginAuthTokenMethod(restCallback);
                } else {
                    authTokenMethod = new GetAnonymousAuthToken(restCallback);
                }

                try {
                    // execute() is called while lock is held. If the callback arrives on another
                    // thread, it cannot enter its synchronized block and notify until wait()
                    // releases the monitor, so its notify is not lost.
                    synchronized (lock) {
                        authTokenMethod.execute();
                        lock.wait(); // wait for result, will notify when success or error is thrown
                        // The credential check comes first, so a login cleared during the call
                        // surfaces as InvalidCredentialsException even though the failure callback
                        // also emptied the key.
                        if (hasUserCredentials && !context.getLoginManager().credentialsSet()) {
                           	throw new InvalidCredentialsException();
                        } else if (ConfigurationManager.sessionKey.isEmpty()) {
                            throw new WelvavexException(appContext.getString(R.string.errorUnexpected));
                        }
                    }
                } catch (InterruptedException e) {
                    // On interrupt the interrupt status is restored and the refresh is reported
                    // as an error instead of returning the stored key.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw new WelvavexException(appContext.getString(R.string.errorUnexpected));
                }
            }

            // Returns the stored key, whether it was still valid or has just been refreshed.
            return ConfigurationManager.sessionKey.get();
        }
    }

    /**
     * The application's display name
     */
    public String getDisplayName() {
        return appContext.getString(R.string.app_name);
    }

    /**
     * The application version, followed by the pid when one is set
     */
    public String getFullVersion() {
        // For example, a versionName of 2.1 and a pid of 42 give "2.1 42"; a pid of 0 returns the
        // version alone.
        String ret = getVersion();
        if (ConfigurationManager.pid.get() != 0) {
            ret += " " + ConfigurationManager.pid.get();
        }
        return ret;
    }

    /**
     * Builds the login-token call used by getAuthToken; it is protected, so a subclass can supply
     * a different GetLoginAuthToken.
     */
    protected GetLoginAuthToken getLoginAuthTokenMethod(RestAPISuccessFailureListener restCallback) {
        return new GetLoginAuthToken(restCallback);
    }

    /**
     * The application's internal name
     */
    public String getName() {
        return appContext.getString(R.string.app_name_internal);
    }

    /**
     * The application's version
     */
    public String getVersion() {
        // Starts empty, so a package lookup that fails yields an empty string rather than an
        // exception.
        String version = "";
        try {
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public void onNetworkRequest() {

    }

    public void onNetworkComplete() {

    }

	/**
	 * Registers each name in the common_resource string array with ResourceManager, mapped to its
	 * text from the library's R.string. Each name is resolved by reflection to a static field of
	 * that class. A name with no matching field throws, leaves id at -1 and is skipped silently,
	 * so the array may list names the library lacks.
	 */
	protected void initCommonResources() {
        String[] commonResources = appContext.getResources().getStringArray(R.array.common_resource);
        for (int i = 0; i < commonResources.length; i++) {
            String currentResource = commonResources[i];     
            int id = -1;
            try {
            	id = com.welvavex.mobile.android.R.string.class.getField(currentResource).getInt(com.welvavex.mobile.android.R.string.class);
            } catch (Exception e) {}
            
            if (id != -1){
            	ResourceManager.addResource(currentResource, appContext.getString(id));
            }
        }
	}
    
    
}
