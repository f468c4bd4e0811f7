/*
 * Shows the current user's trips for the current activity and time interval as a list backed by a
 * SQLite cursor, and offers actions on each trip. setupListView refreshes the cursor through
 * refreshTripList and binds an adapter whose getView fills each row. In each row, the quick-action
 * button calls showActionBar and a tap on the row calls launchTripView. addActionItems builds
 * popup items for sharing, Twitter, Facebook, edit, delete and upload; the sharing and upload
 * items first show a login dialog when no user is logged in. Slow work runs on worker threads or
 * in callbacks and reports back through the shared handler, whose empty message rebuilds the list
 * and dismisses the shared progressBar. onFinishInflate creates that handler and progressBar, so
 * it must run before any action or refresh.
 */
package com.welvavex.allsport.activitycenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.AllSportView;
import com.welvavex.allsport.TripReviewActivity;
import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.android.dialogs.LoginRequiredDialog;
import com.welvavex.mobile.android.dialogs.TripEditDialog;
import com.welvavex.mobile.android.login.LoginManager;
import com.welvavex.mobile.android.login.LoginManager.LoginListener;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.mobile.android.widgets.ActionBarItem;
import com.welvavex.mobile.android.widgets.PopupActionBar;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.Flags;
import com.welvavex.outdoors.gpsapp.android.GpsAppActivities;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

import java.util.concurrent.atomic.AtomicBoolean;

public class SimpleTripListView extends AllSportView {
	
	/**
	 * Found in onFinishInflate; stays null until inflation finishes, which is why refreshTripList
	 * checks it before swapping cursors.
	 */
	protected ListView tripListView;
	/**
	 * Created on the inflating thread in onFinishInflate; every worker thread and callback posts
	 * UI work here, and any message it receives rebuilds the list and dismisses progressBar.
	 */
	protected Handler handler;
	protected TextView noTripsView;
	/**
	 * Shared "please wait" dialog: the share, Twitter, Facebook, edit and delete actions show it
	 * and rely on the handler message or an error runnable to dismiss it.
	 */
	protected ProgressDialog progressBar;
	/**
	 * Re-read from ConfigurationManager.userId on every refresh and narrowed to int for the trip
	 * query.
	 */
	protected long lastUserId;
	/**
	 * Resolved lazily in refreshTripList from the application's current activity; its id filters
	 * the trips query.
	 */
	protected GpsAppActivities activity;
	/**
	 * Owned by this view: refreshTripList closes it before replacing it and onDestroy closes it;
	 * getView and launchTripView both move its position.
	 */
	protected Cursor myTripsCursor;
	protected Context context;
	/**
	 * Trip of the most recently opened popup, loaded in addActionItems; the item listeners read
	 * this field when tapped, so a newly opened popup replaces the trip they act on.
	 */
	protected Trip trip;
	LoginManager loginManager;
	/**
	 * Interval bounds passed to getAllTripsBetweenInterval; the defaults span the widest long
	 * range until setInterval narrows them.
	 */
	private long startTime = 0;
	private long endTime = Long.MAX_VALUE;


	/**
	 * Both constructors fetch loginManager from the application the same way, so views created in
	 * code and views inflated from XML behave alike.
	 */
	public SimpleTripListView(Context context) {
		super(context);
		this.context = context;
		loginManager = getAllSportApplication().getLoginManager();
	}

	public SimpleTripListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loginManager = getAllSportApplication().getLoginManager();
	}
	
    /**
     * Posting through handler lets the worker thread in launchTripView and the action listeners
     * call this; the toast is always shown on the handler's thread.
     */
    private void displaySyncInProgressAlert() {
    	handler.post(new Runnable() {
		 		public void run() {
		 			Toast.makeText(context, R.string.sync_notification_wait, Toast.LENGTH_LONG).show();
		 		}											
    	});
    }
	
	/**
	 * Opens the trip at the given list position in TripReviewActivity. The cursor is read on the
	 * calling thread, and the full trip is then loaded on a new thread. Trips that hold only
	 * metadata are first downloaded through OnlineTripManager. The cancelable progress dialog and
	 * the canceled flag together make a late result skip opening the review screen.
	 */
	private void launchTripView(int position){
		
		final ProgressDialog progressDialog = new ProgressDialog(context, R.style.DefaultProgressDialogTheme);
		progressDialog.setMessage(getString(R.string.action_loading));
		progressDialog.setCancelable(true);
		// Atomic because the cancel listener writes it on the UI thread while the worker thread
		// and the download callback read it.
		final AtomicBoolean canceled = new AtomicBoolean(false);
		progressDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface di) {//cancel action
					canceled.set(true);
					progressDialog.dismiss();
				}
		});
		progressDialog.show();
		
		// Get the tapped trip
		myTripsCursor.moveToPosition(position);
		// Only the id is handed to the worker thread, so that thread never touches the cursor.
		final int tripId = myTripsCursor.getInt(myTripsCursor.getColumnIndex("_id"));
		new Thread() {
			public void run() {
		        final AllSportApplication ac = (AllSportApplication) ((Activity) context).getApplication();
		        // A null trip leads to the final else branch, which only dismisses the dialog.
		        final Trip trip = TripManager.getInstance().getFullTrip(tripId);
		        if (trip != null) {
		        	if(trip.getFlag(Trip.FLAG_NO_GPS_DATA_PERSISTED)){ //get the full trip data (sometimes we only download the trip metadata)
		                // While a sync runs, nothing is downloaded or opened: the dialog is
		                // dismissed and the sync toast is shown instead.
		                if (OnlineTripManager.getInstance().isSyncing()) {
		            		handler.post(new Runnable() {
		            			public void run() {
		            				progressDialog.dismiss();
		            			}
		            		});
		                	displaySyncInProgressAlert();
		                }
		                else {
		                	
		                	// Handles the download result: a Trip is opened unless canceled, a
		                	// WelvavexException shows an error dialog, and anything else only
		                	// closes the dialog. Every branch dismisses the dialog through the
		                	// handler.
		                	CallbackHandler callback = new CallbackHandler() {
				                public boolean callbackAction(final Object returnData, final String message) {
				                	if(returnData instanceof Trip) {
				                		if(!canceled.get()){
				                			// Same steps as the local branch below: the downloaded
				                			// trip becomes the application's current trip, the
				                			// activity recorder is cleared, and the review screen
				                			// is started.
				                			ac.setCurrentTrip((Trip) returnData);
				                			ac.setActivityRecorder(null);
				                			Intent openTrip = new Intent(getBaseActivity(), TripReviewActivity.class);
				                			getBaseActivity().startActivity(openTrip);
				                		}
				                		handler.post(new Runnable() {
				                			public void run() {
				                				progressDialog.dismiss();
				                			}
				                		});
				                	}
				                	else if(returnData instanceof WelvavexException) {
				                		((WelvavexException) returnData).printStackTrace();
				                		handler.post(new Runnable() {
				                			public void run() {
				                				progressDialog.dismiss();
				                				showDialog(getString(R.string.error), ((WelvavexException) returnData).getMessage());
				                			}
				                		});
				                	}
				                	else {
				                		handler.post(new Runnable() {
				                			public void run() {
				                				progressDialog.dismiss();
				                			}
				                		});
				                	}
				                	
				                	// Returns true for every kind of returnData, including values
				                	// that are neither a Trip nor a WelvavexException.
				                	return true;
				                }
			                };
							                
		            		// Posted to the handler because the dialog belongs to the UI thread;
		            		// the new cancel listener also calls cancelGettingTrip, so canceling
		            		// now stops the download as well as setting the flag.
		            		handler.post(new Runnable() {
		            			public void run() {
		            		        progressDialog.setOnCancelListener(new OnCancelListener() {
				                			public void onCancel(DialogInterface di) {//cancel action
				                				progressDialog.dismiss();
				                				OnlineTripManager.getInstance().cancelGettingTrip();
				                				canceled.set(true);
				                			}
		            		        });
				                	progressDialog.setMessage(getString(R.string.action_downloading));
		            			}
		            		});

			                // The result arrives in the callback above; the trip is addressed by
			                // its server id, not its local id.
			                OnlineTripManager.getInstance().getTrip(callback, trip.getServerId(), true, -1);
		                }
		        	}
		        	else {
	                	// If the user canceled while the trip loaded from the database, the review
	                	// screen is not opened, but the dismiss below still runs.
	                	if(!canceled.get()){
		                	ac.setCurrentTrip(trip);
		        			ac.setActivityRecorder(null);
		        			Intent openTrip = new Intent(getBaseActivity(), TripReviewActivity.class);
		        			getBaseActivity().startActivity(openTrip);
	                	}
        				handler.post(new Runnable() {
        					public void run() {
        						progressDialog.dismiss();
        					}
        				});
		        	}
		        }
		        else {
		        	handler.post(new Runnable() {
		        		public void run() {
		        			progressDialog.dismiss();
		        		}
		        	});
		        }
			}
		}.start();
	}

	/**
	 * Toggles public sharing: FLAG_SHARE_TRIP becomes the inverse of FLAG_SHARE_NET, and the
	 * Facebook and Twitter share flags are cleared before the request is sent. For example, a trip
	 * with FLAG_SHARE_NET false is sent with FLAG_SHARE_TRIP true.
	 */
	private void shareTrip(final Trip tripToShare) {
    	tripToShare.setFlag(Trip.FLAG_SHARE_TRIP, !tripToShare.getFlag(Trip.FLAG_SHARE_NET));
    	tripToShare.setFlag(Trip.FLAG_SHARE_FB, false);
    	tripToShare.setFlag(Trip.FLAG_SHARE_TWITTER, false);
    	
        // Use gps online to share public trips 
		CallbackHandler callback = new CallbackHandler() {
			// A null returnData means success; only then is the trip written back locally. Any
			// non-null value is reported as a failure toast.
			public boolean callbackAction(Object returnData, String returnMesage) {
				if (returnData != null) {
					if (returnData instanceof WelvavexException) {
						showToast(((WelvavexException)returnData).getMessage());
					} else {
						showToast(R.string.share_failed);
					}
				} else {
					((SQLiteTripManager)TripManager.getInstance()).updateTrip(tripToShare, true);
					// The toast is chosen from FLAG_SHARE_NET as it stands after the call returns.
					showToast(tripToShare.getFlag(Trip.FLAG_SHARE_NET) ? R.string.share_success : R.string.unshare_success);
				}
				// Signals completion: the handler rebuilds the list and dismisses the progressBar
				// that the calling action showed.
				handler.sendEmptyMessage(0);
				return true;
			}
		};
		OnlineTripManager.getInstance().shareTrip(callback, tripToShare);
	}
	
	/**
	 * Posting to Facebook needs Facebook configured and the trip already uploaded (FLAG_UPLOADED);
	 * unlike the Twitter path, this path never uploads first and shows an error dialog instead.
	 */
	private void shareTripWithFacebook(final Trip tripToShare) {
		if(!ConfigurationManager.facebookSetup.get())
			{
			showDialog(R.string.error, R.string.error_not_setup);
			}
		else
			{
	    	new AlertDialog.Builder(getBaseActivity())
				.setMessage(getString(R.string.action_post_facebook))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if(!tripToShare.getFlag(Trip.FLAG_UPLOADED))
							{
							showDialog(R.string.error, R.string.error_not_uploaded);
							}
						else
							{
				    		// Use gps online to share trips on Facebook
							progressBar.show();
							tripToShare.setFlag(Trip.FLAG_SHARE_FB, true);
					        
							CallbackHandler callback = new CallbackHandler() {
								public boolean callbackAction(Object returnData, String returnMesage) {
									if (returnData != null) {
										if (returnData instanceof WelvavexException) {
											showToast(((WelvavexException)returnData).getMessage());
										} else {
											showToast(R.string.facebook_post_failure);
										}
									} else {		
										showToast(R.string.facebook_post_success);
									}
									
									handler.sendEmptyMessage(0);
									return true;
								}
							};
							OnlineTripManager.getInstance().shareTrip(callback, tripToShare);
							}
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// do nothing	
					}
				})
				.show();
			}
	}
	
	/**
	 * Posts to Twitter after a confirmation. A trip without a server id is first uploaded through
	 * saveAndSync, and the share is sent from the upload callback.
	 */
	private void shareTripWithTwitter(final Trip tripToShare) {

		if(!ConfigurationManager.twitterSetup.get())
			{
			showDialog(R.string.error, R.string.error_not_setup);
			}
		else
			{
	    	new AlertDialog.Builder(getBaseActivity())
				.setMessage(getString(R.string.action_post_twitter))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
			    		// Use gps online to share trips on Twitter
						progressBar.show();
						
						final CallbackHandler shareTripCallbackHandler = new CallbackHandler() {
								public boolean callbackAction(Object returnData, String returnMesage) {
									if (returnData != null) {
										if (returnData instanceof WelvavexException) {
											showToast(((WelvavexException)returnData).getMessage());
										} else {
											showToast(R.string.twitter_post_failure);
										}
									} else {
										showToast(R.string.twitter_post_success);
									}
									
									handler.sendEmptyMessage(0);
									return true;
								}
							};
						
						// A server id other than Trip.UNINITIALIZED means the trip already exists
						// online, so FLAG_SHARE_TWITTER is set and the share is sent directly.
						if(tripToShare.getServerId() != Trip.UNINITIALIZED){ // trip has been previously uploaded
							tripToShare.setFlag(Trip.FLAG_SHARE_TWITTER, true);
							OnlineTripManager.getInstance().shareTrip(shareTripCallbackHandler, tripToShare);
						} else { // trip has not been uploaded, so upload first.
							// FLAG_UPLOAD_SKIPPED is cleared before saveAndSync so the trip is
							// included in the upload.
							tripToShare.setFlag(Trip.FLAG_UPLOAD_SKIPPED, false);
							((AndroidOnlineTripManager)OnlineTripManager.getInstance()).saveAndSync(tripToShare, new CallbackHandler() {
		                        public boolean callbackAction(final Object returnData, final String message) {
		                            if (returnData instanceof Exception) { // upload failed
										((Exception)returnData).printStackTrace();
		                                // On upload failure the progressBar is dismissed here
		                                // directly rather than through the handler message, so the
		                                // list is not rebuilt.
		                                handler.post(new Runnable() {
											public void run() {
												progressBar.dismiss();
												showDialog(getString(R.string.twitter_post_failure), ((Exception)returnData).getMessage());
											}
		                                });
		                            } else { //upload succeeded
										tripToShare.setFlag(Trip.FLAG_SHARE_TWITTER, true);
										OnlineTripManager.getInstance().shareTrip(shareTripCallbackHandler, tripToShare);
		                            }
		                            
		                            return true;
		                        }
		                    });
					   }
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// do nothing	
					}
				})
				.show();
			}
	}

	/**
	 * Uploads one trip unless a sync is running. It uses its own progress dialog, not the shared
	 * progressBar. The trip is read from the database on the calling thread, and saveAndSync runs
	 * on a new thread.
	 */
	private void uploadTrip(final int tripId) {
		if (OnlineTripManager.getInstance().isSyncing()) {
			displaySyncInProgressAlert();
		} else {
			
	    	final ProgressDialog dialog = new ProgressDialog(context, R.style.DefaultProgressDialogTheme);
			dialog.setMessage(getString(R.string.action_uploading));
			dialog.show();
		    final Trip trip = ((SQLiteTripManager)TripManager.getInstance()).retrieveTrip(tripId, false, false);
		    
	    	final CallbackHandler callbackHandler = new CallbackHandler() {
				public boolean callbackAction(final Object returnData, String message) {
					Debug.debugWrite("action_upload callbackAction message=" + message);

					// Checked because the dialog may already be gone; the dismiss runs in the
					// callback directly, not through the handler.
					if (dialog.isShowing())
						dialog.dismiss();
					
					if (returnData instanceof Exception) {
						((Exception)returnData).printStackTrace();
						handler.post(new Runnable() {
							public void run() {
								showDialog(getString(R.string.error), ((Exception)returnData).getMessage());
							}
						});
					} else {
						// Only the cursor is refreshed here, not the adapter; refreshTripList
						// swaps the new cursor into the existing adapter.
						handler.post(new Runnable() {
							public void run() {
			    				refreshTripList();
							}
						});
					}
					return true;
				}
			};
			    
		    new Thread() {
				public void run() {
					((AndroidOnlineTripManager)OnlineTripManager.getInstance()).saveAndSync(trip, callbackHandler);
				}
		    }.start();
		}
	}

	/**
	 * Loads the trip into the trip field, chooses each icon from its current flags and
	 * configuration, and adds six items to the popup. Every listener reads the trip field when
	 * tapped.
	 */
	protected void addActionItems(final PopupActionBar actionBar, final int tripId) {

		trip = ((SQLiteTripManager)TripManager.getInstance()).retrieveTrip(tripId, true, false);
		// The share icon reflects whether the trip is currently shared publicly (FLAG_SHARE_NET).
		int shareResource = trip.getFlag(Trip.FLAG_SHARE_NET) ? R.drawable.icon_sharing_on : R.drawable.icon_sharing_off;
		actionBar.addActionItem(new ActionBarItem(shareResource, getString(R.string.action_share), new ActionBarItem.ItemAction() {
                public void action(final PopupActionBar actionBar) {
					actionBar.dismiss();
					
					// Logged-out path: after a login, the trip is always uploaded before shareTrip
					// runs, whatever its server id.
					if(!loginManager.isUserLoggedIn()){
						new LoginRequiredDialog(context, loginManager, new LoginListener(){

							public void onLogin() {
								progressBar.show();
								// upload to gpsonline, then share
								trip.setFlag(Trip.FLAG_UPLOAD_SKIPPED, false);
								((AndroidOnlineTripManager)OnlineTripManager.getInstance()).saveAndSync(trip, new CallbackHandler() {
			                        public boolean callbackAction(final Object returnData, final String message) {
			                            if (returnData instanceof Exception) { // upload failed
											((Exception)returnData).printStackTrace();
			                                handler.post(new Runnable() {
												public void run() {
													progressBar.dismiss();
													showDialog(getString(R.string.share_failed), ((Exception)returnData).getMessage());
												}
			                                });
			                            } else { //upload succeeded
			                    	        shareTrip(trip);
			                            }
			                            
			                            return true;
			                        }
			                    });
							}

							// A failed login does nothing; the progressBar was never shown on this
							// path.
							public void onLoginFailed(String message) {
								
							}}).show();
					}
					else{
						// Shown here and dismissed by shareTrip's handler message or by the
						// upload-failure runnable.
						progressBar.show();
						
						// When the trip is not uploaded yet it is uploaded first, then shared;
						// otherwise the public flag is toggled and shared right away.
						if(trip.getServerId() == Trip.UNINITIALIZED){ // trip has not been uploaded, so upload first.
							trip.setFlag(Trip.FLAG_UPLOAD_SKIPPED, false);
							((AndroidOnlineTripManager)OnlineTripManager.getInstance()).saveAndSync(trip, new CallbackHandler() {
		                        public boolean callbackAction(final Object returnData, final String message) {
		                            if (returnData instanceof Exception) { // upload failed
										((Exception)returnData).printStackTrace();
		                                handler.post(new Runnable() {
											public void run() {
												progressBar.dismiss();
												showDialog(getString(R.string.share_failed), ((Exception)returnData).getMessage());
											}
		                                });
		                            } else { //upload succeeded
		                    	        shareTrip(trip);
		                            }
		                            
		                            return true;
		                        }
		                    });
					   } 
						else { // trip has been previously uploaded, so simply set flags & share
		            	    shareTrip(trip);
						}
					}
                }
            }));
		
		// Four icons: shared or not (FLAG_SHARED_TWITTER) crossed with Twitter configured or not.
		// For example, a shared trip with Twitter not configured gets
		// icon_twitter_checked_disabled; tapping it still reaches shareTripWithTwitter, which
		// shows the not-set-up error.
		int imageResource = 0;
		if ( trip.getFlag(Trip.FLAG_SHARED_TWITTER) ) {
			if ( ConfigurationManager.twitterSetup.get() )
				imageResource = R.drawable.icon_twitter_checked;
			else
				imageResource = R.drawable.icon_twitter_checked_disabled;
		}
		else {
			if ( ConfigurationManager.twitterSetup.get() )
				imageResource = R.drawable.icon_twitter_unchecked;
			else
				imageResource = R.drawable.icon_twitter_unchecked_disabled;
		}

		actionBar.addActionItem(new ActionBarItem(imageResource, getString(R.string.twitter), new ActionBarItem.ItemAction() {
                public void action(final PopupActionBar actionBar) {
					actionBar.dismiss();
					if(!loginManager.isUserLoggedIn()){
						new LoginRequiredDialog(context, loginManager, new LoginListener(){

							public void onLogin() {
								shareTripWithTwitter(trip);
							}

							public void onLoginFailed(String message) {}
						}).show();
					}else{
						shareTripWithTwitter(trip);
					}
                }
            }));
		
		// Same four-way choice as the Twitter icon, using FLAG_SHARED_FB and facebookSetup.
		int facebookImageResource = 0;
		if ( trip.getFlag(Trip.FLAG_SHARED_FB)) {
			if ( ConfigurationManager.facebookSetup.get() )
				facebookImageResource = R.drawable.icon_facebook_checked;
			else
				facebookImageResource = R.drawable.icon_facebook_checked_disabled;
		}
		else {
			if ( ConfigurationManager.facebookSetup.get() )
				facebookImageResource = R.drawable.icon_facebook_unchecked;
			else
				facebookImageResource = R.drawable.icon_facebook_unchecked_disabled;
		}
		
		actionBar.addActionItem(new ActionBarItem(facebookImageResource, getString(R.string.facebook), new ActionBarItem.ItemAction() {
            public void action(final PopupActionBar actionBar) {
				actionBar.dismiss();
				
				if(!loginManager.isUserLoggedIn()){

					new LoginRequiredDialog(context, loginManager, new LoginListener(){
						public void onLogin() {
							shareTripWithFacebook(trip);							
						}
						
						public void onLoginFailed(String message) {}
					}).show();
				}else{
					shareTripWithFacebook(trip);
				}
            }
        }));

		actionBar.addActionItem(new ActionBarItem(R.drawable.icon_edit, getString(R.string.action_edit), new ActionBarItem.ItemAction() {
                public void action(final PopupActionBar actionBar) {
					
					// Editing is refused while a sync runs, and the popup then stays open.
					if (OnlineTripManager.getInstance().isSyncing()) {
						displaySyncInProgressAlert();
					} else {
						final TripEditDialog editDialog = new TripEditDialog(context, trip); 
						editDialog.setButtonListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The dialog's name and description are written to the trip, then
								// saved locally together with the revision number.
								trip.setName(editDialog.getName(), true);
								trip.setDescription(editDialog.getDescription(), true);
								editDialog.dismiss();	
			    	    		progressBar.show();
					            ((SQLiteTripManager)TripManager.getInstance()).updateTrip(trip, true);
					            ((SQLiteTripManager)TripManager.getInstance()).updateTripRevisionNum(trip.getId(), trip.getRevisionNumber());
					            // The saveAndSync call has a null callback, so nothing waits on
					            // the server; the handler message below rebuilds the list right
					            // away.
					            if ( trip.getServerId() != Trip.UNINITIALIZED )
					            	// Update on server only if the trip was already uploaded
					                ((AndroidOnlineTripManager)OnlineTripManager.getInstance()).saveAndSync(trip, null);
					            handler.sendEmptyMessage(0);
							}
						});
						editDialog.show();
						// The popup is dismissed after the edit dialog is shown.
						actionBar.dismiss();
					}
	            }
            }));

		actionBar.addActionItem(new ActionBarItem(R.drawable.icon_delete, getString(R.string.action_delete), new ActionBarItem.ItemAction() {
                public void action(final PopupActionBar actionBar) {
					// Deletion is refused while a sync runs; otherwise a confirmation dialog
					// appears first.
					if (OnlineTripManager.getInstance().isSyncing()) {
						displaySyncInProgressAlert();
					} else {
						new AlertDialog.Builder(getBaseActivity())
							.setMessage(getString(R.string.action_confirm_deletion))
							.setPositiveButton(getString(R.string.action_delete), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									actionBar.dismiss();
						            progressBar.show();
						            
						            // A server id of -1 means the trip was never uploaded, so it
						            // is removed locally with no server call.
						            if ( ((SQLiteTripManager)TripManager.getInstance()).getTripServerIdByLocalId(tripId) == -1 ) {
						                // trip was never on server, just delete it locally
						            	((SQLiteTripManager)TripManager.getInstance()).deleteTrip(tripId, (Activity)context);
						            	handler.sendEmptyMessage(0);
						            } 
						            else { 					                
										// mark trip TO_DELETE in db, refresh list UI, and let online sync delete the trip
						            	final Trip t = ((SQLiteTripManager)TripManager.getInstance()).retrieveTrip(tripId, true, false);
										// The trip is reloaded by id rather than taken from the
										// trip field before it is marked for deletion.
										t.setToDelete(true);
										((SQLiteTripManager)TripManager.getInstance()).updateTrip(t, true);
										((SQLiteTripManager)TripManager.getInstance()).updateTripRevisionNum(t.getId(), t.getRevisionNumber());
										((AndroidOnlineTripManager)OnlineTripManager.getInstance()).saveAndSync(t, null);
						                handler.sendEmptyMessage(0);
						            }
								}
							})
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// do nothing	
								}
							})
							.show();
					}
                }
            }));
		
		// The upload item is always added; for a metadata-only trip it gets a disabled icon, and
		// tapping it shows the partial-trip toast instead of uploading.
		final int uploadImageResource = trip.getFlag(Trip.FLAG_NO_GPS_DATA_PERSISTED) ? R.drawable.icon_upload_disabled : R.drawable.icon_upload;
		// "Upload" appears only when the trip is neither flagged FLAG_UPLOADED nor has a server
		// id; any other trip gets "re-upload", for example one with a server id but without
		// FLAG_UPLOADED.
		String label = !trip.getFlag(Trip.FLAG_UPLOADED) && trip.getServerId() == Trip.UNINITIALIZED ? getString(R.string.action_upload) : getString(R.string.action_reupload);

		actionBar.addActionItem(new ActionBarItem(uploadImageResource, label, new ActionBarItem.ItemAction() {
                public void action(final PopupActionBar actionBar) {
					actionBar.dismiss();
					if(trip.getFlag(Trip.FLAG_NO_GPS_DATA_PERSISTED)){
						 Toast.makeText(context, getString(R.string.error_partial_trip_upload), Toast.LENGTH_LONG).show();
					}
					else{
						AllSportApplication as = getAllSportApplication();
						// Login is checked through the application's login manager, while the
						// dialog is given the view's loginManager field.
						if(!as.getLoginManager().isUserLoggedIn()){
							new LoginRequiredDialog(context, loginManager, new LoginListener(){

								public void onLogin() {
									uploadTrip(tripId);
									
								}

								public void onLoginFailed(String message) {
									
								}}).show();
						}
						else{
							uploadTrip(tripId);
						}
					}
                }
            }));
	}

	/**
	 * The cursor is closed before the superclass teardown; refreshTripList reopens it if the view
	 * is used again.
	 */
	@Override
	public void onDestroy() {
		if (myTripsCursor != null) { 
			myTripsCursor.close();
		}
		
		super.onDestroy();
	}

	/**
	 * Finds the list and empty-state views and creates the shared progressBar and handler. Because
	 * the handler is built here, its messages run on the thread that inflates the view.
	 */
	@Override
	protected void onFinishInflate() {
		
        tripListView = (ListView)findViewById(R.id.TripList);
        progressBar = new ProgressDialog(context, R.style.DefaultProgressDialogTheme);
        progressBar.setTitle(R.string.please_wait);
        noTripsView = (TextView)findViewById(R.id.no_trips);
        noTripsView.setVisibility(View.GONE);
        
        handler = new Handler() {
			// The message content is ignored: every sendEmptyMessage(0) in this class means
			// "done", so the list is rebuilt and the progressBar closed.
			public void handleMessage(Message msg) {
				setupListView();
                progressBar.dismiss();
			}
		};

        progressBar.dismiss();
        super.onFinishInflate();
	}

	/**
	 * Each resume rebuilds the list, so trips changed on other screens appear.
	 */
	public void onResume(){
		super.onResume();
		setupListView();
	}

	/**
	 * Re-runs the trips query for the current activity, the current user id and the stored
	 * interval. The old cursor is closed before it is replaced, the new cursor is handed to the
	 * existing adapter if one exists, and the empty-state view is shown when no rows are returned.
	 */
	public void refreshTripList() {
    	if (activity == null) {
    		// The activity is looked up only once and then reused by later refreshes.
    		AllSportApplication as = (AllSportApplication)((Activity) context).getApplication();
    		activity = as.getCurrentActivity();
    	}
    	
    	if ( myTripsCursor == null ) {
    		// The user id is re-read on every refresh, so the list follows a change of user.
    		lastUserId = ConfigurationManager.userId.get();
			myTripsCursor = ((SQLiteTripManager)TripManager.getInstance()).getAllTripsBetweenInterval(activity.getId(), (int) lastUserId, startTime, endTime);
			// On the first call there is no adapter yet; setupListView then builds one on this
			// cursor.
			if (tripListView != null && tripListView.getAdapter() != null)
				((SimpleCursorAdapter)tripListView.getAdapter()).changeCursor(myTripsCursor); 
		}
    	else {
    		// Closed before the new query, so the adapter must receive the new cursor below before
    		// it reads any rows again.
    		myTripsCursor.close();
    		lastUserId = ConfigurationManager.userId.get();
			myTripsCursor = ((SQLiteTripManager)TripManager.getInstance()).getAllTripsBetweenInterval(activity.getId(), (int) lastUserId, startTime, endTime);
			if (tripListView != null && tripListView.getAdapter() != null)
				((SimpleCursorAdapter)tripListView.getAdapter()).changeCursor(myTripsCursor);
    	}
        // Zero rows shows the "no trips" message; any rows hide it.
        noTripsView.setVisibility(myTripsCursor.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Only stores the bounds; they take effect at the next refreshTripList or setupListView.
	 */
	public void setInterval(long startTime, long endTime)
	{
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	/**
	 * Refreshes the cursor first, then builds a new adapter over it, so each call replaces the
	 * adapter rather than updating it.
	 */
	public void setupListView() {
		refreshTripList();

		SimpleCursorAdapter myTripsAdapter = new SimpleCursorAdapter(context, R.layout.list_item_mytrip, myTripsCursor, new String[] {
                "name",
                "timestamp",
                "total_distance",
                "total_time"
            }, new int[] {
                R.id.NameView,
                R.id.DateView,                        
                R.id.DetailView1,
                R.id.DetailView2
            }) {
        	// Binds rows itself instead of using the column-to-view mapping given to the
        	// constructor: it reads the view's myTripsCursor field, formats the distance and time,
        	// sets the sync status icon and attaches both click listeners.
        	public View getView(final int position, View convertView, ViewGroup parent) {
            	UnitFormatter formatter = new UnitFormatter();
        		View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.list_item_mytrip, null);
                }
        		
        		// Moves the shared cursor; any other code that reads it must set its own position
        		// first, as launchTripView does.
        		myTripsCursor.moveToPosition(position);
                final int tripId = myTripsCursor.getInt(myTripsCursor.getColumnIndex("_id"));
        		
                TextView t = (TextView)v.findViewById(R.id.NameView);
                t.setText(myTripsCursor.getString(myTripsCursor.getColumnIndex("name")));
                
                t = (TextView)v.findViewById(R.id.DateView);
                // The stored timestamp is a long wrapped in DateTime; only the date part is shown.
                DateTime timestamp = new DateTime(myTripsCursor.getLong(myTripsCursor.getColumnIndex("timestamp")));
                t.setText(timestamp.getDateOnlyString());
                
                t = (TextView)v.findViewById(R.id.DetailView1);
                long distance = myTripsCursor.getLong(myTripsCursor.getColumnIndex("total_distance"));
                t.setText(formatter.getDistanceValue(distance));
                
                t = (TextView)v.findViewById(R.id.DetailView2);
                long totalTime = myTripsCursor.getLong(myTripsCursor.getColumnIndex("total_time"));
                t.setText(formatter.getTimeValue(totalTime));
                
                // Logged-in users see a sync status icon, chosen in priority order: metadata only,
                // then dirty (unsynced local changes), then ok. For example, a metadata-only trip
                // shows the headers icon even if it is also dirty.
                if(loginManager.isUserLoggedIn()){
                	ImageView statusImage = (ImageView)v.findViewById(R.id.list_item_fully_saved_status_icon);
	                int cflags = myTripsCursor.getInt(myTripsCursor.getColumnIndex("flags"));
	                Flags flags = new Flags(cflags);
	                if(flags.getFlag(Trip.FLAG_NO_GPS_DATA_PERSISTED)){
	                	statusImage.setImageResource(R.drawable.trip_sync_icon_headers);
	                }
	                else if(((SQLiteTripManager)TripManager.getInstance()).isDirty(tripId)){
	                	statusImage.setImageResource(R.drawable.trip_sync_icon_dirty);
	                }
	                else{
	                	statusImage.setImageResource(R.drawable.trip_sync_icon_ok);
	                }
	                statusImage.setVisibility(View.VISIBLE);
                }
                // The quick-action button opens the popup for this row's trip id, captured when
                // the row is bound.
                final ImageButton quickActionBtn = (ImageButton)v.findViewById(R.id.QuickActionButton);
                quickActionBtn.setOnClickListener(new View.OnClickListener() {
                	public void onClick(View v) {
                		showActionBar(v, tripId);
                	}
                });
                
                // The position is captured when the row is bound; launchTripView later moves the
                // current cursor to it on the UI thread before starting its worker thread.
                v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						launchTripView(position);
					}
                });

                return v;
        	}
        };
        
        tripListView.setAdapter(myTripsAdapter);        
	}
	
	/**
	 * A new popup is built for each tap, so addActionItems reloads the trip field and each icon
	 * reflects the trip's current flags.
	 */
	protected void showActionBar(final View anchor, final int tripId) {
    	final PopupActionBar actionBar = new PopupActionBar(anchor);
    	addActionItems(actionBar, tripId);
    	actionBar.show(this);
	}

}
