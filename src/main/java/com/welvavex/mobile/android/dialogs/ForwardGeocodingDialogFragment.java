/*
 * Fragment form of the place search: the user looks up a place by name, and the chosen place
 * becomes the preferred location of the active location manager. onCreateView inflates the layout,
 * stores the activity as context and wires the keyboard search action, the search button and the
 * my-location button. A search runs a ForwardGeocode call whose callbacks post to a Handler. The
 * handler ignores the reply once the fragment is no longer added; otherwise it shows an error
 * toast or calls showLocationList. That method returns a single result at once or offers a chooser
 * over the results that have a locality.
 */
package com.welvavex.mobile.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ForwardGeocodingDialogFragment extends WelvavexDialogFragment {
    /**
     * Set to the hosting activity in onCreateView, before any search can start, since only views
     * created there trigger one; the toasts cast it to Activity.
     */
    private Context context;
    /**
     * Filled by the success callback before it signals the handler, then read by showLocationList.
     */
    Vector<Location> results = null;

    private View progressView;
    private TextView errorView;
    private EditText locationEntry;

    private void showLocationList(){
    	// locations in the order they are shown in the list
    	final ArrayList<Location> shownLocations = new ArrayList<Location>();
    	DialogInterface.OnClickListener clickSelected = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            	// which indexes the filtered rows; with three results where only the second lacks
            	// a locality, row 1 maps to the third result.
            	Location l = shownLocations.get(which);

            	returnResult(l.getDisplayString(), l.getLatitude(), l.getLongitude(), l.getTimeZoneName());
            	ForwardGeocodingDialogFragment.this.dismiss();
            }
    	};
    	
        // A single result skips the locality filter and is returned at once; zero or several go
        // through the filter.
        if (results.size() != 1){
        	ArrayList<String> locationList = new ArrayList<String>(results.size());
        	for (Location l : results){
        		// Only add locations with a non-null and non-empty locality string
        		if(l.getLocality() != null && l.getLocality().length()>0){
        			locationList.add(l.getDisplayString());
        			shownLocations.add(l);
        		}
        	}
            
            // When nothing is left after filtering, only a toast is shown and the fragment stays
            // up for another search.
            if(locationList.size()==0){
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, R.string.no_results, Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
                    
            // Create an ArrayAdapter using the String list
        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner_dropdown, locationList);
        	adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        	// The chooser is built on the activity, and this fragment is dismissed only when a row
        	// is picked.
        	new AlertDialog.Builder(getActivity()).setAdapter( adapter, clickSelected )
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
            // The no-argument Handler delivers to the looper of the thread that called
            // startLocationSearch, which is the UI thread when a listener starts it.
            public void handleMessage(Message msg) {
                // A fragment dismissed while the search ran has no activity to show results in.
                if (!isAdded()) {
                    return;
                }
                // Hidden only after the isAdded check, so a detached fragment's views are left
                // alone.
                progressView.setVisibility(View.GONE);

                // Only WelvavexException messages reach the user verbatim. Other errors show a
                // generic string.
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
                	// An empty message, with no obj, means success.
                	showLocationList();
                }
            }
        };

        RestAPISuccessFailureListener suc = new RestAPISuccessFailureListener() {

            public void onRestAPIMethodCallFailure(RestAPIMethod caller, Exception error) {
                // The exception travels in obj, which handleMessage uses to tell failure from
                // success.
                Message m = new Message();
                m.obj = error;
                handler.sendMessage(m);

            }

            public void onRestAPIMethodCallSuccess(RestAPIMethod caller) {
                // Assigned before signalling so that showLocationList reads the fresh results.
                results = ((ForwardGeocode)caller).getResults();
                handler.sendEmptyMessage(0);
            }
        };

        // Sends the query as typed with a fixed en-US locale string.
        ForwardGeocode fg = new ForwardGeocode(suc, location,"en-US");
        fg.execute();
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the returned view is added by the
        // fragment system.
        View view = inflater.inflate(R.layout.forward_geocoding_dialog, container, false);
        context = getActivity();
        
        progressView = view.findViewById(R.id.find_location_progress);
        errorView = (TextView)view.findViewById(R.id.find_location_error);

        locationEntry = (EditText)view.findViewById(R.id.find_location_entry);
        locationEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Consumes only the keyboard search action, starting a search whatever the field
                // holds; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	startLocationSearch();
                    handled = true;
                }
                return handled;
            }
        });
        ImageButton searchButton = (ImageButton)view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The button path rejects an empty query with a short toast.
                if (locationEntry.getText().toString().length() != 0) {
                	startLocationSearch();
                } else {
                    Toast.makeText(getActivity(), R.string.enter_valid_location, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button myLocationButton = (Button)view.findViewById(R.id.my_location_button);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Returns null text and time zone with 0.0, 0.0 coordinates in place of a search
            	// result.
            	returnResult(null, 0.0, 0.0, null);
            	ForwardGeocodingDialogFragment.this.dismiss();
            }
        });    
        
        return view;
    }
    
    /**
     * All choices end here, going through the active LocationManager cast to
     * AndroidLocationManager.
     */
    protected void returnResult(String textLocation, double latitude, double longitude, String timezone) {
        ((AndroidLocationManager)LocationManager.getActiveLocationManager()).setPreferredLocation(textLocation, latitude, longitude, timezone);
    }

}
