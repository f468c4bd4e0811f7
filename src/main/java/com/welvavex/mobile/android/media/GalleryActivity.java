/*
 * Shows the current trip's media in a Gallery and opens a tapped item in an outside viewer. A URI
 * without "tmanager" opens directly through ACTION_VIEW; otherwise the number after it names a
 * point-of-interest row in the local trip database. When that row has a file name, the stored file
 * is viewed at once. When it has none, the media is downloaded by its server ID under a cancelable
 * progress dialog, saved through the trip manager and then viewed. Each lifecycle callback runs
 * the base activity first and then forwards to Kiwi.
 */
package com.welvavex.mobile.android.media;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.restapi.GetMedia;

import java.util.concurrent.atomic.AtomicBoolean;

public class GalleryActivity extends WelvavexBaseActivity {
	private Trip trip;
	
    public void onCreate(Bundle savedInstanceState) {
    	// The base activity and the views are set up before Kiwi.onCreate runs.
    	onCreateGalleryActivity(savedInstanceState);
    	Kiwi.onCreate(this, true);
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
    
    @Override
    public void onResume() {
    	super.onResume();
    	Kiwi.onResume(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Kiwi.onPause(this);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Kiwi.onDestroy(this);
    }
    
    protected void onCreateGalleryActivity(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	setContentView(R.layout.gallery_view);

        setupViews();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// When Kiwi reports that it handled the result, the base activity never sees it.
    	if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
	}
    
    @Override
    public Dialog onCreateDialog(int id) {
    	// Kiwi gets the first chance at every dialog ID, and only a null from it falls through to
    	// the base activity.
    	Dialog dialog = Kiwi.onCreateDialog(this, id);
    	if (dialog != null) {
    		return dialog;
    	}
    	return super.onCreateDialog(id);
    }

    private void setupViews() {
    	trip = getBaseApplication().getCurrentTrip();
    	
    	Gallery mediaGallery = (Gallery)findViewById(R.id.media_gallery);
    	final TripGalleryAdapter adapter = new TripGalleryAdapter(this, trip);
    	mediaGallery.setAdapter(adapter);
    	mediaGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView parent, View view, final int position, long id) {
    			// if the item is already downloaded, just open it, otherwise
    			// fire off a download request and load it after it downloads
    			String uri = adapter.getURI(position);
    			
    			// TODO: there need to be better URIs for the poi things.
    			int tmanagerStart = uri.indexOf("tmanager");
				if (tmanagerStart == -1) {
    			    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
    			        .parse(uri));
    			    startActivity(intent);
				}
				else {
					final int poiId = Integer.parseInt(uri.substring(tmanagerStart + "tmanager".length() + 1));
					final SQLiteTripManager tripManager = (SQLiteTripManager)TripManager.getInstance();
					Cursor poi = tripManager.getPoi(poiId);
					try {
						// With no matching row nothing opens, and the finally block still closes
						// the cursor.
						if(poi.moveToFirst()){
							String filename = null;
							if(poi.getString(poi.getColumnIndex("file_name")) != null){
								filename = poi.getString(poi.getColumnIndex("file_name"));
							}
							final String type = poi.getString(poi.getColumnIndex("type"));
							final int serverMediaId = poi.getInt(poi.getColumnIndex("server_media_id"));
							// A missing file name means the media is not stored locally yet, so it
							// is fetched first.
							if(filename == null)
							{
								final ProgressDialog dialog = new ProgressDialog(GalleryActivity.this, R.style.DefaultProgressDialogTheme);
								dialog.setMessage(getString(R.string.action_downloading));
								dialog.setCancelable(true);
								// Set when the user cancels, so a download that still completes
								// afterwards is neither saved nor shown.
								final AtomicBoolean canceled = new AtomicBoolean();
								canceled.set(false);
								RestAPISuccessFailureListener listener = new RestAPISuccessFailureListener() {
									
									@Override
									public void onRestAPIMethodCallSuccess(RestAPIMethod method) {
										dialog.dismiss();
										if (!canceled.get()) {
											GetMedia mediaGetter = (GetMedia)method;
											byte[] data = mediaGetter.getData();
											// Storing the bytes yields the local file name.
											// Recording it in the adapter lets the next tap on
											// this item open the file without another download.
											String filename = tripManager.updateMedia(data, poiId);
											adapter.setFilename(position, filename);
											viewMedia(filename, type);
										}
									}
									
									@Override
									public void onRestAPIMethodCallFailure(RestAPIMethod method,
											Exception e) {
										dialog.dismiss();
									}
								};

								Media m = new Media(type);
								m.setServerId(serverMediaId);
								final GetMedia getMedia = new GetMedia(listener, m, "Size640x480");
								dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										// Dismissing, flagging and canceling together cover both a
										// request that stops and one whose success arrives anyway.
										dialog.dismiss();
										canceled.set(true);
										getMedia.cancel();
									}
								});
								// The dialog is shown before the request starts, so it is already
								// up when either callback dismisses it.
								dialog.show();
								getMedia.execute();
							}
							else
							{
								viewMedia(filename, type);
							}
						}
					} finally {
						if(poi != null){
							poi.close();
						}
					}
				}
    		}
    	});
    }

	/** Viewmedia - View media files.
	 *    uses the system Intents
	 */
	private final void viewMedia(String filename, String type) {
		// The name is resolved inside the app's private files folder via getFileStreamPath.
		Uri u= Uri.fromFile(GalleryActivity.this.getFileStreamPath(filename));
		// Types other than photo, audio and video open nothing. A failure to start a viewer, such
		// as no app for the type, is only logged.
		if (Media.TYPE_PHOTO.equals(type)){
			try{
			Intent viewer=new Intent(Intent.ACTION_VIEW);
			viewer.setDataAndType(u, "image/*");
			startActivity(viewer);
			}catch(Exception e){
				Debug.debugWrite("GA:: exception viewing photo: " + e, true);
			}
		}else if (Media.TYPE_AUDIO.equals(type)){
			//audio file
			try{
				Intent viewer=new Intent(Intent.ACTION_VIEW);
				viewer.setDataAndType(u, "audio/*");
				startActivity(viewer);
			}catch(Exception e){
				Debug.debugWrite("GA:: exception viewing audio: " + e, true);
			}
		}else if (Media.TYPE_VIDEO.equals(type)){
			//Video file
			try{
				Intent viewer=new Intent(Intent.ACTION_VIEW);
				viewer.setDataAndType(u, "video/*");
				startActivity(viewer);
			}catch(Exception e){
				Debug.debugWrite("GA:: exception viewing video: " + e, true);
			}
		}
	}
}
