/*
 * Shows a screen with buttons that open the trip gallery, take a photo or record a video, then
 * stores the captured media in the current trip. A photo's media store entry is created before the
 * camera starts, and its URI is kept in photoUri and saved and restored with the instance state,
 * so the pending capture survives the activity being recreated. When a capture result arrives,
 * photoTaken or videoRecorded attaches a Media record to the point built in setupViews. That point
 * carries the last good GPS position. The point is appended to the trip, the trip is saved and the
 * activity finishes. Lifecycle callbacks, dialogs and activity results are passed to Kiwi, and
 * only results Kiwi does not consume are handled here.
 */
package com.welvavex.mobile.android.media;

import java.io.InputStream;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.amazon.android.Kiwi;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;

/**
 * This activity is invoked to take a photo or a video.
 */
public class MediaActivity extends WelvavexBaseActivity {
	
	/**
	 * Request codes matched against requestCode in onActivityResultMediaActivity.
	 */
	public static final int TAKE_PHOTO = 101;
	public static final int VIDEO_CAPTURE = 100;
	/**
	 * Bundle key under which onSaveInstanceState stores photoUri and onRestoreInstanceState reads
	 * it back.
	 */
	private static final String URI = "com.welvavex.mobile.android.media.URI";
	private Trip trip;
	/**
	 * Built once in setupViews; since photoTaken and videoRecorded both finish the activity, each
	 * instance adds at most this one point to the trip.
	 */
	private PointOfInterest point;
	private GpsFixData positionStamp;
	/**
	 * Set by takePicture and read when the capture result arrives; it is cleared once that result
	 * is handled, whether saved or cancelled.
	 */
	private Uri photoUri;

	
	/**
	 * Opens the content URI through the content resolver and returns the count the stream reports
	 * from available(); if opening or reading fails, the exception is printed and 0 is returned,
	 * and the stream is closed in every case.
	 */
	private int getSize(Uri uri) {
		int available = 0;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			available = in.available();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return available;
	}
	
	private void setupViews() {
		// Setup the button click callbacks.
		((Button)findViewById(R.id.menu_gallery_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Navigate to the gallery activity.
				if(trip.getPoints().size() != 0)
				{
					Intent i = new Intent(MediaActivity.this, GalleryActivity.class);
					startActivity(i);
					finish();
				}
				else
				{
					showToast(R.string.nomedia_in_trip);
				}
			}
		});

		Debug.debugWrite("MediaActivity:setupViews called.. getting the last know positionStamp.");
		
		// With a fix, the point gets its coordinates; without one, a point with no coordinates is
		// used and its dirty flags are set to Integer.MAX_VALUE, which sets every bit except the
		// sign bit.
		positionStamp= LocationManager.getActiveLocationManager().getLastGoodPosition();
		if(positionStamp!= null){
			point=new PointOfInterest(positionStamp.getLatitude(), positionStamp.getLongitude(), positionStamp.getAltitude());
			
		} else {
			point=new PointOfInterest();
			point.setDirtyFlags(Integer.MAX_VALUE);
		}
		
		Debug.debugWrite("MediaActivity:setupViews called.. getting the tripObject .");
		
		// The listeners above read trip only when clicked, which happens after this assignment.
		trip=getBaseApplication().getCurrentTrip();
		
		Debug.debugWrite("MediaActivity:setupViews called.. trip.getId() "+trip.getId());
		
		
		((Button)findViewById(R.id.menu_take_photo_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An UnsupportedOperationException from the capture call is shown to the user as
				// the no-SD-card message.
				try
				{
					takePicture();
				}catch(UnsupportedOperationException unSupOp_Exp)
				{
					showToast(R.string.error_no_sd_card);
				}
			}
		});

		((Button)findViewById(R.id.menu_take_video_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try
				{
					takeVideo();
				}catch(UnsupportedOperationException unSupOp_Exp)
				{
					showToast(R.string.error_no_sd_card);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Kiwi sees each result first; this activity handles it only when Kiwi returns false.
		if(!Kiwi.onActivityResult(this, requestCode, resultCode, data))
		{
			onActivityResultMediaActivity(requestCode, resultCode, data);
		}
		
	}
	protected void onActivityResultMediaActivity(int requestCode, int resultCode,
			Intent data) {
		Debug.debugWrite("onActivityResult called - "+requestCode+" "+resultCode+" data="+data);
		if(requestCode==VIDEO_CAPTURE){
			if(resultCode==RESULT_OK){
				Uri videoUri=data.getData();			
				int size=getSize(videoUri);
				Debug.debugWrite("onActivityResult videoUri" + videoUri+ "Size="+size);
				videoRecorded(videoUri.toString(),size);
			}
		} else if(requestCode==TAKE_PHOTO){
			// The photo result is used only while a pending photoUri exists. A non-null URI
			// returned in data replaces the entry inserted by takePicture.
			if(resultCode==RESULT_OK && photoUri != null){
				Debug.debugWrite("onActivityResult orig photoUri = "+photoUri);
				if (null!= data){
					Debug.debugWrite("1.5  device. Using the data.getData as the photoUri");
					if (null!= data.getData())
					photoUri=data.getData();
				}
				Debug.debugWrite("onActivityResult photoUri" + photoUri);
				int size=getSize(photoUri);
				Debug.debugWrite("onActivityResult photoUri" + photoUri+ "Size="+size);
				photoTaken(photoUri.toString(),size);
				// Cleared so a later result cannot reuse or delete this entry again.
				photoUri=null;
			} else if (resultCode==RESULT_CANCELED && photoUri != null) { 
				// The capture was cancelled, so drop the empty media store entry.
				getContentResolver().delete(photoUri, null, null);
				photoUri = null;
			}
		} 
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and listeners are set up before Kiwi.onCreate runs.
		onCreateMediaActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}
			
	@Override
	public Dialog onCreateDialog(int id) {
	  Dialog dialog;
	  
	  // A dialog from Kiwi takes precedence over the base class for the same id.
	  if((dialog = Kiwi.onCreateDialog(this, id)) != null) {
	    return dialog;
	  }
	 
	  return super.onCreateDialog(id); 
	}
	
	protected void onCreateMediaActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_options);
		setupViews();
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
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the pending photo entry, so a result arriving after the activity was recreated
		// can still be saved or deleted.
		photoUri = (Uri)savedInstanceState.get(URI);
	}

	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  outState.putParcelable(URI, photoUri);
	  super.onSaveInstanceState(outState);	 	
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
	
	public void photoTaken(String uriPath,int size){
		Debug.debugWrite("photoTaken()-uriPath="+uriPath);
		
		Debug.debugWrite("photoTaken()-filePath = "+uriPath);
		// Labels are the type plus the trip's next media id; for example, if getNextMediaId
		// returns 3, the label is "photo3".
		String photoLabel="photo"+this.trip.getNextMediaId(Media.TYPE_PHOTO);
		Media classifiedMedia=null;
		classifiedMedia=new Media(uriPath,Media.TYPE_PHOTO);
		classifiedMedia.setSize(size);
		classifiedMedia.setAuthor(ConfigurationManager.username.get());
		classifiedMedia.setCopyright(ConfigurationManager.username.get());
		classifiedMedia.setContentType("image/jpeg");
		classifiedMedia.setTimestamp(System.currentTimeMillis());
		this.point.setMedia(classifiedMedia);
		this.point.setName(photoLabel);
		// The order is the point count before appending, so the first point gets 0 and each new
		// point follows the last.
		this.point.setOrderInTrip(this.trip.getPoints().size());
		this.trip.getPoints().addElement(this.point);
        TripManager.getInstance().saveTrip(this.trip);   
		finish();
	}

	public void takePicture(){
		ContentValues values = new ContentValues(7);
		String picName="trip-Photo";
		values.put(MediaStore.Images.Media.TITLE, picName);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, picName);
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserts an empty JPEG row in the external image store. The application then passes its
		// URI to the camera as the output target, and the row is deleted if the capture is
		// cancelled.
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		((WelvavexBaseApplication)getApplication()).takePhoto(this, photoUri);		//Opens Camera with the URI and retaining it as its media URI
	}
	public void takeVideo(){
		((WelvavexBaseApplication)getApplication()).takeVideo(this);
	}
	/**
	 * Same steps as photoTaken, with the video type, a "video/3gpp" content type, a "video" label
	 * and the URI returned by the recorder.
	 */
	public void videoRecorded(String uriPath,int size){
		Debug.debugWrite("VideoRecorded()-uriPath="+uriPath);
		String videoLabel="video"+this.trip.getNextMediaId(Media.TYPE_VIDEO);
		Media classifiedMedia= new Media(uriPath,Media.TYPE_VIDEO);
		classifiedMedia.setSize(size);
		classifiedMedia.setAuthor(ConfigurationManager.username.get());
		classifiedMedia.setCopyright(ConfigurationManager.username.get());
		classifiedMedia.setContentType("video/3gpp");
		classifiedMedia.setTimestamp(System.currentTimeMillis());
		this.point.setMedia(classifiedMedia);
		this.point.setName(videoLabel);
		this.point.setOrderInTrip(this.trip.getPoints().size());
		this.trip.getPoints().addElement(this.point);
        TripManager.getInstance().saveTrip(this.trip);
		finish();
	}
}
