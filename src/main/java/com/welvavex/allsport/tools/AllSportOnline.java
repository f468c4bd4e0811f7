/*
 * Shows a page with one link button and passes each lifecycle callback it overrides, plus activity
 * results and dialog creation, to Kiwi, so that library follows the same life cycle as the
 * activity.
 */
package com.welvavex.allsport.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.map.R;

/**
 * The "AllSport Online" page from the Tools grid: the static page allsport_online, whose button
 * opens as_online_url in the browser.
 */
public class AllSportOnline extends Activity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi sees the result first. Only when it returns false does the activity's default
        // handling get the result.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allsport_online);
        findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An ACTION_VIEW intent with no target component lets the system pick the app for
                // the parsed URL. If no app can open it, startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.as_online_url))));
            }
        });
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        // Kiwi's dialog is used when it returns one. A null falls back to the activity's default
        // creation for that id.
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
