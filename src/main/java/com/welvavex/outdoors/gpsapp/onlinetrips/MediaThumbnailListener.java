/*
 * Stores a downloaded media thumbnail for a POI, then wakes the thread waiting on the shared lock.
 * On Android, photo bytes are saved as a 97x97 thumbnail keyed by the POI's local id, and the
 * media filename is cleared. On other platforms, a video gets its server id as filename, and other
 * media are added to a record store whose record id becomes the filename.
 */
package com.welvavex.outdoors.gpsapp.onlinetrips;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.file.RecordStoreException;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.restapi.GetMedia;

class MediaThumbnailListener implements RestAPISuccessFailureListener
{
	private final OnlineTripManager manager;
	private final Media media;
	/**
	 * This is the POI's local id, used as the thumbnail key instead of a server id.
	 */
	private final int poiId;
	private final Object lock;

	MediaThumbnailListener(OnlineTripManager manager, Media media, int poiId, Object lock)
	{
		this.manager = manager;
		this.media = media;
		this.poiId = poiId;
		this.lock = lock;
	}

	@Override
	public void onRestAPIMethodCallFailure(RestAPIMethod restfulapimethod, Exception e)
	{
		synchronized (lock)
		{
			lock.notify();
		}
	}

	@Override
	public void onRestAPIMethodCallSuccess(RestAPIMethod restfulapimethod)
	{
		// The outer finally notifies the lock even when storing throws, so a storage error still
		// releases the waiting fetch loop.
		try
		{
		byte[] image = ((GetMedia) restfulapimethod).getData();
		if (image != null)
		{
			try
			{
				if ((ConfigurationManager.isAndroid.get() == true))
				{
					if (Media.TYPE_PHOTO.equals(media.getType()))
					{
						TripManager.getInstance().saveThumbnail(image, poiId,
								97, 97);

					}
					media.setFilename(null);
				}
				else // not Android
				{
					if (Media.TYPE_VIDEO.equals(media.getType()))
					{// videos are referenced by their server id
						media.setFilename(media.getServerId() + "");
					}
					else
					{
						try
						{
							int id = Application.getPlatformProvider()
									.openRecordStore("TOUT_MEDIA_STORE", true)
									.addRecord(image, 0, image.length);
							media.setFilename(String.valueOf(id));
						}
						catch (RecordStoreException e)
						{
							// A record store failure is only logged, and the media filename stays
							// unchanged.
							Debug.debugWrite("GetMedia not saving mediaFile for id"
									+ media.getServerId()
									+ " media.getFileName()"
									+ media.getFilename());
						}
					}
				}
			}
			finally
			{
				((GetMedia) restfulapimethod).clearData();
				System.gc();
			}
		}
		}
		finally
		{
			synchronized (lock)
			{
				lock.notify();
			}
		}
	}
}
