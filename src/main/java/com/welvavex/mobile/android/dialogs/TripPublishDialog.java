/*
 * Lets the user choose how a trip is shared, or skip sharing. Without a login it shows login,
 * register and skip buttons. Once LoginManager reports success through onLogin, it fetches the
 * server's social network status and then swaps in the publish layout with share, Facebook and
 * Twitter toggles. The Facebook and Twitter toggles stay disabled until share is checked. Checking
 * one whose account is not set up starts that account's setup and unchecks the toggle again. The
 * caller supplies the send action through setPublishListener and reads the choices through
 * isShare, isFacebook and isTwitter.
 */
package com.welvavex.mobile.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.EditTwitterPreference;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.login.LoginManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.restapi.ConnectFacebook;
import com.welvavex.outdoors.gpsapp.restapi.GetSocialNetworkStatus;

import java.util.Date;

import org.json.JSONObject;

public class TripPublishDialog extends Dialog implements LoginManager.LoginListener {

	public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String[] FB_PERMISSIONS = { "publish_stream", "offline_access" };
	/**
	 * Created in onLogin and dismissed when the social network status call returns.
	 */
	private ProgressDialog progress;
	private SampleAuthListener simpleAuthListner;

	private Facebook mFacebook;

	private View.OnClickListener publishListener;
	private ToggleButton shareToggle;
	private ToggleButton facebookToggle;
	private ToggleButton twitterToggle;
	private Trip currentTrip;
	private Context context;

	public TripPublishDialog(final Context context, final LoginManager loginManager, Trip trip) {
		super(context, R.style.DefaultDialogTheme);
		this.context = context;
		this.currentTrip = trip;

		// The constructor picks the layout: the login prompt here, or the publish options straight
		// away for a logged-in user.
		if (!loginManager.isUserLoggedIn()) {
			setTitle(context.getResources().getString(R.string.not_logged_in));
			setContentView(R.layout.not_logged_in);

			Button b = (Button) findViewById(R.id.button_login);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loginManager.login((Activity) context, TripPublishDialog.this, false);
				}
			});
			b = (Button) findViewById(R.id.button_register);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loginManager.register((Activity) context, TripPublishDialog.this);
				}
			});

			b = (Button) findViewById(R.id.button_skip);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// flag 11: don't ask about publishing this trip again
					currentTrip.setFlag(Trip.FLAG_UPLOAD_SKIPPED, true);
					// The flagged trip is saved on a background thread so the database write does
					// not block the UI. The cast assumes TripManager.getInstance returns an
					// SQLiteTripManager.
					new Thread() {
						@Override
						public void run() {
							TripManager tripManager = TripManager.getInstance();
							((SQLiteTripManager) tripManager).updateTrip(currentTrip, true);
						}
					}.start();
					dismiss();
				}
			});
		} else {
			setupPublishDialog();
		}
	}

	private void setupPublishDialog() {
		setTitle(context.getResources().getString(R.string.sharing_options));
		setContentView(R.layout.publish);

		Button b = (Button) findViewById(R.id.button_send);
		// publishListener is whatever setPublishListener has stored so far, possibly null. If
		// setPublishListener is called after this layout is shown, it rebinds the button itself.
		b.setOnClickListener(publishListener);

		b = (Button) findViewById(R.id.button_skip);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentTrip.setFlag(Trip.FLAG_UPLOAD_SKIPPED, true);
				new Thread() {
					@Override
					public void run() {
						TripManager tripManager = TripManager.getInstance();
						((SQLiteTripManager) tripManager).updateTrip(currentTrip, true);
					}
				}.start();
				dismiss();
			}
		});

		shareToggle = (ToggleButton) findViewById(R.id.toggle_share);
		shareToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The other two toggles are assigned further down, but this listener only fires on
				// user input after setup, so both exist by then.
				facebookToggle.setEnabled(isChecked);
				twitterToggle.setEnabled(isChecked);
			}
		});

		// fbInit must run before the Facebook toggle is wired, because that toggle's listener may
		// call loginFB, which uses mFacebook.
		fbInit();
		facebookToggle = (ToggleButton) findViewById(R.id.toggle_facebook);
		facebookToggle.setChecked(ConfigurationManager.facebookSetup.get());
		facebookToggle.setEnabled(false);
		facebookToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// An account that is not set up is never left checked here: authorization starts
				// and the toggle goes back off. SampleAuthListener checks the toggle again once
				// the server accepts the account.
				if (isChecked && !ConfigurationManager.facebookSetup.get()) {
					loginFB();
					facebookToggle.setChecked(false);
				}
			}
		});

		twitterToggle = (ToggleButton) findViewById(R.id.toggle_twitter);
		twitterToggle.setChecked(ConfigurationManager.twitterSetup.get());
		twitterToggle.setEnabled(false);
		twitterToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && !ConfigurationManager.twitterSetup.get()) {
					// Twitter setup happens in a separate settings screen started with request
					// code 0.
					Intent goToSettings = new Intent(context, EditTwitterPreference.class);
					((Activity) context).startActivityForResult(goToSettings, 0);
					twitterToggle.setChecked(false);
				}

			}
		});
	}

	private void syncSocialNetworks() {

		// Success and failure take the same path: close the progress dialog and rebuild the
		// publish layout, which reads the setup flags from ConfigurationManager either way. Both
		// steps touch views, so they are posted to the UI thread.
		RestAPISuccessFailureListener listener = new RestAPISuccessFailureListener() {

			@Override
			public void onRestAPIMethodCallSuccess(RestAPIMethod method) {

				if (progress != null) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progress.dismiss();
							setupPublishDialog();
						}
					});
				}
			}

			@Override
			public void onRestAPIMethodCallFailure(RestAPIMethod method, Exception e) {
				if (progress != null) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progress.dismiss();
							setupPublishDialog();
						}
					});
				}
			}
		};

		new GetSocialNetworkStatus(listener).execute();
	}

	/**
	 * Both steps are guarded, so although setupPublishDialog can run twice (before and after
	 * login), the Facebook object is created and the auth listener registered only once.
	 */
	public void fbInit() {
		if (mFacebook == null) {
			mFacebook = new Facebook(FB_APP_ID);
			SessionStore.restore(mFacebook, context);
		}
		if (simpleAuthListner == null) {
			simpleAuthListner = new SampleAuthListener();
			SessionEvents.addAuthListener(simpleAuthListner);
		}
	}

	public boolean isFacebook() {
		return facebookToggle.isChecked();
	}

	public boolean isShare() {
		return shareToggle.isChecked();
	}

	public boolean isTwitter() {
		return twitterToggle.isChecked();
	}

	public void loginFB() {
		Debug.debugWrite("TPD:: fb_username: " + ConfigurationManager.facebookUsername.get());
		Debug.debugWrite("TPD:: fb_userID: " + ConfigurationManager.facebookUserId.get());
		Debug.debugWrite("TPD:: fb_atoken set: " + (mFacebook.getAccessToken() != null));
		// The outcome arrives through LoginDialogListener, which reports it to SessionEvents.
		mFacebook.authorize((Activity) context, FB_PERMISSIONS, new LoginDialogListener());
	}

	/**
	 * The hosting activity has to pass its results here so the Facebook SDK can complete an
	 * authorization that loginFB started.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TPD::onActivityResult", "requestCode = " + requestCode);
		if (mFacebook != null) {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onLogin() {
		// Right after login, the trip takes the logged-in user's id as its server owner.
		currentTrip.setServerOwnerId((int) ConfigurationManager.userId.get());

		progress = new ProgressDialog(context, R.style.DefaultProgressDialogTheme);
		progress.setMessage(context.getString(R.string.please_wait));
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progress.show();
			}
		});

		syncSocialNetworks();
	}

	@Override
	public void onLoginFailed(String reason) {
	}

	public void setPublishListener(View.OnClickListener listener) {
		publishListener = listener;
		Button b = (Button) findViewById(R.id.button_send);
		if (b != null)
			b.setOnClickListener(listener);
	}

	/**
	 * Registered with SessionEvents in fbInit. When Facebook authorization succeeds, it saves the
	 * session, stores the user's id and name, and connects the account on the server.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			Debug.debugWrite("fb access token set=" + (mFacebook.getAccessToken() != null) + " expires= "
					+ new Date(mFacebook.getAccessExpires()).toLocaleString());
			SessionStore.save(mFacebook, context);

			// get fb username and user id
			if (mFacebook.getAccessToken() != null) {
				try {
					// This is a blocking request for the user's own profile. If the request or the
					// JSON parsing fails, the error is only printed and the server connect below
					// still runs.
					JSONObject object = Util.parseJson(mFacebook.request("me"));
					String userId = object.getString("id");
					String userName = object.getString("name");
					ConfigurationManager.facebookUserId.set(userId);
					ConfigurationManager.facebookUsername.set(userName);

				} catch (FacebookError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// connect the Facebook account on the server
				ConnectFacebook cf = new ConnectFacebook(new RestAPISuccessFailureListener() {

					@Override
					public void onRestAPIMethodCallSuccess(RestAPIMethod method) {
						// The flag is set before the toggle is checked, so the toggle's listener
						// sees the account as set up and does not start another authorization.
						ConfigurationManager.facebookSetup.set(true);
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								facebookToggle.setChecked(true);
								Toast.makeText(context, R.string.facebook_login_success, Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void onRestAPIMethodCallFailure(RestAPIMethod method, Exception e) {
						// On failure the setup flag is cleared and the message is shown through
						// the context, which has to be a WelvavexBaseActivity.
						ConfigurationManager.facebookSetup.set(false);

						((WelvavexBaseActivity) context).showToast(e.getMessage());
						e.printStackTrace();
					}
				});
				cf.execute();
			}
		}

		@Override
		public void onAuthFail(String error) {
			Log.w("TPD::SampleAuthListener>onAuthFail: ", error);
		}
	}

	/**
	 * Turns the outcome of the authorization dialog into SessionEvents calls; a cancel is reported
	 * as a login error with an empty message.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			Log.i("TPD::LoginDialogListener", ">onComplete");
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Log.w("TPD::LoginDialogListener>onFacebookError", e);
			SessionEvents.onLoginError(e.getMessage());
		}

		@Override
		public void onError(DialogError e) {
			Log.w("TPD::LoginDialogListener>onError", e);
			SessionEvents.onLoginError(e.getMessage());
		}

		@Override
		public void onCancel() {
			Log.i("TPD::LoginDialogListener", ">onCancel");
			SessionEvents.onLoginError("");
		}
	}

	/**
	 * Checks the Twitter toggle on the UI thread, so it can be called from any thread. If the
	 * twitterSetup flag is still false at that moment, the toggle's listener opens the settings
	 * screen again and unchecks it.
	 */
	public void twitterLoginSuccess() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				twitterToggle.setChecked(true);
			}
		});
	}
}
