/*
 * Binds the configuration items in the `settings` table to Android preference widgets and keeps
 * them in step with ConfigurationManager. It also runs login, registration and the Facebook,
 * Twitter and YouTube connection switches. loadPreferences walks `settings`, finds each preference
 * by key and attaches a change listener. Each listener validates the input, writes the stored form
 * (metric distances and weight, map cache in bytes) and rewrites the summary in the chosen unit
 * system. setupLoginPrefs wires the login and register entries, and onActivityResult routes
 * results from sub-activities by request code. REST and Facebook callbacks post widget changes
 * through runOnUiThread, and the displayed* fields hold the last accepted value for no-change
 * checks and for undoing rejected input.
 */
package com.welvavex.mobile.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionEvents.AuthListener;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.welvavex.mobile.Application;
import com.welvavex.mobile.android.login.LoginManager;
import com.welvavex.mobile.android.login.LoginManager.LoginListener;
import com.welvavex.mobile.android.map.WelvavexTileFilesystemProvider;
import com.welvavex.mobile.android.service.TripSyncService;
import com.welvavex.mobile.android.user.SQLiteUserProfileManager;
import com.welvavex.mobile.android.utilities.AndroidYoutubeUploadHelper;
import com.welvavex.mobile.config.ConfigurationItem;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.MathUtil;
import com.welvavex.outdoors.gpsapp.android.GpsApp;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;
import com.welvavex.outdoors.gpsapp.restapi.AccountUpdate;
import com.welvavex.outdoors.gpsapp.restapi.ConnectFacebook;
import com.welvavex.outdoors.gpsapp.restapi.DisconnectSocialNetwork;
import com.welvavex.outdoors.gpsapp.restapi.GetSocialNetworkStatus;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * This class represents a preference activity for Ensight.
 */
public abstract class WelvavexPreferenceActivity extends PreferenceActivity
        implements BaseActivity
{
    /**
     * Application id handed to the Facebook client that fbInit builds.
     */
    public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Request codes for startActivityForResult; onActivityResult forwards any code other than
     * these and LoginManager.LOGIN_REQUEST to Facebook's authorizeCallback, so a new request code
     * must not clash with them.
     */
    protected static final int REGISTER = 1234;
    protected static final int YOUTUBE = 1235;

    /**
     * Preference widgets are only assigned when loadPreferences or setupLoginPrefs finds their key
     * on the screen, and stay null otherwise; that is why the summary and unit-change code checks
     * them for null first.
     */
    protected CheckBoxPreference twitterCheckbox;
    protected CheckBoxPreference facebookCheckbox;
    protected CheckBoxPreference youTubeCheckbox;
    protected EditTextPreference weightPreference;
    protected ListPreference unitSystemPreference;
    protected EditTextPreference arrivalRadiusPreference;
    protected EditTextPreference updateDistancePreference;
    protected EditTextPreference mapCacheSizePreference;
    protected Preference registerPreference;
    protected Preference loginPreference;

    /**
     * Byte count returned by the tile provider when the cache limit is applied;
     * updateMapCacheStatus turns it into the "used / limit" text.
     */
    private long currentlyUsedSpace = 0;
    /**
     * The *Summary fields hold the summary text from the preference layout, captured once at bind
     * time and used as a prefix to which the value and unit are appended.
     */
    private String mapCacheSizeSummary;
    /**
     * The displayed* values are whole-number strings in the current display unit (feet or meters,
     * MB for the cache). New input is compared with them to skip unchanged values, and they are
     * written back into the field when input is rejected.
     */
    private String displayedMapCacheValue;
    private String arrivalRadiusSummary;
    private String updateDistanceSummary;
    private String displayedArrivalRadiusValue;
    private String displayedUpdateDistanceValue;
    /**
     * Unit suffix shared by arrival radius and update distance; whichever helper ran last sets it,
     * and both read the same unit system, so the two summaries agree.
     */
    private String mUnits;

    //Facebook
    private static final String[] FB_PERMISSIONS =  
        new String[] { "publish_stream", "offline_access" }; 
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private final int CONFIRM_FB_LOGOUT_DIALOG = 1;
    private final int CONFIRM_TW_LOGOUT_DIALOG = 2;
    
    /**
     * Created lazily by fbInit, which runs only when the facebookSetup preference is bound;
     * loginFB, logoutFB and SampleAuthListener dereference it without a null check.
     */
    private Facebook mFacebook; 
    /**
     * Registered once with SessionEvents in fbInit and removed in onDestroy through fbcleanup.
     */
    private SampleAuthListener simpleAuthListner;    
    
    /**
     * Kept in a field because SharedPreferences keeps registered change listeners only weakly; a
     * listener held by nothing else could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    /**
     * Built when the map cache preference is bound; updateMapCacheStatus reads usage through it,
     * so that method must not run before the binding.
     */
    private WelvavexTileFilesystemProvider ttfsp;
    
    /**
     * Maps preference keys to configuration items. It is not assigned in this class and must be
     * filled before loadPreferences runs, since that method enumerates it directly.
     */
    protected Hashtable<String, ConfigurationItem> settings;

    /**
     * Sync social networks connection status.
     */
    private void syncSocialNetworks()
    {
        // Both outcomes mark the application's social networks as updated. Because
        // updateSocialNetworkSummaries enables the Facebook and Twitter checkboxes only after that
        // flag is set, they become usable even when the status fetch fails.
        GetSocialNetworkStatus status = new GetSocialNetworkStatus(
                new RestAPISuccessFailureListener()
                {
                    @Override
                    public void onRestAPIMethodCallFailure(
                            RestAPIMethod method, Exception e)
                    {
                        ((WelvavexBaseApplication)getApplication()).setSocialNetworksUpdated();
                    }

                    @Override
                    public void onRestAPIMethodCallSuccess(RestAPIMethod method)
                    {
                        ((WelvavexBaseApplication)getApplication()).setSocialNetworksUpdated();
                        // Only the success path refreshes the summaries, and it posts the refresh
                        // to the UI thread because it changes widgets.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                updateSocialNetworkSummaries();
                            }

                        });
                    }
                });
        // Starts the request; the callbacks above report the result.
        status.execute();
    }

    private void syncTrips()
    {
        // Trip sync is started only when no online trip save is in progress, so a sync does not
        // overlap a save that is still running.
        if (!OnlineTripManager.getInstance().isSavingTrip())
        {
            startService(new Intent(this, TripSyncService.class));
        }
    }

    /**
     * Validate the user entered value of arrival radius preference. Legal value
     * is from 1 to 1000 meters INCLUSIVE. Once confirmed it is legal it is saved.
     * 
     * @param userEntered
     *            user entered value
     */
    private void updateArrivalRadius(final long userEntered)
    {
        // skip unchanged values so they are not saved again
        if (!String.valueOf(MathUtil.round(userEntered, 0)).equals(
                displayedArrivalRadiusValue))
        {
            // In metric mode the entered number is stored as is; in english mode it is replaced
            // below by the rounded meter value.
            long value = userEntered;
            long min = 1;
            long max = 1000;
            String error_units = " meters";
            mUnits = " (Meters)";

            // Storage is always meters. For example, 100 ft converts to 30.48 and is stored as 30
            // after rounding to the nearest meter.
            if (ConfigurationManager.unitSystem.get().equals("english"))
            {
                //need to convert back to metric since that is what we store
                value = Math.round(GeodeticUtil.convert(userEntered, GeodeticUtil.feet, GeodeticUtil.meters));
                // Bounds are converted to feet and truncated by the cast: 1000 m is about 3280.8
                // ft and gives 3280, and 1 m is about 3.28 ft and gives 3. An english entry must
                // therefore lie in 3..3280.
                max = (long)GeodeticUtil.convert(max, GeodeticUtil.meters, GeodeticUtil.feet);
                min = (long)GeodeticUtil.convert(min, GeodeticUtil.meters, GeodeticUtil.feet);
                error_units = " feet";
                mUnits = " (Feet)";
            }

            // The range check uses the number as typed in the display unit, while `value` holds
            // the converted meters that are stored.
            if ((userEntered <= max) && (userEntered >= min))
            {
                ConfigurationManager.arrivalRadius.set(value);

                // The shown value stays in the display unit, with any fractional part cut at the
                // '.', so "150.0" becomes "150" and matches what the edit field holds.
                displayedArrivalRadiusValue = String.valueOf(MathUtil.round(
                        userEntered, 0));
                displayedArrivalRadiusValue = (displayedArrivalRadiusValue
                        .indexOf('.') > -1) ? displayedArrivalRadiusValue
                        .substring(0, displayedArrivalRadiusValue.indexOf('.'))
                        : displayedArrivalRadiusValue;
                arrivalRadiusPreference.setSummary(arrivalRadiusSummary
                        + displayedArrivalRadiusValue + mUnits);
            }
            else
            {
                // Out of range: the user is told the bounds and the field is set back to the last
                // accepted value, so the rejected number does not remain in the edit text.
                Toast.makeText(
                        this,
                        "Arrival Radius should be between " + max + " and "
                                + min + error_units, Toast.LENGTH_LONG).show();
                arrivalRadiusPreference
                        .setText(displayedArrivalRadiusValue);
            }
        }
    }

    /**
     * Converts the stored meters into the display unit and sets mUnits and
     * displayedArrivalRadiusValue only; callers write the summary and text themselves. For
     * example, 30 m in english mode is about 98.4 ft, which MathUtil.round(…, 0) and the '.' cut
     * turn into "98".
     */
    private void updateDisplayArrivalRadius(double rad)
    {
        double display = rad;
        if(ConfigurationManager.unitSystem.get().equals("english"))
        {
            mUnits = " (Feet)";
            //we now must do this for display, but store in meters
            display = GeodeticUtil.convert(rad, GeodeticUtil.meters, GeodeticUtil.feet);
        } else {
        	mUnits = " (Meters)";
        }
        
        displayedArrivalRadiusValue = String.valueOf(MathUtil
                .round(display, 0));
        displayedArrivalRadiusValue = (displayedArrivalRadiusValue
                .indexOf('.') > -1) ? displayedArrivalRadiusValue
                .substring(0, displayedArrivalRadiusValue.indexOf('.'))
                : displayedArrivalRadiusValue;
    }

    /**
     * Same conversion as updateDisplayArrivalRadius but for the update distance; it leaves the
     * widget to the caller and overwrites the shared mUnits.
     */
    private void updateDisplayUpdateDistance(double distance)
    {
    	double display = distance;
        if(ConfigurationManager.unitSystem.get().equals("english"))
        {
            mUnits = " (Feet)";
            //we now must do this for display, but store in meters
            display = GeodeticUtil.convert(distance, GeodeticUtil.meters, GeodeticUtil.feet);
        } else {
        	mUnits = " (Meters)";
        }
        
        displayedUpdateDistanceValue = String.valueOf(MathUtil
                .round(display, 0));
        displayedUpdateDistanceValue = (displayedUpdateDistanceValue
                .indexOf('.') > -1) ? displayedUpdateDistanceValue
                .substring(0, displayedUpdateDistanceValue.indexOf('.'))
                : displayedUpdateDistanceValue;
    }
    
    /**
     * Set title and summary on login and register preferences based on state.
     */
    private void updateLoginState()
    {
        // The register entry is enabled only while logged out. The social checkboxes are refreshed
        // at the end because their enabled state also depends on login, and the shared-preferences
        // listener reruns this on every preference change.
        registerPreference.setTitle(R.string.register_pref_title);
        if (getLoginManager().isUserLoggedIn())
        {
            loginPreference.setTitle(R.string.logout_pref_title);
            loginPreference.setSummary(String.format(
                    getString(R.string.logged_in_summary), getDisplayUsername()));
            registerPreference.setEnabled(false);
        }
        else
        {
            loginPreference.setTitle(R.string.login_pref_title);
            loginPreference.setSummary(getString(R.string.logged_out_summary));
            registerPreference.setEnabled(true);
        }
        updateSocialNetworkSummaries();
    }

    /**
     * Takes the size in megabytes, not bytes; callers divide the stored byte count by 1024*1024
     * first.
     */
    private void updateMapCacheSize(double mapCacheSize)
    {
        displayedMapCacheValue = String.valueOf(MathUtil
                .round(mapCacheSize, 0));
        displayedMapCacheValue = (displayedMapCacheValue
                .indexOf('.') > -1) ? displayedMapCacheValue
                .substring(0, displayedMapCacheValue.indexOf('.'))
                : displayedMapCacheValue;
    }

    /**
     * Sets the social network text and checkbox to the cached status of the
     * settings.
     */
    private void updateSocialNetworkSummaries()
    {
        // Each checkbox exists only if its key was on the screen. Its summary and check state
        // mirror the cached ConfigurationManager flag, and it can be toggled only when the user is
        // logged in and the application reports the social network status as synced.
        if (facebookCheckbox != null)
        {
            facebookCheckbox.setSummary(getString(R.string.facebook)
                    + ": "
                    + ((ConfigurationManager.facebookSetup.get()) ? getString(R.string.on)
                            : getString(R.string.off)));
            facebookCheckbox
                    .setChecked(ConfigurationManager.facebookSetup.get());
            facebookCheckbox.setEnabled(getLoginManager()
                    .isUserLoggedIn()&& (
                    		(WelvavexBaseApplication) getApplication()).socialNetworksUpdated());
        }

        if (twitterCheckbox != null)
        {
            twitterCheckbox.setSummary(getString(R.string.twitter)
                    + ": "
                    + ((ConfigurationManager.twitterSetup.get()) ? getString(R.string.on)
                            : getString(R.string.off)));
            twitterCheckbox.setChecked(ConfigurationManager.twitterSetup.get());
            twitterCheckbox.setEnabled(getLoginManager()
                    .isUserLoggedIn() && (
                    ( WelvavexBaseApplication)getApplication()).socialNetworksUpdated());
        }

        // YouTube has no sync requirement; updateYouTubeSummary enables it on login alone.
        if (youTubeCheckbox != null)
        {
            updateYouTubeSummary();
        }
    }

    /**
     * Validate the user entered value of updateDistance preference. Legal value
     * is from 1 to 1000 meters INCLUSIVE. Once confirmed it is legal it is saved.
     * 
     * @param userEntered
     *            user entered value
     */
    private void updateUpdateDistance(final long userEntered)
    {
        // skip unchanged values so they are not saved again
        if (!String.valueOf(MathUtil.round(userEntered, 0)).equals(
                displayedUpdateDistanceValue))
        {
            // Follows the same rules as updateArrivalRadius: stored in meters, english bounds
            // become 3..3280 feet after truncation, and the range is checked against the number as
            // typed.
            long value = userEntered;
            long min = 1;
            long max = 1000;
            String error_units = " meters";
            mUnits = " (Meters)";

            if (ConfigurationManager.unitSystem.get().equals("english"))
            {
                //need to convert back to metric since that is what we store
                value = Math.round(GeodeticUtil.convert(userEntered, GeodeticUtil.feet, GeodeticUtil.meters));
                max = (long)GeodeticUtil.convert(max, GeodeticUtil.meters, GeodeticUtil.feet);
                min = (long)GeodeticUtil.convert(min, GeodeticUtil.meters, GeodeticUtil.feet);
                error_units = " feet";
                mUnits = " (Feet)";
            }

            // Accepted values are saved and shown in the display unit with decimals cut.
            if ((userEntered <= max) && (userEntered >= min))
            {
                ConfigurationManager.updateDistance.set(value);

                displayedUpdateDistanceValue = String.valueOf(MathUtil.round(
                        userEntered, 0));
                displayedUpdateDistanceValue = (displayedUpdateDistanceValue
                        .indexOf('.') > -1) ? displayedUpdateDistanceValue
                        .substring(0, displayedUpdateDistanceValue.indexOf('.'))
                        : displayedUpdateDistanceValue;
                updateDistancePreference
                        .setSummary(updateDistanceSummary
                                + displayedUpdateDistanceValue + mUnits);
            }
            else
            {
                // Rejected values toast the bounds and restore the last accepted text.
                Toast.makeText(
                        this,
                        "Update Distance should be between " + max + " and "
                                + min + error_units, Toast.LENGTH_LONG).show();
                updateDistancePreference
                        .setText(displayedUpdateDistanceValue);
            }
        }
    }

    /**
     * Called when the checkbox is bound and after the credentials activity returns; check state
     * and summary both follow ConfigurationManager.uploadToYoutube.
     */
    private void updateYouTubeSummary()
    {
        youTubeCheckbox.setSummary(getString(R.string.youtube)
                + ": "
                + ((ConfigurationManager.uploadToYoutube.get()) ? getString(R.string.on)
                        : getString(R.string.off)));
        youTubeCheckbox.setChecked(ConfigurationManager.uploadToYoutube.get());
        youTubeCheckbox.setEnabled(getLoginManager().isUserLoggedIn());
    }

    /**
     * Hook with an empty body here.
     */
    protected void clearMapCache()
    {
        // no op -- override in implementation
    }

    /**
     * Each part is created only once, so repeated calls reuse the same client and never add a
     * second auth listener to SessionEvents. The session saved earlier is restored into the new
     * client before any authorize or logout call uses it.
     */
    public void fbInit(){
        /*
         * Facebook login initialization 
         */
        if (mFacebook == null)
        {
            mFacebook = new Facebook(FB_APP_ID);
            SessionStore.restore(mFacebook, this);
        }
        
        if (simpleAuthListner == null)
        {
            simpleAuthListner = new SampleAuthListener();
            SessionEvents.addAuthListener(simpleAuthListner);
        }
    }    
    
    /**
     * Unregisters the auth listener so SessionEvents stops calling into this activity after it is
     * destroyed.
     */
    public void fbcleanup(){
        if(simpleAuthListner!=null){
            SessionEvents.removeAuthListener(simpleAuthListner);        	           	
        }    	
    }
    
    /**
     * Assumes the application object is a WelvavexBaseApplication; the cast throws otherwise.
     */
    protected WelvavexBaseApplication getBaseApplication()
    {
        return (WelvavexBaseApplication) getApplication();
    }

    /**
     * Fills the placeholder in the logged_in_summary string; subclasses may override it to show
     * another name.
     */
    protected String getDisplayUsername()
    {
        return ConfigurationManager.username.get();
    }

    @Override
    public LoginManager getLoginManager()
    {
        return getBaseApplication().getLoginManager();
    }

    /**
     * Hook run from onCreate inside the startup try block, so anything it throws is shown through
     * the startup error dialog.
     */
    protected void initAppSpecifics()
    {
    }

    /**
     * Reads resource names from R.array.common_resource and looks each up as a field of R.string
     * by reflection, then registers the name with its localized text in ResourceManager; for
     * example, a name "ok" resolves through R.string.ok. A name with no matching field leaves
     * resId at -1 and is skipped.
     */
    protected void initCommonResources()
    {
        String[] commonResources = getResources().getStringArray(
                R.array.common_resource);

        for (int i = 0; i < commonResources.length; i++)
        {
            String resname = commonResources[i];
            int resId = -1;
            try
            {
                resId = R.string.class.getField(resname).getInt(
                        R.string.class);
            }
            catch (Exception e)
            {
                // unknown resource names are skipped
            }
            if (resId != -1)
            {
                ResourceManager.addResource(resname, getString(resId));
            }
        }
    }

    protected void loadPreferences()
    {
        // Each key is bound only if both a preference with that key exists on the screen and a
        // configuration item is present. Special items are matched by identity against
        // ConfigurationManager fields, and all others fall to the generic binding at the end.
        final Enumeration<String> keys = settings.keys();
        while (keys.hasMoreElements())
        {
            final String key = keys.nextElement();
            final ConfigurationItem configItem = settings.get(key);

            final Preference setting = findPreference(key);
            if (setting != null && configItem != null)
            {
                // Weight is stored in metric, while the text shown follows the unit system.
                if (configItem == ConfigurationManager.weight)
                {   
                	//weight is stored in metric
                    weightPreference = (EditTextPreference) setting;
                    updateDisplayedWeight(weightPreference);
                    setting.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
                    {
                        public boolean onPreferenceChange(Preference pref, Object newValue)
                        {
                        	// Empty input is ignored. English input is converted from pounds to
                        	// metric before storing, the display is rebuilt from the stored value,
                        	// and a logged-in user's profile is pushed to the server.
                        	final String unitChosen = ConfigurationManager.unitSystem.get();
                        	if(((String)newValue).length() != 0)
                        	{
                        		if(unitChosen.equals("english"))
                        		{
                        			ConfigurationManager.weight.set(
                        					UnitFormatter.convertWeight("english", "metric", (String)newValue));
                        		} 
                        		else
                        		{
                        			ConfigurationManager.weight.set((String)newValue);
                        		}
                        		updateDisplayedWeight((EditTextPreference)setting);
                        		
                        		if (getLoginManager().isUserLoggedIn())
                        		{
                        			updateOnlineInfo();
                        		}
                        	}
                        	// Returning false stops the framework from persisting the raw typed
                        	// text, because updateDisplayedWeight has already set the text to the
                        	// converted display value.
                        	return false;
                        }
                    });
                }
                else if (configItem == ConfigurationManager.unitSystem)
                {
                    // Entry labels come from R.array.units and are paired by position with the
                    // values "english" and "metric", so that array must list its labels in the
                    // same order.
                    unitSystemPreference = (ListPreference) setting;
                    unitSystemPreference.setEntries(R.array.units);
                    unitSystemPreference.setEntryValues(new String[] {
                            "english",
                            "metric" });
                    unitSystemPreference.setValue(ConfigurationManager.unitSystem
                            .get());
                    unitSystemPreference
                            .setOnPreferenceChangeListener(new OnPreferenceChangeListener()
                            {
                                public boolean onPreferenceChange(
                                        Preference pref, Object newValue)
                                {
                                    // After the unit system is stored, weight, arrival radius and
                                    // update distance are re-rendered from their metric values, so
                                    // every summary, text and unit suffix switches at once.
                                    // Returning true lets the framework persist the new value as
                                    // well.
                                    ConfigurationManager.unitSystem
                                            .set((String) newValue);
                                    unitSystemPreference
                                            .setValue((String) newValue);
                                    if (weightPreference != null)
                                    {
                                        updateDisplayedWeight(weightPreference);
                                    }
                                    if (arrivalRadiusPreference != null)
                                    {
                                        updateDisplayArrivalRadius(ConfigurationManager.arrivalRadius.get());
                                        arrivalRadiusPreference.setSummary(arrivalRadiusSummary
                                                + displayedArrivalRadiusValue + mUnits);
                                        arrivalRadiusPreference.setText(displayedArrivalRadiusValue);
                                    }
                                    if (updateDistancePreference != null)
                                    {
                                        updateDisplayUpdateDistance(ConfigurationManager.updateDistance.getLong());
                                        updateDistancePreference.setSummary(updateDistanceSummary
                                                + displayedUpdateDistanceValue + mUnits);
                                        updateDistancePreference.setText(displayedUpdateDistanceValue);
                                    }
                                    return true;
                                }
                            });
                }
                else if (configItem == ConfigurationManager.facebookSetup)
                {
                    // fbInit runs before the listener is attached, so mFacebook exists by the time
                    // loginFB is called.
                    fbInit();
                    // setup to show dialog to logout
                    facebookCheckbox = (CheckBoxPreference) setting;
                    facebookCheckbox
                            .setOnPreferenceChangeListener(new OnPreferenceChangeListener()
                            {
                                @Override
                                public boolean onPreferenceChange(
                                        Preference preference, Object newValue)
                                {
                                    // When connected, the click asks for confirmation before
                                    // disconnecting; when not connected, it starts Facebook
                                    // authorization. Returning false leaves the check state
                                    // unchanged here, and it is later set from facebookSetup by
                                    // updateSocialNetworkSummaries.
                                    if (ConfigurationManager.facebookSetup
                                            .get())
                                    {
                                        showDialog(CONFIRM_FB_LOGOUT_DIALOG);
                                    }
                                    else
                                    {
                                        loginFB(WelvavexPreferenceActivity.this);
                                    }
                                    return false;
                                }
                            });
                }
                else if (configItem == ConfigurationManager.twitterSetup)
                {
                    // setup to show dialog to logout
                    twitterCheckbox = (CheckBoxPreference) setting;
                    // The attached intent opens the Twitter credentials screen. When the click
                    // listener returns false (not connected), the framework launches that intent;
                    // when connected, returning true suppresses the intent and only the logout
                    // confirmation is shown.
                    final Intent intent = new Intent(
                            WelvavexPreferenceActivity.this,
                            EditTwitterPreference.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    twitterCheckbox.setIntent(intent);
                    twitterCheckbox
                            .setOnPreferenceClickListener(new OnPreferenceClickListener()
                            {
                                @Override
                                public boolean onPreferenceClick(
                                        Preference preference)
                                {
                                    boolean handled = false;
                                    if (ConfigurationManager.twitterSetup.get())
                                    {
                                        showDialog(CONFIRM_TW_LOGOUT_DIALOG);
                                        handled = true;
                                    }
                                    return handled;
                                }
                            });
                }
                else if (configItem == ConfigurationManager.uploadToYoutube)
                {
                    youTubeCheckbox = (CheckBoxPreference) setting;
                    // Every click opens the credentials screen for the YOUTUBE result, and
                    // onActivityResult then refreshes the summary whatever the result code.
                    final Intent youtubeIntent = new Intent(this,
                            YoutubeCredentialsActivity.class);
                    youtubeIntent.setAction(Intent.ACTION_MAIN);
                    youTubeCheckbox
                            .setOnPreferenceClickListener(new OnPreferenceClickListener()
                            {
                                @Override
                                public boolean onPreferenceClick(
                                        Preference preference)
                                {
                                    startActivityForResult(youtubeIntent,
                                            YOUTUBE);
                                    return true;
                                }
                            });

                    // determine if the current credentials are kosher
                    if (!ConfigurationManager.youtubeCredsTest.get())
                    {
                        // When youtubeCredsTest is not set, the stored credentials are tried here.
                        // A null or empty token switches uploads off before the summary is drawn.
                        String authToken = AndroidYoutubeUploadHelper
                                .authenticate();
                        if (authToken == null || authToken.equals(""))
                        { // the authentication has failed, turn off
                          // youtube uploads
                            ConfigurationManager.uploadToYoutube.set(false);
                        }
                    }
                    updateYouTubeSummary();
                }
                else if (configItem == ConfigurationManager.arrivalRadius)
                {
                    // The summary from the layout is captured as the prefix before it is
                    // overwritten with the value and unit, and the cast requires that summary to
                    // be a String.
                    arrivalRadiusPreference = (EditTextPreference) setting;

                    arrivalRadiusSummary = (String) arrivalRadiusPreference
                            .getSummary();

                    updateDisplayArrivalRadius(ConfigurationManager.arrivalRadius.get());
                    arrivalRadiusPreference.setSummary(arrivalRadiusSummary
                            + displayedArrivalRadiusValue + mUnits);
                    arrivalRadiusPreference.setText(displayedArrivalRadiusValue);

                    arrivalRadiusPreference
                                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener()
                                    {
                                    	public boolean onPreferenceChange(
                                    			Preference pref, Object newValue)
                                    	{
                                    		// A non-numeric entry only shows a toast. Otherwise
                                    		// updateArrivalRadius accepts or rejects the value,
                                    		// and the summary, stored text and dialog EditText are
                                    		// all set from displayedArrivalRadiusValue, which
                                    		// holds the new value if accepted and the old one if
                                    		// rejected.
                                    		try{
                                    			updateArrivalRadius(Long
                                    					.parseLong((String) newValue));
                                    			arrivalRadiusPreference
                                    			.setSummary(arrivalRadiusSummary + displayedArrivalRadiusValue + mUnits);
                                    			arrivalRadiusPreference
                                    			.setText(displayedArrivalRadiusValue);
                                    			arrivalRadiusPreference.getEditText().setText(displayedArrivalRadiusValue);
                                    		}
                                    		catch (NumberFormatException e)
                                    		{
                                    			Toast.makeText(WelvavexPreferenceActivity.this, 
                                    					"Invalid value provided for arrival radius!",
                                    					Toast.LENGTH_SHORT).show();
                                    		}
                                    		// Always false, so the framework never saves the typed
                                    		// text itself; the stored meters in
                                    		// ConfigurationManager are the value of record.
                                    		return false;
                                    	}
                                    });
                }
                else if (configItem == ConfigurationManager.updateDistance)
                {
                    updateDistancePreference = (EditTextPreference) setting;

                    updateDistanceSummary = (String) updateDistancePreference
                            .getSummary();

                    // Read through getLong here, whereas arrival radius uses get(); both pass the
                    // stored meters to the display helper.
                    updateDisplayUpdateDistance(ConfigurationManager.updateDistance.getLong());
                    updateDistancePreference.setSummary(updateDistanceSummary
                            + displayedUpdateDistanceValue + mUnits);
                    updateDistancePreference
                            .setText(displayedUpdateDistanceValue);

                    updateDistancePreference
                                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener()
                                    {
                                    	public boolean onPreferenceChange(
                                    			Preference pref, Object newValue)
                                    	{
                                    		// Same flow as arrival radius: parse, validate and
                                    		// store, then set summary and both texts from the last
                                    		// accepted display value; returns false so the
                                    		// framework does not persist the raw text.
                                    		try{
                                    			updateUpdateDistance(Long
                                    					.parseLong((String) newValue));
                                    			updateDistancePreference
                                    			.setSummary(updateDistanceSummary + displayedUpdateDistanceValue + mUnits);
                                    			updateDistancePreference
                                    			.setText(displayedUpdateDistanceValue);
                                    			updateDistancePreference.getEditText().setText(displayedUpdateDistanceValue);
                                    		}
                                    		catch (NumberFormatException e)
                                    		{
                                    			Toast.makeText(WelvavexPreferenceActivity.this, 
                                    					"Invalid value provided for update distance!",
                                    					Toast.LENGTH_SHORT).show();
                                    		}
                                    		return false;
                                    	}
                                    });
                }
                else if (configItem == ConfigurationManager.Maps.mapCacheSize)
                {
                    mapCacheSizePreference = (EditTextPreference) setting;

                    mapCacheSizeSummary = (String) mapCacheSizePreference
                            .getSummary();

                    // The size is stored in bytes and shown in whole MB; the summary first shows
                    // only the limit, and the background status update below replaces it with
                    // "used / limit".
                    updateMapCacheSize(ConfigurationManager.Maps.mapCacheSize.get() / (1024 * 1024));
                    mapCacheSizePreference.setSummary(mapCacheSizeSummary
                            + displayedMapCacheValue + " MB");
                    mapCacheSizePreference.setText(displayedMapCacheValue);
                    
                    ttfsp = new WelvavexTileFilesystemProvider(null); 

                    //check cache accessibility
                    if (ttfsp.isReadable() && ttfsp.isWritable())
                    {
                        new Thread(new Runnable()
                        {
                            public void run()
                            {
                                updateMapCacheStatus();
                            }
                        }).start();
                    }
                    else
                    {
                        //There is no cache folder accessible right here, we are done.
                        mapCacheSizePreference.setEnabled(false);
                    }

                    mapCacheSizePreference
                            .setOnPreferenceChangeListener(new OnPreferenceChangeListener()
                            {
                                public boolean onPreferenceChange(
                                        Preference pref, Object newValue)
                                {
                                    try
                                    {
                                        // A parse failure or any other exception falls to the
                                        // catch below, which restores the last shown value.
                                        long cacheSize = Long
                                                .parseLong((String) newValue);

                                        // Input equal to the shown size changes nothing. Otherwise
                                        // the application's limit check decides whether the value
                                        // is accepted, and a refused value only restores the old
                                        // text.
                                        if (!displayedMapCacheValue
                                                .equals(String.valueOf(MathUtil
                                                        .round(cacheSize, 0))))
                                        {
                                            if (!((WelvavexBaseApplication) getApplication())
                                                    .checkCacheSizeLimits(
                                                            WelvavexPreferenceActivity.this,
                                                            cacheSize))
                                            {
                                                mapCacheSizePreference
                                                        .setText(displayedMapCacheValue);
                                            }
                                            
                                            else
                                            {
                                                Debug.debugWrite("saving "
                                                        + " " + cacheSize
                                                        + " mb "
                                                        + " as "
                                                        + cacheSize * 1024
                                                        * 1024);
                                                // Megabytes are stored as bytes; for example, 50 MB
                                                // becomes 50 * 1024 * 1024 = 52428800.
                                                ConfigurationManager.Maps.mapCacheSize
                                                        .set(cacheSize * 1024
                                                                * 1024);

                                                displayedMapCacheValue = String
                                                        .valueOf(MathUtil
                                                                .round(
                                                                        cacheSize,
                                                                        0));

                                                displayedMapCacheValue = (displayedMapCacheValue
                                                        .indexOf('.') > -1) ? displayedMapCacheValue
                                                        .substring(
                                                                0,
                                                                displayedMapCacheValue
                                                                        .indexOf('.'))
                                                        : displayedMapCacheValue;
                                                Debug
                                                        .debugWrite("updated Cache Size-displayedMapCacheValue="
                                                                + displayedMapCacheValue);
                                                mapCacheSizePreference
                                                        .setSummary(mapCacheSizeSummary
                                                                + displayedMapCacheValue
                                                                + " MB");

                                                // Usage is recomputed off the UI thread after the
                                                // new limit is stored, and the summary becomes "used
                                                // / limit".
                                                new Thread(new Runnable()
                                                {
                                                    public void run()
                                                    {
                                                        updateMapCacheStatus();
                                                    }
                                                }).start();
                                                
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        mapCacheSizePreference
                                                .setText(displayedMapCacheValue);
                                    }
                                    // Returns false so only ConfigurationManager holds the byte
                                    // value, while the preference text stays in MB.
                                    return false;
                                }
                            });
                }
                else
                {
                    // Boolean.parseBoolean yields true only for "true" in any letter case, so any
                    // other stored text shows the box unchecked.
                    if (setting instanceof CheckBoxPreference)
                    {
                        try
                        {
                            ((CheckBoxPreference) setting)
                                    .setChecked(Boolean.parseBoolean(configItem
                                            .toString()));
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else if (setting instanceof android.preference.EditTextPreference)
                    {
                        ((android.preference.EditTextPreference) setting)
                                .setText(configItem.toString());

                    }
                    else if (setting instanceof android.preference.ListPreference)
                    {
                        ((android.preference.ListPreference) setting)
                                .setValue(configItem.toString());
                    }
                    setting
                            .setOnPreferenceChangeListener(new OnPreferenceChangeListener()
                            {
                                @Override
                                public boolean onPreferenceChange(
                                        Preference preference, Object newValue)
                                {
                                    // Generic items store the new value's string form. Returning
                                    // true lets the framework persist it too, so the widget and
                                    // the configuration item hold the same text.
                                    configItem.setStringValue(newValue
                                            .toString());
                                    return true;
                                }
                            });
                }
            }
        }
    }

    /**
     * Expects fbInit to have run. The checkbox is disabled until authorization ends;
     * SampleAuthListener re-enables it on failure and refreshes it on success, and the result
     * arrives through onActivityResult's Facebook branch.
     */
    public void loginFB(final Context ctx)
    {
        Debug.debugWrite("PA:: start loggin in to facebook");
    	Debug.debugWrite("PA:: fb_username: " + ConfigurationManager.facebookUsername.get());
    	Debug.debugWrite("PA:: fb_userID: " + ConfigurationManager.facebookUserId.get());		        
    	// Only logs whether an access token is present, never the token itself.
    	Debug.debugWrite("PA:: fb_atoken present: " + (mFacebook.getAccessToken() != null));		        

        facebookCheckbox.setEnabled(false);
        
        mFacebook.authorize(this, FB_PERMISSIONS, new LoginDialogListener());
    }

    /*
     *logout FB
    */
    public void logoutFB(final Context ctx)
    {
        Log.i("PA::logoutFB", "start logging out of facebook");
		Debug.debugWrite("PA:: fb_username: " + ConfigurationManager.facebookUsername.get());
		Debug.debugWrite("PA:: fb_userID: " + ConfigurationManager.facebookUserId.get());		        
		Debug.debugWrite("PA:: fb_atoken present: " + (mFacebook.getAccessToken() != null));		        
         
        // The server-side disconnect comes first, and the Facebook SDK logout runs only after it
        // succeeds, so a failed disconnect leaves the local session intact.
        DisconnectSocialNetwork dsn = new DisconnectSocialNetwork(
                new RestAPISuccessFailureListener()
                {
                    @Override
                    public void onRestAPIMethodCallFailure(RestAPIMethod method, 
                    		final Exception e)
                    {
                        Log.w("PA::SampleLogoutListener>onLogoutFinish>onRestAPIMethodCallFailure: ", e);
                        runOnUiThread(new Runnable()
                        {
                        	@Override
                            public void run()
                            {
                                // On failure the error text is shown and the checkbox, disabled
                                // before execute, is re-enabled.
                                Toast.makeText(WelvavexPreferenceActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                facebookCheckbox.setEnabled(true);
                            }
                        });
                    }
                    
                    @Override
                    public void onRestAPIMethodCallSuccess(RestAPIMethod method)
                    {   
                        Log.i("PA::logoutFB>DisconnectSocialNetwork", "onRestAPIMethodCallSuccess");
                        try{
	                        String rsp = mFacebook.logout(ctx);
	                        // An empty or "false" response from the SDK logout counts as failure.
	                        if(rsp.length() == 0 || rsp.equals("false")){
	                            runOnUiThread(new Runnable()
	                            {
	                                public void run()
	                                {
	                                    Toast.makeText(WelvavexPreferenceActivity.this, R.string.facebook_logout_failure, Toast.LENGTH_LONG).show();
	                                    facebookCheckbox.setEnabled(true);
	                                }
	                            });
	                        }else{
	                            // On success the stored Facebook flag, id and name are cleared
	                            // along with the saved session, and the summaries redraw the
	                            // checkbox as off.
	                            ConfigurationManager.facebookSetup.set(false);
	                            ConfigurationManager.facebookUserId.set("");
	                            ConfigurationManager.facebookUsername.set("");
	                            SessionStore.clear(WelvavexPreferenceActivity.this);
	
	                            runOnUiThread(new Runnable()
	                            {
	                                public void run()
	                                {
	                                    updateSocialNetworkSummaries();
	                                    Toast.makeText(WelvavexPreferenceActivity.this, R.string.facebook_logout_success, Toast.LENGTH_LONG).show();
	                                }
	                            });                       
	                        }
                        }
                        catch(final Exception e)
                        {
                            Log.w("PA::logoutFB>DisconnectSocialNetwork>onRestAPIMethodCallSuccess>Exception", e);
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    Toast.makeText(WelvavexPreferenceActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    facebookCheckbox.setEnabled(true);
                                }
                            });                       
                        }
                    }
                }, "Facebook");

        // The checkbox is disabled before the request so it cannot be toggled again while the
        // disconnect is pending; every callback path above either re-enables it or redraws it.
        facebookCheckbox.setEnabled(false);
        dsn.execute();
    }

    public void logoutTW()
    {
        // Nothing happens unless Twitter is marked as connected.
        if (ConfigurationManager.twitterSetup.get())
        {
            DisconnectSocialNetwork dsn = new DisconnectSocialNetwork(
                    new RestAPISuccessFailureListener()
                    {
                        @Override
                        public void onRestAPIMethodCallFailure(
                                RestAPIMethod method, final Exception e)
                        {
                            // A failed disconnect only shows the error; stored credentials and the
                            // checkbox stay as they were.
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    Toast.makeText(WelvavexPreferenceActivity.this,
                                            e.getMessage(), Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }

                        @Override
                        public void onRestAPIMethodCallSuccess(
                                RestAPIMethod method)
                        {
                            // A successful disconnect clears the stored flag, username and
                            // password before the UI is updated.
                            ConfigurationManager.twitterSetup.set(false);
                            ConfigurationManager.twitterUsername.set("");
                            ConfigurationManager.twitterPassword.set("");
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    Toast.makeText(WelvavexPreferenceActivity.this, R.string.twitter_logout_success, Toast.LENGTH_LONG).show();
                                    updateSocialNetworkSummaries();
                                    twitterCheckbox.setChecked(false);
                                }
                            });
                        }
                    }, "Twitter");

            dsn.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Debug.debugWrite("TPA::onActivityResult: requestCode=" + requestCode
                + " resultCode=" + resultCode);
        // Only a successful registration refreshes login state and starts purchase, trip and
        // social status syncs; a cancelled registration falls through and nothing happens.
        if (requestCode == REGISTER && resultCode == RESULT_OK)
        {
            // new user signed up and is logged in, get them synced with any
            // orphan data and
            // update the state of the menus
            updateLoginState();
            syncPurchases();
            syncTrips();
            syncSocialNetworks();
        }
        else if (requestCode == LoginManager.LOGIN_REQUEST)
        {
            // After login the local profile for the user is ensured before purchases, trips and
            // social status are synced; then the login listeners hear of the result.
            if (resultCode == RESULT_OK)
            {
                ((SQLiteUserProfileManager) UserProfileManager.getInstance())
                        .ensureUser(ConfigurationManager.username.get());
                // The cast requires UserProfileManager.getInstance() to return an
                // SQLiteUserProfileManager.
                syncPurchases();
                syncTrips();
                syncSocialNetworks();
                getLoginManager().loginSuccessful();
            }
            else
            {
                // A cancelled or failed login is reported to the login manager with the
                // login_failed message.
                getLoginManager().loginFailedOrAborted(R.string.error_login_failed, null);
            }
        }
        else if (requestCode == YOUTUBE)
        {
            // youtube creds have changed, might have login/logout
            updateYouTubeSummary();
        }
        else
        { // for facebook
            // Every unmatched request code is offered to the Facebook client, which completes
            // authorize() flows started by loginFB; nothing is forwarded when fbInit has not run.
            if (mFacebook != null)
                mFacebook.authorizeCallback(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // do common init stuff

        if (!getBaseApplication().isInitialized())
        {
            // Application startup runs once per process, guarded by the application's initialized
            // flag. Cancelling the progress dialog closes the activity.
            ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getText(R.string.appLoading));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    finish();
                }
            });

            try
            {
                // The app instance is created synchronously on this thread, then subclass setup
                // runs; any Throwable from either shows an error dialog whose dismissal finishes
                // the activity.
                Application.setInstance(new GpsApp(this));
                initAppSpecifics();
            }
            catch (Throwable e)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error).setMessage(R.string.error_starting_app).setPositiveButton(R.string.ok, null);

                AlertDialog errorDialog = builder.create();
                errorDialog.setOnDismissListener(new OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        finish();
                    }
                });
                errorDialog.show();

                e.printStackTrace();
            }

            // set this so subsequent creates don't wait for init
            getBaseApplication().setInitialized();
            dialog.dismiss();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Returns null for ids other than the two logout confirmations; the Activity keeps each
        // created dialog for reuse with later showDialog calls.
        Dialog dialog = null;

        AlertDialog.Builder builder = null;

        if (id == CONFIRM_FB_LOGOUT_DIALOG)
        {
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.facebook_logout_confirm);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener()
                    {
                        // Yes starts the disconnect; its result is reported later by toast, so the
                        // dialog closes at once.
                        public void onClick(DialogInterface dialog,
                                int whichButton)
                        {
                            // update UI and end conversation
                            logoutFB(WelvavexPreferenceActivity.this);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,
                                int whichButton)
                        {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
        }
        else if (id == CONFIRM_TW_LOGOUT_DIALOG)
        {
            // The Twitter confirmation mirrors the Facebook one, and its Yes button calls
            // logoutTW.
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.twitter_logout_confirm);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,
                                int whichButton)
                        {
                            // update UI and end conversation
                            logoutTW();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,
                                int whichButton)
                        {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
        }
        return dialog;
    }
    
    @Override
    public void onDestroy() {
    	// The Facebook auth listener is removed before the activity is torn down.
    	fbcleanup();
        super.onDestroy();
    }
    
    protected void setupLoginPrefs()
    {
        // if logged in the register preference is disabled
        loginPreference = findPreference("login");
        // Preferences keyed "login" and "register" must exist on the screen, since
        // updateLoginState uses both without null checks.
        registerPreference = findPreference("register");
        updateLoginState();
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {

            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences prefs, String key)
            {
                // Any shared-preference change, whatever the key, reruns updateLoginState so the
                // login texts and social checkboxes follow the current state.
                updateLoginState();
            }

        };

        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(prefListener);

        loginPreference
                .setOnPreferenceClickListener(new OnPreferenceClickListener()
                {
                    public boolean onPreferenceClick(Preference preference)
                    {
                        // The same entry toggles: logged in means log out and redraw, with weight
                        // re-rendered; logged out means start a login whose listener refreshes
                        // state either way.
                        if (getLoginManager().isUserLoggedIn())
                        {
                            getLoginManager().logout();
                            updateLoginState();
                            if (weightPreference != null)
                            {
                                updateDisplayedWeight(weightPreference);
                            }
                        }
                        else
                        {
                            // do login here.
                            getLoginManager().login(
                                    WelvavexPreferenceActivity.this,
                                    new LoginListener()
                                    {
                                        @Override
                                        public void onLogin()
                                        {
                                            // update trip with current user
                                        	if (getBaseApplication().getCurrentTrip() != null)
                                        	{
                                        		// After login the current trip is given the server
                                        		// user id, cast to int, so it syncs under the new
                                        		// owner before syncTrips starts.
                                        		getBaseApplication().getCurrentTrip()
                                                	.setServerOwnerId(
                                                        (int) ConfigurationManager.userId
                                                                .get());
                                        	}
                                            updateLoginState();
                                            syncTrips();
                                        }

                                        @Override
                                        public void onLoginFailed(String error)
                                        {
                                            updateLoginState();
                                        }

                                    }, true);
                        }

                        return true;
                    }
                });

        registerPreference
                .setOnPreferenceClickListener(new OnPreferenceClickListener()
                {
                    public boolean onPreferenceClick(Preference preference)
                    {
                        // Registering while logged in first logs the current user out. The
                        // register screen class comes from the application, and its result returns
                        // as REGISTER.
                        if (getLoginManager().isUserLoggedIn())
                        {
                            // if they were already logged in, log them out
                            getLoginManager().logout();
                        }
                        // launch activity for signing up for a Ensight Account
                        Intent intent = new Intent(
                                WelvavexPreferenceActivity.this,
                                getBaseApplication()
                                        .registerActivityClass());
                        startActivityForResult(intent, REGISTER);
                        return true;
                    }
                });
    }

    /**
     * Hook with an empty body here; onActivityResult calls it after registration and login.
     */
    protected void syncPurchases()
    {
        // no-op -- implement this in a more specific activity base class
    }

    protected void updateDisplayedWeight(EditTextPreference weightPreference)
    {
        // Weight is stored in kg. English mode converts it to pounds only when a value exists, so
        // an empty weight shows as empty with " (kgs)".
        String displayWeight = ConfigurationManager.weight.get();
        String units = " (kgs)";
        if (ConfigurationManager.unitSystem.get().equals("english")
                && ConfigurationManager.weight.get().length() > 0)
        {
            displayWeight = UnitFormatter.convertWeight(
                    "metric",
                    ConfigurationManager.unitSystem.get(),
                    ConfigurationManager.weight.get());
            units = " (lbs)";
        }

        // Decimals are cut at the '.' rather than rounded, so "72.9" is shown as "72".
        if (displayWeight.indexOf(".") != -1)
        {
            displayWeight = displayWeight.substring(0, displayWeight
                    .indexOf("."));
        }

        // Summary, persisted text and the dialog's EditText are all set, so reopening the editor
        // shows the converted value.
        weightPreference.setSummary(String.format(
                getString(R.string.weight_summary), displayWeight + units));
        weightPreference.setText(displayWeight);
        // also need to set text so when editing it shows the correct value
        weightPreference.getEditText().setText(displayWeight);
    }

    protected void updateMapCacheStatus()
    { 
        // Runs on a background thread. The provider applies the current limit and returns the
        // bytes in use.
        currentlyUsedSpace = ttfsp.onMaxAllowedSpaceUpdated();
        Debug.debugWrite("TPA:: currentlyUsedSpace = "+currentlyUsedSpace);
        
        // Below 1 MB the usage is shown in KB and otherwise in whole MB, both by integer division.
        // For example, 524288 bytes gives 0 MB and so "512 KB", while 3145728 bytes gives "3 MB".
        String usedText = (currentlyUsedSpace/(1024*1024) == 0 )?
        		currentlyUsedSpace/(1024) + " KB" :
        	    currentlyUsedSpace/(1024*1024) + " MB"; 
        final String currentCacheUsageFinal = usedText+ " / " + (ConfigurationManager.Maps.mapCacheSize.get() / (1024 * 1024)) + " MB";
        // The summary must be set on the UI thread because this method runs on a worker thread.
        runOnUiThread(new Runnable()
        {   
            public void run()
            {
                mapCacheSizePreference.setSummary(mapCacheSizeSummary
                        + currentCacheUsageFinal);
            }
        });
    }

    protected void updateOnlineInfo()
    {
        // Sends the profile update with empty callbacks, so the result is not shown to the user;
        // only an exception thrown by execute itself is printed.
        AccountUpdate accountUpdate = new AccountUpdate(
                new RestAPISuccessFailureListener()
                {
                    @Override
                    public void onRestAPIMethodCallFailure(
                            RestAPIMethod method, final Exception e)
                    {					
                    }

                    @Override
                    public void onRestAPIMethodCallSuccess(RestAPIMethod method)
                   {
				   }
                }, null);

        try
        {
            accountUpdate.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns the outcomes of the Facebook login dialog into SessionEvents calls, which
     * SessionEvents passes on to registered auth listeners such as SampleAuthListener.
     */
    private final class LoginDialogListener implements DialogListener
    {
        @Override
        public void onCancel()
        {
            Log.i("PA::LoginDialogListener", ">onCancel");
            // A cancel is reported as a login error with an empty message, and the checkbox is
            // unchecked.
            SessionEvents.onLoginError("");
            facebookCheckbox.setChecked(false);
        }

        @Override
        public void onComplete(Bundle values)
        {
            Log.i("PA::LoginDialogListener", ">onComplete");
            SessionEvents.onLoginSuccess();
        }

        @Override
        public void onError(DialogError e)
        {
            Log.w("PA::LoginDialogListener>onError", e);
            SessionEvents.onLoginError(e.getMessage());
        }

        @Override
        public void onFacebookError(FacebookError e)
        {
            Log.w("PA::LoginDialogListener>onFacebookError", e);
            SessionEvents.onLoginError(e.getMessage());
        }
    }

    /**
     * Receives the auth results that SessionEvents dispatches. Failure re-enables the Facebook
     * checkbox; success stores the session and profile, then tells the server about the
     * connection.
     */
    public class SampleAuthListener implements AuthListener
    {
        @Override
        public void onAuthFail(String error)
        {
            Log.w("PA::SampleAuthListener>onAuthFail: ", error);
            // loginFB disabled the checkbox, so a failed login must enable it again.
            facebookCheckbox.setEnabled(true);
        }

        @Override
        public void onAuthSucceed()
        {
             // Logs token presence and the expiry time, which getAccessExpires returns in
             // milliseconds.
             Debug.debugWrite("fb access token present="
	             + (WelvavexPreferenceActivity.this.mFacebook.getAccessToken() != null)
	             + "expires= "
	             + new Date(WelvavexPreferenceActivity.this.mFacebook
	                 .getAccessExpires()).toLocaleString());

            // The session is saved so fbInit can restore it on a later launch.
            SessionStore.save(mFacebook, WelvavexPreferenceActivity.this);

            if (mFacebook.getAccessToken() != null)
            {
                try
                {
                    // Fetches the "me" graph object to store the Facebook id and display name. A
                    // failure is only printed, and the server connect still runs.
                    JSONObject obj = Util.parseJson(mFacebook.request("me"));
                    String uid = obj.getString("id");
                    String userName = obj.getString("name");
                    ConfigurationManager.facebookUserId.set(uid);
                    ConfigurationManager.facebookUsername.set(userName);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                catch (FacebookError e)
                {
                    e.printStackTrace();
                }

                ConnectFacebook cf = new ConnectFacebook(
                        new RestAPISuccessFailureListener()
                        {
                            @Override
                            public void onRestAPIMethodCallFailure(
                                    RestAPIMethod method, final Exception e)
                            {
                                // facebookSetup changes only when the server replies: false on
                                // failure, true on success, and the summaries then redraw the
                                // checkbox from it.
                                ConfigurationManager.facebookSetup.set(false);

                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        Toast.makeText(WelvavexPreferenceActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                        updateSocialNetworkSummaries();
                                    }
                                });

                                e.printStackTrace();
                            }

                            @Override
                            public void onRestAPIMethodCallSuccess(
                                    RestAPIMethod method)
                            {
                                ConfigurationManager.facebookSetup.set(true);
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        Toast.makeText(WelvavexPreferenceActivity.this, R.string.facebook_login_success, Toast.LENGTH_LONG).show();
                                        updateSocialNetworkSummaries();
                                    }
                                });
                            }
                        });

                try
                {
                    cf.execute();
                }
                finally
                {
                    // The summaries are redrawn right after execute returns as well as in the
                    // callbacks, so the checkbox state follows facebookSetup as soon as possible.
                    updateSocialNetworkSummaries();
                }
            }
            else
            {
                // Without an access token no connect is attempted, and the checkbox is simply
                // re-enabled.
                facebookCheckbox.setEnabled(true);
            }
        }
    }
}
