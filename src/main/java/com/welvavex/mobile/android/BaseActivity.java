package com.welvavex.mobile.android;

import com.welvavex.mobile.android.login.LoginManager;

/**
 * Common contract of the activity bases (WelvavexBaseActivity, WelvavexPreferenceActivity): the
 * application's login manager. Implementers are Activities.
 */
public interface BaseActivity {

	/**
	 * @return the application's LoginManager
	 */
	public LoginManager getLoginManager();
}
