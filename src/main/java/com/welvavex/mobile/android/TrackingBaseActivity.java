/*
 * Abstract activity base that drives trip recording, waypoint marking and media capture through
 * dialogs and sub-activities. User actions such as toggleTracking and createWaypoint record the
 * pending step in shouldStartTracking or shouldCreateWaypoint. ensureActiveTrip then either lets
 * the caller act at once, or defers the step behind a continue prompt, an automatic trip creation
 * or the create-trip dialog. onActivityResult receives each dialog's answer by request code and
 * performs whatever step is still pending. The edit position, the editable POI and the pending
 * photo URI are written to the instance-state Bundle and read back after recreation. Changes reach
 * the "toolfragment" fragment through small notify helpers, and a trip-sync listener is held only
 * between onResume and onPause.
 */
package com.welvavex.mobile.android;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.dialogs.AlertDialogActivity;
import com.welvavex.mobile.android.dialogs.DialogActivityFragment;
import com.welvavex.mobile.android.dialogs.ForwardGeocodingDialog;
import com.welvavex.mobile.android.fragment.OutdoorsFragment;
import com.welvavex.mobile.android.gps.AndroidLocationManager;
import com.welvavex.mobile.android.login.LoginManager;
import com.welvavex.mobile.android.login.RegisterActivity;
import com.welvavex.mobile.android.media.GalleryActivity;
import com.welvavex.mobile.android.media.MediaActivity;
import com.welvavex.mobile.android.service.TripSyncService;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.geodetic.Datum;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.outdoors.gpsapp.Activity;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.android.AndroidWeatherManager;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.onlinetrips.OnlineTripManager;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;
import com.welvavex.outdoors.gpsapp.weather.CurrentWeather;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;

public abstract class TrackingBaseActivity extends OutdoorsBaseActivity implements ITripEditActivity {
  /**
   * Position that getPOI uses for new waypoints and media POIs. It is filled by markWaypoint() and
   * restored from the "lat", "long" and "alt" Bundle keys.
   */
  protected GeodeticCoordinate currentEditPosition;
  /**
   * POI that the edit, delete, add-media and POI dialogs act on. Those onActivityResult cases and
   * dialog handlers dereference it, so it must be set before they are launched.
   */
  protected PointOfInterest currentEditablePoi;
  /**
   * Track targeted by the track edit and delete results. The delete case sets it back to null.
   */
  protected Track currentTrack;
  /**
   * Trip that the POI and track edit and delete cases save and re-revision. It is separate from
   * the application's current trip.
   */
  protected Trip currentTrip;
  protected Bitmap currentMediaBitmap;
  /**
   * Sync callback created lazily in registerSyncHandler and set to null in unregisterSyncHandler.
   */
  protected CallbackHandler tripSyncHandler;
  /**
   * Deferred-action flag that survives the trip dialogs. Each path that finally starts tracking
   * resets it to false first, so the step cannot fire twice.
   */
  protected boolean shouldStartTracking = false;
  /**
   * Deferred-action flag for marking a waypoint. It is cleared either by the path that calls
   * createWaypoint or by markWaypoint(name, desc, location).
   */
  protected boolean shouldCreateWaypoint = false;
  /**
   * When true, an edit or delete of a POI or track that already has a server id immediately starts
   * a trip sync.
   */
  protected boolean forceSyncingUponTripChanged = false;
  
  /**
   * Request code for the system sound recorder. It is matched by the RECORD_AUDIO case in
   * onActivityResult.
   */
  public static final int RECORD_AUDIO = 102;
  /**
   * Bundle key under which photoUri is saved, so a pending camera result can still be matched
   * after recreation.
   */
  private static final String URI = "com.welvavex.mobile.android.media.URI";
  /**
   * MediaStore row inserted by takePhoto before the camera runs. It is set to null once the
   * TAKE_PHOTO result has been handled, whether the photo was kept or cancelled.
   */
  private Uri photoUri;
  
  private void audioRecorded(String filename, int size) {
    Debug.debugWrite("audioRecorded()-uriPath=" + filename);
    String name = "Audio " + getOutdoorsApplication().getCurrentTrip().getNextMediaId(Media.TYPE_AUDIO);
    Media media = new Media(filename, Media.TYPE_AUDIO);
    media.setSize(size);
    media.setAuthor(ConfigurationManager.username.get());
    media.setCopyright(ConfigurationManager.username.get());
    media.setContentType("audio/3gpp");
    media.setTimestamp(System.currentTimeMillis());
    PointOfInterest poi = getPOI();
    poi.setMedia(media);
    poi.setName(name);
    launchAddMediaDialogPositionPrompt(poi);
  }

  /**
   * Returns what InputStream.available() reports for a freshly opened stream on the URI. The
   * result stays 0 when the resolver returns null or when any exception is thrown; the exception
   * is only printed. The stream is closed in finally even if available() throws.
   */
  private int getSize(Uri uri) {
    int size = 0;
    try {
      InputStream is = this.getContentResolver().openInputStream(uri);
      if (is != null) {
        try {
          size = is.available();
        } finally {
          is.close();
        }
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return size;
  }

  /**
   * The edit position is restored while the activity is being created. restoreWaypoint ignores a
   * null Bundle, so a first launch leaves currentEditPosition null.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
       //Be sure to call the super class.
      restoreWaypoint(savedInstanceState);
  }
  
  /**
   * The sync listener is registered only while the activity is in the foreground. It is paired
   * with unregisterSyncHandler in onPause.
   */
  @Override
  public void onResume() {
    super.onResume();
    registerSyncHandler();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    unregisterSyncHandler();
  }
  
  /**
   * The waypoint, photo URI and editable POI are written before super saves the view state. All
   * three use distinct keys in the same Bundle.
   */
  @Override
  protected void onSaveInstanceState (Bundle outState) {
    storeWaypoint(outState);
    outState.putParcelable(URI, photoUri);
    storeCurrentEditablePoi(outState);
    super.onSaveInstanceState(outState);
  }
  
  /**
   * Flattens the POI and its media into "poi-*" keys. Nothing is written when the field is null,
   * and that is the case restoreCurrentEditablePoi detects through the missing "poi-name" key.
   */
  private void storeCurrentEditablePoi(Bundle state) {
    if (currentEditablePoi != null) {
      state.putInt("poi-id", currentEditablePoi.getId());
      state.putString("poi-name", currentEditablePoi.getName());
      state.putString("poi-desc", currentEditablePoi.getDescription());
      state.putDouble("poi-lat", currentEditablePoi.getLatitude());
      state.putDouble("poi-long", currentEditablePoi.getLongitude());
      state.putInt("poi-alt", currentEditablePoi.getAltitude());
      
      // "poi-hasmedia" tells the restore step whether to rebuild a Media object from the media
      // keys that follow.
      if (currentEditablePoi.getMedia() != null) {
        state.putBoolean("poi-hasmedia", true);
        state.putInt("poi-media-size", currentEditablePoi.getMedia().getSize());
        state.putString("poi-media-author", currentEditablePoi.getMedia().getAuthor());
        state.putString("poi-media-copyright", currentEditablePoi.getMedia().getCopyright());
        state.putString("poi-media-content-type", currentEditablePoi.getMedia().getContentType());
        state.putLong("poi-media-content-ts", currentEditablePoi.getMedia().getTimestamp());
        state.putString("poi-media-content-uri", currentEditablePoi.getMedia().getFilename());
        state.putString("poi-media-content-mediatype", currentEditablePoi.getMedia().getType());
      } else {
        state.putBoolean("poi-hasmedia", false);
      }
    }
  }
  
  /**
   * Prefers the POI with the saved id from the current trip, so later edits change the object
   * already held in the trip's point list. When there is no match, it builds a new POI from the
   * saved coordinates. In both cases it then overwrites the name, description, id and media from
   * the Bundle.
   */
  private void restoreCurrentEditablePoi(Bundle state) {
    if (state != null && state.containsKey("poi-name")) {
      // An UNINITIALIZED id means the POI never belonged to a trip, so the trip search is skipped
      // and the fallback constructor is used.
      if (state.getInt("poi-id") != PointOfInterest.UNINITIALIZED) {
        Trip currentTrip = getOutdoorsApplication().getCurrentTrip();
        // Without a current trip the method returns here, and nothing at all is restored, not even
        // the fallback POI.
        if (currentTrip == null) { return; }

        int poiId = state.getInt("poi-id");
        for (Iterator<PointOfInterest> i = currentTrip.getPoints().iterator(); i.hasNext(); ) {
          PointOfInterest currentEditablePoi = i.next();
          if (currentEditablePoi.getId() == poiId) {
            this.currentEditablePoi = currentEditablePoi;
            break;
          }
        }
      }

      // Reached when the id was UNINITIALIZED or no trip point matched. The saved altitude is used
      // only on this path.
      if (currentEditablePoi == null) {
         currentEditablePoi = new PointOfInterest(state.getDouble("poi-lat"), state.getDouble("poi-long"), state.getInt("poi-alt"));
      }

      currentEditablePoi.setName(state.getString("poi-name"));
      currentEditablePoi.setDescription(state.getString("poi-desc"));
      currentEditablePoi.setId(state.getInt("poi-id"));
      
      // Media is rebuilt as a new object, which also replaces the media of a POI found in the
      // trip.
      if (state.getBoolean("poi-hasmedia")) {
        Media media = new Media(state.getString("poi-media-content-uri"), state.getString("poi-media-content-mediatype"));
        media.setSize(state.getInt("poi-media-size"));
        media.setAuthor(state.getString("poi-media-author"));
        media.setCopyright(state.getString("poi-media-copyright"));
        media.setContentType(state.getString("poi-media-content-type"));
        media.setTimestamp(state.getLong("poi-media-content-ts"));

        currentEditablePoi.setMedia(media);
      }
    }
  }
  
  /**
   * Runs after onCreate, so restoreWaypoint executes a second time here with the same Bundle
   * values.
   */
  @Override
  public void onRestoreInstanceState(Bundle state) {
      // The restored URI lets a TAKE_PHOTO result that arrives after recreation still be processed
      // or deleted.
      photoUri = (Uri)state.get(URI);
      restoreCurrentEditablePoi(state);
      restoreWaypoint(state);

      super.onRestoreInstanceState(state);
  }
  
  /**
   * Acts only when the "lat" key exists. Altitude is set separately because the constructor takes
   * just latitude and longitude.
   */
  public void restoreWaypoint(Bundle state) {
    if (state != null && state.containsKey("lat")) {
      currentEditPosition = new GeodeticCoordinate(state.getDouble("lat"), state.getDouble("long"));
      currentEditPosition.setAltitude(state.getInt("alt"));
    }
  }
  
  /**
   * Writes nothing when there is no edit position, so a later restore leaves currentEditPosition
   * null.
   */
  protected void storeWaypoint(Bundle state) {
    if (currentEditPosition != null) {
      state.putDouble("lat", currentEditPosition.getLatitude());
      state.putDouble("long", currentEditPosition.getLongitude());
      state.putInt("alt", currentEditPosition.getAltitude());
    }
  }
  
  /**
   * Shows the continue-or-new-trip alert using string resource ids. The step is the request code,
   * so the answer comes back to the matching DIALOG_TRIP_CONTINUE or DIALOG_POINT_CONTINUE case.
   */
  private void showContinuePrompt(int step, int messageId) {
    Intent intent = new Intent(TrackingBaseActivity.this, AlertDialogActivity.class);
    intent.putExtra("title", R.string.trip_continue_title);
    intent.putExtra("message", messageId);
    intent.putExtra("pos", R.string.trip_continue_button);
    intent.putExtra("neg", R.string.trip_create_new_button);
    startActivityForResult(intent, step);
  }
  
  /**
   * Returns true only when a trip is active and is not a suspended background recording; the
   * caller then performs its action directly. A false result means the action has been deferred
   * behind the continue prompt or the create dialog, or has already run after auto-creation.
   * Example: toggleTracking with no trip and auto_create off opens the create dialog, and the
   * DIALOG_TRIP_CREATE result later starts tracking because shouldStartTracking is still true.
   */
  protected boolean ensureActiveTrip(int step, int messageId) {
    
    if (getOutdoorsApplication().tripActive()) {
      // if the trip was a background trip then show dialog to continue.
      if (getOutdoorsApplication().wasRecording() && getOutdoorsApplication().tripWasSuspended()) {
        showContinuePrompt(step, messageId);
      } else {
        updateViews();
        return true;
      }
    } else {
      
      // Auto-creation reads its settings from preferences. The defaults are HUNTING_ID for the
      // activity and "Generic" for the animal. The name template is followed directly by the
      // short-format current date, with no separator.
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      boolean autoCreate = prefs.getBoolean("auto_create", false);
      if (autoCreate) {
        
        int activityId = prefs.getInt("auto_create_activityId", ActivityManager.HUNTING_ID);
        String animalPhysicalType = prefs.getString("auto_create_animal", "Generic");
        String tripName = prefs.getString("auto_create_tripName", this.getString(R.string.trip_desc_template));
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        String formattedDateTime = df.format(Calendar.getInstance().getTime());
        String tripNameToSet =  tripName + formattedDateTime;
        createActiveTrip(activityId, tripNameToSet, animalPhysicalType);
        // Each flag is reset before its action runs, so the same pending step is not repeated by a
        // later dialog result.
        if (shouldStartTracking) {
          shouldStartTracking = false;
          startTracking();
        }
        
        if (shouldCreateWaypoint) {
          shouldCreateWaypoint = false;
          createWaypoint();
        }
        
        updateViews();
        
      } else {
        openCreateTripDialog();
      }
    }
    // Also reached after auto-creation, because the pending actions have already been run above.
    return false;
  }
  
  
  /**
   * Dispatches each returned dialog or sub-activity by request code. Unknown codes fall through to
   * the superclass.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    // A huntType of 1 selects OTHER_ID; any other value selects HUNTING_ID, including a missing
    // key, which getInt reads as 0. After the trip is created, the pending start or waypoint step
    // is carried out.
    case OutdoorsApplication.DIALOG_TRIP_CREATE: // new trip
      
      // 0 = cancelled.
      if (resultCode == DialogActivityFragment.DIALOG_OK) {
        Bundle extras = data.getExtras();
        if (null != extras) {
          String tripName = extras.getString("tripName");
          String animalPhysicalType = extras.getString("animal");
          int activity = ActivityManager.HUNTING_ID;
          if (extras.getInt("huntType") == 1) {
            activity = ActivityManager.OTHER_ID;
          }
          createActiveTrip(activity, tripName, animalPhysicalType);
          
          if (shouldStartTracking) {
            shouldStartTracking = false;
            startTracking();
          }
          
          if (shouldCreateWaypoint) {
            shouldCreateWaypoint = false;
            createWaypoint();
          }
          
          updateViews();
        }
      }
      break;
      
    // Both continue prompts share this handling. Negative closes the active trip. Positive
    // continues it and then performs whichever action was pending.
    case OutdoorsApplication.DIALOG_POINT_CONTINUE: // continue trip prompt before marking a waypoint
    case OutdoorsApplication.DIALOG_TRIP_CONTINUE: // continue trip prompt before tracking
      if (resultCode == AlertDialogActivity.RESULT_NEGATIVE) {
        closeActiveTrip(true);
      }
      else if (resultCode == AlertDialogActivity.RESULT_POSITIVE) {
        getOutdoorsApplication().continueActiveTrip();
        if (shouldStartTracking) {
          shouldStartTracking = false;
          startTracking();
        }
        
        if (shouldCreateWaypoint) {
          shouldCreateWaypoint = false;
          createWaypoint();
        }
      }
      break;
      
    // Creates a brand-new POI from the dialog's name, description and coordinates. Altitude is not
    // passed.
    case OutdoorsApplication.DIALOG_POSITION_PROMPT: // mark POI
      if (resultCode == DialogActivityFragment.DIALOG_OK) {
        Bundle extras = data.getExtras();
        if (null != extras) {
          markWaypoint(extras.getString("name"),
              extras.getString("desc"),
              new GeodeticCoordinate(extras.getDouble("lat"),
                  extras.getDouble("long")));
        }
      }
      break;
      
    // Closes the active trip and opens the create dialog immediately, so the user goes straight on
    // to naming a new trip.
    case OutdoorsApplication.ALERT_TRIP_CLOSE_AND_CREATE: // delete trip
      if (resultCode == AlertDialogActivity.RESULT_POSITIVE) {
        reallyCloseActiveTrip();
        openCreateTripDialog();
      }
      break;
      
    // The POI is flagged for deletion and the trip is saved with its revision number before it
    // leaves the in-memory list. For a POI with a server id when forced syncing is on, a sync is
    // requested and the POI is only removed from the point list. Otherwise removePOI is used. On
    // the UI thread, runOnUiThread runs the Runnable at once, so the sync starts before the
    // removal.
    case OutdoorsApplication.ALERT_POI_DELETE: // delete waypoint
      if (resultCode == AlertDialogActivity.RESULT_POSITIVE) {
        currentEditablePoi.setToDelete(true);

        TripManager.getInstance().saveTrip(currentTrip);
        ((SQLiteTripManager)TripManager.getInstance()).updateTripRevisionNum(currentTrip.getId(), currentTrip.getRevisionNumber());

        if (forceSyncingUponTripChanged && currentEditablePoi.getServerId() != PointOfInterest.UNINITIALIZED) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              startSyncingTrips();
            }
          });
          currentTrip.getPoints().remove(currentEditablePoi);
        } else {
          currentTrip.removePOI(currentEditablePoi);
        }

        updatedTrip();

        // The field is cleared before checkForDeletingCurrentWaypoint, which still receives the
        // deleted POI through the local copy.
        PointOfInterest deletedPoi = currentEditablePoi;
        currentEditablePoi = null;
        checkForDeletingCurrentWaypoint(deletedPoi); 
      }
      break;
      
    // A change is flagged only when the new text differs and is not simply an empty string
    // replacing a null value. For example, a null old name with a new "" gives false, while an old
    // "A" with a new "" gives true. Both extras must be non-null because equals is called on them.
    case OutdoorsApplication.DIALOG_TRACK_EDIT: // edit track
      if (resultCode == DialogActivityFragment.DIALOG_OK) {
        Bundle extras = data.getExtras();
        if (null != extras) {
          if (currentTrack != null) {
            String name = extras.getString("trackName");
            boolean nameUpdated = !name.equals(currentTrack.getName()) && (0 != name.length() || null != currentTrack.getName());
            currentTrack.setName(name, nameUpdated);

            String desc = extras.getString("trackDesc");
            boolean descUpdated = !desc.equals(currentTrack.getDescription()) && (0 != desc.length() || null != currentTrack.getDescription());
            currentTrack.setDescription(desc, descUpdated);

            ((SQLiteTripManager)TripManager.getInstance()).updateTrack(currentTrack);
            if (forceSyncingUponTripChanged && currentTrack.getServerId() != Track.UNINITIALIZED) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  startSyncingTrips();
                }
              });
            }
            updatedTrip();
          }
        }
      }
      break;

    // Mirrors the POI delete. The track is flagged and saved first, then either dropped from the
    // track list with a sync, or removed through removeTrack. The field is cleared before
    // notifying the fragment.
    case OutdoorsApplication.ALERT_TRACK_DELETE: // delete track
      if (resultCode == AlertDialogActivity.RESULT_POSITIVE) {
        currentTrack.setToDelete(true);

        TripManager.getInstance().saveTrip(currentTrip);
        ((SQLiteTripManager)TripManager.getInstance()).updateTripRevisionNum(currentTrip.getId(), currentTrip.getRevisionNumber());

        if (forceSyncingUponTripChanged && currentTrack.getServerId() != Track.UNINITIALIZED) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              startSyncingTrips();
            }
          });
          currentTrip.getTracks().remove(currentTrack);
        } else {
          currentTrip.removeTrack(currentTrack);
        }
        currentTrack = null;
        updatedTrip();
      }
      break;

    // Only a result code of exactly 1 counts as a chosen goto location.
    case OutdoorsApplication.GOTO_REQUEST: // goto location
      if (resultCode == 1) {
        updatedGotoLocation();
        updateViews();
      }
      break;
      
    // Name and description use the same change test as the track edit. Latitude and longitude are
    // flagged on any exact double difference. The trip is saved and re-revisioned before the
    // optional sync and the fragment refresh.
    case OutdoorsApplication.DIALOG_EDIT_POSITION_PROMPT: // edit waypoint
      if (resultCode == DialogActivityFragment.DIALOG_OK && data.getExtras() != null) {
        String name = data.getExtras().getString("name");
        String desc = data.getExtras().getString("desc");
        double lat = data.getExtras().getDouble("lat");
        double lon = data.getExtras().getDouble("long");
                        
        this.currentEditablePoi.setName(name, (!name.equals(currentEditablePoi.getName()) && (0 != name.length() || null != currentEditablePoi.getName())));
        this.currentEditablePoi.setDescription(desc, (!desc.equals(currentEditablePoi.getDescription()) && (0 != desc.length() || null != currentEditablePoi.getDescription())));

        this.currentEditablePoi.setLatitude(lat, lat != currentEditablePoi.getLatitude());
        this.currentEditablePoi.setLongitude(lon, lon != currentEditablePoi.getLongitude());

        
        TripManager.getInstance().saveTrip(currentTrip);
        ((SQLiteTripManager)TripManager.getInstance()).updateTripRevisionNum(currentTrip.getId(), currentTrip.getRevisionNumber());

        if (forceSyncingUponTripChanged && currentEditablePoi.getServerId() != PointOfInterest.UNINITIALIZED) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              startSyncingTrips();
            }
          });
        }

        updatedTrip();
        
        // Lets the current-waypoint logic refresh if the edited POI is the one currently targeted.
        checkUpdateCurrentWaypoint(currentEditablePoi);
      }
      break;
      
    // Stores the pending media POI using the position the user confirmed.
    case OutdoorsApplication.DIALOG_ADD__MEDIA_POSITION_PROMPT: // add media POI
      if (resultCode == DialogActivityFragment.DIALOG_OK) {
        Bundle extras = data.getExtras();
        if (null != extras) {
          addCurrentEditablePoi(extras.getString("name"),
              extras.getString("desc"),
              new GeodeticCoordinate(extras.getDouble("lat"),
                  extras.getDouble("long")));
        }
      }
      break;
      
    case OutdoorsApplication.CHANGE_LOCATION_REQUEST:
      if (RESULT_OK == resultCode) {
        locationChanged();
      }
      break;
    // The MediaStore row from takePhoto is the default target. A URI returned by the camera
    // replaces it. On cancel, the pre-inserted row is deleted so no empty image entry is left
    // behind.
    case MediaActivity.TAKE_PHOTO: // take picture
      if (resultCode == RESULT_OK && photoUri != null) {
        if (data != null && data.getData() != null) {
          photoUri = data.getData();
        }
        int size = getSize(photoUri);
        photoTaken(photoUri.toString(), size);
        photoUri = null;
      } else if (resultCode == RESULT_CANCELED && photoUri != null) {
        getContentResolver().delete(photoUri, null, null);
        photoUri = null;
      }
      break;
    // The video URI comes only from the returned Intent. There is no pre-inserted row to clean up
    // when the capture is cancelled.
    case MediaActivity.VIDEO_CAPTURE: // take video
      if (resultCode == RESULT_OK && data != null) {
        Uri videoUri = data.getData();
        int size = getSize(videoUri);
        videoRecorded(videoUri.toString(), size);
      }
      break;
    // The recorder's returned URI is sized, then turned into a media POI.
    case RECORD_AUDIO:
      if (resultCode == RESULT_OK) {
        Debug.debugWrite("onActivityResult returned audioUri  = " + data.getDataString());
        Uri audioUri = data.getData();
        int size = getSize(audioUri);
        Debug.debugWrite("onActivityResult audioUri" + audioUri + "Size=" + size);
        audioRecorded(audioUri.toString(), size);
      }
      break;
    default:
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  @Override
  protected void onDestroy() {
    System.gc();
    System.runFinalization();
    System.gc();
    super.onDestroy();
  }
  
  /**
   * With an active trip, the last good recorded position is used. Without one, an earlier
   * currentEditPosition is kept. The fast fix is read only when the field is still null, and a
   * toast is shown when both sources give nothing.
   */
  public void markWaypoint() {
    if (getOutdoorsApplication().tripActive()) {
      // Use the last good recorded position.
      currentEditPosition = LocationManager.getActiveLocationManager().getLastGoodPosition();
    }
    
    // fall back to the fast fix position
    if (currentEditPosition == null) {
      currentEditPosition = LocationManager.getActiveLocationManager().getFastFixPosition();
    }
    
    if (currentEditPosition == null) {
      Toast.makeText(this, R.string.no_valid_location, Toast.LENGTH_LONG).show();
    } else {
      createWaypoint();
    }
  }
  
  /**
   * A running recording is paused. Otherwise tracking is requested, and it starts here only if
   * ensureActiveTrip allows it at once.
   */
  public void toggleTracking() {
    if ( getOutdoorsApplication().isRecording()) {
      pauseTracking();
    } else {
      shouldStartTracking = true;
      if (ensureActiveTrip(OutdoorsApplication.DIALOG_TRIP_CONTINUE, // continue trip prompt before tracking
          R.string.track_continue_message)) {
        startTracking();
      }
    }
  }
  
  /**
   * Does nothing without a current trip. A paused recorder is resumed rather than restarted, so
   * the recording carries on instead of beginning again.
   */
  protected void startTracking() {
    if ( getOutdoorsApplication().getCurrentTrip() != null ) {
      ensureRecordingService();
      LocationManager.getActiveLocationManager().setTracking(true);
      ActivityRecorder ar = getOutdoorsApplication().getActivityRecorder();
      if ( ar.isPaused()) {
        ar.resume();
      } else {
        ar.start();
      }
      showNotification();
      startedTracking();
    }
  }
  
  /**
   * Looks up the fragment tagged "toolfragment". The result is null when that fragment is not
   * attached, which is why every notify helper below checks for null.
   */
  protected OutdoorsFragment getToolFragment() {
    return (OutdoorsFragment)this.getSupportFragmentManager().findFragmentByTag("toolfragment");
  }
  
  /**
   * The superclass pauses the recording, and the fragment is told afterwards.
   */
  @Override
  protected void pauseTracking() {
    super.pauseTracking();
    pausedTracking();
  }
  
  /**
   * Creates a POI with every dirty-flag bit set. Its order is the current point count, so with 3
   * points it gets order 3 and is appended last. It is added to the recorder's trip, not the
   * application's current trip, and that trip is saved.
   */
  public void markWaypoint(String name, String desc, GeodeticCoordinate location) {
    PointOfInterest poi = new PointOfInterest();
    poi.setDirtyFlags(Integer.MAX_VALUE);
    poi.setName(name);
    poi.setDescription(desc);
    poi.setLatitude(location.getLatitude());
    poi.setLongitude(location.getLongitude());
    
    Trip poiTrip = getOutdoorsApplication().getActivityRecorder().getCurrentTrip();
    poi.setOrderInTrip(poiTrip.getPoints().size());
    poiTrip.getPoints().addElement(poi);
    TripManager.getInstance().saveTrip(poiTrip);
    
    updatedPOIs();
    
    // Clears the pending-waypoint flag that createWaypoint set.
    shouldCreateWaypoint = false;
  }
  
  /**
   * Precondition: currentEditablePoi is non-null. Its existing media is kept, and it is appended
   * to the application's current trip with order equal to the point count.
   */
  public void addCurrentEditablePoi(String name, String desc, GeodeticCoordinate location) {
    currentEditablePoi.setName(name);
    currentEditablePoi.setDescription(desc);

    currentEditablePoi.setLatitude(location.getLatitude());
    currentEditablePoi.setLongitude(location.getLongitude());

    Trip poiTrip = getOutdoorsApplication().getCurrentTrip();
    currentEditablePoi.setOrderInTrip(poiTrip.getPoints().size());
    poiTrip.getPoints().addElement(currentEditablePoi);
    TripManager.getInstance().saveTrip(poiTrip);

    updatedPOIs();
  }
  
  /**
   * Closes any existing recorder and resets the track mode before replacing it with a new recorder
   * for the chosen activity. The new trip is named and saved, a weather fetch is started, the
   * recorder is set up, and only then does the trip become the application's current trip.
   */
  protected void createActiveTrip(final int activityType,
      String tripName, final String animalPhysicalType) {
    Activity activity = ActivityManager.getActivityById(activityType);
    
    ActivityRecorder recorder = getOutdoorsApplication().getActivityRecorder();
        
    if (recorder != null) {
      recorder.close();
      ((AndroidLocationManager)LocationManager.getActiveLocationManager()).setTrackMode(defaultTrackMode());
    }
    
    ActivityRecorder ar = new ActivityRecorder(activity);
    getOutdoorsApplication().setActivityRecorder(ar);
    
    Trip trip = ar.getCurrentTrip();
    trip.setName(tripName);
    TripManager.getInstance().saveTrip(trip);
    
    storeCurrentWeatherData(trip);
    
    ar.setup();
    
    getOutdoorsApplication().setCurrentTrip(trip);
    createdTrip();
  }
  
  /**
   * Each notify helper forwards to the tool fragment and silently does nothing while the fragment
   * is absent.
   */
  protected void locationChanged() {
    OutdoorsFragment f = getToolFragment();
    if (null != f) {
      f.locationChanged();
    }
  }
  
  protected void updatedPOIs() {
    OutdoorsFragment f = getToolFragment();
    if (null != f) {
      f.updatedPOIs();
    }
  }
  
  protected void updatedWaypoint() {
    OutdoorsFragment f = getToolFragment();
    if (null != f) {
      f.updatedWaypoint();
    }
  }
  
  protected void updatedTrip() {
    OutdoorsFragment f = getToolFragment();
    if (null != f) {
      f.updatedTrip();
    }
  }


  /**
   * Empty hook that subclasses can override. It is called on a successful GOTO_REQUEST result.
   */
  protected void updatedGotoLocation() {
  }

  protected void updateViews() {
    OutdoorsFragment f = getToolFragment();
    if (null != f) {
      f.updateViews();
    }
  }
  
  protected void pausedTracking() {
    OutdoorsFragment f = getToolFragment();
    if (null != f) {
      f.pausedTracking();
    }
  }
  
  protected void startedTracking() {
    OutdoorsFragment f = getToolFragment();
    if (null != f) {
      f.startedTracking();
    }
  }
  
  protected void createdTrip() {
    OutdoorsFragment f = getToolFragment();
    if (null != f) {
      f.createdTrip();
    }
  }
  
  /**
   * Precondition: currentEditPosition is non-null. The POI includes altitude, unlike the
   * dialog-built POIs.
   */
  protected PointOfInterest getPOI() {
    PointOfInterest poi = new PointOfInterest(currentEditPosition.getLatitude(), currentEditPosition.getLongitude(), currentEditPosition.getAltitude());
    return poi;
  }
  
  /**
   * Switches the pending action to a waypoint, then shows the mark dialog directly when a trip is
   * already usable.
   */
  public void createWaypoint() {
    shouldStartTracking = false;
    shouldCreateWaypoint = true;
    if (ensureActiveTrip(OutdoorsApplication.DIALOG_POINT_CONTINUE, // continue trip prompt before marking a waypoint
          R.string.point_continue_message)) {
      showDialog(OutdoorsApplication.DIALOG_MARK_PROMPT); // show the mark dialog.
    }
  }
  
  /**
   * Requires a current trip. The gallery opens only when the trip has points, and this activity
   * then finishes. Otherwise a toast is shown.
   */
  public void openGallery() {
    if (getOutdoorsApplication().getCurrentTrip().getPoints().size() != 0) {
      Intent intent = new Intent(this, GalleryActivity.class);
      this.startActivity(intent);
      finish();
    } else {
      Toast.makeText(this, R.string.nomedia_in_trip, Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * Without a login, it prompts for login or registration. When no sync and no trip save is in
   * progress, it starts TripSyncService. Otherwise it asks the user to wait.
   */
  public void startSyncingTrips() {
    if (!getOutdoorsApplication().getLoginManager().isUserLoggedIn()) {
      promptLoginRegister();
    } else if (!OnlineTripManager.getInstance().isSyncing() && !OnlineTripManager.getInstance().isSavingTrip()){
      Intent intent = new Intent(this, TripSyncService.class);
      startService(intent);
      tripSyncStarted();
    } else {
      Toast.makeText(this, R.string.sync_notification_wait, Toast.LENGTH_LONG).show();
    }
  }

  protected void tripSyncStarted() {
    // No code here, but offer overriding subclasses for behaviour.
  }
  
  /**
   * Reached on the UI thread through the callback built in registerSyncHandler.
   */
  protected void tripSyncFinished(Object result, String callbackType) {
    // No code here, but offer overriding subclasses for behaviour.
  }
  
  /**
   * The handler is built once and reused until unregistered. Its callback posts tripSyncFinished
   * to the UI thread and returns true.
   */
  protected void registerSyncHandler() {
    if (null == tripSyncHandler) {
      tripSyncHandler = new CallbackHandler() {
        @Override
        public boolean callbackAction(final Object result, final String callbackType) {
          // Dispatch change to UI thread.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              tripSyncFinished(result, callbackType);
            }
          });
          return true;
        }
      };
    }
    TripSyncService.registerListener(tripSyncHandler);
  }
  
  /**
   * The field is cleared, so the next onResume builds and registers a fresh handler.
   */
  protected void unregisterSyncHandler() {
    if (null != tripSyncHandler) {
      TripSyncService.removeListner(tripSyncHandler);
      tripSyncHandler = null;
    }
  }
  
  /**
   * Builds managed dialogs by id. The Activity keeps each built dialog and reuses it until
   * removeDialog, while onPrepareDialog refreshes its content on each show.
   */
  @Override
  public Dialog onCreateDialog(int id) {
    Dialog dialog;
    
    switch (id) {
    case OutdoorsApplication.DIALOG_POI_INFO:
      dialog = new Dialog(TrackingBaseActivity.this, R.style.DefaultDialogTheme);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_popup_info_details);
      Button okButton = (Button)dialog.findViewById(R.id.ok_button);
      okButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          // removeDialog discards the built dialog, so the next request rebuilds it.
          TrackingBaseActivity.this.removeDialog(OutdoorsApplication.DIALOG_POI_INFO);
        }
      });
      break;
    // The details button shows the media view when the POI has media and the info dialog
    // otherwise. The goto button targets currentEditablePoi.
    case OutdoorsApplication.DIALOG_POI_MENU:
      final Dialog menuDialog = new Dialog(this);
      menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      menuDialog.setContentView(R.layout.dialog_popup_info_menu);
      ((Button) menuDialog.findViewById(R.id.show_details_button)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          if (null != currentEditablePoi.getMedia()) {
            showDialog(OutdoorsApplication.DIALOG_VIEW_MEDIA_POSITION);
          }
          else {
            showDialog(OutdoorsApplication.DIALOG_POI_INFO);
          }
          menuDialog.dismiss();
        }
      });
      ((Button) menuDialog.findViewById(R.id.goto_button)).setOnClickListener( new View.OnClickListener() {
        public void onClick(View view) {
            setCurrentWaypointLocation(currentEditablePoi);
            menuDialog.dismiss();
        }
      });
    dialog = menuDialog;
      break;
      
    case OutdoorsApplication.DIALOG_SEARCH_LOCATION: // DIALOG_FORWARD_GEOCODE
      dialog = new ForwardGeocodingDialog(this);
      break;
      
    // Each button dismisses the mark dialog before starting its action. Mark creates a POI at the
    // current edit position.
    case OutdoorsApplication.DIALOG_MARK_PROMPT: // DIALOG_POI_MARK
      final Dialog markDialog = new Dialog(this, R.style.DefaultDialogTheme);
      markDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      markDialog.setContentView(R.layout.dialog_mark);
      Button markButton = (Button) markDialog.findViewById(R.id.mark_button);
      markButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          markDialog.dismiss();
          markPosition(getPOI());
        }
      });
      
      Button photoButton = (Button) markDialog.findViewById(R.id.photo_button);
      photoButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          markDialog.dismiss();
          takePhoto();
        }
      });
      
      Button videoButton = (Button) markDialog.findViewById(R.id.video_button);
      videoButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          markDialog.dismiss();
          takeVideo();
        }
      });
      
      ImageButton galleryButton = (ImageButton) markDialog.findViewById(R.id.gallery_button);
      galleryButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          markDialog.dismiss();
          openGallery();
        }
      });
      
      Button audioButton = (Button) markDialog.findViewById(R.id.audio_button);
      audioButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          markDialog.dismiss();
          recordAudio();
        }
      });
      
      dialog = markDialog;
      break;
    default:
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }
  
  /**
   * Fills managed dialogs with the current POI each time they are shown, because the built dialog
   * is reused.
   */
  @Override
  public void onPrepareDialog(int id, Dialog dialog) {
    switch (id) {
    case OutdoorsApplication.DIALOG_POI_INFO: {
      TextView title = (TextView) dialog.findViewById(R.id.titleText);
      title.setText(currentEditablePoi.getName());
      
      // set the description text
      Spanned details = Html.fromHtml(currentPOIText(currentEditablePoi));
      TextView infoText = (TextView) dialog.findViewById(R.id.info_text);
      infoText.setText(details);
      
      break;
    }
    // The media button is shown only for POIs that carry media.
    case OutdoorsApplication.DIALOG_POI_MENU: {
      // Dynamically adjust the menu option based on whether the POI has media.
      int visibility = View.GONE;
      if (null != currentEditablePoi.getMedia()) {
        visibility = View.VISIBLE;
      }
      View view = dialog.findViewById(R.id.show_media_button);
      view.setVisibility(visibility);
      break;
    }   
    default:
      break;
    }
    super.onPrepareDialog(id, dialog);
  }
  
  /**
   * Builds HTML with a bold location label, the location formatted with the configured format and
   * datum using "," as the separator, a bold description label, and the description, or nothing
   * when it is null.
   */
  protected String currentPOIText(PointOfInterest poi) {
    StringBuffer details = new StringBuffer(200);
    
    details.append("<b>").append(getString(R.string.location_label)).append("</b>")
           .append("<br/>")
           .append(poi.formatLocation((int) ConfigurationManager.locationFormat.get(), Datum.fromName(ConfigurationManager.datum.get()), ","))
           .append("<br/>")
           .append(" ")
           .append("<b>").append(getString(R.string.description_label)).append("</b>")
           .append("<br/>");
      
    String desc = poi.getDescription();
    details.append(null == desc ? "" : desc);
    details.append("<br/>");

    return details.toString();
  }

  /**
   * Same flow as audioRecorded, for photos with content type image/jpeg and names such as "Photo
   * 2".
   */
  public void photoTaken(String filename, int size) {
    String name = "Photo " + getOutdoorsApplication().getCurrentTrip().getNextMediaId(Media.TYPE_PHOTO);
    Media media = new Media(filename, Media.TYPE_PHOTO);
    media.setSize(size);
    media.setAuthor(ConfigurationManager.username.get());
    media.setCopyright(ConfigurationManager.username.get());
    media.setContentType("image/jpeg");
    media.setTimestamp(System.currentTimeMillis());
    PointOfInterest poi = getPOI();
    poi.setMedia(media);
    poi.setName(name);
    launchAddMediaDialogPositionPrompt(poi);
  }
  /**
   * Same flow as audioRecorded, for video with content type video/3gpp.
   */
  public void videoRecorded(String filename, int size) {
    String name = "Video " + getOutdoorsApplication().getCurrentTrip().getNextMediaId(Media.TYPE_VIDEO);
    Media media = new Media(filename, Media.TYPE_VIDEO);
    media.setSize(size);
    media.setAuthor(ConfigurationManager.username.get());
    media.setCopyright(ConfigurationManager.username.get());
    media.setContentType("video/3gpp");
    media.setTimestamp(System.currentTimeMillis());
    PointOfInterest poi = getPOI();
    poi.setMedia(media);
    poi.setName(name);
    launchAddMediaDialogPositionPrompt(poi);
  }
  /**
   * Launches the system recorder. Its result is handled under RECORD_AUDIO.
   */
  public void recordAudio() {
    Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    startActivityForResult(i, RECORD_AUDIO);
  }
  /**
   * Inserts a MediaStore image row first and keeps its URI in photoUri, so the TAKE_PHOTO case can
   * use or delete it.
   */
  public void takePhoto() {
    ContentValues values = new ContentValues(7);
    values.put(MediaStore.Images.Media.TITLE, "trip-Photo");
    values.put(MediaStore.Images.Media.DISPLAY_NAME, "trip-Photo");
    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    ((WelvavexBaseApplication)getApplication()).takePhoto(this, photoUri);
  }
  public void takeVideo() {
    ((WelvavexBaseApplication)getApplication()).takeVideo(this);
  }

  /**
   * Offers login, registration or later. A successful login assigns the current trip's server
   * owner to the logged-in user id and starts a sync unless a trip save is running. A failed login
   * does nothing.
   */
  protected void promptLoginRegister() {
    final Dialog dialog = new Dialog(this, R.style.DefaultDialogTheme);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.login_create_prompt);
    
    Button loginButton = (Button) dialog.findViewById(R.id.login_button);
    loginButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        dialog.dismiss();
        LoginManager.LoginListener listener = new LoginManager.LoginListener() {
          public void onLogin() {
            if (getOutdoorsApplication().getCurrentTrip() != null) {
              getOutdoorsApplication().getCurrentTrip().setServerOwnerId((int)ConfigurationManager.userId.get());
            }
            if (!OnlineTripManager.getInstance().isSavingTrip()) {
              Intent intent = new Intent(TrackingBaseActivity.this, TripSyncService.class);
              startService(intent);
              tripSyncStarted();
            }
          }
          public void onLoginFailed(String error) {
          }
        };
        getOutdoorsApplication().getLoginManager().login(TrackingBaseActivity.this, listener, false);
      }
    });
    
    Button createButton = (Button) dialog.findViewById(R.id.create_button);
    createButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        dialog.dismiss();
        launchRegisterActivity();
      }
    });
    
    Button cancelButton = (Button) dialog.findViewById(R.id.later_button);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    
    dialog.show();
  }
  
  /**
   * REGISTER_REQUEST has no case in this onActivityResult, so its result goes to the default
   * branch.
   */
  protected void launchRegisterActivity() {
    Intent intent = new Intent(this, RegisterActivity.class);
    startActivityForResult(intent, OutdoorsApplication.REGISTER_REQUEST);
  }
    
    /**
     * Runs only when a user location is known. The fetch runs on a new thread, and a successful
     * result is saved on the UI thread under the trip id together with the location captured at
     * call time. Failures are ignored.
     */
    protected void storeCurrentWeatherData(final Trip trip) {
      
      final AndroidWeatherManager awm = getBaseApplication().getWeatherManager();
      
      final GeodeticCoordinate lastLocation = ((AndroidLocationManager)LocationManager.getActiveLocationManager()).getUserLocation();
      if (null != lastLocation) {
        final AndroidWeatherManager.CurrentWeatherListener listener = new AndroidWeatherManager.CurrentWeatherListener() {
          
          @Override
          public void updatedCurrent(final CurrentWeather updatedWeather) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ((SQLiteTripManager)TripManager.getInstance()).saveWeatherDataForTripId(updatedWeather, trip.getId(), lastLocation.getLatitude(), lastLocation.getLongitude());
              }
            });
          }
          
          @Override
          public void fetchCurrentFailed(int response) {
          }
        };
        
        new Thread() {
          @Override
          public void run() {
            awm.getCurrentWeather(listener);
          }
        }.start();
      }
    }
    
}
