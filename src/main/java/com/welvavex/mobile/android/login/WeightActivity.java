/*
 * Collects the user's weight and unit choice and stores the weight in metric in
 * ConfigurationManager. When the user is logged in, it also sends an account update request while
 * a progress dialog is shown. onCreateWeightActivity builds the spinner and edit field, plus a
 * REST listener whose callbacks are routed to handlers. doUpdate(View) later reads the spinner and
 * edit field. Lifecycle, dialog and result callbacks are passed to Kiwi alongside the base
 * activity.
 */
package com.welvavex.mobile.android.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.amazon.android.Kiwi;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.restapi.AccountUpdate;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

/**
 * Activity to allow the user to enter in their weight
 * */
public class WeightActivity extends WelvavexBaseActivity {
    /**
     * Shared by showDialog, onCreateDialogWeightActivity and both dismissDialog calls so they all
     * refer to the same progress dialog.
     */
    private static final int DIALOG_UPDATE_PROGRESS = 1;
    private String[] unitsArray;
    private Spinner unitsSpinner;
    private EditText weightEditText;
    private RestAPISuccessFailureListener updateApiListener;



    /**
     * Call the update account API to update the user's weight.
     * 
     * @param view The view
     */
    public void doUpdate(View view) {
    	
    	
    	// The spinner position indexes unitsArray, the same array the adapter displays, so
    	// position 0 maps to unitsArray[0].
    	Debug.debugWrite("doUpdate: selected Pos= "+unitsSpinner.getSelectedItemPosition());
    	Debug.debugWrite("doUpdate: selected unitsArray()= "+unitsArray[unitsSpinner.getSelectedItemPosition()]);

    	Debug.debugWrite("doUpdate: selected settting unitSystem to = "+getGeodeticUnitsSystem(unitsArray[unitsSpinner.getSelectedItemPosition()]));
        //Update the units system of the user before updating the account/weight.
        ConfigurationManager.unitSystem.set(getGeodeticUnitsSystem(unitsArray[unitsSpinner.getSelectedItemPosition()]));
    	
        String weight = weightEditText.getText().toString();
        // The value just stored is what gets compared, so conversion follows the spinner. The
        // english label stores convertWeight("english", "metric", text); any other label,
        // including one matching neither string (unitSystem ""), stores the text unchanged.
        if(ConfigurationManager.unitSystem.get().equals("english")) {
        	// the configuration weight must always be in metric
        	// convert from english to metric
        	ConfigurationManager.weight.set(UnitFormatter.convertWeight("english", "metric", weight));
        } else {
        	// it is already metric
        	ConfigurationManager.weight.set(weight);
        }
        
        ConfigurationManager.showWeightMessage.set(false);
        // RESULT_OK is set before the request is sent, so a failed request still leaves OK; only
        // cancelling the progress dialog replaces it with RESULT_CANCELED.
        setResult(RESULT_OK);
        
        if (getLoginManager().isUserLoggedIn()) {
            showDialog(DIALOG_UPDATE_PROGRESS);

            new AccountUpdate(updateApiListener,
                    ConfigurationManager.userEmail.get()).execute();            
        } else {
            finish();//Not logged in. The weight stays in ConfigurationManager.
        }
    }
    
    /**
     * Turns a displayed, localized unit label back into the unit system key by comparing it with
     * R.string.english and R.string.metric; any other label yields "".
     */
    public String getGeodeticUnitsSystem(String unitName) {
    	String unitSystemName = "";
    	String english = getString(R.string.english);
    	String metric = getString(R.string.metric);
    	
    	if(unitName.equals(english)) {
    		unitSystemName = "english";
    	} else if(unitName.equals(metric)) {
    		unitSystemName = "metric";
    	}
    	
    	return unitSystemName;
    }
    
    /**
     * Handles the results from the intents.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Kiwi sees the result first; the base activity handles it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The only super.onCreate call is inside onCreateWeightActivity, so the views and listener
        // already exist when Kiwi.onCreate runs.
        onCreateWeightActivity(savedInstanceState);
        
        Kiwi.onCreate(this, true/*useCrashDialog*/);
    }

    /**
     * Creates any relevant dialogs for this activity.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi may supply a dialog for this id; only a null result falls through to this
        // activity's own dialogs.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog != null) {
            return dialog;
        }
        
        return onCreateDialogWeightActivity(id);
    }
    
    /**
     * Creates any relevant dialogs for this activity.
     */
    protected Dialog onCreateDialogWeightActivity(int id) {
        Dialog dialog = null;
        switch (id) {           
            case DIALOG_UPDATE_PROGRESS:
                dialog = new ProgressDialog(this, R.style.DefaultProgressDialogTheme);
                ((ProgressDialog) dialog).setTitle(R.string.updating);
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling overrides the earlier RESULT_OK, but the weight and unit
                        // system already written to ConfigurationManager stay.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                break;
            default:
                // Any other id is left to the base activity.
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }
    
    protected void onCreateWeightActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weight);
        
        // create unit options for dropdown spinner box
        Resources res = getResources();
        unitsArray = res.getStringArray(R.array.units);
        
        // build the units dropdown with a list of units measurement options
        unitsSpinner = (Spinner) findViewById(R.id.unitsSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitsArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitsSpinner.setAdapter(adapter);
        // Both callbacks are empty; the selection is only read when doUpdate runs.
        unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        weightEditText = (EditText) findViewById(R.id.edit_weight);
        
        // A no-argument Handler binds to the looper of the thread running onCreate, so REST
        // callbacks are handled there. On failure the dialog is only dismissed and the activity
        // stays open for another attempt.
        final Handler failedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // dismissDialog throws IllegalArgumentException for a dialog that was never
                    // shown; ignoring it keeps a late callback from crashing.
                    dismissDialog(DIALOG_UPDATE_PROGRESS);
                } catch (IllegalArgumentException ignored) {
                }
            }
        };
        
        final Handler successHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    dismissDialog(DIALOG_UPDATE_PROGRESS);
                } catch (IllegalArgumentException ignored) {
                }
                
                finish();//All done... Weight was set.  Return to caller.
            }
        };
        
        // Each callback only posts an empty message; all UI work happens in the handlers above.
        updateApiListener = new RestAPISuccessFailureListener() {
            public void onRestAPIMethodCallFailure(RestAPIMethod aMethod, Exception aException) {
                failedHandler.sendEmptyMessage(0);//Run in main looper thread.
            }

            public void onRestAPIMethodCallSuccess(RestAPIMethod aMethod) {
                successHandler.sendEmptyMessage(0);//Run in main looper thread.
            }
        };
    }

    /**
     * Each lifecycle override calls super first and then forwards the same event to Kiwi.
     */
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
