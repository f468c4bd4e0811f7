package com.welvavex.allsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.EditTwitterPreference;
import com.welvavex.mobile.android.YoutubeCredentialsActivity;
import com.welvavex.mobile.android.login.LoginActivity;
import com.welvavex.mobile.android.login.RegisterActivity;
import com.welvavex.mobile.android.login.WeightActivity;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.gpsapp.restapi.GetLoginAuthToken;
import com.welvavex.outdoors.gpsapp.restapi.GetSocialNetworkStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The account job from the profile screen (opened with the intent the main page's profile
 * button sends), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	private StandInServer server;
	private ProfileActivity profile;

	@Before
	public void openProfile() throws Exception {
		server = AppHost.startServer();
		// each test starts logged out, whatever the one before left
		ConfigurationManager.isUserLoggedIn.set(false);
		Application app = RuntimeEnvironment.getApplication();
		profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void registerLogOutAndLogInAgain() throws Exception {
		Preference login = profile.findPreference("login");
		register("runner", "secret");
		assertTrue(ConfigurationManager.isUserLoggedIn.get());
		assertEquals(profile.getString(R.string.logout_pref_title), login.getTitle());

		click(profile, "login");
		assertFalse(ConfigurationManager.isUserLoggedIn.get());
		assertEquals(profile.getString(R.string.login_pref_title), login.getTitle());

		click(profile, "login");
		LoginActivity screen = child(profile, LoginActivity.class);
		final TextView error = (TextView) screen.findViewById(R.id.error_text);
		fill(screen, "runner", "wrong");
		assertTrue(AppHost.runUntil(() -> error.length() > 0, 10000));
		assertEquals(profile.getString(R.string.error_InvalidCredentialsException), error.getText().toString());
		assertTrue(error.isShown());
		assertFalse(screen.isFinishing());

		submit(screen, "runner", "secret");
		returnResult(profile, screen);
		assertEquals(profile.getString(R.string.logout_pref_title), login.getTitle());
	}

	/** The weight screen that follows registration, then the profile's units and weight. */
	@Test
	public void weightAndUnitsReachTheServer() throws Exception {
		ConfigurationManager.weight.set("0");
		RegisterActivity registration = register("walker", "secret");
		WeightActivity weight = child(registration, WeightActivity.class);
		((EditText) weight.findViewById(R.id.edit_weight)).setText("70");
		((Spinner) weight.findViewById(R.id.unitsSpinner)).setSelection(1);
		weight.findViewById(R.id.update_button).performClick();
		assertTrue(AppHost.runUntil(weight::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(weight).getResultCode());
		assertServerHas(70, "metric");

		ListPreference units = (ListPreference) profile.findPreference("unit_system");
		click(profile, "unit_system");
		((AlertDialog) units.getDialog()).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("english", ConfigurationManager.unitSystem.get());
		enter(profile, "weight_edit", "176");
		assertServerHas(79.8, "english");
		assertEquals(String.format(profile.getString(R.string.weight_summary), "176 (lbs)"),
				profile.findPreference("weight_edit").getSummary());
	}

	@Test
	public void connectsFacebookTwitterAndYouTube() throws Exception {
		register("rider", "secret");
		final Preference facebook = profile.findPreference("facebook_checkbox");
		assertTrue(AppHost.runUntil(facebook::isEnabled, 10000));

		click(profile, "facebook_checkbox");
		assertTrue(AppHost.runUntil(ConfigurationManager.facebookSetup::get, 10000));

		click(profile, "twitter_checkbox");
		EditTwitterPreference twitter = child(profile, EditTwitterPreference.class);
		enter(twitter, "twitter_user", "rider");
		enter(twitter, "twitter_password", "tweet");
		assertTrue(AppHost.runUntil(twitter::isFinishing, 10000));

		assertServerConnects(true, true);

		click(profile, "facebook_checkbox");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(() -> !ConfigurationManager.facebookSetup.get(), 10000));
		assertServerConnects(false, true);

		click(profile, "youtube_checkbox");
		YoutubeCredentialsActivity youtube = child(profile, YoutubeCredentialsActivity.class);
		enter(youtube, "youtube_user", "rider");
		enter(youtube, "youtube_password", "video");
		assertTrue(AppHost.runUntil(youtube::isFinishing, 10000));
		returnResult(profile, youtube);
		assertTrue(((CheckBoxPreference) profile.findPreference("youtube_checkbox")).isChecked());
	}

	/** Registers through the profile's register screen and hands its result back. */
	private RegisterActivity register(String user, String password) throws Exception {
		click(profile, "register");
		RegisterActivity register = child(profile, RegisterActivity.class);
		((EditText) register.findViewById(R.id.edit_password_confirm)).setText(password);
		submit(register, user, password);
		returnResult(profile, register);
		return register;
	}

	/** Logs in again with the app's own login call: the server's weight and units come back. */
	private static void assertServerHas(double kg, String units) throws Exception {
		ConfigurationManager.weight.set("0");
		ConfigurationManager.unitSystem.set("none");
		AppHost.call(GetLoginAuthToken::new);
		assertEquals(kg, Double.parseDouble(ConfigurationManager.weight.get()), 0.1);
		assertEquals(units, ConfigurationManager.unitSystem.get());
	}

	/** Asks the server which networks the account is connected to, with the app's own call. */
	private static void assertServerConnects(boolean facebook, boolean twitter) throws Exception {
		ConfigurationManager.facebookSetup.set(false);
		ConfigurationManager.twitterSetup.set(false);
		AppHost.call(GetSocialNetworkStatus::new);
		assertEquals(facebook, ConfigurationManager.facebookSetup.get());
		assertEquals(twitter, ConfigurationManager.twitterSetup.get());
	}

	/** Clicks the preference with this key as the user would in the screen's list. */
	static void click(PreferenceActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		ListAdapter adapter = screen.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				screen.getListView().performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/** Opens a text preference's dialog, types the text and presses OK. */
	static void enter(PreferenceActivity screen, String key, String text) {
		click(screen, key);
		EditTextPreference preference = (EditTextPreference) screen.findPreference(key);
		preference.getEditText().setText(text);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the screen of this class that the parent started last. */
	static <T extends Activity> T child(Activity parent, Class<T> cls) {
		Intent intent = AppHost.nextStarted(parent, cls);
		assertNotNull(cls.getSimpleName() + " not started", intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void fill(LoginActivity screen, String user, String password) {
		((EditText) screen.findViewById(R.id.edit_username)).setText(user);
		((EditText) screen.findViewById(R.id.edit_password)).setText(password);
		screen.findViewById(R.id.login_button).performClick();
	}

	/** Logs in or registers through the screen and waits until it has finished. */
	private static void submit(LoginActivity screen, String user, String password) throws Exception {
		fill(screen, user, password);
		assertTrue(AppHost.runUntil(screen::isFinishing, 10000));
	}

	static void returnResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}
}
