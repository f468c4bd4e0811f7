/*
 * Shows the signed-in user's trips for the current activity from the local SQLite store, and adds
 * a sync button with a last-synced status line. onFinishInflate makes the button start
 * TripSyncService and spin an animation. onResume registers a TripSyncListener with the service
 * and onPause removes it. Each service callback is posted to the view's handler, which reloads the
 * trip cursor, stops the spin after its current turn, updates the status text and re-enables the
 * button.
 */
package com.welvavex.allsport.activitycenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.service.TripSyncService;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;

/**
 * 
 * Implements various behaviors for the trip list view. Handles displaying
 * information from the trip list and its tabels within the activity center.
 * 
 * 
 */
public class TripListView extends SimpleTripListView{
	
	private TextView tripListStatusText;
	private ImageView syncButton;
	private RotateAnimation rotateAnimation;
	private TripSyncListener tripSyncListener;
	
	public TripListView(Context context) {
		super( context );
		this.context = context;
	}
	
	public TripListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	private void setSyncControlVisibility(){
		// The name is trimmed, so a name made only of spaces counts as signed out and hides both
		// sync controls.
		String username = ConfigurationManager.username.get().trim();
		if ( username.length() > 0 ){
			updateSyncStatusString();
			tripListStatusText.setVisibility( View.VISIBLE );
			syncButton.setVisibility( View.VISIBLE );
			// While a sync runs the button stays unclickable; the else branch or the sync listener
			// makes it clickable again.
			syncButton.setClickable( false );
			if ( OnlineTripManager.getInstance().isSyncing() ){
				rotateAnimation.setRepeatCount( Animation.INFINITE );
				// The animation is restarted only when it is not already running, so calling this
				// on every resume does not reset a spin in progress.
				if ( rotateAnimation.hasStarted() == false || rotateAnimation.hasEnded() ){
					syncButton.startAnimation( rotateAnimation );
				}
			} else {
				syncButton.setClickable( true );
			}
		} else {
			syncButton.setVisibility( View.GONE );
			tripListStatusText.setVisibility( View.GONE );
		}
	}
	
	private void updateSyncStatusString(){
		String lastSyncMessage = getString( R.string.trips_not_synced );
		long lastSyncDate = ConfigurationManager.lastSyncedDateTime.get();
		// Integer.MIN_VALUE, widened to long, marks that no sync has happened, leaving the "not
		// synced" text in place.
		if ( lastSyncDate != Integer.MIN_VALUE ){
			lastSyncMessage = getString(R.string.last_update) + "\n";
			DateTime syncDate = new DateTime(lastSyncDate);
			lastSyncMessage += syncDate.getDate( true ) + " " + syncDate.getThisTimeOfDay( true );
		}
		tripListStatusText.setText( lastSyncMessage );
	}
	
	// ------------------------------------------------------------------------
	// INHERITED METHODS
	// ------------------------------------------------------------------------
	@Override
	protected void onFinishInflate() {
		tripListStatusText = (TextView) findViewById( R.id.tripList_status_text );
		// The pivot at 0.5 of the view's own width and height turns the icon about its centre, one
		// full turn every 1500 ms.
		rotateAnimation = new RotateAnimation( 0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
	                Animation.RELATIVE_TO_SELF, 0.5f );
		rotateAnimation.setRepeatMode( Animation.RESTART );
		rotateAnimation.setRepeatCount( Animation.INFINITE );
		rotateAnimation.setDuration( 1500 );
		syncButton = (ImageView)findViewById( R.id.sync_button );
		syncButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnlineTripManager onManager = OnlineTripManager.getInstance();
				// A sync is refused with a toast while a trip is being saved.
				if ( onManager.isSavingTrip() ){
					Toast.makeText(context, R.string.upload_notification_wait, Toast.LENGTH_LONG).show();
				} else {
					syncButton.setClickable( false );
					Intent syncIntent = new Intent( context, TripSyncService.class );
					context.startService( syncIntent );
					// The repeat count is set back to INFINITE because the sync listener sets it
					// to 0 to stop the spin; without this, a second sync would turn the icon only
					// once.
					rotateAnimation.setRepeatCount( Animation.INFINITE );
					syncButton.startAnimation( rotateAnimation );
				}
			}
		} );
		// This listener is only created here; registration with the service happens in onResume.
		tripSyncListener = new TripSyncListener(); 
		setSyncControlVisibility();
		super.onFinishInflate();
	}
	
	@Override
	public void onPause() {
		TripSyncService.removeListner( tripSyncListener );
		tripSyncListener = null;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tripSyncListener = new TripSyncListener();
		TripSyncService.registerListener( tripSyncListener );
		setSyncControlVisibility();
	}
	
	@Override
	public void refreshTripList() {
		// The activity is looked up lazily from the host's application, so context must be an
		// android.app.Activity.
		if (activity == null)
		{
			activity = ((AllSportApplication) ((android.app.Activity) context)
					.getApplication()).getCurrentActivity();
		}
		if (myTripsCursor == null)
		{
			lastUserId = ConfigurationManager.userId.get();
			SQLiteTripManager tripManager = (SQLiteTripManager) TripManager
					.getInstance();
			myTripsCursor = (Cursor) tripManager.getAllTripsByTypeCursor(
					activity.getId(), (int) lastUserId);
			if (tripListView != null && tripListView.getAdapter() != null)
				((SimpleCursorAdapter) tripListView.getAdapter())
						.changeCursor(myTripsCursor);
		} else 
		{
			// The old cursor is closed before the query is run again for the current user id and
			// activity.
			myTripsCursor.close();
			lastUserId = ConfigurationManager.userId.get();
			SQLiteTripManager tripManager = (SQLiteTripManager) TripManager
					.getInstance();
			myTripsCursor = (Cursor) tripManager.getAllTripsByTypeCursor(
					activity.getId(), (int) lastUserId);
			if (tripListView != null && tripListView.getAdapter() != null)
				((SimpleCursorAdapter) tripListView.getAdapter())
						.changeCursor(myTripsCursor);
		}
		// The empty-list view is shown only when the query returns zero rows.
		noTripsView.setVisibility( myTripsCursor.getCount() == 0 ? View.VISIBLE : View.GONE );
	}
	
	private class TripSyncListener implements CallbackHandler {
		@Override
		public boolean callbackAction( Object sender, String action ) {
			// The work is posted to the handler so that the list and button are changed on the
			// handler's thread, not on the caller's.
			handler.post( new Runnable() {

				@Override
				public void run() {
					refreshTripList();
					// A repeat count of 0 lets the current turn finish and then stops the
					// animation.
					rotateAnimation.setRepeatCount( 0 );
					updateSyncStatusString();
					syncButton.setClickable( true );
				}
			} );
			return true;
		}
	}
	
}
