/*
 * Shows the app's main menu: a carousel of sport activities built from the application's list, a
 * go button that launches the selected one, and buttons for profile, settings, help and messages.
 * Most lifecycle callbacks run this screen's own handler and then forward to Kiwi; onCreate also
 * starts a license check, whose result arrives later in setLVLState. While that result is pending,
 * showing the login prompt also shows a progress dialog on top of it. After each resume the screen
 * does one of three things: it reports a failed start, it migrates data from an old version behind
 * a progress bar and then checks login, or it checks login once. A successful login syncs trips
 * and social networks and may ask for the user's weight. Current weather, forecast and location
 * are fetched on background threads, written to the views on the UI thread, and fetched again when
 * the location preference changes.
 */
package com.welvavex.allsport;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.mainpage.ForecastView;
import com.welvavex.allsport.map.R;
import com.welvavex.allsport.upgrade.AppUpdateHelper;
import com.welvavex.mobile.Application;
import com.welvavex.mobile.android.dialogs.LoginRequiredDialog;
import com.welvavex.mobile.android.login.LoginManager;
import com.welvavex.mobile.android.login.RegisterActivity;
import com.welvavex.mobile.android.messages.MessageListActivity;
import com.welvavex.mobile.android.service.TripRecordingService;
import com.welvavex.mobile.android.service.TripSyncService;
import com.welvavex.mobile.android.user.SQLiteUserProfileManager;
import com.welvavex.mobile.android.widgets.ImageResourceAdapter;
import com.welvavex.mobile.android.widgets.WarpFlow;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.vending.licensing.LVLLicenseListener;
import com.welvavex.mobile.vending.licensing.LVLState;
import com.welvavex.mobile.vending.licensing.dialogs.LVLDialog;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.android.AndroidWeatherManager;
import com.welvavex.outdoors.gpsapp.android.GpsAppActivities;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;
import com.welvavex.outdoors.gpsapp.mapping.Location;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;
import com.welvavex.outdoors.gpsapp.restapi.GetSocialNetworkStatus;
import com.welvavex.outdoors.gpsapp.weather.CurrentWeather;

import java.util.List;
import java.util.Vector;

/**
 * main activity for the app, shows the main menu.
 * 
 */
public class MainPageActivity extends GpsAppActivity implements LVLLicenseListener{

    /**
     * Log tag used by the picker's nothing-selected callback; the other log calls in this class
     * pass their own tag strings.
     */
    protected static final String TAG = "MainPageActivity";

    /**
     * Null until the login prompt is shown before the license result arrives. Each call to
     * showLicenseVerificationProgressDialog replaces it with a new dialog. setLVLState dismisses
     * it if it is still showing.
     */
    private ProgressDialog licenseVerificationProgress;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialogMainPageActivity. Kiwi is asked
     * first in onCreateDialog, and ids matching neither constant go to the superclass.
     */
    private static final int DIALOG_INITIAL_LOGIN_PROMPT = 10;
    private static final int DIALOG_HELP_MENU = 20;

    /**
     * Created in onResumeMainPageActivity, but only when the application initialized, and
     * unregistered again in onPauseMainPageActivity, so it is active only while the screen is in
     * the foreground.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Its label is rewritten by the picker's selection listener to the selected activity's name
     * followed by " >>", and a click launches the item at currentPosition.
     */
    private Button goButton;

    /**
     * Makes onPostResume run checkLogin at most once per instance. The migration path sets it and
     * calls checkLogin itself once migration ends. A denied or unverified license also sets it,
     * which stops the login check if it has not run yet.
     */
    private boolean initialLoginChecked = false;

    /**
     * While this drawer is open, carousel taps and go-button clicks are ignored, so touches meant
     * for the drawer do not launch an activity.
     */
    SlidingDrawer slidingDrawer;

    /**
     * False from onCreate until setLVLState receives a result. While it is false, every showing of
     * the login prompt also brings up the license progress dialog.
     */
    boolean licenseChecked;

    /**
     * Adapter position of the carousel's current selection. It stays -1 until the picker first
     * reports a selection and is then updated on each selection change.
     */
    int currentPosition = -1;
    /**
     * Filled by setupActivityPicker from the application. Index i here is adapter position i in
     * the carousel and entry i of the image id array, so positions from the picker index straight
     * into this list.
     */
    List<GpsAppActivities> carouselItems = null;

    /**
     * Maps an adapter position to its GpsAppActivities entry and hands it, with this screen as
     * context, to the application to launch. The position must be a valid index into
     * carouselItems.
     */
    final void carouselItemSelected(int position)
    {
        GpsAppActivities activity = carouselItems.get(position);
        ((AllSportApplication) getApplication()).launchGpsAppActivity(
                this, activity); 
    }
    
    /**
     * Builds the body text put into feedback and bug-report intents. It starts with two newlines,
     * so the user can type above the data. Lines of "label: value" follow for username, app name,
     * version, manufacturer, model and OS release, e.g. "\n\nUsername: jo\nApp name: ..." with the
     * labels taken from string resources.
     */
    final String composeUserInfoForSupport()
    {
        String msg = "";
        
        msg = msg + "\n\n";

        msg += getString(R.string.label_username) + ": "
                + ConfigurationManager.username.get();

        msg += "\n" + getString(R.string.label_app_name) + ": "
                + getString(R.string.app_name);

        // If the package manager cannot find this app's own package, only the version line is left
        // out; the manufacturer, model and OS lines are still appended.
        try
        {
            PackageInfo pi = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            msg += "\n" + getString(R.string.label_app_version) + ": "
                    + pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // nothing to do...
        }

        msg += "\n" + getString(R.string.label_manufacturer) + ": "
                + Build.MANUFACTURER;

        msg += "\n" + getString(R.string.label_model_num) + ": "
                + Build.MODEL;

        msg += "\n" + getString(R.string.label_os_version) + ": "
                + Build.VERSION.RELEASE;
        
        return msg;
    }
    
    /**
     * Loads the carousel items from the application, builds an image adapter from each item's
     * image resource plus R.drawable.empty, and sets the filter for unselected items and the click
     * and selection listeners. It then selects the last used activity. The go button must already
     * be looked up, because the first selection callback writes its text.
     */
    private void setupActivityPicker(){
    	carouselItems = ((AllSportApplication)getApplication()).getCarouselItems();

    	WarpFlow warp = (WarpFlow)findViewById(R.id.Gallery01);
        
        // One drawable id per carousel item, in the same order, so adapter position i shows the
        // image of carouselItems.get(i).
        int[] res_id = new int[carouselItems.size()];
        for(int i = 0; i < carouselItems.size(); ++i){
        	res_id[i] = carouselItems.get(i).getImageResourceId();
        }
        warp.setAdapter(new ImageResourceAdapter(this, res_id , R.drawable.empty));
        
        // unselected items are shown desaturated and half transparent
    	ColorMatrix matrix = new ColorMatrix();
    	// Saturation 0 maps each pixel to grey. A second matrix then scales only alpha by 0.5 and
    	// leaves red, green and blue at 1. postConcat applies that scaling after the greying, so a
    	// pixel ends grey at half its former opacity.
    	matrix.setSaturation(0f);
    	ColorMatrix matrixA = new ColorMatrix();
    	matrixA.setScale(1, 1, 1, 0.5f);
    	matrix.postConcat(matrixA);
        warp.setUnselectedFilter(new ColorMatrixColorFilter(matrix));
        
    	// A tap on a carousel image launches that item directly, unless the drawer is open.
    	warp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			public void onItemClick(AdapterView parent, View v, int position, long id) {  
  				if (slidingDrawer.isOpened()){
  					
  				} else{
  					carouselItemSelected(position);  
  				}
  			}
  		});
    	// Asks the picker to fire selection callbacks during a fling too, so the go button label
    	// and currentPosition follow the items as the carousel moves.
    	warp.setCallbackDuringFling(true);
        warp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembered for the go button, which launches whatever the carousel last reported
				// as selected.
				currentPosition = position;
    			GpsAppActivities activity = carouselItems.get(position);
				goButton.setText(activity.getName() + " >>");
			}

			public void onNothingSelected(AdapterView<?> parent) {				
				Log.d(TAG, "onNothingSelected");
			}
        });
        
        // Restores the last used activity. The stored id is cast to int and looked up, and its
        // index in carouselItems becomes the selection. For example, if the stored id belongs to
        // the third item, the index is 2 and the carousel opens on it. indexOf gives -1 when the
        // activity is not in the list.
        int lastID = (int)ConfigurationManager.lastUsedActivityId.get();
        GpsAppActivities lastActivity = (GpsAppActivities)ActivityManager.getActivityById(lastID);
        int index = carouselItems.indexOf(lastActivity);
        Log.i("=====", "lastUsedActivityId=" + lastID + " index=" + index);
        warp.setSelection(index);
    }

    /**
     * Starts the social-network status request. The application is marked as having updated social
     * networks in every outcome: on success, on failure, and when execute itself throws. Callers
     * therefore never wait on it; the log lines only trace entry, result and exit.
     */
    final void syncSocialNetworks() {
    	Log.i("=====", "syncSocialNetworks in");
        GetSocialNetworkStatus getSocialNetworkStatus = 
            new GetSocialNetworkStatus(
                new RestAPISuccessFailureListener() {

                    @Override
                    public void onRestAPIMethodCallFailure(
                                                           RestAPIMethod method, Exception e) {
                        // Failure still sets the updated flag, so the application treats the sync
                        // as done whether or not it worked.
                        getBaseApplication().setSocialNetworksUpdated();
                        Log.i("=====", "syncSocialNetworks failure");
                    }

                    @Override
                    public void onRestAPIMethodCallSuccess(
                                                           RestAPIMethod method) {
                        getBaseApplication().setSocialNetworksUpdated();
                        Log.i("=====", "syncSocialNetworks success-");
                    }
                });

        try {
            getSocialNetworkStatus.execute();
        } catch (Throwable ise) {
            // mark the social networks as updated even if the request
            // could not be started.
        	getBaseApplication().setSocialNetworksUpdated();
        }
        Log.i("=====", "syncSocialNetworks out");
    }

    /**
     * Each call sends a fresh start request to TripSyncService; it is called after every
     * successful login, either automatic or from the prompt.
     */
    final void syncTrips() {
        startService(new Intent(this, TripSyncService.class));
    }

    /**
     * fetch the weather. intended to be called in the background.
     * 
     */
    final void updateWeather() {
        // Sends three separate requests to the weather manager: current conditions, forecast and
        // location. This method runs on a background thread started in onResume, and each listener
        // posts its view changes to the UI thread. Each result updates its own views as it
        // arrives, in any order.
        final AndroidWeatherManager auto_wm = getBaseApplication().getWeatherManager();
        // Looked up once and captured by the listeners, so the callbacks update this view even
        // though they run later.
        final ForecastView forecastView = ((ForecastView) findViewById(R.id.forecast_view));
        auto_wm.getCurrentWeather(new AndroidWeatherManager.CurrentWeatherListener() {

            @Override
            public void updatedCurrent(final CurrentWeather currentWeather) {
                // to be safe, update the UI on the main UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // current conditions
                        forecastView.updateCurrentData(currentWeather);

                        // current temperature
                        String tempStr = auto_wm
                            .localizedTemperatureString(currentWeather
                                                                         .getTemperature());

                        ((TextView) findViewById(R.id.temperatureText))
                            .setText(tempStr);
                        ((ImageView) findViewById(R.id.weatherImg))
                            .setImageLevel(currentWeather.getConditionID());

                    }
                });
            }

            // A failed fetch changes nothing, so the views keep whatever they showed before; the
            // forecast and location failure handlers below behave the same way.
            @Override
            public void fetchCurrentFailed(int status) {
                // we currently don't handle this
            }

        });
        // The forecast arrives as a raw Vector and is passed unchanged to the forecast view on the
        // UI thread.
        auto_wm.getForecast(new AndroidWeatherManager.ForecastWeatherListener() {

            @Override
            public void updatedForecast(final Vector forecast) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        forecastView.updateForecastData(forecast);
                    }
                });
            }

            @Override
            public void fetchForecastFailed(int status) {
                // we currently don't handle this
            }

        });

        auto_wm.getLocation(new AndroidWeatherManager.WeatherLocationListener() {

            @Override
            public void updatedLocation(final Location currentLocation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null location leaves the location text as it was.
                        if (currentLocation != null) {
                            TextView loc = ((TextView) MainPageActivity.this
                                            .findViewById(R.id.locationText));
                            String locStr = currentLocation
                                .getDisplayString();
                            loc.setText(locStr);
                        }
                    }

                });
            }

            @Override
            public void fetchLocationFailed(int status) {
                // ignore for now
            }

        });
    }

    /**
     * Verifies the license state with the Android market place.
     */
    protected void checkAndroidMarketPlaceLicense() {

    	((AllSportApplication)getApplication()).verifyLicenseState(this, getPackageName());
    }

    /**
     * Empty in this class; onStartMainPageActivity calls it on every start, so a subclass override
     * runs each time the screen starts.
     */
    protected void checkBuildValidity() {
    }

    /**
     * With stored credentials it tries an automatic login. On success it makes sure a local
     * profile exists for the username, syncs trips unless a trip is being saved, syncs social
     * networks and may show the weight dialog. On failure it prompts only if no user is logged in.
     * Without stored credentials it goes straight to the prompt.
     */
    @Override
    protected void checkLogin() {
        // if login is not working, fall back to prompt, unless user
        // explicitly requested not to be prompted.
        if (getLoginManager().credentialsSet()) {
            // automatically log in
            tryLogin(new LoginManager.LoginListener() {
                    @Override
                    public void onLogin() {
                        ((SQLiteUserProfileManager) UserProfileManager.getInstance()).ensureUser(
                                                                    ConfigurationManager.username.get());
                        if (!OnlineTripManager.getInstance().isSavingTrip())
                            {
                                // not saving a trip, lets also gather all
                                // recent trips
                                syncTrips();
                            }

                        // let's sync social networks lists too.
                        syncSocialNetworks();
                        Log.i("=====", "checkLogin - onLogin showWeightMessage="+ConfigurationManager.showWeightMessage.get() + " weight=" + ConfigurationManager.weight.get());
                        // Weight is compared as a string, so "0.0" and "0" count as unset and
                        // bring up the dialog, while "0.00" or "72.5" do not, unless the
                        // showWeightMessage flag is set.
                        if (ConfigurationManager.showWeightMessage.get() || ConfigurationManager.weight.get().equals("0.0") || ConfigurationManager.weight.get().equals("0"))
                            {
                                // Both callbacks are empty, so nothing further happens when the
                                // weight dialog finishes either way.
                                LoginManager.LoginListener showHealthListener = new LoginManager.LoginListener() {

										@Override
										public void onLogin() {
										}

										@Override
										public void onLoginFailed(
												String message) {
										}};
                                Log.i("=====", "checkLogin - onLogin -showing weight widget.");
                                getLoginManager().showWeightDialog(MainPageActivity.this, 
                                                                   showHealthListener);
                            }
                    }

                    @Override
                    public void onLoginFailed(String message) {
                        Log.i("=====","MPA::checkLogin failed: "+message);
                        // A failed automatic login can still leave a user logged in; the prompt
                        // appears only when no one is.
                        if (!getLoginManager().isUserLoggedIn()) {
                            // give the user a chance to login.
                            initialLoginPrompt();
                        }
                    }
                });
        } else {
            initialLoginPrompt();
        }
    }

    /**
     * showDialog builds the prompt through onCreateDialog on its first use and shows the same
     * instance again on later calls.
     */
    @Override
    protected void initialLoginPrompt() {
        // if login failed, we will prompt to user to login...
        // but only if the user has not already asked not to
        // be bugged.
        if (getLoginManager().shouldPromptForLogin()) {
            showDialog(DIALOG_INITIAL_LOGIN_PROMPT);
        }
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it. The <var>resultCode</var> will be {@link #RESULT_CANCELED} if
     * the activity explicitly returned that, didn't return any result, or
     * crashed during its operation.
     * 
     * <p>
     * You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * </p>
     * 
     * @param requestCode
     *            The integer request code originally supplied to
     *            startActivityForResult(), allowing you to identify who this
     *            result came from.
     * @param resultCode
     *            The integer result code returned by the child activity through
     *            its setResult().
     * @param data
     *            An Intent, which can return result data to the caller (various
     *            data can be attached to Intent "extras").
     * 
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	// Kiwi sees every result first; the base class handles it only when Kiwi returns false.
    	if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
    	// All of this screen's setup, including super.onCreate inside onCreateMainPageActivity,
    	// finishes before Kiwi.onCreate runs.
    	onCreateMainPageActivity(savedInstanceState);
    	Kiwi.onCreate(this, true);
    }
    
	public Dialog onCreateDialog(int id) {
		// Kiwi gets the first chance to build a dialog for any id; a null return means the id is
		// not Kiwi's, and this screen builds it.
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return (dialog != null)? dialog : onCreateDialogMainPageActivity(id);
	}

	/**
	 * Builds the login/create-account prompt and the help menu and leaves any other id to the
	 * superclass; the caller gets whatever the chosen branch produced.
	 */
	public Dialog onCreateDialogMainPageActivity(int id) {
		Dialog dialog = null;
	    if (id == DIALOG_INITIAL_LOGIN_PROMPT) {
			// Overrides show so that each showing before the license result also opens the license
			// progress dialog. That dialog cannot be cancelled, so the user waits on it until
			// setLVLState dismisses it.
			final Dialog prompt = new Dialog(this, R.style.NoAnimationDialogTheme){
				public void show(){
					super.show();
					if (!licenseChecked){
						showLicenseVerificationProgressDialog();
					}
				}
			};
			dialog = prompt;
			dialog.setContentView(R.layout.login_create_prompt);
			dialog.setTitle("Login or create account");
			// setup the buttons in the dialog
			Button b = (Button) dialog.findViewById(R.id.login_button);
			b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // The prompt is dismissed before the login attempt; a failed login then
                        // leaves nothing on screen, because the failure callback below is empty.
                        prompt.dismiss();
                        // user wants to login, prompt user for credentials.
                        tryLogin(new LoginManager.LoginListener() {
								@Override
								public void onLogin() {
									// login success.
									((SQLiteUserProfileManager) UserProfileManager
                                        .getInstance())
                                        .ensureUser(
                                                    ConfigurationManager.username
                                                    .get());
									// Unlike the automatic login in checkLogin, this path syncs
									// trips without checking whether a trip is being saved.
									syncTrips();
									syncSocialNetworks();
									Log.i("=====", "checkLogin  2 - onLogin showWeightMessage="+ConfigurationManager.showWeightMessage.get() + " weight=" + ConfigurationManager.weight.get());
									if (ConfigurationManager.showWeightMessage.get() || ConfigurationManager.weight.get().equals("0.0") || ConfigurationManager.weight.get().equals("0"))
	                                    {
	                                        LoginManager.LoginListener showHealthListener = new LoginManager.LoginListener() {

												@Override
												public void onLogin() {
												}

												@Override
												public void onLoginFailed(
														String message) {
												}};
	                                        Log.i("=====", "checkLogin  2 - onLogin -showing weight widget.");
	                                        getLoginManager().showWeightDialog(MainPageActivity.this, 
	                                                                           showHealthListener);
	                                    }
								}

								@Override
								public void onLoginFailed(String message) {
									// login failed, we dont do anything
								}
							});
					}
				});
			// Opens registration with a plain startActivity, so this screen gets no result back
			// from it.
			b = (Button) dialog.findViewById(R.id.create_button);
			b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        prompt.dismiss();
                        // user wants to register a new account, prompt
                        // the user with registration dialog.
                        Intent i = new Intent(MainPageActivity.this,
                                              RegisterActivity.class);
                        startActivity(i);
					}
				});
			// "Later" records the never-ask choice only when the checkbox is ticked, then
			// dismisses the prompt and applies the same weight check as after a login.
			b = (Button) dialog.findViewById(R.id.later_button);
			b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        CheckBox cb = (CheckBox) prompt
                            .findViewById(R.id.check_nevermore);

                        if (cb.isChecked()) {
                            // first, we need to save that the
                            // user selected this option.
                            getLoginManager()
                                .skipInitialLoginPrompt();
                        }
                        prompt.dismiss();
                        if (ConfigurationManager.showWeightMessage.get() || ConfigurationManager.weight.get().equals("0.0") || ConfigurationManager.weight.get().equals("0"))
                            {
                                LoginManager.LoginListener showHealthListener = new LoginManager.LoginListener() {
									@Override
									public void onLogin() {
									}
									@Override
									public void onLoginFailed(String message) {
									}};
                                getLoginManager().showWeightDialog(MainPageActivity.this, 
                                                                   showHealthListener);
                            }
					}
				});
            // Cancelling the prompt, e.g. with the back key, applies the same weight check but
            // passes a null listener to the weight dialog.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialogInterface) {
                        if (ConfigurationManager.showWeightMessage.get() || ConfigurationManager.weight.get().equals("0.0") || ConfigurationManager.weight.get().equals("0"))
                            {
                                getLoginManager().showWeightDialog(MainPageActivity.this, null);
                            }
					}
				});
	    } else if (id == DIALOG_HELP_MENU) {
			// Item indexes follow the order of the help_menu_items array: 0 feedback, 1 bug
			// report, 2 and 3 external pages, 4 the in-app help screen. Any other index starts
			// nothing.
			dialog=new AlertDialog.Builder(this)
                .setTitle(R.string.help)
                .setItems(
                          R.array.help_menu_items,
                          new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int item) {
								  Intent i = null;
								  switch (item) {
												case 0: // send Feedback
                                                    // Opens the feedback URL with subject and text
                                                    // extras; the text carries the device and account
                                                    // details from composeUserInfoForSupport.
                                                    i = new Intent(
                                                                   Intent.ACTION_VIEW,
                                                                   Uri.parse(getString(R.string.feedback_url)));
                                                    i.putExtra(
                                                               Intent.EXTRA_SUBJECT,
                                                               getString(R.string.feedback)
                                                               + ":");
                                                    i.putExtra(
                                                               Intent.EXTRA_TEXT,
                                                               composeUserInfoForSupport());
                                                    startActivity(i);
                                                    break;

												case 1: // report a Bug
                                                    i = new Intent(
                                                                   Intent.ACTION_VIEW,
                                                                   Uri.parse(getString(R.string.bug_url)));
                                                    i.putExtra(
                                                               Intent.EXTRA_SUBJECT,
                                                               getString(R.string.label_bug_report)
                                                               + ":");
                                                    i.putExtra(
                                                               Intent.EXTRA_TEXT,
                                                               composeUserInfoForSupport());
                                                    startActivity(i);
                                                    break;

												case 2: // follow on facebook
                                                    i = new Intent(
                                                                   Intent.ACTION_VIEW,
                                                                   Uri.parse(getString(R.string.facebook_url)));
                                                    startActivity(i);
                                                    break;

												case 3: // Follow on twitter
                                                    i = new Intent(
                                                                   Intent.ACTION_VIEW,
                                                                   Uri.parse(getString(R.string.twitter_url)));
                                                    startActivity(i);
                                                    break;

												case 4: // Userguide Page
                                                    i = new Intent(
                                                                   MainPageActivity.this,
                                                                   HelpActivity.class);
                                                    startActivity(i);
                                                    break;
								  }
								  // Removing the dialog after a choice makes the next help press
								  // build a new one instead of showing the cached instance.
								  removeDialog(DIALOG_HELP_MENU);
							  }
						  }).create();

	    } else {
			dialog = super.onCreateDialog(id);
	    }
	    return dialog;
    }
    
    /**
     * First relaunches itself through a launcher-style intent when needed, then calls
     * super.onCreate, starts the license check, sets up the window and layout, builds the carousel
     * and wires the go and menu buttons. This method does not return early after the relaunch, so
     * the finishing instance still runs its full setup.
     */
    public void onCreateMainPageActivity(Bundle savedInstanceState) {
    	// relaunch as a launcher intent when started with a MAIN intent
    	// that is not in the launcher category
    	Intent searchCatcher = getIntent();
    	// Matches a MAIN intent with no categories, an empty category set, or a set without
    	// LAUNCHER. For example, MAIN with only a DEFAULT category is relaunched, while the normal
    	// launcher intent passes straight through.
    	if ( searchCatcher.getAction().equals( Intent.ACTION_MAIN ) // intent is ACTION_MAIN action..
    			&& ( searchCatcher.getCategories() == null // intent has no categories
    			|| searchCatcher.getCategories().isEmpty() // intent has no categories
    			|| !searchCatcher.getCategories().contains( Intent.CATEGORY_LAUNCHER ))){ 
    		System.out.println("MPA:onCreate: intent was " + searchCatcher);
    		finish(); // stop this one
    		
    		// The copy keeps the original extras, data and flags, adds FLAG_ACTIVITY_NEW_TASK, and
    		// is set to MAIN plus LAUNCHER, so it does not match the condition above and is not
    		// relaunched again.
    		Intent relaunch = new Intent(MainPageActivity.this , getClass());
    		if (searchCatcher.getExtras() != null){
    			relaunch.putExtras(searchCatcher.getExtras());
    		}
    		if (searchCatcher.getData() != null){
    			relaunch.setData(searchCatcher.getData());
    		}
    		relaunch.setAction(Intent.ACTION_MAIN);   
    		relaunch.addCategory(Intent.CATEGORY_LAUNCHER);
    		relaunch.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK|searchCatcher.getFlags());
    		System.out.println("MPA:onCreate: starting with  intent" + relaunch);
    		startActivity(relaunch);  	
    	}    
    	// Reached on both paths, whether or not a relaunch was started.
    	super.onCreate(savedInstanceState);
        // Reset before the license check starts, so the login prompt treats the result as pending
        // until setLVLState runs.
        licenseChecked = false;
        
        // check the license with the Android market place.
        checkAndroidMarketPlaceLicense();

        // Android requires window features to be requested before setContentView; doing it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);
        
        slidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);
        // The picker's first selection sets the go button's text.
        goButton = (Button) findViewById(R.id.goButton);
        setupActivityPicker();
        
        // configure the go button to send user to activity selected in 
        // the gallery.
        goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// While the drawer is open the click is ignored; otherwise the item at
                	// currentPosition is launched.
                	if (slidingDrawer.isOpened()){
    					
        			} else{
        				carouselItemSelected(currentPosition);
        			}
                }
            });
        // configure the profile button
        setupMenuButton(R.id.menu_profile_button, ProfileActivity.class);

        // configure the settings button
        setupMenuButton(R.id.menu_settings_button, SettingsActivity.class);

        // configure the help button
        Button b = (Button) findViewById(R.id.menu_help_button);
        // Shows the help list; it is built through onCreateDialog and removed again after an item
        // is chosen.
        b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("TBA::SMB", "help button clicked");
                    // pop up a "short menu" with following items:
                    //   * send feedback
                    //   * report a bug
                    //   * visit facebook page
                    //   * visit twitter page
                    //   * help
                    showDialog(DIALOG_HELP_MENU);
                }
            });

        // configure the message button
        b = (Button) findViewById(R.id.menu_messages_button);
        // A logged-in user goes straight to the message list. Otherwise a login dialog is shown,
        // and only a successful login from it opens the list.
        b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("TBA::SMB", "messages button clicked");
                    final LoginManager loginManager = getLoginManager();
                    if (loginManager.isUserLoggedIn())
                        {
                            // user is logged in, show the messages.
                            startActivity(new Intent(
                                                     MainPageActivity.this,
                                                     MessageListActivity.class));
                        }
                    else
                        {
                            // given user an opportunity to login
                            new LoginRequiredDialog(MainPageActivity.this,
                                                    loginManager,
                                                    new LoginManager.LoginListener() {
                                                        @Override
                                                        public void onLogin() {
                                                            // Display messages (if any)
                                                            startActivity(new Intent(
                                                                                     MainPageActivity.this,
                                                                                     MessageListActivity.class));
                                                        }

                                                        @Override
                                                        public void onLoginFailed(String message) {
                                                            // if login fails,
                                                            // nothing to do.
                                                        }
                                                    }).show();
                        }
                }
            });
    }
    
    /**
     * Perform any final cleanup before an activity is destroyed. This can
     * happen either because the activity is finishing (someone called
     * {@link Activity#finish} on it, or because the system is temporarily
     * destroying this instance of the activity to save space. You can
     * distinguish between these two scenarios with the
     * {@link Activity#isFinishing} method.
     * 
     * @see #onPause
     * @see #onStop
     * @see #finish
     * @see #isFinishing
     */ 
    public void onDestroy() {
    	// super.onDestroy and the license-checker shutdown run inside onDestroyMainPageActivity
    	// before Kiwi.onDestroy.
    	onDestroyMainPageActivity();
    	Kiwi.onDestroy(this);
    }
    
    protected void onDestroyMainPageActivity() {
        super.onDestroy();
        // release all resources used for license checking.
    	((AllSportApplication)getApplication()).terminateLicenseChecker();
    }

    /**
     * Only the first back press, with repeat count 0, opens the exit confirmation and consumes the
     * event. Repeats and every other key return false without calling super.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
            // confirm exit.
            AlertDialog quitDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.exit_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.exit_message)
                .setNegativeButton(R.string.no,
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(
                                                           DialogInterface dialog,
                                                           int whichButton) {
                                       }
                                   })
                .setPositiveButton(R.string.yes,
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(
                                                           DialogInterface dialog,
                                                           int whichButton) {
                                           // Confirming exit finishes this screen and then asks
                                           // the platform provider to close the whole app; "No"
                                           // and cancelling just dismiss the dialog.
                                           finish();
                                           Application.getPlatformProvider().closeApp();
                                       }
                                   })
                .setCancelable(true)
                .create();
            quitDialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     * 
     * @see #onPostResume
     * @see #onStop
     */
    public void onPause() {
    	// The screen's handler runs first, and Kiwi.onPause follows it.
    	onPauseMainPageActivity();
    	Kiwi.onPause(this);
    }
    
    protected void onPauseMainPageActivity() {
        super.onPause();
        // Pairs with the registration in onResumeMainPageActivity, so preference changes are not
        // handled while the screen is paused.
        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(prefsListener);
        Log.i("=====","MPA:onPause() called");
    }

    /**
     * Called after the activity has resumed. Verifies that the application
     * started properly, migrates data from an older version if needed and
     * checks the login.
     * 
     * @see #onResume
     */
    public void onPostResume() {
        super.onPostResume();
        Log.i("=====","MPA::onPostResume");
        // we want to verify that startup went ok.
        if (!getBaseApplication().isInitialized()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog
                .setTitle(R.string.error)
                .setMessage(R.string.error_starting_app)
                .setPositiveButton(R.string.ok, null);
            final AlertDialog alert = dialog.create();

            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

            alert.show();
        } else if (AppUpdateHelper.isUpdatedFromVersion_3_X_X()) {
            Log.i("MPA::onPostResume", "Upgrading from v3.x.x");
	    
            // Set right away, so later resumes during or after migration do not start a second
            // login check.
            initialLoginChecked = true;
            
            // Progress runs from 0 to 100, and the same maximum is passed to the migration, so the
            // reported progress values fit the bar directly; e.g. a reported 50 fills half of it.
            final ProgressDialog updateProgressDialog = new ProgressDialog(
                                                                           MainPageActivity.this);
            updateProgressDialog.setIndeterminate(false);
            updateProgressDialog.setMax(100);
            updateProgressDialog
                .setMessage(getString(R.string.status_data_migrating_msg));
            updateProgressDialog.setCancelable(false);
            updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            updateProgressDialog.setProgress(0);
            updateProgressDialog.show();
            // A polling thread starts the migration on a second thread, then reads
            // getUpgradeProgress and posts each value to the progress bar on the UI thread until
            // it reaches the maximum. After that it dismisses the dialog, resets the stored
            // progress, logs out keeping credentials and calls checkLogin on the UI thread.
            final Thread updateProgressThread = new Thread(
                                                           new Runnable() {
                                                               // Kept as a field of the runnable so the posted UI
                                                               // runnables can read it. A posted update reads the
                                                               // field when it runs, so it may show a later value
                                                               // than the one read when it was posted.
                                                               int progressStatus = 0;

                                                               @Override
                                                               public void run() {
                                                                   new Thread(
                                                                              new Runnable() {

                                                                                  @Override
                                                                                  public void run() {
                                                                                      AppUpdateHelper.startDataMigrationFromVersion3_X_X(updateProgressDialog.getMax());
                                                                                  }
                                                                              })
                                                                       .start();
                                                                   // The loop ends only once the reported progress is
                                                                   // at least the dialog maximum of 100.
                                                                   while (progressStatus < updateProgressDialog
                                                                          .getMax()) {
                                                                       progressStatus = AppUpdateHelper
                                                                           .getUpgradeProgress();
                                                                       // Update the progress bar
                                                                       runOnUiThread(new Runnable() {
                                                                               public void run() {
                                                                                   updateProgressDialog
                                                                                       .setProgress(progressStatus);
                                                                               }
                                                                           });
                                                                   }
                                                                   runOnUiThread(new Runnable() {

                                                                           @Override
                                                                           public void run() {
                                                                               updateProgressDialog.dismiss();
                                                                               AppUpdateHelper
                                                                                   .resetUpgradeProgress();
                                                                               // Credentials are kept, so the following checkLogin
                                                                               // finds them set and takes the automatic login path
                                                                               // instead of showing the prompt.
                                                                               getLoginManager()
                                                                                   .logoutWithoutClearingCredentials();
                                                                               checkLogin();
                                                                           }
                                                                       });
                                                               }

                                                           });
            updateProgressThread.start();
        } else {
            // Normal path: the login check runs on the first resume of this instance only.
            if (!initialLoginChecked) {
                initialLoginChecked = true;
                checkLogin();
            }

        }

    }

    /**
     * Called when the activity is resumed. Updates the weather and watches
     * for changes of the preferred weather location.
     * 
     * @see #onPause
     * @see #onPostResume
     */
    public void onResume() {
    	// The screen's handler runs first, and Kiwi.onResume follows it.
    	onResumeMainPageActivity();
    	Kiwi.onResume(this);
    }
    
    public void onResumeMainPageActivity() {
        super.onResume();
        // If the application did not initialize, no weather is fetched and no preference listener
        // is registered; onPostResume shows the error dialog in that case.
        if (getBaseApplication().isInitialized()) {
            Log.i("=====","MPA:onResume() called");
            // fetch the weather in the background.
            new Thread() {
                @Override
                public void run() {
                    updateWeather();
                }
            }.start();

            // watch for changes of the weather location
            prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                    @Override
                    public void onSharedPreferenceChanged(
                                                          SharedPreferences sharedPreferences,
                                                          String key) {
                        Log.i("=====",
                              "onSharedPreferenceChanged called with key="
                              + key);
                        // Only a change of pref_location_name matters: the weather manager's
                        // results are cleared first, then weather is fetched again on a new
                        // background thread.
                        if (key.equals("pref_location_name")) {
                            // clear the weather manager's data
                            getBaseApplication().getWeatherManager().clearResults();

                            // and update the forecast
                            new Thread() {
                                @Override
                                public void run() {
                                    // update the forecast according
                                    // to the new preference
                                    updateWeather();
                                }
                            }.start();
                        }
                    }
                };

            PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(prefsListener);

            // Logs the current intent and a stack trace when this screen is resumed while
            // TripRecordingService reports recording is in progress; nothing else changes.
            if (TripRecordingService.isRecording) {
                Log.i("=====","We are recording a trip and we are here.. why?? Intent was = "
                                         + getIntent().toUri(0));

                new Exception().printStackTrace();                
            }
        }
    }

    /**
     * Called when the activity is becoming visible to the user.
     * 
     * <p>
     * Followed by {@link #onResume} if the activity is invoked from the
     * background.
     * 
     * <p>
     * Called after {@link #onCreate} &mdash; or after {@link #onRestart} when
     * the activity had been stopped, but is now again being displayed to the
     * user.
     * 
     * @see #onCreate
     * @see #onStop
     * @see #onResume
     */
    public void onStart() {
    	onStartMainPageActivity();
    	Kiwi.onStart(this);
    }
    
    /**
     * Each start runs checkBuildValidity after super.onStart and before Kiwi.onStart.
     */
    public void onStartMainPageActivity() {
        super.onStart();
        checkBuildValidity();
    }
    
    public void onStop() {
    	// Unlike the other callbacks, stop has no separate screen handler; super.onStop runs
    	// directly, then Kiwi.
    	super.onStop();
    	Kiwi.onStop(this);
    }
        
	/**
	 * Receives the license result. It marks the license as checked and dismisses the progress
	 * dialog if it is showing. Unverified or denied results show the license dialog, turn off the
	 * weight prompt for registration and set initialLoginChecked, so a login check that has not
	 * run yet is skipped. Every other state turns the weight prompt on.
	 */
	@Override
	public void setLVLState(LVLState state) {
		licenseChecked = true;
		if (licenseVerificationProgress != null && licenseVerificationProgress.isShowing())
			licenseVerificationProgress.dismiss();
		switch( state ){
        case UNVERIFIED:
        case DENIED:
        	// The message resource follows the state: UNVERIFIED shows lvl_state_unverified, and
        	// DENIED shows lvl_state_denied.
        	LVLDialog dialog =  new LVLDialog(this, (state.equals(LVLState.UNVERIFIED)? R.string.lvl_state_unverified: R.string.lvl_state_denied));
        	dialog.show();
        	RegisterActivity.setShouldPromptForWeight(false);
        	initialLoginChecked = true;
        	break;
        default:
        	RegisterActivity.setShouldPromptForWeight(true);
        	break;
		}
	} 
    
    /**
     * Not cancelable, so it stays on screen until setLVLState dismisses it; it is only shown from
     * the login prompt's show while licenseChecked is false.
     */
    protected void showLicenseVerificationProgressDialog(){
    	licenseVerificationProgress = new ProgressDialog(this, R.style.DefaultProgressDialogTheme);
		licenseVerificationProgress.setMessage(getString(R.string.lvl_verify));
		licenseVerificationProgress.setCancelable(false);
		licenseVerificationProgress.show();
    }
}
