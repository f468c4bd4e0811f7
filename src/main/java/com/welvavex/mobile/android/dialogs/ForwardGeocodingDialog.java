/*
 * Lets the user look up a place by name and sets the chosen place as the preferred location of the
 * active location manager. A search starts from the keyboard's search action or the search button
 * and runs a ForwardGeocode call. Its success or failure callback posts a message to a Handler,
 * which hides the progress view and either shows an error toast or calls showLocationList. That
 * method returns a single result directly, or offers a list of the results that have a locality
 * and returns the one tapped. The my-location button returns null text with zero coordinates
 * instead, and each returned choice also dismisses this dialog.
 */
package com.welvavex.mobile.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.gps.AndroidLocationManager;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.mapping.Location;
import com.welvavex.outdoors.gpsapp.restapi.ForwardGeocode;

import java.util.ArrayList;
import java.util.Vector;

public class ForwardGeocodingDialog extends Dialog {
    /**
     * Used for the toasts and the runOnUiThread calls, which cast it to Activity.
     */
    private Context context;
    /**
     * Written by the success callback just before it signals the handler; showLocationList reads
     * it and expects it to be set.
     */
    Vector<Location> results = null;

    private View progressView;
    private TextView errorView;
    private EditText locationEntry;

    /**
     * Only this constructor applies DefaultDialogTheme; the other two pass their arguments
     * straight to Dialog.
     */
    public ForwardGeocodingDialog(Context context) {
        super(context, R.style.DefaultDialogTheme);
        this.context = context;
    }

    public ForwardGeocodingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public ForwardGeocodingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    
    private void showLocationList(){
    	// locations in the order they are shown in the list
    	final ArrayList<Location> shownLocations = new ArrayList<Location>();
    	OnClickListener clickSelected = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            	// which is a row of the filtered list, so it is looked up in shownLocations; with
            	// three results where the second has an empty locality, row 1 is the third result.
            	Location l = shownLocations.get(which);

            	returnResult(l.getDisplayString(), l.getLatitude(), l.getLongitude(), l.getTimeZoneName());
            	ForwardGeocodingDialog.this.dismiss();
            }
    	};
    	
        // Exactly one result is returned straight away without the locality check; any other
        // count, including zero, goes through the filtered list.
        if (results.size() != 1){
        	ArrayList<String> locationList = new ArrayList<String>(results.size());
        	for (Location l : results){
        		// Only add locations with a non-null and non-empty locality string
        		if(l.getLocality() != null && l.getLocality().length()>0){
        			locationList.add(l.getDisplayString());
        			shownLocations.add(l);
        		}
        	}
            
            // If filtering left nothing, or there were no results, only a no-results toast is
            // shown and the dialog stays open.
            if(locationList.size()==0){
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, R.string.no_results, Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
                    
            // Create an ArrayAdapter using the String list
        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner_dropdown, locationList);
        	adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        	// The chooser is a separate AlertDialog; this dialog stays open behind it and is
        	// dismissed only when a row is picked.
        	new AlertDialog.Builder(getContext()).setAdapter( adapter, clickSelected )
        										 .show();
        }else{
        	Location l = results.firstElement();
        	returnResult(l.getDisplayString(), l.getLatitude(), l.getLongitude(), l.getTimeZoneName());
        	dismiss();
        }
    }    
    
    private void startLocationSearch(){
        String location = locationEntry.getText().toString();

        // initialize UI
        progressView.setVisibility(View.VISIBLE);

        // create and initialize handler
        final Handler handler = new Handler() {
            // A Handler built with no looper argument runs handleMessage on the thread that called
            // startLocationSearch, the UI thread for the click and editor paths, whatever thread
            // the REST callbacks run on.
            public void handleMessage(Message msg) {
                progressView.setVisibility(View.GONE);

                // A WelvavexException's own message is shown. Any other exception gets a generic
                // text.
                if (msg.obj != null && msg.obj instanceof Exception) {

                    if ( msg.obj instanceof WelvavexException) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context,((Exception) msg.obj).getMessage() , Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context,R.string.errorUnexpected , Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } else {
                	// An empty message carries no obj, which marks success; results was set before
                	// it was sent.
                	showLocationList();
                }
            }
        };

        RestAPISuccessFailureListener suc = new RestAPISuccessFailureListener() {

            public void onRestAPIMethodCallFailure(RestAPIMethod caller, Exception error) {
                // Failure puts the exception in obj, the only thing handleMessage checks to tell
                // errors from success.
                Message m = new Message();
                m.obj = error;
                handler.sendMessage(m);

            }

            public void onRestAPIMethodCallSuccess(RestAPIMethod caller) {
                // results is assigned before the message is sent so showLocationList sees the new
                // list.
                results = ((ForwardGeocode)caller).getResults();
                handler.sendEmptyMessage(0);
            }
        };

        // The query text goes out as typed, with a fixed en-US locale string.
        ForwardGeocode fg = new ForwardGeocode(suc, location,"en-US");
        fg.execute();
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // matters.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.forward_geocoding_dialog);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Stretches the dialog window to the full width of the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);

        progressView = this.findViewById(R.id.find_location_progress);
        errorView = (TextView)this.findViewById(R.id.find_location_error);

        locationEntry = (EditText)findViewById(R.id.find_location_entry);
        locationEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard search action is consumed; returning false lets other actions
                // keep their default handling. This path starts a search whatever the field holds.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	startLocationSearch();
                    handled = true;
                }
                return handled;
            }
        });
        ImageButton searchButton = (ImageButton)findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The button refuses an empty query with a short toast instead of searching.
                if (locationEntry.getText().toString().length() != 0) {
                	startLocationSearch();
                } else {
                    Toast.makeText(getContext(), R.string.enter_valid_location, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button myLocationButton = (Button)findViewById(R.id.my_location_button);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Hands setPreferredLocation a null text and time zone with 0.0, 0.0 coordinates
            	// rather than a search result.
            	returnResult(null, 0.0, 0.0, null);
            	ForwardGeocodingDialog.this.dismiss();
            }
        });

    }

    /**
     * Every choice goes through here, with the active LocationManager cast to
     * AndroidLocationManager.
     */
    protected void returnResult(String textLocation, double latitude, double longitude, String timezone) {
        ((AndroidLocationManager)LocationManager.getActiveLocationManager()).setPreferredLocation(textLocation, latitude, longitude, timezone);
    }

}
