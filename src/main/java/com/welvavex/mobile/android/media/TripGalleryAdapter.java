/*
 * Supplies a Gallery with one 200 by 200 image per media item found on a trip's points. At
 * construction, createIds fills the parallel arrays ids and uris, one entry per gallery position.
 * Media store URIs yield their numeric row id. Other media, whose filename is null or contains
 * "tmanager", get an index into mediaList and a uri of "tmanager_" plus the point id. getView
 * branches on that uri to load thumbnails from the media store or the SQLite trip manager, to
 * build a video frame, or to fall back to static drawables. The arrays are built only once, so
 * later changes to the trip are not shown.
 */
package com.welvavex.mobile.android.media;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.util.AdvancedVector;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;

import java.util.ArrayList;
import java.util.Iterator;

public class TripGalleryAdapter extends BaseAdapter {
	private int mGalleryItemBackground;
    private Context context;
    /**
     * Parallel to uris and indexed by gallery position; each entry holds either a media store row
     * id or a mediaList index.
     */
    private String[] ids = new String[0];
    private String[] uris = new String[0];
    /**
     * Holds only the entries that are not in the media store, looked up through ids.
     */
    private ArrayList<Media> mediaList = new ArrayList<Media>();
    private Trip trip;
    
    private void createIds()
    {
    	AdvancedVector points = trip.getPoints();
		
    	ArrayList<String> temp_ids = new ArrayList<String>();
    	ArrayList<String> temp_uris = new ArrayList<String>();
    	
		try
		{
			for (Iterator<PointOfInterest> i = points.iterator(); i.hasNext();)
			{
				long id;
				PointOfInterest point = i.next();
				Media m = point.getMedia();
				if (null != m)
		    	{
					if (null!=m.getFilename() && m.getFilename().indexOf("tmanager") == -1 )  //Filters out the ids of uris not found on the gallery.query()
					{			
						try
						{
							id = ContentUris.parseId(Uri.parse(point.getMedia().getFilename()));
							temp_ids.add(new Long(id).toString());
							temp_uris.add(point.getMedia().getFilename());
						}
						catch(NumberFormatException ne) //To avoid the id/uris from gallery query of uris not found on the gallery.query()
						{		
							continue;
						}
					}
					else
					{
						// The id is the entry's index in mediaList, for example "2" when two
						// tripmanager entries are already present.
						temp_ids.add(new Integer(mediaList.size()).toString());
						temp_uris.add("tmanager_"+ point.getId());
						mediaList.add(m);
					}
		    	}
			}
		}
		catch (Exception e)
		{
		}
		
		// The arrays are replaced only after the scan, so they always stay the same length.
		ids = temp_ids.toArray(ids);
		uris = temp_uris.toArray(uris);
    }
    
    public int getCount() 
    {
        // Points without media, and skipped URIs, get no position, so the count can be less than
        // the number of points.
        return ids.length;
    }

    public Object getItem(int position) 
    {
        return position;
    }

    public long getItemId(int position) 
    {
        return position;
    }

    public String getURI(int position)
    {
    	return uris[position];
    }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ImageView i = new ImageView(context);
        
        String uri = uris[position];
        int index = uri.indexOf("tmanager");
        if(index != -1)
        {
			try
			{
				// For tripmanager entries, ids holds the mediaList index written by createIds.
				String type = (mediaList.get(Integer.parseInt(ids[position]))).getType();
				if(Media.TYPE_AUDIO.equals(type))	// Get a static image related to this type instead.
				{	
					i.setImageResource(R.drawable.thumbnail_audio);
				}
	    		else if(Media.TYPE_VIDEO.equals(type))	// Get a video thumbnail
	    		{
	    			
	    			if(Build.VERSION.SDK_INT <= 7) {              // if version 7 or less, we're not using thumbnail_util
	    				i.setImageResource(R.drawable.thumbnail_video);
	    			} else {                                                                                                                               
		    			String videoFilename = (mediaList.get(Integer.parseInt(ids[position]))).getFilename();
		    			if(videoFilename!=null && videoFilename.length()>0) {
		    				// The video file is resolved in the app's private files directory. The
		    				// frame is drawn first and the triangle drawable is layered on top of
		    				// it.
		    				Bitmap bm = ThumbnailUtils.createVideoThumbnail(context.getFileStreamPath(videoFilename).getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
		    				Drawable ph = context.getResources().getDrawable(R.drawable.thumbnail_video_triangle);
		                	i.setImageDrawable(new LayerDrawable(new Drawable[]{new BitmapDrawable(bm), ph}));	  			
		    			} else {
		    				i.setImageResource(R.drawable.thumbnail_video);
		    			}
	    			}
				}
	        	else	// Get photo thumbnail
	        	{
	        		// Skips "tmanager" plus the underscore; for example, "tmanager_42" has index
	        		// 0, so substring(9) gives 42 as the point id.
	        		int poiId = Integer.parseInt(uri.substring(index+"tmanager".length()+1));
	        		Bitmap bm = ((SQLiteTripManager)TripManager.getInstance()).getThumbnail(poiId);
		        	i.setImageBitmap(bm);	
	        	}
			}
			catch (Exception e)
			{
				// On any failure the ImageView is returned without an image.
				Debug.debugWrite("TGA:: unable to get bitmap from uri " + uri + ".Expt: "+e);
			}

	        
        }
		else
        {                                                                                     // _VideoRecorded()-uriPath=content://media/external/video/media/4
	        // For media store entries, ids[position] is the row id. A uri containing "video"
	        // selects video thumbnails; any other uri uses image thumbnails.
	        if(uri.indexOf("video")!=-1)
	        {
	        	
	        	Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), new Integer(ids[position]).intValue(), MediaStore.Video.Thumbnails.MINI_KIND, null);
	        	Drawable ph = context.getResources().getDrawable(R.drawable.thumbnail_video_triangle);
	        	i.setImageDrawable(new LayerDrawable(new Drawable[]{new BitmapDrawable(bm), ph}));	
	        	
	        }
	        else
	        {
	        	i.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(
	                context.getContentResolver(), 
	                new Integer(ids[position]).intValue(),
	                MediaStore.Images.Thumbnails.MINI_KIND, null)); 
	        }
        }
        
        // Every item is stretched to a fixed 200 by 200 pixel cell.
        i.setScaleType(ImageView.ScaleType.FIT_XY);
        i.setLayoutParams(new Gallery.LayoutParams(200, 200));
        
        i.setBackgroundResource(mGalleryItemBackground);
        
        return i;
    }

    public TripGalleryAdapter(Context c, Trip trip) {
    	this.trip = trip;
    	context = c;
    	
       // Reads the first HelloGallery attribute as the item background; 0 means none was set.
       TypedArray a = c.obtainStyledAttributes(R.styleable.HelloGallery);
       mGalleryItemBackground = a.getResourceId(0, 0);
      a.recycle();
      
      setupAdapter();
    }

    private void setupAdapter() {
      createIds();
    }
    
    /**
     * Valid only for positions whose uri begins with "tmanager"; for media store entries, ids
     * holds a row id rather than a mediaList index.
     */
    public void setFilename(int iPosition, String filename) {
    	// The gallery position is mapped through ids to mediaList, which holds only tripmanager
    	// entries.
    	mediaList.get(Integer.parseInt(ids[iPosition])).setFilename(filename);
    }
    
}
