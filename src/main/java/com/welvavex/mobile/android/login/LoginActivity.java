package com.welvavex.mobile.android.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.restapi.GetLoginAuthToken;

/**
 * Login screen, started for result by LoginManager. The entered credentials are stored and sent
 * with GetLoginAuthToken. It finishes with RESULT_OK only when the server accepts them; otherwise
 * it shows the server's error and stays open. Back gives RESULT_CANCELED.
 */
public class LoginActivity extends WelvavexBaseActivity {
    protected EditText usernameText;
    protected EditText passwordText;
    protected TextView errorText;

    /**
     * @return the layout, which holds edit_username, edit_password, error_text and login_button
     */
    protected int layoutId() {
        return R.layout.login;
    }

    /**
     * Stores the credentials and sends the request.
     */
    protected void submit(String username, String password) {
        getLoginManager().updateCredentials(username, password);
        new GetLoginAuthToken(resultListener()).execute();
    }

    /**
     * @return a listener that finishes with RESULT_OK on success and shows the error otherwise,
     *         both on the UI thread
     */
    protected RestAPISuccessFailureListener resultListener() {
        return new RestAPISuccessFailureListener() {
            public void onRestAPIMethodCallSuccess(RestAPIMethod aMethod) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        succeeded();
                    }
                });
            }

            public void onRestAPIMethodCallFailure(RestAPIMethod aMethod, final Exception aException) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Server errors arrive as WelvavexExceptions with their localized message.
                        errorText.setText(aException instanceof WelvavexException ? aException.getMessage()
                                : getString(R.string.error_login_failed));
                    }
                });
            }
        };
    }

    protected void succeeded() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        usernameText = (EditText) findViewById(R.id.edit_username);
        passwordText = (EditText) findViewById(R.id.edit_password);
        errorText = (TextView) findViewById(R.id.error_text);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                errorText.setText("");
                submit(usernameText.getText().toString().trim(), passwordText.getText().toString());
            }
        });
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
