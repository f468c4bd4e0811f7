/*
 * Runs a trip sync as an Android service. On creation, unless a sync is already flagged as
 * running, it registers a callback with OnlineTripManager and starts a background thread that
 * calls syncTrips. When that callback fires, it shows an error notification if the caller is an
 * Exception, forwards the result to every registered listener, clears the running flag and stops
 * the service. The running flag is static state guarded by statusLock, so other classes can check
 * it from any thread.
 */
package com.welvavex.mobile.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;

import java.util.Vector;

public class TripSyncService extends Service {
	/**
	 * Static, so UI code can subscribe before the service exists.
	 */
	private static Vector<CallbackHandler> tripSyncListners=new Vector<CallbackHandler>();
	private static boolean running=false;
	private static Object statusLock=new Object();
	
	public static boolean isRunning() {
		synchronized(statusLock) {
			return running;
		}
	}
	
	public static void registerListener(CallbackHandler tripUploadListener) {
		tripSyncListners.add(tripUploadListener);
	}
	
	public static void removeListner(CallbackHandler tripUploadListener) {
		tripSyncListners.remove(tripUploadListener);
	}
	
	private void setRunning(boolean status) {
		synchronized (statusLock) {
			running=status;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound, so it returns no binder.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Debug.debugWrite("TSS:: creating sync service...");
		// Prevents a second sync from starting when the service is created again while one is
		// still in progress.
		if(!isRunning()) {
			setRunning(true);
			OnlineTripManager.getInstance().registerTripSyncListener(new CallbackHandler() {	
				@Override
				public boolean callbackAction(Object caller, String parameters) {
					// An Exception passed as the caller signals a failed sync.
					if (caller instanceof Exception) {
						// displays an error message
						Intent startServiceIntent = new Intent(
								TripSyncService.this, TripSyncService.class);
						// Create the PendingIntent
						PendingIntent callBackIntent = PendingIntent
								.getService(TripSyncService.this, 0,
										startServiceIntent, 0);
						// create the notification and assign the
						// PendingIntent to this Notification
						Notification mNotif = new Notification(
								R.drawable.sync_status_error, null, System
										.currentTimeMillis());
						mNotif.flags = Notification.FLAG_AUTO_CANCEL;
						mNotif.setLatestEventInfo(
								TripSyncService.this.getApplicationContext(),
								TripSyncService.this
										.getString(R.string.sync_notification_title),
								((Exception) caller).getMessage(),
								callBackIntent);

						// get the notification manager and show the notification
						NotificationManager NM = (NotificationManager) TripSyncService.this
								.getSystemService(NOTIFICATION_SERVICE);
						// Uses notification id 0, so a later error replaces the earlier one.
						NM.notify(0, mNotif);
			
					}
					// Iterates over a copy, so a listener can remove itself during its callback
					// without disturbing the loop.
					for(CallbackHandler listener : new Vector<CallbackHandler>(tripSyncListners)) {
						listener.callbackAction(caller, parameters);
					}
					
					setRunning(false);
					//stop service
					TripSyncService.this.stopSelf();
					return true;
				}
			});
			
			Thread uploadThread = new Thread() {
				@Override
				public void run() {		
					OnlineTripManager.getInstance().syncTrips();
				}
			};
			
			uploadThread.start();
			
		}else {
			Debug.debugWrite("TSS:: sync in progress");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also cleared here, so a service destroyed before the callback fires does not leave the
		// flag set and block later syncs.
		setRunning(false);
		Debug.debugWrite("TSS:: destroyed");
	}

}
