package com.welvavex.mobile.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.restapi.GetLoginAuthToken;

import java.util.ArrayList;

/**
 * Handles login and updating login credentials.
 *
 */
public class LoginManager {

    /**
     * Notified when a login succeeds or fails.
     */
    public static interface LoginListener {

        /**
         * Called when the user is logged in.
         */
        public void onLogin();

        /**
         * Called when the user has failed to login for some reason.
         * And when the operation is aborted.
         */
        public void onLoginFailed(String failureReason);
    }

    /**
     * Code used to identify the correct intent result from logging in via the login screen.
     */
    public static int LOGIN_REQUEST = 2;

    /**
     * Code used to identify the correct intent result from setting weight.
     */
    public static int WEIGHT_REQUEST = 3;
    /**
     * Runs when the login completely fails.
     * Displays the given message.
     */
    private Handler failedHandler;

    /**
     * Runs when the login succeeds.
     */
    private Handler successHandler;

    /**
     * Receives the result of the login request.
     */
    protected RestAPISuccessFailureListener apiListener;

    /**
     * When not null, these listeners are notified
     * when the login succeeds/fails.
     */
    protected ArrayList<LoginListener> loginListeners = new ArrayList<LoginListener>();
    /**
     * The context.
     */
    protected final Context context;

    /**
     * If true the login prompt is shown.  False otherwise.
     */
    private boolean promptForLogin = true;

    /**
     * If false the loginSuccessful() or loginFailedOrAborted() method will clear out the loginListeners.
     */
    protected boolean persistListeners = false;
    /**
     * Creates a LoginManager.
     * @param context the context.  Cannot be null.
     */
    public LoginManager(Context context) {
        this.context = context;
        // Read once here. skipInitialLoginPrompt() updates both this field and the stored
        // preference.
        promptForLogin = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_login_prompt", true);
        setupCallbacks();
    }

    private Class loginActivityClass(Activity activity) {
        return ((WelvavexBaseApplication) activity.getApplication()).loginActivityClass();
    }

    private Class registerActivityClass(Activity activity) {
        return ((WelvavexBaseApplication) activity.getApplication()).registerActivityClass();
    }

    /**
     * Setup all the callbacks for this manager.
     */
    private void setupCallbacks() {
        // Both handlers post to the main looper, so listener callbacks run on the main thread
        // whatever thread the REST call finishes on.
        failedHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                loginFailedOrAborted(msg.what, msg.obj);
            }
        };

        successHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                loginSuccessful();
            }
        };

        apiListener = new RestAPISuccessFailureListener() {
            public void onRestAPIMethodCallFailure(RestAPIMethod aMethod, Exception aException) {
                Message message = new Message();
                // what carries a string resource id. It is the message shown when the exception is
                // not a WelvavexException.
                message.what = R.string.error_login_failed;
                message.obj = aException;

                failedHandler.sendMessage(message);//Run in main looper thread.
            }

            public void onRestAPIMethodCallSuccess(RestAPIMethod aMethod) {
                //Run in main looper thread.
                successHandler.sendEmptyMessage(0);
            }
        };
    }

    public boolean credentialsSet() {
        // Empty strings mean unset, which is what logout() stores. A null value here would throw.
        return (ConfigurationManager.username.get().length() != 0 && ConfigurationManager.password.get().length() != 0);
    }

    /**
     * Logs the user in without prompting them for their credentials.
     *
     * @param parentActivity the parent activity that invoked this.  If this is null, then the
     * login page won't show if the user needs to login.  Use login(LoginListener) to setup a
     * LoginListener.
     * @param listener An optional listener to notify when the login is either successful or fails.
     * @param forceLoginScreen presents the login page if true, ignoring any set credentials.
     */
    protected void doLogin(Activity parentActivity, LoginListener listener, boolean forceLoginScreen) {
        // Only this path checks for duplicates. register() and showWeightDialog() add listeners
        // without checking.
        if (listener != null) {
            if (loginListeners.contains(listener) == false) {
                //Keep this unique - don't allow a listener to be added twice.
                loginListeners.add(listener);
            }
        }

        // With stored credentials and no forced screen, the token request runs without UI and
        // results arrive through apiListener. With no credentials and a null activity nothing
        // starts, and the listener stays queued until a later result.
        if (credentialsSet() && forceLoginScreen == false) {
            new GetLoginAuthToken(apiListener).execute();
        } else if (parentActivity != null) {
            //Don't mess with credentials. Just show the login screen.
            showLoginScreen(parentActivity);
        }
    }

    /**
     * Returns the users password.
     *
     * @return the user password
     */
    public String getPassword() {
        return ConfigurationManager.password.get();
    }

    /**
     * Returns the login name that the user has set.
     *
     * @return the users login name.
     */
    public String getUsername() {
        return ConfigurationManager.username.get();
    }

    /**
     * Returns true if the user is logged in.  False otherwise.
     *
     * @return true if the user is logged in.  False otherwise.
     */
    public boolean isUserLoggedIn() {
        return ConfigurationManager.isUserLoggedIn.get();
    }

    /**
     * Logs the user in, or prompts the user for credentials.
     * This does nothing if the user is currently logged in and the session key isn't expired.
     * Has no listener to notify.
     */
    public void login() {
        login(null, null, false);
    }

    /**
     * Logs the user in, or prompts the user for credentials, returns feedback when this is done.
     *
     * @param parentActivity the parent activity starting this task.  Can be null.
     * @param listener A listener to notify when the login is either successful or fails.
     * @param forceLoginScreen presents the login page if a login is needed, ignoring any set credentials.
     */
    public void login(Activity parentActivity, LoginListener listener, boolean forceLoginScreen) {
        // When already logged in with a live session, only this listener is told, synchronously.
        // It is never added to loginListeners.
        if (!isUserLoggedIn() || ConfigurationManager.isSessionKeyExpired()) {
            doLogin(parentActivity, listener, forceLoginScreen);
        } else {
            if (listener != null) {
                listener.onLogin();
            }
        }
    }

    /**
     * Logs the user in, or prompts the user for credentials
     *
     * @param listener A listener to notify when the login is either successful or fails.
     */
    public void login(LoginListener listener) {
        login(null, listener, false);
    }

    /**
     * Notifies the listeners of the failure message.
     *
     * @param messageId the id of the failure message to show
     * @param exception the exception that caused the problem.  Can be null.
     */
    public void loginFailedOrAborted(int messageId, Object exception) {
        String failureString;
        // The instanceof test already excludes null. WelvavexException messages are shown as they
        // are; any other exception is replaced by the resource string.
        if (exception != null && exception instanceof WelvavexException) {
            failureString = ((Exception) exception).getMessage();
        } else {
            failureString = context.getString(messageId);
        }

        try {
            // Notifies the newest listener first. The finally block clears the list even if a
            // listener throws.
            for (int i = loginListeners.size() - 1; i >= 0; i--) {
                loginListeners.get(i).onLoginFailed(failureString);
            }
        } finally {
            //Remove the listeners unless they are kept.
            if (persistListeners == false)
            {
                loginListeners.clear();
            }
        }
    }

    /**
     * Called when the login succeeds.
     */
    public void loginSuccessful() {
        try {
            // Same order and clearing rule as loginFailedOrAborted().
            for (int i = loginListeners.size() - 1; i >= 0; i--) {
                loginListeners.get(i).onLogin();
            }
        } finally {
            //Remove the listeners unless they are kept.
            if (persistListeners == false)
            {
                loginListeners.clear();
            }
        }
    }

    /**
     * Clears user credentials and the stored account settings.
     */
    public void logout() {

        // Empty credentials make credentialsSet() false, so a later login() needs the login
        // screen.
        updateCredentials("", "");
        ConfigurationManager.userId.set(-1L);
        ConfigurationManager.sessionKey.set("");
        ConfigurationManager.isUserLoggedIn.set(false);

        //Clear facebook and twitter credentials
        ConfigurationManager.facebookSetup.set(false);
        ConfigurationManager.twitterSetup.set(false);

        //Clear the youtube account along with username and password.
        ConfigurationManager.youtubeUserName.set("");
        ConfigurationManager.youtubePassword.set("");

        //Clear the weight on logout.
        ConfigurationManager.weight.set("0.0");
    }

    /**
     * Clears sessionKey so the user won't be logged in.
     */
    public void logoutWithoutClearingCredentials() {
        // Username and password are kept, so a later login() can get a new token without
        // prompting.
        ConfigurationManager.sessionKey.set("");
        ConfigurationManager.sessionKeyTimeStamp.set(-1L);
        ConfigurationManager.isUserLoggedIn.set(false);

        //Clear facebook and twitter credentials
        ConfigurationManager.facebookSetup.set(false);
        ConfigurationManager.twitterSetup.set(false);
    }

    /**
     * Prompts the user to register for an account.  If they already have one they
     * can login.
     *
     * @param activity the activity to parent the login dialog on.
     * @param listener Optional listener notified with login success or failure.  Can be null.
     */
    public void register(Activity activity, LoginListener listener) {
        if (listener != null) {
            loginListeners.add(listener);
        }

        showRegisterScreen(activity);
    }

    /**
     * @param persistListeners the persistListeners to set
     */
    public void setPersistListeners(boolean persistListeners) {
        this.persistListeners = persistListeners;
    }

    /**
     * Returns false if the login prompt isn't shown.  True otherwise.
     *
     * @return false if the login prompt isn't shown.  True otherwise.
     */
    public boolean shouldPromptForLogin() {
        return promptForLogin;
    }

    /**
     * Shows the login screen.
     *
     * @param activity the parent activity.
     */
    protected void showLoginScreen(Activity activity) {
        Intent intent = new Intent(activity, loginActivityClass(activity));
        // Login and register both use LOGIN_REQUEST, so the caller's onActivityResult cannot tell
        // them apart by request code.
        activity.startActivityForResult(intent, LOGIN_REQUEST);
    }

    /**
     * Shows the register account screen.
     */
    protected void showRegisterScreen(Activity activity) {
        Intent intent = new Intent(activity, registerActivityClass(activity));
        // Uses the same request code as the login screen.
        activity.startActivityForResult(intent, LOGIN_REQUEST);
    }

    /**
     * Shows the weight screen.  Returns the result to the given listener if it's not null.
     *
     * @param activity the parent activity.  Cannot be null.
     * @param listener notified when the user cancels or successfully sets the weight.  Can be null.
     */
    public void showWeightDialog(Activity activity, LoginListener listener) {
        if (listener != null) {
            loginListeners.add(listener);
        }

        showWeightScreen(activity);
    }

    /**
     * Shows the weight screen.
     */
    protected void showWeightScreen(Activity activity) {
        Intent intent = new Intent(activity, WeightActivity.class);
        activity.startActivityForResult(intent, WEIGHT_REQUEST);
    }

    /**
     * Prevents the login prompt from showing again.
     */
    public void skipInitialLoginPrompt() {
        // Persisted so that LoginManager instances created later also read false.
        promptForLogin = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_login_prompt", promptForLogin);
        editor.commit();
    }

    /**
     * Update the userName and password in the ConfigManager.
     *
     * @param userName  The user name to update
     * @param password  The password to update
     */
    public void updateCredentials(String userName, String password) {
        ConfigurationManager.username.set(userName);
        ConfigurationManager.password.set(password);
    }
}
