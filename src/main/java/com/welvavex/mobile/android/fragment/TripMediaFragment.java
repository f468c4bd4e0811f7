package com.welvavex.mobile.android.fragment;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.WelvavexFragment;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.restapi.GetMedia;

import java.io.FileOutputStream;
import java.util.Hashtable;

public class TripMediaFragment extends WelvavexFragment {
	protected Trip trip;
	
	//Message codes for downloaded media, and the file a downloaded image is stored in while it is viewed
	protected final int THUMBNAIL_DOWNLOADED = 1;
	protected final int MEDIA_DOWNLOADED = 2;
	protected final int ERROR = 3;
	private final String TEMP_MEDIA_FILE = "temporary_media";
	
	private static Hashtable<String, Integer> imageSizes = new Hashtable<String, Integer>();
	static{
		imageSizes.put("Size32x32", 32);
		imageSizes.put("Size48x48", 48);
		imageSizes.put("Size69x54", 54);
		imageSizes.put("Size97x97", 97);
		imageSizes.put("Size100x80", 80);
		imageSizes.put("Size120x120", 120);
		imageSizes.put("Size265x180", 180);
		imageSizes.put("Size640x480", 480);
		
	}
	
	private int mediaPerRow = 3;
	private int maxInitialMediaDisplayed = 6;
	private int maxDownloadedMediaDisplayed = 30;
	private String thumbnailSize = "Size97x97";
	
	//The image thumbnails come from the network and that runs on another thread
	//Use a handler to move the images back to the UI thread
	
	protected ProgressDialog progress;
	private LinearLayout mediaContainer;
	private LinearLayout moreContainer;
	private LinearLayout row;
	private int mediaCount = 0;
	

	
	private Handler thumbnailHandler =  new Handler() {
	   public void handleMessage(Message msg) {
		   if (getActivity() == null)
			   return;
		   if (msg.what == THUMBNAIL_DOWNLOADED) {
			   Media md = (Media)msg.obj;
			   Bundle bData = msg.getData(); 
			   byte[] data = bData.getByteArray("data");
			   Bitmap b = data == null ? null : BitmapFactory.decodeByteArray(data,0,data.length);
			   ImageView iv = setupThumbnail(md, b);
			   if (b != null)
				   b.recycle();
			   setupPhotoThumbnail(md, iv);
		   }else if (msg.what == ERROR) {
			   ((WelvavexBaseActivity)getActivity()).showToast(R.string.errorUnexpected);
			   if (progress != null)
				   progress.dismiss();
		   }
	   }
	};
	
	
	/**
	 * @return the image view created 
	 */
	private ImageView setupThumbnail(final Media md, Bitmap b) {
		
	
		mediaCount++;
		Bitmap resized = b;
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		float scale  = metrics.density;

		int thumb_size = (int) (imageSizes.get(thumbnailSize) * scale);
					
		LayoutParams params =  new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f);
		int margin = 10;
		params.setMargins(margin, margin, margin, margin);
		
		params.width = thumb_size;
		params.height = thumb_size;

		ImageView iv = new ImageView(getActivity());
		if(Media.TYPE_AUDIO.equals(md.getType())) {	
					iv.setImageResource(R.drawable.thumbnail_audio);				
		} else if(Media.TYPE_VIDEO.equals(md.getType())) { 
			
			String mediaURIString = md.getFilename();
			if(mediaURIString != null && mediaURIString.length() > 0) {
				long id = ContentUris.parseId(Uri.parse(mediaURIString));
				Bitmap videoThumbnail = MediaStore.Video.Thumbnails.getThumbnail(getActivity().getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
				
				if (videoThumbnail == null) {
					//No thumbnail could be generated for the video URI
					iv.setImageResource(R.drawable.thumbnail_video);
				} else {
					Drawable d = getActivity().getResources().getDrawable(R.drawable.thumbnail_video_triangle);
					Drawable[] layers = new Drawable[2];
					
					layers[0] = new BitmapDrawable(scaleThumbnail(videoThumbnail, thumb_size));
					layers[1] = d;

					LayerDrawable ld = new LayerDrawable(layers);
					iv.setImageDrawable(ld);
				}
			} else {
				//This will happen if the POI doesn't have a URI to the video file
				iv.setImageResource(R.drawable.thumbnail_video);
			}

		} else {
			if(b != null) {
				resized = scaleThumbnail(b, thumb_size);				
				iv.setImageBitmap(resized);
			} 			
		}
		
		row.addView(iv, params);

		if(mediaCount == maxInitialMediaDisplayed) {			

			moreContainer.setOrientation(LinearLayout.VERTICAL);
			moreContainer.setVisibility(View.GONE);
			final TextView more = new TextView(getActivity());
		
			LayoutParams moreParams =  new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1.0f);
			moreParams.setMargins(0, 0, 0, 5);
			more.setGravity(Gravity.CENTER_HORIZONTAL);
			more.setTextColor(Color.WHITE);
			more.setText("Show More");
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					more.setVisibility(View.GONE);
					moreContainer.setVisibility(View.VISIBLE);
				}
			});
			mediaContainer.addView(more,moreParams); 
			mediaContainer.addView(moreContainer);
		}
		
		if(mediaCount%mediaPerRow == 0) {
			row = new LinearLayout(getActivity());
			if (mediaCount >= maxInitialMediaDisplayed)
				moreContainer.addView(row);
			else
				mediaContainer.addView(row);
		}
					
		return iv;
	}
	
	/**
	 * setup all the media for this trip.
	 */
	private void setupTripMedia() {
		
		if(trip == null || mediaContainer == null)
			return;
		
		//Is this a local trip or a trip downloaded from the service?  Need to take two approaches to get the media
		long tripLocalId = TripManager.getInstance().getTripLocalIdByServerId(trip.getServerId());
		boolean localTrip = tripLocalId != -1;
		
		row = new LinearLayout(getActivity());
		mediaContainer.addView(row);
		
		moreContainer = new LinearLayout(getActivity());
		Bitmap fileThumbnail = null;
		
		if (localTrip) {
			for (int i=0; i < trip.getPoints().size();i++) {	//Loop through all the trip POIs
				final PointOfInterest p= (PointOfInterest)trip.getPoints().elementAt(i);
				
				if (p.getId() == PointOfInterest.UNINITIALIZED) {
					continue;
				} else if (p.getMedia() == null || p.getMedia().getFilename() == null) {
					continue;
				}
				
				if (Media.TYPE_PHOTO.equals(p.getMedia().getType())) {
					try{
						fileThumbnail = MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(),
								ContentUris.parseId(Uri.parse(p.getMedia().getFilename())), MediaStore.Images.Thumbnails.MICRO_KIND, null);
					}
					catch(OutOfMemoryError oome){
						Debug.debugWrite("Out of memory error occurred generating media thumbnail: " + p.getMedia().getFilename());
					}
				} 
				
				ImageView iv = setupThumbnail(p.getMedia(), fileThumbnail);
				
				if(fileThumbnail != null) {
					fileThumbnail.recycle();
					fileThumbnail = null;
				}
				
				//Photos whose filename points into the trip manager's storage are opened from the
				//file name stored with the POI in the database.
				if (Media.TYPE_PHOTO.equals(p.getMedia().getType()) && p.getMedia().getFilename().indexOf("tmanager") != -1) {
					String filename = null;
					Cursor c = ((SQLiteTripManager)TripManager.getInstance()).getPoi(p.getId());
					try{
						if(c.moveToFirst() && c.getString(c.getColumnIndex("file_name")) != null)
							filename = c.getString(c.getColumnIndex("file_name"));
					}finally{
						if(c != null)
							c.close();
					}
					if (filename == null)
						continue;
					final Uri filenameUri = Uri.fromFile(getActivity().getFileStreamPath(filename));
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							viewMedia(filenameUri, p.getMedia().getType());
						}
					});
				} else {
					//Otherwise the filename is used as the media URI
					final Uri uri = Uri.parse(p.getMedia().getFilename());
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							viewMedia(uri, p.getMedia().getType());
						}
					});
				}
		
			}
		} else {
			
			int downloadCount = 0;
			//loop through the trip POIs
			for (int i=0; i < trip.getPoints().size() && downloadCount < maxDownloadedMediaDisplayed;i++) {
				
				PointOfInterest p= (PointOfInterest)trip.getPoints().elementAt(i);
				
				if(p.getMedia() != null && p.getMedia().getType().equals(Media.TYPE_PHOTO)) {
					downloadCount++;
					getMedia(thumbnailHandler, p.getMedia(), true);
				}
			}
		}
	}
	
	/**
	 * Take downloaded image data and store to a file so Android can auto-detect the content type and give it the correct view
	 */
	private void storeTemporaryImage(byte[] data) {
		FileOutputStream fos = null;
		try {
			fos = getActivity().openFileOutput(TEMP_MEDIA_FILE, Context.MODE_PRIVATE);
			fos.write(data);
		} catch(Exception e) {
			Debug.debugWrite("Exception storing temporary media: " + e);
			getActivity().deleteFile(TEMP_MEDIA_FILE);
			
		} finally {
			if(fos != null)
				try {
					fos.close();
				} catch (Exception e) {

				}
		}
	}
	
	/**
	 * Bring up the correct kind of viewer for a given content type
	 */
	private final void viewMedia(Uri filename,String type) {
		if (Media.TYPE_PHOTO.equals(type)) {
			try {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(filename, "image/*");
				startActivity(viewIntent);

			} catch (Exception e) {
				Debug.debugWrite("GA:: exception viewing photo: " + e);
			}
		} else if (Media.TYPE_AUDIO.equals(type)) {
			try {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(filename, "audio/*");
				startActivity(viewIntent);

			} catch (Exception e) {
				Debug.debugWrite("GA:: exception viewing audio: " + e);
			}
		} else if (Media.TYPE_VIDEO.equals(type)) {
			try {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(filename, "video/*");
				startActivity(viewIntent);

			} catch (Exception e) {
				Debug.debugWrite("GA:: exception viewing video: " + e);
			}
		} 
	}

	
	/**
	 * Retrieve the bytes of an image from the service
	 * @param mediaHandler a handler to deliver the byte array to on a particular UI thread
	 * @param media a Media object representing the media (pictures or video) being retrieved
	 * @param thumbnail true if you want the thumbnail size, false if you want full size.
	 */
	protected void getMedia(final Handler mediaHandler, final Media media, final boolean thumbnail) {
		final GetMedia getMedia = new GetMedia(new RestAPISuccessFailureListener() {
				@Override
				public void onRestAPIMethodCallSuccess(RestAPIMethod
						restAPIMethod) {
					byte[] pic = ((GetMedia)restAPIMethod).getData();
					Message msg = new Message();
					msg.what = thumbnail?THUMBNAIL_DOWNLOADED:MEDIA_DOWNLOADED;
					msg.obj = media;
					Bundle data = new Bundle();
					data.putByteArray("data", pic);
					msg.setData(data);
					mediaHandler.sendMessage(msg);
				}
	
				@Override
				public void onRestAPIMethodCallFailure(RestAPIMethod restAPIMethod, Exception e) {
					mediaHandler.sendEmptyMessage(ERROR);
					e.printStackTrace();
					
				}
		}, media, thumbnail?thumbnailSize:null);
		
		getMedia.execute();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupTripMedia();
	}
	
	/**
	 *  Helper Function
	 */
	protected Bitmap scaleThumbnail(Bitmap bitmap, int desiredWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) desiredWidth) / width;
		float scaleHeight = ((float) desiredWidth) / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * @param maxDownloadedMediaDisplayed Use to limit the number of media (photos or video) retrieved from the service
	 * only applies to trips downloaded from web service and might be useful for limiting bandwidth usage
	 */
	public void setMaxDownloadedMediaDisplayed(int maxDownloadedMediaDisplayed) {
		this.maxDownloadedMediaDisplayed = maxDownloadedMediaDisplayed;
	}


	/**
	 * @param maxInitialMediaDisplayed Use the parameter to display only a certain amount of media;
	 * the rest is shown after tapping "Show More".  Good for visually keeping the display clean and not having to
	 * add scroll bars for horizontal scrolling
	 */
	public void setMaxInitialMediaDisplayed(int maxInitialMediaDisplayed) {
		this.maxInitialMediaDisplayed = maxInitialMediaDisplayed;
	}
	

	/**
	 * @param mediaContainer the container to put media in
	 */
	public void setMediaContainer(LinearLayout mediaContainer) {
		this.mediaContainer = mediaContainer;
	}


	/**
	 * @param mediaPerRow the number of media objects to display per line (horizontal direction).
	 * This setting will drive the need for horizontal scrollbars
	 */
	public void setMediaPerRow(int mediaPerRow) {
		this.mediaPerRow = mediaPerRow;
	}


	/**
	 * @param thumbnailSize
	 * a size key such as "Size120x120" or "Size48x48"
	 */
	public void setThumbnailSize(String thumbnailSize) {
		this.thumbnailSize = thumbnailSize;
	}
	
	/**
	 * @param trip
	 * trip can be provided before or after activity creation
	 */
	public void setTrip(Trip trip) {
		this.trip=trip;
	}

	/**
	 *  Helper Function
	 */
	protected void setupPhotoThumbnail(final Media md, final ImageView iv) {
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progress = new ProgressDialog(getActivity(),  R.style.DefaultProgressDialogTheme);
				progress.setMessage(getString(R.string.loading));
				progress.show();
				
				Handler h = new Handler() {
					public void handleMessage(Message msg) {
						if (MEDIA_DOWNLOADED == msg.what) {
							progress.dismiss();
							Bundle bData = msg.getData(); 
							byte[] data = bData.getByteArray("data");
							storeTemporaryImage(data);
							if (!getActivity().getFileStreamPath(TEMP_MEDIA_FILE).exists()) {
								((WelvavexBaseActivity)getActivity()).showToast(R.string.errorUnexpected);
								return;
							}
							// The file is private; the viewer reads it through the provider's grant.
							Uri filenameUri = Uri.parse("content://" + MediaFileProvider.AUTHORITY + "/" + TEMP_MEDIA_FILE);
							Intent viewIntent = new Intent(Intent.ACTION_VIEW);
							viewIntent.setDataAndType(filenameUri, "image/*");
							viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(viewIntent);
						} else if (msg.what == ERROR) {
							((WelvavexBaseActivity)getActivity()).showToast(R.string.errorUnexpected);
							progress.dismiss();
						}
					}
				};
				
				getMedia(h, md, false);
			}
		});
	}

}
