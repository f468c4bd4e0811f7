package com.welvavex.mobile.android.login;

import android.content.Intent;
import android.widget.EditText;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.user.SQLiteUserProfileManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;
import com.welvavex.outdoors.gpsapp.restapi.RegisterUser;

/**
 * Registration screen: the login form plus a password confirmation (layout register). It creates
 * the account with RegisterUser, which also logs in, makes the account's local profile (its callers
 * don't, unlike after a login) and finishes with RESULT_OK only on success. Then, if allowed, the
 * weight screen follows when the account has no weight yet.
 */
public class RegisterActivity extends LoginActivity {
    /**
     * Turned off by the main page while the licence is not granted.
     */
    private static boolean shouldPromptForWeight = true;

    public static void setShouldPromptForWeight(boolean prompt) {
        shouldPromptForWeight = prompt;
    }

    @Override
    protected int layoutId() {
        return R.layout.register;
    }

    @Override
    protected void submit(String username, String password) {
        if (!password.equals(((EditText) findViewById(R.id.edit_password_confirm)).getText().toString())) {
            errorText.setText(R.string.error_password_mismatch);
            return;
        }
        getLoginManager().updateCredentials(username, password);
        new RegisterUser(resultListener(), username, password).execute();
    }

    @Override
    protected void succeeded() {
        ((SQLiteUserProfileManager) UserProfileManager.getInstance()).ensureUser(ConfigurationManager.username.get());
        if (shouldPromptForWeight && ConfigurationManager.showWeightMessage.get()) {
            startActivity(new Intent(this, WeightActivity.class));
        }
        super.succeeded();
    }
}
