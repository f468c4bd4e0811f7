/*
 * Stores trips for a GPS tracking app in a local SQLite database. The data covers trip rows, their
 * points of interest with optional media, tracks with their ordered GPS points, thumbnails,
 * weather readings and a separate table of trip search results. Saving runs top-down: saveTrip
 * either inserts a new trip or updates an existing one, and both walk the trip's POIs and tracks
 * inside one transaction, so an exception rolls back the whole tree. Loading reverses this: it
 * reads a trip row by column position, then builds its POIs, tracks and track points. Server sync
 * is driven by flag bits and the dirty_flags/to_delete columns, which the query helpers read to
 * pick trips to upload, mark rows for re-upload and purge deleted data. Per-owner, per-activity
 * statistics over a time range come from SQL aggregates dispatched through getStat.
 */
package com.welvavex.allsport.tripmanager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.util.AdvancedVector;
import com.welvavex.mobile.util.Flags;
import com.welvavex.mobile.util.MathUtil;
import com.welvavex.outdoors.gpsapp.ActivityManager;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;
import com.welvavex.outdoors.gpsapp.weather.CurrentWeather;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds one writable database handle and a set of insert/update statements that are compiled
 * lazily and reused across calls. Every method works through that handle, so calls after close()
 * find db set to null.
 */
public class SQLiteTripManager extends TripManager {

	/**
	 * Database file name passed to the open helper. Most table names carry the TRIP_DB4 prefix,
	 * but the thumbnail and search-result tables do not.
	 */
	public final static String TRIP_DB = "TRIP_DB4";
	public final static String TRIP_DB_TRIP_TABLE = "TRIP_DB4_TRIP_TABLE";
	public final static String TRIP_DB_TRACK_TABLE = "TRIP_DB4_TRACK_TABLE";
	public final static String TRIP_DB_TRACKPOINT_TABLE = "TRIP_DB4_TRACKPOINT_TABLE";
	public final static String TRIP_DB_WEATHER_TABLE = "TRIP_DB4_WEATHER_TABLE";
	
	public final static String TRIP_DB_POI_TABLE = "TRIP_DB4_POI_TABLE";
	public final static String TRIP_DB_THUMBNAIL_TABLE = "TRIP_DB_THUMBNAIL_TABLE";
	
	/**
	 * Holds trip search results apart from the user's own trips. insertTripResults fills it and
	 * clearTripSearchResults empties it. Its row ids are separate from the ids in the trip table.
	 */
	public final static String TRIP_DB_TEMP_TRIP_SEARCH_RESULT_TABLE = "TRIP_DB_TEMP_TRIP_SEARCH_RESULT_TABLE";
	
	/**
	 * Primary key column used by every table here. Inserts bind it NULL and take the id returned
	 * by executeInsert as the object's local id.
	 */
	public final static String ID = "_id";
	public final static String SERVER_ID = "server_id";
	public final static String TRIP_ID = "trip_id";
	public final static String TRACK_ID = "track_id";
	public final static String MEDIA_COUNT = "media_count";
	/**
	 * Bit set on trip rows. Queries test single bits with FLAGS & getFlag(n) compared to 0 (bit
	 * clear) or to the mask itself (bit set).
	 */
	public final static String FLAGS = "flags";
	public final static String POI_ID = "poi_id";
	/**
	 * Nonzero marks a trip, track or POI as changed since the last sync. The prepare*ForUpload
	 * methods set it to Integer.MAX_VALUE, and the sync queries select rows where it is not 0.
	 */
	public final static String DIRTY_FLAGS = "dirty_flags";
	/**
	 * Dirty bits for a POI's media, kept apart from the POI's own bits. A media change alone
	 * therefore still makes the owning trip show up in getTripsToSyncWithWeb and isDirty.
	 */
	public final static String DIRTY_FLAGS_MEDIA = "dirty_flags_media";
	public final static String ORDER_IN_TRIP = "order_in_trip";
	/**
	 * Sequence number of a GPS point within its track. inflateTrackPoints sorts by it, and
	 * getNextOrderInTrack continues from its current maximum.
	 */
	public final static String ORDER_IN_TRACK = "order_in_track";
	public final static String DELTA = "distance_from_last";
	/**
	 * Set to 1 to mark a track or POI for removal. The row stays in its table until
	 * removeToDeleteData runs, and loads outside search mode skip it.
	 */
	public final static String TO_DELETE = "to_delete";
	
	public final static String OWNER_ID = "owner_id";
	public final static String TIMESTAMP = "timestamp";
	public final static String COLOR = "color";
	public final static String NAME = "name";
	public final static String DESCRIPTION = "desc";
	public final static String TRAIL_HEAD = "trail_head";
	public final static String TRAIL_HEAD_LAT = "trail_head_lat";
	public final static String TRAIL_HEAD_LONG = "trail_head_long";
	public final static String SUMMARY = "summary";
	public final static String DURATION = "duration";
	public final static String DISTANCE = "distance";
	public final static String ACTIVITY = "activity";
	public final static String LOCATION = "location";
	public final static String HEIGHT = "height";
	public final static String WIDTH = "width";
	public final static String POSITION = "position";
	public final static String THUMBNAIL = "thumbnail";
	
	public final static String LATITUDE = "latitude";
	public final static String LONGITUDE = "longitude";
	public final static String ALTITUDE = "altitude";
	public final static String SPEED = "speed";
	public final static String HEADING = "heading";
	public final static String GPS_TIME = "gpstime";
	public final static String NAV_ACTION = "nav_action_id";
	public final static String NAV_LABEL = "nav_label";
	public final static String ZOOM_LEVEL = "zoom_level";
	public final static String ROUTE = "followed_route_id";
	public final static String PROGRAMM = "program";
	public final static String PRG_LABEL = "program_label";
	public final static String SURVEY_ALTITUDE = "survey_altitude";
	public final static String SURVEY_SOURCE = "survey_source";
	
	public final static String DIST_TOTAL = "total_distance";
	public final static String DIST_ACTIVE = "active_distance";
	public final static String TIME_TOTAL = "total_time";
	public final static String TIME_RESTING = "resting_time";
	public final static String TIME_UNACC = "unaccounted_time";
	public final static String SPEED_AVG = "average_speed";
	public final static String ELEV_GAIN = "elevation_gain";
	public final static String ELEV_LOSS = "elevation_loss";
	public final static String CALORIES = "calories";
	public final static String POINT_DEDUCTION_APPLIED = "point_deduction_applied";
	/**
	 * Revision of a trip row. saveTrip carries it over when a server copy replaces a local one,
	 * and isDifferentThanLocal compares against it.
	 */
	public final static String REVISION_NUM = "revision_num";
	
	public final static String ANIMAL_NAME = "animal_name";
	
	public final static String MEDIA_SERVER_ID = "server_media_id";
	public final static String AUTHOR = "author";
	public final static String CONTENT_TYPE = "content_type";
	public final static String TYPE = "type";
	public final static String COPYRIGHT = "copyright";
	public final static String FILE_NAME = "file_name";
	public final static String SIZE = "size";
	public final static String YOUTUBE_ID = "youtube_id";

	public final static String TEMPERATURE = "temperature";
	public final static String HUMIDITY = "humidity";
	public final static String WIND_SPEED = "windSpeed";
	public final static String WIND_DIRECTION = "windDirection";
	public final static String WIND_CHILL = "windChill";
	public final static String HEAT_INDEX = "heatIndex";
	public final static String DEW_POINT = "dewPoint";
	public final static String CONDITION = "conditionId";
	
	public final static String POI_TYPE = "poi_type";
	public final static String SUBTYPE = "subtype";

	// flags
	public static final String SHARE_TRIP = "share_trip";
	/**
	 * Although it sits among the flag names, this is a POI column: 1 when the row carries media
	 * fields and 0 otherwise. getMediaCount and the media-count join test it.
	 */
	public static final String HAS_MEDIA = "has_media";
	public static final String SHARE_NET = "share_net";
	public static final String SHARE_TWITTER = "share_twitter";
	public static final String SHARE_FB = "share_facebook";
	public static final String RACE_TRIP = "race_trip";
	public static final String RACE_WON = "race_won";
	public static final String NO_GPS = "no_gps";
	
	// stat ids
	public static final int DIST_TOTAL_STAT_ID = 1;
	public static final int DIST_ACTIVE_STAT_ID = 2;
	public static final int TIME_TOTAL_STAT_ID = 3;
	public static final int TIME_ACTIVE_STAT_ID = 4;
	public static final int TIME_RESTING_STAT_ID = 5;
	public static final int CAL_TOTAL_STAT_ID = 6;
	public static final int SPEED_AVG_STAT_ID = 7;
	public static final int PACE_AVG_STAT_ID = 8;
	public static final int GAIN_TOTAL_STAT_ID = 9;
	public static final int LOSS_TOTAL_STAT_ID = 10;
	public static final int RUN_TOTAL_STAT_ID = 11;
	public static final int RACE_WON_STAT_ID = 12;
	public static final int RACE_LOST_STAT_ID = 13;
	/**
	 * getStat has no case for this id, so asking for it falls to the default branch and returns
	 * 0.0.
	 */
	public static final int RACE_RESULTS_STAT_ID = 14;
	
	// constants
	public final static int TRIP_DB_VERSION = 10;

	/**
	 * The single connection used by every query and statement below. close() sets it to null.
	 */
	private SQLiteDatabase db;
	/**
	 * Each statement field is compiled on first use and reused. Each use binds every parameter in
	 * column order, executes, then calls clearBindings so no value carries into the next call.
	 */
	private SQLiteStatement insertTrip;
	private SQLiteStatement insertPOI;
	private SQLiteStatement insertTrack;
	private SQLiteStatement insertTrackPoint;
	private SQLiteStatement updateTrip;
	private SQLiteStatement updateTrack;
	private SQLiteStatement updatePOI;
	private SQLiteStatement insertThumbnail;
	private SQLiteStatement updateMedia;
	private SQLiteStatement insertWeather;
	private SQLiteStatement insertSearchResult;
	
	/**
	 * Used for the app's private file storage, where media bytes are written, opened and deleted.
	 */
	private Context context;
	
	/**
	 * Opens the database, letting the helper create or upgrade it, before the context is stored. A
	 * failure in getWritableDatabase propagates out of the constructor.
	 */
	public SQLiteTripManager(Context context) {
		openDataBase(context);
		this.context = context;

	}
    

	/**
	 * Creates or overwrites fileName in private storage with all of data. The finally block closes
	 * the stream even when the write throws, and the exception still reaches the caller.
	 */
	private void writeFileToInternalStorage(byte[] data, String fileName)
			throws FileNotFoundException, IOException {
		// Save the file to the app's internal storage
		FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			fileOutputStream.write(data);
		} finally {
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
	}

	/**
	 * Throws FileNotFoundException when no private file has that name. The caller owns the
	 * returned stream and must close it.
	 */
	private InputStream getFileFromInternalStorage(String fileName) throws FileNotFoundException {
		return context.openFileInput(fileName);
	}

	/**
	 * Deletes a file by absolute path, but only when the external storage state is MEDIA_MOUNTED.
	 * Returns true only if the file existed and File.delete succeeded. Any throwable is logged and
	 * reported as false.
	 */
	private boolean deleteFileFromInternalStorage(String filePath) {
		boolean isFileDeleted = false;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File fileToDelete = new File(filePath);
				if (fileToDelete.exists()) {
					isFileDeleted = fileToDelete.delete();
				}
			}
		} catch (Throwable t) {
			Log.i("SQLiteTM::DFFIS", "Couldn't delete " + filePath
					+ " from file system: " + t.getMessage());
		}

		return isFileDeleted;
	}

	/**
	 * Resolves a content URI string to the media store's DATA column, or returns "" when the query
	 * finds no row. The cursor comes from managedQuery, so the activity manages its lifetime.
	 */
	private String getFilePathFromUri(String uriString, Activity activity) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Uri uri = Uri.parse(uriString);
		Cursor cursor = activity.managedQuery(uri, projection, null, null,
				null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		if (cursor.moveToFirst()) {
			return cursor.getString(column_index);
		} else {
			return "";
		}
	}
	
	/**
	 * Average speed over the range from two aggregates. Active distance is divided by 1000, active
	 * seconds by 3600, and the first is divided by the second. For 5000 of distance over 1800
	 * active seconds this gives 5.0 / 0.5 = 10.0. Returns 0 when there is no active time, which
	 * avoids dividing by zero.
	 */
	private double getAvgSpeedAtTimeInterval(int actId, int userId,
			long startTime, long endTime) {
		double activeDistance = getActiveDistanceAtTimeInterval(actId, userId,
				startTime, endTime);
		activeDistance /= 1000.0; // we need to use km in the formula to get the
									// value in km/h

		double activeTimeSeconds = getStat(TIME_ACTIVE_STAT_ID, actId,
				userId, startTime, endTime);
		double activeTimeHours = activeTimeSeconds / 3600.0;
		if (activeTimeHours == 0) {
			return 0;
		}

		return (activeDistance / activeTimeHours);
	}
	
	/**
	 * Returns an open cursor over all POI columns of one trip. orderBy is appended as raw SQL,
	 * null means no ORDER BY clause, and the caller must close the cursor.
	 */
	public Cursor getAllPoints(int tripId, final String orderBy) {
		return db.rawQuery("SELECT * FROM " + TRIP_DB_POI_TABLE
				+ " WHERE " + TRIP_ID + "=" + tripId
				+ (orderBy != null ? " ORDER BY " + orderBy : ""), null);
	}
	
	
	/**
	 * Turns a flag number into the mask compared against FLAGS in every query here. The double
	 * from MathUtil.pow is truncated to int.
	 */
	public final static int getFlag(int flagNum) {
		return (int) MathUtil.pow(2, (double) flagNum);
	}
	
	/**
	 * Inserts one POI row with its media flattened into the same row. A POI deleted on the web is
	 * skipped and keeps its current id. On success the new row id is written back to the POI, and
	 * updateTrip relies on that id to choose update over insert on later saves.
	 */
	public final void insertPoi(PointOfInterest poi, long tripId) {
		if (!poi.isDeletedOnWeb()) {
			if (insertPOI == null) {
				insertPOI = db
						.compileStatement("INSERT INTO "
								+ TRIP_DB_POI_TABLE
								+ " ( "
								+ ID + ","
								+ TRIP_ID + ","
								+ SERVER_ID + "," 
								+ TIMESTAMP + "," 
								+ LATITUDE + "," 
								+ LONGITUDE + ","
								+ ALTITUDE + "," 
								+ ORDER_IN_TRIP + ","
								+ NAME + "," 
								+ DESCRIPTION + ","
								+ MEDIA_SERVER_ID + "," 
								+ AUTHOR + "," 
								+ TYPE + ","
								+ CONTENT_TYPE + "," 
								+ COPYRIGHT + "," 
								+ FILE_NAME + ","
								+ SIZE + "," 
								+ YOUTUBE_ID + ","
								+ HAS_MEDIA + ","
								+ POI_TYPE + ","
								+ SUBTYPE + "," 
								+ TO_DELETE + ","
								+ DIRTY_FLAGS + "," 
								+ DIRTY_FLAGS_MEDIA
								+ ") VALUES (?, ?, ?, ?, ?,  "
								+ " ?, ?, ?, ?, ?,  "
								+ " ?, ?, ?, ?, ?,  "
								+ " ?, ?, ?, ?, ?, "
								+ " ?, ?, ?, ?);");
			}

			// Parameters are bound by position, so the order below must match the 24-column list
			// above exactly. inflatePOIsOfTrip reads the row back in the same order.
			int i = 1;
			// Binding NULL to _id lets the database assign the row id that executeInsert returns.
			insertPOI.bindNull(i++);
			insertPOI.bindLong(i++, tripId);
			insertPOI.bindLong(i++, poi.getServerId());
			insertPOI.bindLong(i++, poi.getTimestamp());
			insertPOI.bindDouble(i++, poi.getLatitude());
			insertPOI.bindDouble(i++, poi.getLongitude());
			insertPOI.bindLong(i++, poi.getAltitude());
			insertPOI.bindLong(i++, poi.getOrderInTrip());
			if (poi.getName() != null) {
				insertPOI.bindString(i++, poi.getName());
			} else {
				insertPOI.bindNull(i++);
			}
			if (poi.getDescription() != null) {
				insertPOI.bindString(i++, poi.getDescription());
			} else {
				insertPOI.bindNull(i++);
			}
			// With media, eight media columns are bound followed by has_media = 1. Without media,
			// the same eight positions get filler values followed by has_media = 0. Either way the
			// later binds land at the same indexes.
			if (poi.getMedia() != null) {
				Media media = poi.getMedia();

				insertPOI.bindLong(i++, media.getServerId());

				if (media.getAuthor() != null) {
					insertPOI.bindString(i++, media.getAuthor());
				} else {
					insertPOI.bindNull(i++);
				}

				if (media.getType() != null) {
					insertPOI.bindString(i++, media.getType());
				} else {
					insertPOI.bindNull(i++);
				}

				if (media.getContentType() != null) {
					insertPOI.bindString(i++, media.getContentType());
				} else {
					insertPOI.bindNull(i++);
				}

				if (media.getCopyright() != null) {
					insertPOI.bindString(i++, media.getCopyright());
				} else {
					insertPOI.bindNull(i++);
				}

				if (media.getFilename() != null) {
					insertPOI.bindString(i++, media.getFilename());
				} else {
					insertPOI.bindNull(i++);
				}

				insertPOI.bindLong(i++, media.getSize());

				if (media.getYouTubeMediaID() != null) {
					insertPOI.bindString(i++, media.getYouTubeMediaID());
				} else {
					insertPOI.bindNull(i++);
				}

				insertPOI.bindLong(i++, 1);
				
			} else {
				// media_server_id gets -1, the same value updateMedia writes when a POI has no
				// Media object.
				insertPOI.bindLong(i++, -1);
				insertPOI.bindNull(i++);
				insertPOI.bindNull(i++);
				insertPOI.bindNull(i++);
				insertPOI.bindNull(i++);
				insertPOI.bindNull(i++);
				insertPOI.bindLong(i++, 0); // filesize
				insertPOI.bindNull(i++); // youtube_id
				insertPOI.bindLong(i++, 0); // has_media = false
			}

			insertPOI.bindLong(i++, poi.getType());
			insertPOI.bindLong(i++, poi.getSubType());
			insertPOI.bindLong(i++, poi.isToDelete() ? 1 : 0);

			insertPOI.bindLong(i++, poi.getDirtyFlags());
			// dirty_flags_media comes from the Media object. A POI without media stores 0, so it
			// never counts as media-dirty.
			if (poi.getMedia() != null) {
				insertPOI.bindLong(i++, poi.getMedia().getDirtyFlags());
            } else {
            	insertPOI.bindLong(i++, 0);
            }
			// The long row id is narrowed to int for the POI's id.
			poi.setId((int) insertPOI.executeInsert());
			insertPOI.clearBindings();

			Debug.debugWrite("SQLTM:: POI w/ id " + poi.getId() + " - sid "
					+ poi.getServerId() + " has been inserted to DB for trip "
					+ tripId);
		} else {
			Debug.debugWrite("SQLTM:: POI w/ id " + poi.getId() + " - sid "
					+ poi.getServerId() + "was deleted on web and will not be inserted to db");
		}
	}

	private final void updatePOI(PointOfInterest poi) {
		if (poi.isDeletedOnWeb()) {
			deletePOI(poi.getId());
			Log.i("SQLiteTM::UpdatePOI", " POI w/ id " + poi.getId() + " - sid "
					+ poi.getServerId() + "was deleted on web and from local db");
		} else {

			if (updatePOI == null) {
				String stmt = "UPDATE "
						+ TRIP_DB_POI_TABLE
						+ " SET "
						+ SERVER_ID + " = ?, " 
						+ LATITUDE + " = ?, " 
						+ LONGITUDE + " = ?, "
						+ ALTITUDE + " = ?, " 
						+ ORDER_IN_TRIP + " = ?, "
						+ NAME + " = ?, " 
						+ DESCRIPTION + " = ?, " 
						+ POI_TYPE + " = ?, "
						+ SUBTYPE + " = ?, " 
						+ TO_DELETE + " = ?, "
						+ DIRTY_FLAGS + " = ?"
						+ " WHERE " 
						+ ID + " = ? ;";
				updatePOI = db.compileStatement(stmt);
			}

			int i = 1;
			updatePOI.bindLong(i++, poi.getServerId());
			updatePOI.bindDouble(i++, poi.getLatitude());
			updatePOI.bindDouble(i++, poi.getLongitude());
			updatePOI.bindLong(i++, poi.getAltitude());
			updatePOI.bindLong(i++, poi.getOrderInTrip());

			if (poi.getName() != null) {
				updatePOI.bindString(i++, poi.getName());
			} else {
				updatePOI.bindNull(i++);
			}

			if (poi.getDescription() != null) {
				updatePOI.bindString(i++, poi.getDescription());
			} else {
				updatePOI.bindNull(i++);
			}

			updatePOI.bindLong(i++, poi.getType());
			updatePOI.bindLong(i++, poi.getSubType());
			updatePOI.bindLong(i++, poi.isToDelete() ? 1 : 0);

			updatePOI.bindLong(i++, poi.getDirtyFlags());

			// where
			updatePOI.bindLong(i++, poi.getId());
			updatePOI.execute();
			updatePOI.clearBindings();

			// A null media makes updateMedia clear the row's media identity fields and set
			// has_media to 0.
			Media media = poi.getMedia();
			updateMedia(media, poi.getId());
			Log.i("SQLiteTM::UpdatePOI","poi id: "+poi.getId()+" filename: "+ (media != null ? media.getFilename() : null));
			Log.i("SQLiteTM::UpdatePOI","Poi w/ id " + poi.getId() + " - sid " + poi.getServerId()
					+ " has been updated in DB");
		}
	}

	/**
	 * Inserts a new trip, and in the same transaction each of its POIs and tracks with their GPS
	 * points. Any exception before setTransactionSuccessful makes endTransaction roll everything
	 * back. The new row id becomes both the trip's id and its index id, and it is the trip_id of
	 * every child row. A trip deleted on the web is not stored at all.
	 */
	public void insertTrip(Trip trip) {

		if (!trip.isDeletedOnWeb()) {
			db.beginTransaction();
			try {
				if (insertTrip == null) {
					insertTrip = db.compileStatement("INSERT INTO "
							+ TRIP_DB_TRIP_TABLE + " (" 
							+ ID + "," 
							+ FLAGS + "," 
							+ SERVER_ID + "," 
							+ OWNER_ID + "," 
							+ 
							TIMESTAMP + "," 
							+ NAME + "," 
							+ SUMMARY + "," 
							+ ACTIVITY + ","
							+ DIST_TOTAL + "," 
							+ TIME_TOTAL + "," 
							+ TIME_RESTING + ","
							+ TIME_UNACC + "," 
							+ ELEV_GAIN + "," 
							+ ELEV_LOSS + "," 
							+ CALORIES + ","
							+ TRAIL_HEAD + "," 
							+ DESCRIPTION + "," 
							+ TRAIL_HEAD_LAT + "," 
							+ TRAIL_HEAD_LONG + ","
							+ DIST_ACTIVE + "," 
							+ DIRTY_FLAGS + "," 
							+ REVISION_NUM + ","
							+ ANIMAL_NAME + ")"
							+ " VALUES (?, ?, ?, ?, ?,  "
							+ " ?, ?, ?, ?, ?,  "
							+ " ?, ?, ?, ?, ?,  "
							+ " ?, ?, ?, ?, ?, "
							+ " ?, ?, ?);");
				}

				// Binds follow the 23-column list in order, and retrieveTrip reads them back from
				// the same positions starting at 1.
				int i = 1;
				insertTrip.bindNull(i++);
				insertTrip.bindLong(i++, trip.getFlags());
				insertTrip.bindLong(i++, trip.getServerId());
				insertTrip.bindLong(i++, trip.getServerOwnerId());
				insertTrip.bindLong(i++, trip.getTimeStamp());
				if (trip.getName() != null) {
					insertTrip.bindString(i++, trip.getName());
				} else {
					insertTrip.bindNull(i++);
				}
				if (trip.getSummary() != null) {
					insertTrip.bindString(i++, trip.getSummary());
				} else {
					insertTrip.bindNull(i++);
				}
				// Stores only the activity's id; retrieveTrip maps it back through
				// ActivityManager.getActivityById.
				insertTrip.bindLong(i++, trip.getActivity().getId());
				insertTrip.bindDouble(i++, trip.getTotalDistance());
				insertTrip.bindLong(i++, trip.getTotalTime());
				insertTrip.bindLong(i++, trip.getRestingTime());
				insertTrip.bindLong(i++, trip.getUnaccountedTime());
				insertTrip.bindLong(i++, trip.getElevationGain());
				insertTrip.bindLong(i++, trip.getElevationLoss());
				insertTrip.bindLong(i++, trip.getCalories());
				if (trip.getTrailHead() != null) {
					insertTrip.bindString(i++, trip.getTrailHead());
				} else {
					insertTrip.bindNull(i++);
				}
				if (trip.getDescription() != null) {
					insertTrip.bindString(i++, trip.getDescription());
				} else {
					insertTrip.bindNull(i++);
				}
				insertTrip.bindDouble(i++, trip.getTrailHeadLatitude());
				insertTrip.bindDouble(i++, trip.getTrailHeadLongitude());
				insertTrip.bindDouble(i++, trip.getActiveDistance());
				insertTrip.bindLong(i++, trip.getDirtyFlags());
				
				insertTrip.bindLong(i++, trip.getRevisionNumber());					
				if (trip.getAnimalName() != null) {
					insertTrip.bindString(i++, trip.getAnimalName());
				} else {
					insertTrip.bindNull(i++);
				}

				long tripId = insertTrip.executeInsert();
				insertTrip.clearBindings();
				

				trip.setId((int) tripId);
				trip.setIndexId((int) tripId);

				// Children are written after the trip row because each needs the trip's id as its
				// trip_id.
				AdvancedVector poiArray = trip.getPoints();
				for (int h = 0; h < poiArray.size(); h++) {
					PointOfInterest poi = (PointOfInterest) poiArray
							.elementAt(h);
					insertPoi(poi, tripId);
				}
				AdvancedVector tracks = trip.getTracks();
				for (int n = 0; n < tracks.size(); n++) {
					Track track = (Track) tracks.elementAt(n);
					insertTrack(track, tripId);
				}

				// Reached only when every child insert returned normally; endTransaction then
				// commits the trip and all its children together.
				db.setTransactionSuccessful();

			}

			finally {
				db.endTransaction();
			}
			Debug.debugWrite("SQLTM:: Trip with id " + trip.getId() + " - sid "
					+ trip.getServerId() + " has been inserted to DB");
		} else { 
			Debug.debugWrite("SQLTM:: Trip w/ id " + trip.getId() + " - sid "
					+ trip.getServerId() + "was deleted on web and will not be inserted to local db");
		}
	}

	/**
	 * Inserts a track row under tripId and sets the track's id. It then writes every in-memory
	 * position as a track point and records the last index as saved. The whole step is skipped if
	 * the track was deleted on the web.
	 */
	private final void insertTrack(Track track, long tripId) {
		if (!track.isDeletedOnWeb()) {
			if (insertTrack == null) {
				insertTrack = db
						.compileStatement("INSERT INTO "
								+ TRIP_DB_TRACK_TABLE
								+ " ( "
								+ ID + "," 
								+ TRIP_ID + "," 
								+ NAME + "," 
								+ DESCRIPTION + ","
								+ DISTANCE + "," 
								+ TIME_TOTAL + "," 
								+ CALORIES + ","
								+ TIME_RESTING + "," 
								+ TIME_UNACC + "," 
								+ DIST_ACTIVE + "," 
								+ POINT_DEDUCTION_APPLIED + ","
								+ TO_DELETE + "," 
								+ SERVER_ID + "," 
								+ DIRTY_FLAGS
								+ ") VALUES (?, ?, ?, ?, ?,  "
								+ " ?, ?, ?, ?, ?,  "
								+ " ?, ?, ?, ?);");
			}

			int i = 1;
			insertTrack.bindNull(i++);
			insertTrack.bindLong(i++, tripId);
			if (track.getName() != null) {
				insertTrack.bindString(i++, track.getName());
			} else {
				insertTrack.bindNull(i++);
			}
			if (track.getDescription() != null) {
				insertTrack.bindString(i++, track.getDescription());
			} else {
				insertTrack.bindNull(i++);
			}
			insertTrack.bindDouble(i++, track.getDistance());
			insertTrack.bindLong(i++, track.getTotalTime());
			insertTrack.bindLong(i++, track.getCalories());
			insertTrack.bindLong(i++, track.getRestingTime());
			insertTrack.bindLong(i++, track.getUnaccountedTime());
			insertTrack.bindDouble(i++, track.getActiveDistance());
			insertTrack.bindLong(i++, track.isPointReductionApplied() ? 1 : 0);
			insertTrack.bindLong(i++, track.isToDelete() ? 1 : 0);
			insertTrack.bindLong(i++, track.getServerId());
			insertTrack.bindLong(i++, track.getDirtyFlags());
			long trackId = insertTrack.executeInsert();
			insertTrack.clearBindings();

			track.setId((int) trackId);
			Vector positions = track.getPositions();
			// Numbers points from the next free order of this track: starting at order n, the
			// third position gets n + 2.
			long order = getNextOrderInTrack((int) trackId);
			for (int i2 = 0; i2 < positions.size(); i2++) {
				GpsPosition position = (GpsPosition) positions.elementAt(i2);
				insertTrackPoint(position, order++, trackId);
			}
			// Records the last written index, which is -1 for an empty track. updateTrack starts
			// its later appends from getPositionIdxToSave().
			track.setLastSavedPositionIdx(positions.size() - 1);

			Debug.debugWrite("SQLTM:: Track w/ id " + track.getId() + " - sid "
					+ track.getServerId() + " has been inserted to DB for trip "
					+ tripId);
		} else {
			Debug.debugWrite("SQLTM:: Track w/ id " + track.getId() + " - sid "
					+ track.getServerId() + " was deleted on web and will " +
							"not be inserted to local DB");
		}
	}

	/**
	 * Writes one GPS position under currTrackId. With INSERT OR IGNORE, a row that a table
	 * constraint rejects is dropped without an exception, so the caller gets no sign of it.
	 */
	private final void insertTrackPoint(GpsPosition position, long orderInTrack,
			long currTrackId) {
		Debug.debugWrite("SQLTM:: insertTrackPoint track_id="+currTrackId+", order="+orderInTrack);
		if (insertTrackPoint == null) {
			insertTrackPoint = db.compileStatement("INSERT OR IGNORE INTO "
							+ TRIP_DB_TRACKPOINT_TABLE
							+ " ( "
							+ ID + "," 
							+ TRACK_ID + "," 
							+ TYPE + "," 
							+ TIMESTAMP + "," 
							+ LATITUDE + ","
							+ LONGITUDE + "," 
							+ ALTITUDE + "," 
							+ SPEED + "," 
							+ NAV_ACTION + ","
							+ NAV_LABEL + "," 
							+ ZOOM_LEVEL + "," 
							+ ORDER_IN_TRACK
							+ ") VALUES (?, ?, ?, ?, ?,  "
							+ " ?, ?, ?, ?, ?,  " 
							+ " ?,?);");
		}

		int i = 1;
		insertTrackPoint.bindNull(i++);
		insertTrackPoint.bindLong(i++, currTrackId);
		insertTrackPoint.bindLong(i++, position.getType());
		// The stored timestamp is the fix's system timestamp, which inflateTrackPoints passes back
		// into GpsFixData.create.
		insertTrackPoint.bindLong(i++, position.getGpsFixData()
				.getSystemTimestamp());
		insertTrackPoint.bindDouble(i++, position.getGpsFixData()
				.getLatitude());
		insertTrackPoint.bindDouble(i++, position.getGpsFixData()
				.getLongitude());
		insertTrackPoint.bindLong(i++, position.getGpsFixData()
				.getAltitude());
		insertTrackPoint.bindDouble(i++, position.getGpsFixData().getSpeed());
		if (position.getNavAction() != null) {
			insertTrackPoint.bindString(i++, position.getNavAction());
		} else {
			insertTrackPoint.bindNull(i++);
		}
		if (position.getNavLabel() != null) {
			insertTrackPoint.bindString(i++, position.getNavLabel());
		} else {
			insertTrackPoint.bindNull(i++);
		}
		insertTrackPoint.bindLong(i++, position.getZoomLevel());
		
		insertTrackPoint.bindLong(i++, orderInTrack);
		
		insertTrackPoint.executeInsert();
		insertTrackPoint.clearBindings();
	}


	/**
	 * Opens through TripSQLiteOpenHelper with TRIP_DB_VERSION. Raising that constant makes the
	 * helper run its upgrade path on the next open.
	 */
	private final void openDataBase(Context context2) {
		TripSQLiteOpenHelper helper = new TripSQLiteOpenHelper(
				context2, TRIP_DB, null, TRIP_DB_VERSION);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Sums active distance over trips of one activity and owner whose timestamp lies between
	 * startTime and endTime, inclusive at both ends, skipping trips with the to-delete bit set.
	 * The other *AtTimeInterval helpers repeat this same filter around a different aggregate.
	 */
	private double getActiveDistanceAtTimeInterval(int acivityType,
			int serverUserId, long startTime, long endTime) {
		double dist = 0.0;
		Cursor cursor = db.rawQuery(
				"SELECT SUM(" + DIST_ACTIVE + ") FROM " + TRIP_DB_TRIP_TABLE
						+ " WHERE " + TIMESTAMP + " BETWEEN " + startTime
						+ " AND " + endTime + " AND " + ACTIVITY + " = "
						+ acivityType + " AND " + OWNER_ID + " = "
						+ serverUserId + " AND " + FLAGS + " & "
						+ getFlag(Trip.FLAG_TO_DELETE) + " = 0", null);

		// SUM without GROUP BY yields a single row, so moveToFirst succeeds even when no trip
		// matches.
		if (cursor.moveToFirst()) {
			dist = cursor.getDouble(0);
		}
		cursor.close();
		return dist;
	}

	/**
	 * Same filter as the active-distance sum, applied to total distance; reported as
	 * DIST_TOTAL_STAT_ID.
	 */
	private double getTotalDistanceAtTimeInterval(int acivityType,
			int serverUserId, long startTime, long endTime) {
		double dist = 0.0;
		Cursor cursor = db.rawQuery(
				"SELECT SUM(" + DIST_TOTAL + ") FROM " + TRIP_DB_TRIP_TABLE
						+ " WHERE " + TIMESTAMP + " BETWEEN " + startTime
						+ " AND " + endTime + " AND " + ACTIVITY + " = "
						+ acivityType + " AND " + OWNER_ID + " = "
						+ serverUserId + " AND " + FLAGS + " & "
						+ getFlag(Trip.FLAG_TO_DELETE) + " = 0", null);

		if (cursor.moveToFirst()) {
			dist = cursor.getDouble(0);
		}
		cursor.close();
		return dist;
	}

	/**
	 * Sum of total trip seconds for matching trips, read back as int.
	 */
	private int getTotalTimeAtTimeInterval(int acivityType, int serverUserId,
			long startTime, long endTime) {
		int time = 0;
		Cursor cursor = db.rawQuery("SELECT SUM(" + TIME_TOTAL + ") FROM "
				+ TRIP_DB_TRIP_TABLE + " WHERE " + TIMESTAMP + " BETWEEN "
				+ startTime + " AND " + endTime + " AND " + ACTIVITY + " = "
				+ acivityType + " AND " + OWNER_ID + " = " + serverUserId
				+ " AND " + FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE)
				+ " = 0", null);

		if (cursor.moveToFirst()) {
			time = cursor.getInt(0);
		}
		cursor.close();
		return time;
	}

	/**
	 * Resting-time sum; getStat subtracts it from total time for TIME_ACTIVE_STAT_ID and also
	 * reports it on its own.
	 */
	private int getTotalRestingTimeAtTimeInterval(int acivityType,
			int serverUserId, long startTime, long endTime) {
		int restingTime = 0;
		Cursor cursor = db.rawQuery("SELECT SUM(" + TIME_RESTING + ") FROM "
				+ TRIP_DB_TRIP_TABLE + " WHERE " + TIMESTAMP + " BETWEEN "
				+ startTime + " AND " + endTime + " AND " + ACTIVITY + " = "
				+ acivityType + " AND " + OWNER_ID + " = " + serverUserId
				+ " AND " + FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE)
				+ " = 0", null);

		if (cursor.moveToFirst()) {
			restingTime = cursor.getInt(0);
		}
		cursor.close();
		return restingTime;
	}

	/**
	 * Unaccounted-time sum; the second subtraction in the active-time stat.
	 */
	private int getTotalUnaccTimeAtTimeInterval(int acivityType,
			int serverUserId, long startTime, long endTime) {
		int unaccTime = 0;
		Cursor cursor = db.rawQuery("SELECT SUM(" + TIME_UNACC + ") FROM "
				+ TRIP_DB_TRIP_TABLE + " WHERE " + TIMESTAMP + " BETWEEN "
				+ startTime + " AND " + endTime + " AND " + ACTIVITY + " = "
				+ acivityType + " AND " + OWNER_ID + " = " + serverUserId
				+ " AND " + FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE)
				+ " = 0", null);

		if (cursor.moveToFirst()) {
			unaccTime = cursor.getInt(0);
		}
		cursor.close();
		return unaccTime;
	}

	/**
	 * Elevation gain summed over matching trips, read as int.
	 */
	private int getTotalElevGainAtTimeInterval(int acivityType,
			int serverUserId, long startTime, long endTime) {
		int elevGain = 0;
		Cursor cursor = db.rawQuery("SELECT SUM(" + ELEV_GAIN + ") FROM "
				+ TRIP_DB_TRIP_TABLE + " WHERE " + TIMESTAMP + " BETWEEN "
				+ startTime + " AND " + endTime + " AND " + ACTIVITY + " = "
				+ acivityType + " AND " + OWNER_ID + " = " + serverUserId
				+ " AND " + FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE)
				+ " = 0", null);

		if (cursor.moveToFirst()) {
			elevGain = cursor.getInt(0);
		}
		cursor.close();
		return elevGain;
	}

	/**
	 * Elevation loss summed over matching trips, read as int.
	 */
	private int getTotalElevLossAtTimeInterval(int acivityType,
			int serverUserId, long startTime, long endTime) {
		int elevLoss = 0;
		Cursor cursor = db.rawQuery("SELECT SUM(" + ELEV_LOSS + ") FROM "
				+ TRIP_DB_TRIP_TABLE + " WHERE " + TIMESTAMP + " BETWEEN "
				+ startTime + " AND " + endTime + " AND " + ACTIVITY + " = "
				+ acivityType + " AND " + OWNER_ID + " = " + serverUserId
				+ " AND " + FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE)
				+ " = 0", null);

		if (cursor.moveToFirst()) {
			elevLoss = cursor.getInt(0);
		}
		cursor.close();
		return elevLoss;
	}

	/**
	 * Calorie total over matching trips, read as int.
	 */
	private int getTotalCaloriesAtTimeInterval(int acivityType,
			int serverUserId, long startTime, long endTime) {
		int calories = 0;
		Cursor cursor = db.rawQuery("SELECT SUM(" + CALORIES + ") FROM "
				+ TRIP_DB_TRIP_TABLE + " WHERE " + TIMESTAMP + " BETWEEN "
				+ startTime + " AND " + endTime + " AND " + ACTIVITY + " = "
				+ acivityType + " AND " + OWNER_ID + " = " + serverUserId
				+ " AND " + FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE)
				+ " = 0", null);

		if (cursor.moveToFirst()) {
			calories = cursor.getInt(0);
		}
		cursor.close();
		return calories;
	}

	/**
	 * Counts matching trips instead of summing a column; reported as RUN_TOTAL_STAT_ID.
	 */
	private int getNumOfTripsAtInterval(int acivityType, int serverUserId,
			long startTime, long endTime) {
		int numOfTrips = 0;
		Cursor cursor = db
				.rawQuery("SELECT COUNT(*) FROM " + TRIP_DB_TRIP_TABLE
						+ " WHERE " + TIMESTAMP + " BETWEEN " + startTime
						+ " AND " + endTime + " AND " + ACTIVITY + " = "
						+ acivityType + " AND " + OWNER_ID + " = "
						+ serverUserId + " AND " + FLAGS + " & "
						+ getFlag(Trip.FLAG_TO_DELETE) + " = 0", null);

		if (cursor.moveToFirst()) {
			numOfTrips = cursor.getInt(0);
		}
		cursor.close();
		return numOfTrips;
	}

	
	/**
	 * Counts matching race trips that also have the race-won bit. Both FLAGS & mask = mask tests
	 * must hold, along with a clear to-delete bit.
	 */
	private int getRaceWonCountAtInterval(int acivityType, int serverUserId,
			long startTime, long endTime) {
		int raceCount = 0;

		int raceFlag = getFlag(Trip.FLAG_RACE_TRIP);
		int raceWonFlag = getFlag(Trip.FLAG_RACE_WON);

		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TRIP_DB_TRIP_TABLE
				+ " WHERE " + TIMESTAMP + " BETWEEN " + startTime
				+ " AND " + endTime + " AND " + ACTIVITY + " = "
				+ acivityType + " AND " + OWNER_ID + " = "
				+ serverUserId + " AND " + FLAGS + " & "
				+ getFlag(Trip.FLAG_TO_DELETE)
				+ " = 0 AND " + FLAGS + " & " + raceFlag + " = " + raceFlag 
				+ " AND " + FLAGS + " & " + raceWonFlag + " = " + raceWonFlag, null);

		if (cursor.moveToFirst()) {
			raceCount = cursor.getInt(0);

		}
		cursor.close();
		return raceCount;
	}

	/**
	 * Same as the won count, but requires the race-won bit to be clear. Every race trip in range
	 * therefore falls into exactly one of the two counts.
	 */
	private int getRaceLostCountAtInterval(int acivityType, int serverUserId,
			long startTime, long endTime) {
		int raceCount = 0;

		int raceFlag = getFlag(Trip.FLAG_RACE_TRIP);
		int raceWonFlag = getFlag(Trip.FLAG_RACE_WON);

		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TRIP_DB_TRIP_TABLE
				+ " WHERE " + TIMESTAMP + " BETWEEN " + startTime
				+ " AND " + endTime + " AND " + ACTIVITY + " = "
				+ acivityType + " AND " + OWNER_ID + " = "
				+ serverUserId + " AND " + FLAGS + " & "
				+ getFlag(Trip.FLAG_TO_DELETE)
				+ " = 0 AND " + FLAGS + " & " + raceFlag + " = " + raceFlag 
				+ " AND " + FLAGS + " & " + raceWonFlag + " = 0", null);

		if (cursor.moveToFirst()) {
			raceCount = cursor.getInt(0);

		}
		cursor.close();
		return raceCount;
	}
	

	/**
	 * Dispatches a stat id to its aggregate and widens the result to double. Unknown ids,
	 * including RACE_RESULTS_STAT_ID, return 0.0.
	 */
	public double getStat(int statId, int acivityType, int serverUserId,
			long startTime, long endTime) {

		double statValue = 0.0;

		switch (statId) {
		case DIST_TOTAL_STAT_ID:
			statValue = getTotalDistanceAtTimeInterval(acivityType,
					serverUserId, startTime, endTime);
			break;
		case DIST_ACTIVE_STAT_ID:
			statValue = getActiveDistanceAtTimeInterval(acivityType,
					serverUserId, startTime, endTime);
			break;
		// Active time is total minus resting minus unaccounted, for example 3600 - 600 - 300 =
		// 2700 seconds.
		case TIME_ACTIVE_STAT_ID:
			statValue = getTotalTimeAtTimeInterval(acivityType, serverUserId,
					startTime, endTime)
					- getTotalRestingTimeAtTimeInterval(acivityType,
							serverUserId, startTime, endTime)
					- getTotalUnaccTimeAtTimeInterval(acivityType, serverUserId,
							startTime, endTime);
			break;
		case TIME_TOTAL_STAT_ID:
			statValue = getTotalTimeAtTimeInterval(acivityType, serverUserId,
					startTime, endTime);
			break;
		case CAL_TOTAL_STAT_ID:
			statValue = getTotalCaloriesAtTimeInterval(acivityType,
					serverUserId, startTime, endTime);
			break;
		case TIME_RESTING_STAT_ID:
			statValue = getTotalRestingTimeAtTimeInterval(acivityType,
					serverUserId, startTime, endTime);
			break;
		case LOSS_TOTAL_STAT_ID:
			statValue = getTotalElevLossAtTimeInterval(acivityType,
					serverUserId, startTime, endTime);
			break;
		case GAIN_TOTAL_STAT_ID:
			statValue = getTotalElevGainAtTimeInterval(acivityType,
					serverUserId, startTime, endTime);
			break;
		case SPEED_AVG_STAT_ID:
			statValue = getAvgSpeedAtTimeInterval(acivityType, serverUserId,
					startTime, endTime);
			break;
		// Pace is the inverse of average speed, converted to seconds. At 10.0 the inverse is 0.1,
		// and 0.1 times 3600 gives 360. A zero speed leaves the stat at 0.0. The average is
		// queried once for the zero test and again for the division.
		case PACE_AVG_STAT_ID:
			if (getAvgSpeedAtTimeInterval(acivityType, serverUserId,
					startTime, endTime) != 0.0) {

				double paceAvg = 1.0 / getAvgSpeedAtTimeInterval(acivityType,
						serverUserId, startTime, endTime);// hours in 1000 meters
				paceAvg *= 3600;// 3600 seconds in one hour
				statValue = paceAvg;
			}
			break;
		case RUN_TOTAL_STAT_ID:
			statValue = getNumOfTripsAtInterval(acivityType, serverUserId,
					startTime, endTime);
			break;
		case RACE_WON_STAT_ID:
			statValue = getRaceWonCountAtInterval(acivityType, serverUserId,
					startTime, endTime);
			break;
		case RACE_LOST_STAT_ID:
			statValue = getRaceLostCountAtInterval(acivityType, serverUserId,
					startTime, endTime);
			break;
		default:

			break;
		}
		return statValue;
	}
	
	
	/**
	 * Returns one more than the highest order_in_track stored for the track, so appended points
	 * continue the existing sequence. If points 1 through 5 exist, the next is 6.
	 */
	private final long getNextOrderInTrack(int trackId) {

		final Cursor cursor = db.rawQuery("SELECT MAX(" + ORDER_IN_TRACK
				+ ") FROM " + TRIP_DB_TRACKPOINT_TABLE
				+ " WHERE track_id = " + trackId, null);
		try {
			if (cursor.moveToFirst()) {
				// old order and add 1
				return cursor.getLong(0) + 1;
			} else {
				// first pos to be saved
				return 1;
			}
		} finally {
			cursor.close();
		}
	}
	

	/**
	 * Loads the trip with its POIs, tracks and track points, keeping only children whose to_delete
	 * is 0.
	 */
	@Override
	public Trip getFullTrip(int id) {
		return retrieveTrip(id, false, false);
	}


	/**
	 * Builds a Trip from its row, reading columns by position from 1; that order must match
	 * insertTrip's column list. When requestPOIs is false, POIs, tracks and points are loaded too
	 * and relative stats are computed. When it is true, only the trip row is read. isSearch keeps
	 * children marked to_delete. Returns null if no row has that id.
	 */
	public final Trip retrieveTrip(int id, boolean requestPOIs, boolean isSearch) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + TRIP_DB_TRIP_TABLE + " WHERE "
				+ ID + " = " + id, null);
		Trip trip = null;
		if (cursor.moveToFirst()) {
			trip = new Trip();
			trip.setId(id);
			trip.setIndexId(id); 
			int i = 1;
			trip.setFlags(cursor.getInt(i++)); 
			trip.setServerId(cursor.getInt(i++));
			trip.setServerOwnerId(cursor.getInt(i++));
			trip.setTimeStamp(cursor.getLong(i++));
			trip.setName(cursor.getString(i++));
			trip.setSummary(cursor.getString(i++));
			trip.setActivity(ActivityManager.getActivityById(cursor.getInt(i++)));
			trip.setTotalDistance(cursor.getDouble(i++));
			// Max speed is not a trip column. It comes from the track point table and is set
			// between column reads without advancing i.
			trip.setMaxSpeed(getMaxSpeed(id));
			trip.setTotalTime(cursor.getInt(i++));
			trip.setRestingTime(cursor.getInt(i++));
			trip.setUnaccountedTime(cursor.getInt(i++));
			trip.setElevationGain(cursor.getInt(i++));
			trip.setElevationLoss(cursor.getInt(i++));
			trip.setCalories(cursor.getInt(i++));
			trip.setTrailHead(cursor.getString(i++));
			trip.setDescription(cursor.getString(i++));
			trip.setTrailHeadLatitude(cursor.getDouble(i++));
			trip.setTrailHeadLongitude(cursor.getDouble(i++));
			trip.setActiveDistance(cursor.getDouble(i++));
			trip.setDirtyFlags(cursor.getInt(i++));
			trip.setRevisionNumber(cursor.getInt(i++));	
			trip.setAnimalName(cursor.getString(i++));
			
			// Active time is derived only after all the time columns have been set.
			trip.calculateActiveTime();		
			
			if (!requestPOIs) {
				inflatePOIsOfTrip(trip, isSearch);
				inflateTracks(trip, isSearch);
				// Relative stats are computed only once the POIs and tracks are loaded.
				trip.calculateRelativeStats();
			}
		}
		cursor.close();
		return trip;
	}
	/**
	 * Returns the highest point speed over the trip's tracks that are not marked to_delete,
	 * joining track points to their tracks. Returns 0 when the cursor has no row.
	 */
	private double getMaxSpeed(int tripId) {

		final Cursor cursor = db.rawQuery("SELECT MAX(" + SPEED + ") FROM " + TRIP_DB_TRACKPOINT_TABLE + ", "+ TRIP_DB_TRACK_TABLE +
				" WHERE " + TRIP_DB_TRACKPOINT_TABLE + "."+TRACK_ID +" = "+ TRIP_DB_TRACK_TABLE +"."+ID+" AND " +
						TRIP_DB_TRACK_TABLE +"."+TO_DELETE+" = 0 AND "+TRIP_DB_TRACK_TABLE+"."+TRIP_ID+" = " + tripId, null);

		double maxSpeed = 0;
		if (cursor.moveToFirst()) {
			maxSpeed = cursor.getDouble(0);
		}

		cursor.close();
		return maxSpeed;
	}

	/**
	 * Appends each POI of the trip to trip.getPoints() and counts the ones with media on the trip.
	 * Columns are read by position, matching insertPoi's list. Media columns are read only when
	 * has_media is 1; otherwise the index jumps over them. Outside search mode, POIs marked
	 * to_delete are left out.
	 */
	private final void inflatePOIsOfTrip(Trip trip, boolean isSearch) {

		String sqlCommand = "SELECT * FROM " + TRIP_DB_POI_TABLE + " WHERE "
				+ TRIP_ID + " = " + trip.getId();
		if (!isSearch) {
			sqlCommand += " AND " + TO_DELETE + " = 0";
		}

		Cursor cursor = db.rawQuery(sqlCommand, null);
		while (cursor.moveToNext()) {
			PointOfInterest poi = new PointOfInterest();

			int i = 0;
			int id = cursor.getInt(i++);
			poi.setId(id); 
			i++; //TRIP ID
			poi.setServerId(cursor.getInt(i++));
			long timestamp = cursor.getLong(i++);
			poi.setTimestamp(timestamp);
			poi.setLatitude(cursor.getDouble(i++));
			poi.setLongitude(cursor.getDouble(i++));
			poi.setAltitude(cursor.getInt(i++));
			poi.setOrderInTrip(cursor.getInt(i++));
			poi.setName(cursor.getString(i++));
			poi.setDescription(cursor.getString(i++));

			// has_media is looked up by name rather than through i, because i still points at the
			// first media column here.
			if (cursor.getInt(cursor.getColumnIndex(HAS_MEDIA)) == 1) {
				trip.incrementMediaCount();
				Media media = new Media();
				media.setServerId(cursor.getInt(i++));
				media.setAuthor(cursor.getString(i++));
				media.setType(cursor.getString(i++));
				media.setContentType(cursor.getString(i++));
				media.setCopyright(cursor.getString(i++));
				// Media takes the POI's timestamp, because the row holds no separate media
				// timestamp.
				media.setTimestamp(timestamp);
				media.setFilename(cursor.getString(i++));
				media.setSize(cursor.getInt(i++));
				media.setYouTubeMediaID(cursor.getString(i++));

				//hasMedia field
				i++;
				// owning poi
				media.setPoiId(id);
				poi.setMedia(media);

			} else {
				// Skips the eight media columns plus has_media, so i lands on poi_type in both
				// branches.
				i+=9;
			}

			poi.setType(cursor.getInt(i++));
			poi.setSubType(cursor.getInt(i++));
			int toDelete = cursor.getInt(i++);
			poi.setToDelete(toDelete == 1);
			poi.setDirtyFlags(cursor.getInt(i++));
			if (poi.getMedia() != null) {
				poi.getMedia().setDirtyFlags(cursor.getInt(i++));
			} else {
				// Keeps i advancing in step with the columns even though nothing is read after
				// this one.
				i++;
			}

			trip.getPoints().addElement(poi);

		}
		cursor.close();

	}
	

	/**
	 * Cursor over one POI row by local id; the caller must close it.
	 */
	public final Cursor getPoi(int poiId) {
		return db.rawQuery("SELECT * FROM " + TRIP_DB_POI_TABLE + " WHERE "
				+ ID + " = " + poiId, null);
	}
	

	
	/**
	 * Removes every stored point of a track; updateTrack calls this before rewriting changed GPS
	 * data.
	 */
	private final void deleteGpsPointsOfTrack(int trackId) {
		db.delete(TRIP_DB_TRACKPOINT_TABLE, TRACK_ID + " = " + trackId,
				null);
	}
	

	/**
	 * Loads the trip's tracks by column position, then each track's points, and adds each track to
	 * the trip. Outside search mode, tracks marked to_delete are skipped.
	 */
	private final void inflateTracks(Trip trip, boolean isSearch) {

		String sqlCommand = "SELECT * FROM " + TRIP_DB_TRACK_TABLE
				+ " WHERE " + TRIP_ID + " = " + trip.getId();
		if (!isSearch) {
			sqlCommand += " AND " + TO_DELETE + " = 0";
		}

		Cursor cursor = db.rawQuery(sqlCommand, null);
		while (cursor.moveToNext()) {
			Track track = new Track();

			int i = 0;
			int trackId = cursor.getInt(i++);
			track.setId(trackId);
			i++; //TRIP ID
			track.setName(cursor.getString(i++));
			track.setDescription(cursor.getString(i++));
			track.setDistance(cursor.getDouble(i++));
			track.setTotalTime(cursor.getInt(i++));
			track.setCalories(cursor.getInt(i++));
			track.setRestingTime(cursor.getInt(i++));
			track.setUnaccountedTime(cursor.getInt(i++));
			track.setActiveDistance(cursor.getDouble(i++));
			track.setPointReductionApplied(cursor.getInt(i++) == 1);
			track.setToDelete(cursor.getInt(i++) == 1);
			track.setServerId(cursor.getInt(i++));
			track.setDirtyFlags(cursor.getInt(i++));

			// Points must be loaded before calculateActiveTime runs on the track.
			inflateTrackPoints(track, trackId);
			track.calculateActiveTime();
			
			trip.addTrack(track);
		}
		cursor.close();

	}
	

	/**
	 * Reads points in ascending order_in_track, starting at column 2 to skip _id and track_id. It
	 * rebuilds GpsPosition objects and adds them to the track without triggering a save.
	 */
	private final void inflateTrackPoints(Track track, int trackId) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + TRIP_DB_TRACKPOINT_TABLE + 
				" WHERE " + TRACK_ID + "="+ trackId +
				" ORDER BY "+ ORDER_IN_TRACK + " ASC",
				null);

		while (cursor.moveToNext()) {
			int i = 2;

			int typeOfPoint = cursor.getInt(i++);
			long timestamp = cursor.getLong(i++);
			double lat = cursor.getDouble(i++);
			double lon = cursor.getDouble(i++);
			int alt = cursor.getInt(i++);
			double speed = cursor.getDouble(i++);

			String navAction = cursor.getString(i++);
			String navLabel = cursor.getString(i++);
			int zoomLevel = cursor.getInt(i++);

			GpsFixData fixData = GpsFixData.create(lat, lon, alt, speed,
					timestamp);
			GpsPosition position = new GpsPosition(fixData, typeOfPoint);
			position.setNavAction(navAction);
			position.setNavLabel(navLabel);
			position.setZoomLevel(zoomLevel);

			// we don't need to try to save here cause we are retrieving the
			// trip, that is not modified yet.
			// So the last position added will be of the last saved position
			track.addPosition(position, false, false);

		}

		// Marks all loaded points as already saved, or -1 when there are none, so an unchanged
		// track is not written twice on update.
		track.setLastSavedPositionIdx(track.getPositions().size() - 1);
		cursor.close();
	}
	

	/**
	 * Deletes only the trip row by local id; this method does not touch POI, track, point or media
	 * rows. deleteTrip(int, Activity) removes the trip's media first.
	 */
	@Override
	public final void deleteTrip(int tripId) {
		db.delete(TRIP_DB_TRIP_TABLE, ID + " = " + tripId, null);
	}
	

	/**
	 * Opens the private file named in the POI's file_name. Returns null when the POI row is absent
	 * or the file cannot be opened. The caller must close the stream.
	 */
	@Override
	public InputStream getMedia(int poiId) {
		InputStream inStream = null;
		Cursor cursor = db.rawQuery("SELECT " + FILE_NAME + " FROM "
				+ TRIP_DB_POI_TABLE + " WHERE " + ID + " = " + poiId, null);
		try {
        if (cursor.moveToFirst()) {
            try {
                inStream = getFileFromInternalStorage(cursor.getString(0));
            } catch (Exception e) {
            	Debug.debugWrite("SQLiteTM:: exception getting media: " + e);
                return null;
            }
        }
		} finally {
			cursor.close();
		}

		return inStream;
	}
	
	/**
	 * Deletes POIs of the trip whose server id is not in validPoiServerIds. For example, ids [4,
	 * 9] build trip_id = T AND server_id NOT IN (4, 9).
	 */
	public final void deletePOIsNotInSet(ArrayList<Integer> validPoiServerIds, int tripId) {
		String whereClause = TRIP_ID + " = " + tripId + " AND " + SERVER_ID + " NOT IN (";
		for (int i = 0; i < validPoiServerIds.size(); ++i) {
			if (i != 0) {
				whereClause += ", ";
			}
			whereClause += validPoiServerIds.get(i).toString();
		}
		whereClause += ")";
		
		Debug.debugWrite("SQLTM:: deletePOIsNotInSet where " + whereClause);
		
		db.delete(TRIP_DB_POI_TABLE, whereClause, null);
	}
	
	/**
	 * Same pattern as deletePOIsNotInSet, applied to the trip's tracks.
	 */
	public final void deleteTracksNotInSet(ArrayList<Integer> validTrackServerIds, int tripId) {
		String whereClause = TRIP_ID + " = " + tripId + " AND " + SERVER_ID + " NOT IN (";
		for (int i = 0; i < validTrackServerIds.size(); ++i) {
			if (i != 0) {
				whereClause += ", ";
			}
			whereClause += validTrackServerIds.get(i).toString();
		}
		whereClause += ")";
		
		Debug.debugWrite("SQLTM:: deleteTracksNotInSet where " + whereClause);
		
		db.delete(TRIP_DB_TRACK_TABLE, whereClause, null);
	}
	
	
	/**
	 * True if any trip row has this server id. EXISTS always yields one row holding 0 or 1.
	 */
	@Override
	public boolean exists(int tripServerId) {
		boolean exists = false;

		Cursor cursor = db.rawQuery("SELECT EXISTS (SELECT * FROM "
				+ TRIP_DB_TRIP_TABLE + " WHERE " + SERVER_ID + " = "
				+ tripServerId + ")", null);
		
		if (cursor.moveToFirst()) {
			exists = cursor.getInt(0) == 1;
		}
		cursor.close();

		return exists;
	}
	
	/**
	 * Returns local ids of trips that need syncing, never including upload-skipped trips. A trip
	 * qualifies if it is not yet uploaded, is flagged to delete, is dirty itself, or owns a track
	 * or POI that is dirty or marked to_delete. For POIs, media-dirty also counts.
	 */
	public int[] getTripsToSyncWithWeb() {	
		final String sqlCommand = "SELECT " + "trp." + ID
				+ " FROM " + TRIP_DB_TRIP_TABLE + " AS trp WHERE " + "trp."
				+ FLAGS + " & " + getFlag(Trip.FLAG_UPLOAD_SKIPPED) + " = 0 AND " + "("	
				+ "trp." + FLAGS + " & " + getFlag(Trip.FLAG_UPLOADED) + " = 0 OR "
				+ "trp." + FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE) + " = " + getFlag(Trip.FLAG_TO_DELETE) + " OR "
				+ "trp." + DIRTY_FLAGS + " != 0 OR "
				+ "trp." + ID + " IN (SELECT trk." + TRIP_ID + " FROM "
				+ TRIP_DB_TRACK_TABLE + " AS trk WHERE " + "trk." + DIRTY_FLAGS
				+ " != 0 OR " + "trk." + TO_DELETE
				+ " = 1) OR " + "trp." + ID
				+ " IN (SELECT p." + TRIP_ID + " FROM "
				+ TRIP_DB_POI_TABLE + " AS p WHERE " + "p." + DIRTY_FLAGS
				+ " != 0 OR " + "p." + TO_DELETE
				+ " = 1 OR " + "p." + DIRTY_FLAGS_MEDIA
				+ " != 0))";

		Cursor cursor = db.rawQuery(sqlCommand, null);
		// The array is sized from the row count before iterating, so it holds exactly the returned
		// ids.
		int[] tripsToSync = new int[cursor.getCount()];

		int i = 0;
		while (cursor.moveToNext()) {
			tripsToSync[i] = cursor.getInt(0);
			++i;
		}
		cursor.close();
		
		return tripsToSync;
	}
	
	
	
	/**
	 * Empties the search-result table; a null where clause deletes all rows.
	 */
	public final void clearTripSearchResults() {
		db.delete(TRIP_DB_TEMP_TRIP_SEARCH_RESULT_TABLE, null, null);
	} 

	/**
	 * Releases the connection and nulls the field. Statements compiled on it stay in their fields.
	 */
	public final void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}


	/**
	 * Sets owner_id, and if the trip row exists, also clears FLAG_OWNED_BY_ANONYMOUS in its stored
	 * flags, both in one update. The flags are read fresh from the row rather than taken from a
	 * Trip object, so other bits are kept as stored.
	 */
	@Override
	public void setServerOwnerIdByTripId(int serverOwnerId, int tripId) {
		ContentValues cv = new ContentValues();
		cv.put(OWNER_ID, serverOwnerId);

		// clear flag 12 of the stored trip flags
		final Cursor clearNewTripCursor = db
				.rawQuery(
						"SELECT "
								+ FLAGS 
								+ " FROM "+ TRIP_DB_TRIP_TABLE+ " WHERE " + ID + " = " + tripId,
						null);
		if (clearNewTripCursor.moveToFirst()) {
			Flags flags = new Flags(clearNewTripCursor.getInt(0));
			flags.setFlag(Trip.FLAG_OWNED_BY_ANONYMOUS, false);
			cv.put(SQLiteTripManager.FLAGS, flags.getIntegerValue());
		}
		clearNewTripCursor.close();

		db.update(TRIP_DB_TRIP_TABLE, cv, ID + " = " + tripId, null);
	}
	
	@Override
	public void saveThumbnail(byte[] thumb, int poiId, int width, int height) {
		
		insertOrUpdateThumbnail(thumb, poiId, width, height);
		
	}
	
	/**
	 * Writes the bytes to private storage and records the file name on the POI. Returns that name,
	 * or null on failure.
	 */
	@Override
	public String saveMedia(byte[] media, int dbId) {
		
		return updateMedia(media, dbId);
	}
	
	
	/**
	 * Routes a trip to insert or update by its local id. A new trip that already has a server id
	 * replaces any local trip with the same server id and inherits its revision number, so only
	 * one row ends up holding that server id.
	 */
	@Override
	public void saveTrip(Trip trip) {

		
		if (trip.getId() == Trip.UNINITIALIZED) {
            if (trip.getServerId() != Trip.UNINITIALIZED) {
    			// Looks for a local trip that already carries this server id.
    			int localId = getTripLocalIdByServerId(trip.getServerId());
    			if (localId != -1) {
    				// local id exists. Save revision number so it can be copied
                    // to the trip after it's inserted
    				int revNum = getTripRevisionNum(localId);
    				trip.setRevisionNumber(revNum);
    				// This deletes only the old trip row; its POI and track rows are not removed
    				// here.
    				deleteTrip(localId);
    			}
            }
            
			insertTrip(trip);
		} else {
			updateTrip(trip, false);
		}
	}
	
	/**
	 * Returns 1 when the trip row is missing.
	 */
	private final int getTripRevisionNum(int tripId) {
		int revisionNum = 1;
		
		final Cursor c = db.rawQuery("SELECT " + REVISION_NUM + " FROM " +
				TRIP_DB_TRIP_TABLE + " WHERE " + ID + " = " + tripId, null);
		
		if (c.moveToFirst()) {
			revisionNum = c.getInt(0);
		}
		c.close();
		
		return revisionNum;
	}
	
	/**
	 * Returns -1 when no row has that local id.
	 */
	public int getTripServerIdByLocalId(int tripId) {
		int serverId = -1;
		
		final Cursor cursor = db.rawQuery("SELECT " + SERVER_ID + " FROM " + TRIP_DB_TRIP_TABLE + " WHERE " + ID + " = " + tripId, null);
		
		if (cursor.moveToFirst()) {
			serverId = cursor.getInt(0);
		}
		cursor.close();
		
		return serverId;
	}
	
	/**
	 * Returns -1 when no row has that server id. If several rows match, the first one the cursor
	 * returns wins.
	 */
	@Override
	public int getTripLocalIdByServerId(int serverId) {
		int tripId = -1;
		
		final Cursor cursor = db.rawQuery("SELECT " + ID + " FROM " + TRIP_DB_TRIP_TABLE + " WHERE " + SERVER_ID + " = " + serverId, null);
		
		if (cursor.moveToFirst()) {
			tripId = cursor.getInt(0);
		}
		cursor.close();
		
		return tripId;
	}
	
	/**
	 * True when the trip is not yet uploaded, has dirty flags, or owns a dirty or to-delete track
	 * or POI, or a media-dirty POI. Unlike getTripsToSyncWithWeb, it ignores the upload-skipped
	 * and to-delete trip bits.
	 */
	public boolean isDirty(int tripId) {
		boolean dirty = false;
		
		//we need to check all subtrips and subpoints for changes.
		final String sqlCommand = "SELECT " + "trp." + ID + " FROM "
				+ TRIP_DB_TRIP_TABLE + " AS trp WHERE " + "trp." + ID
				+ " = " + tripId + " AND " + "(trp." + FLAGS + " & "
				+ getFlag(Trip.FLAG_UPLOADED) + " = 0 OR " + "trp."
				+ DIRTY_FLAGS + " != 0 OR " + "trp." + ID + " IN (SELECT trk."
				+ TRIP_ID + " FROM " + TRIP_DB_TRACK_TABLE + " AS trk WHERE "
				+ "trk." + DIRTY_FLAGS + " != 0 OR trk."
				+ TO_DELETE + " = 1) OR " + "trp." + ID
				+ " IN (SELECT p." + TRIP_ID + " FROM " + TRIP_DB_POI_TABLE
				+ " AS p WHERE " + "p." + DIRTY_FLAGS + " != 0 OR "
				+ "p." + TO_DELETE + " = 1 OR "
				+ "p." + DIRTY_FLAGS_MEDIA + " != 0))";

		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sqlCommand, null);
			// Any returned row means dirty; getCount answers without iterating.
			dirty = cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return dirty;
	}
	
	/**
	 * Debug dump of selected POI columns by position, following insertPoi's order: 21 is
	 * to_delete, 22 is dirty_flags and 8 is name.
	 */
	public void printPOIsTable() {
		Log.i("SQLiteTM::DT", "************************************");
		Log.i("SQLiteTM::DT", "*             POI table            *");
		Log.i("SQLiteTM::DT", "************************************");
		
		Cursor cursor = db.rawQuery("SELECT * FROM " + TRIP_DB_POI_TABLE, null);
		while (cursor.moveToNext()) {
			Log.i("SQLiteTM::DT", "Id: " + cursor.getInt(0) + " | tripId: " + cursor.getInt(1)  
					+ " | sid: " + cursor.getInt(2) 
					+ " | dirtyFlags: " + cursor.getInt(22)
					+ " | toDelete: " + cursor.getInt(21)
					+ " | name: " + cursor.getString(8));
		}
		
		cursor.close();
	}
	/**
	 * Debug dump of trip columns by position, following insertTrip's order: 1 is flags, 3 is
	 * owner_id, 20 is dirty_flags and 5 is name.
	 */
	public void printTripsTable() {
		Log.i("SQLiteTM::DT","************************************");
		Log.i("SQLiteTM::DT","*             Trip table            *");
		Log.i("SQLiteTM::DT","************************************");
		
		Cursor cursor = db.rawQuery("SELECT * FROM " + TRIP_DB_TRIP_TABLE, null);
		while (cursor.moveToNext()) {
			Log.i("SQLiteTM::DT","Id: " + cursor.getInt(0) +
					" | sid: " + cursor.getInt(2) +
					" | flags: " + cursor.getInt(1) +
					" | ownerId: " + cursor.getInt(3) +
					" | dirtyFlags: " + cursor.getInt(20) +
					" | name: " + cursor.getString(5));
		}
		
		cursor.close();
	}
	
	/**
	 * Logs thumbnail rows by position: id, poi id, width, height, then the thumbnail column.
	 */
	public void printThumbnailsTable() {
		Log.i("SQLiteTM::DT","************************************");
		Log.i("SQLiteTM::DT","*         Thumbnail table          *");
		Log.i("SQLiteTM::DT","************************************");
		
		Cursor cursor = db.rawQuery("SELECT * FROM " + TRIP_DB_THUMBNAIL_TABLE, null);
		while (cursor.moveToNext()) {
			Log.i("SQLiteTM::DT","Id: " + cursor.getInt(0) +
					" | poiId: " + cursor.getInt(1) +
					" | width: " + cursor.getInt(2) +
					" | height: " + cursor.getInt(3) +
					" | thumbnail: " + cursor.getInt(4));
		}
		
		cursor.close();
	}
	
	
	/**
	 * Marks the given trips, and their tracks and POIs not marked to_delete, as fully dirty with
	 * server id -1; trips also get revision 0. One ContentValues is reused across the three
	 * updates. revision_num is removed before the track update and dirty_flags_media is added
	 * before the POI update, so each table gets only its own columns. Trips with the to-delete bit
	 * set are left alone.
	 */
	public final void prepareTripsForUpload(Vector<Integer> tripIds) {
		ContentValues cv = new ContentValues();
		// Integer.MAX_VALUE sets every bit except the sign bit, so every dirty bit reads as set.
		cv.put(DIRTY_FLAGS, Integer.MAX_VALUE);
		cv.put(SERVER_ID, -1);
		cv.put(REVISION_NUM, 0);

		String tripWhereClause = " IN (";
		for (int i = 0; i < tripIds.size(); ++i) {
			if (i != 0) {
				tripWhereClause += ", ";
			}
			tripWhereClause += tripIds.get(i).toString();
		}
		tripWhereClause += ")";
		
		String[] whereArgs = null;
		
		db.update(TRIP_DB_TRIP_TABLE, cv, ID + tripWhereClause + " AND " 
				+ FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE) + " = 0",
				whereArgs);
		
		cv.remove(REVISION_NUM);
		
		// Tracks of the listed trips get only dirty_flags and server_id.
		db.update(TRIP_DB_TRACK_TABLE, cv,
				TRIP_ID + tripWhereClause + " AND " + TO_DELETE
						+ " = 0", whereArgs);
		
		cv.put(DIRTY_FLAGS_MEDIA, Integer.MAX_VALUE);
		// POIs additionally get dirty_flags_media, so their media is marked changed as well.
		db.update(TRIP_DB_POI_TABLE, cv,
				TRIP_ID + tripWhereClause + " AND " + TO_DELETE
						+ " = 0", whereArgs);



	}
	
	/**
	 * Deletes the POI row only; its thumbnail row and media file stay.
	 */
	public final void deletePOI(int poiId) {
		db.delete(TRIP_DB_POI_TABLE, ID + " = " + poiId, null);
	}

	/**
	 * Updates only youtube_id; the other media columns and the dirty flags are left as they are.
	 */
	public final void updateYouTubeId(String youTubeId, long poiId) {
		ContentValues values = new ContentValues(1);
		values.put(YOUTUBE_ID, youTubeId);
		db.update(TRIP_DB_POI_TABLE, values, ID + " = " + poiId, null);
	}

	/**
	 * True only when a thumbnail row exists for a POI that still exists with that id.
	 */
	public final boolean thumbnailExists(long poiId) {
		boolean exists = false;

		Cursor cursor = db.rawQuery("SELECT EXISTS (SELECT * FROM "
				+ TRIP_DB_THUMBNAIL_TABLE + " WHERE " + POI_ID + " IN (SELECT " + ID
				+ " FROM " + TRIP_DB_POI_TABLE + " WHERE " + ID + " = " + poiId
				+ "))", null);
		try {
			if (cursor.moveToFirst()) {
				exists = cursor.getInt(0) == 1;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return exists;
	}

	/**
	 * Stores a thumbnail only for an existing POI. It inserts the first thumbnail, or overwrites
	 * the blob, width and height of an existing one. Nothing happens if the POI id is unknown.
	 */
	public final void insertOrUpdateThumbnail(byte[] thumbnail, long poiId, int width, int height) {
		final Cursor cursor = db.rawQuery("SELECT " + ID + " FROM " + TRIP_DB_POI_TABLE + " WHERE " + ID + " = " + poiId, null);
		try { 
			if (cursor.moveToFirst()) {
				// Together with the POI check above, this chooses between insert and update.
				if (!thumbnailExists(poiId)) {
					Debug.debugWrite("SQLTM:: inserting thumbnail for poi" + poiId);

					if (insertThumbnail == null) {
						insertThumbnail = db.compileStatement("INSERT INTO " + TRIP_DB_THUMBNAIL_TABLE
								+ " ( "
								+ ID + ","
								+ POI_ID + ","
								+ WIDTH + ","
								+ HEIGHT + ","								
								+ THUMBNAIL
								+ ") VALUES (?, ?, ?, ?, ?);");
					}
					int i = 1;
					insertThumbnail.bindNull(i++);
					insertThumbnail.bindLong(i++, poiId);
					insertThumbnail.bindLong(i++, width);
					insertThumbnail.bindLong(i++, height);
					if (thumbnail != null) {
						try {
							insertThumbnail.bindBlob(i++, thumbnail);
						} catch (Exception e) {
							insertThumbnail.bindNull(i++);
						}
					} else {
						insertThumbnail.bindNull(i++);
					}
					insertThumbnail.executeInsert();
					insertThumbnail.clearBindings();
				} else {
					ContentValues thumbnailValues = new ContentValues(3);	

					thumbnailValues.put(THUMBNAIL, thumbnail);						
					thumbnailValues.put(WIDTH, width);
					thumbnailValues.put(HEIGHT, height);
					// The update matches by poi_id, so every thumbnail row of that POI gets the
					// new values.
					db.update(TRIP_DB_THUMBNAIL_TABLE, thumbnailValues, POI_ID + " = " + poiId, null);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Decodes the POI's thumbnail blob into a Bitmap, through a join that requires the POI to
	 * still exist. Returns null when no row matches or when reading or decoding throws; the
	 * throwable is logged.
	 */
	public final Bitmap getThumbnail(long poiId) {
		Bitmap bitmap = null;
		final Cursor cursor = db.rawQuery("SELECT t.* FROM " + TRIP_DB_THUMBNAIL_TABLE + " AS t, "
				+ TRIP_DB_POI_TABLE + " AS p WHERE p." + ID + " = " + poiId
				+ " AND p." + ID + " = t." + POI_ID, null);
		try {
			if (cursor.moveToFirst()) {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex(THUMBNAIL));
				bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
			}
		} catch (Throwable th) {
			Log.w("SqliteTM>getThumbnail", "Error retrieving from db: " + th);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bitmap;
	}

	/**
	 * The file name is derived from the POI id, e.g. poi 42 gives "welvavex_media_tmanager-42". A
	 * second call for the same POI overwrites that file.
	 */
	public final String updateMedia(byte[] data, long poiId) {
		// The file-name update and the file write share a transaction. If the write throws, the
		// transaction is never marked successful, endTransaction rolls the name back, and null is
		// returned.
		db.beginTransaction();
		String fileName;
		try {
			ContentValues values = new ContentValues(1);
			fileName = "welvavex_media_tmanager-" + poiId;
			values.put(FILE_NAME, fileName);
			db.update(TRIP_DB_POI_TABLE, values, ID + " = " + poiId, null);
			writeFileToInternalStorage(data, fileName);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Debug.debugWrite("SQLTM:: Exception updating media: " + e);
			return null;
		} finally {
			db.endTransaction();
		}
		return fileName;
	}

	public final void updateMedia(Media media, long poiId) {
		if (updateMedia == null) {
			String stmt = "UPDATE "
					+ TRIP_DB_POI_TABLE
					+ " SET "
					+ MEDIA_SERVER_ID + " = ?, "
					+ AUTHOR + " = ?, "
					+ YOUTUBE_ID + " = ?, "
					+ DIRTY_FLAGS_MEDIA + " = ?, "
					+ HAS_MEDIA + " = ?"
					+ " WHERE "
					+ ID + " = ? ;";
			updateMedia = db.compileStatement(stmt);
		}

		int i = 1;
		if (media != null) {
			updateMedia.bindLong(i++, media.getServerId());
		} else {
			updateMedia.bindLong(i++, -1);
		}
		if (media != null && media.getAuthor() != null) {
			updateMedia.bindString(i++, media.getAuthor());
		} else {
			updateMedia.bindNull(i++);
		}
		if (media != null && media.getYouTubeMediaID() != null) {
			updateMedia.bindString(i++, media.getYouTubeMediaID());
		} else {
			updateMedia.bindNull(i++);
		}
		if (media != null) {
			updateMedia.bindLong(i++, media.getDirtyFlags());
		} else {
			updateMedia.bindLong(i++, 0);
		}
		// has_media follows whether a Media object was passed.
		updateMedia.bindLong(i++, media != null ? 1 : 0);

		// where
		updateMedia.bindLong(i++, poiId);
		updateMedia.execute();
		updateMedia.clearBindings();

		if (media != null) {
			Debug.debugWrite("SQLTM:: Media w/ poiID " + poiId + " - sid "
					+ media.getServerId() + " has been updated in DB");
		}
	}

	/**
	 * Records a media file name without touching the file itself.
	 */
	public final void updateMediaFileName(String fileName, long poiId) {
		ContentValues values = new ContentValues(1);
		values.put(FILE_NAME, fileName);
		db.update(TRIP_DB_POI_TABLE, values, ID + " = " + poiId, null);
	}
	
	
	/**
	 * Applies caller-supplied column values to one trip row; the keys must be trip-table column
	 * names.
	 */
	public final void updateTripMetadata(int tripId, ContentValues cv) {
		db.update(SQLiteTripManager.TRIP_DB_TRIP_TABLE, cv, ID
				+ " = " + tripId, null);
	}
	
	/**
	 * Deletes the track row only; this method does not delete its GPS points.
	 */
	public final void deleteTrack(int trackId) {
		db.delete(TRIP_DB_TRACK_TABLE, ID + " = " + trackId,
				null);
	}
	
	/**
	 * Overwrites revision_num of one trip and logs the new value.
	 */
	public final void updateTripRevisionNum(int tripId, int revisionNum) {
		ContentValues values = new ContentValues(1);
		values.put(REVISION_NUM, revisionNum);
		db.update(TRIP_DB_TRIP_TABLE, values,
				ID + " = " + tripId, null);
		Debug.debugWrite("SQLTM:: Revision num " + revisionNum
				+ " has been updated for trip w/ id " + tripId);
	}
	
	 
	
	/**
	 * Maps server ids to local ids; an empty input returns an empty vector without querying.
	 * Server ids with no local trip are left out, so the result can be shorter, and its order
	 * follows the query rather than the input.
	 */
	public final Vector<Integer> getTripLocalIdsByServerIds(
			Vector<Integer> serverIds) {
		final Vector<Integer> localIds = new Vector<Integer>();
		
		if(serverIds.size() > 0) {
			String whereClause = SERVER_ID + " IN (";
			for (int i = 0; i < serverIds.size(); ++i) {
				if (i != 0) {
					whereClause += ", ";
				}
				whereClause += serverIds.get(i).toString();
			}
			whereClause += ")";
			
			final Cursor cursor = db.rawQuery("SELECT " + ID + " FROM "
					+ TRIP_DB_TRIP_TABLE + " WHERE " + whereClause, null);
			try {
				while (cursor.moveToNext()) {
					localIds.add(new Integer(cursor.getInt(0)));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return localIds;
	}
	
	/**
	 * Deletes the media files, thumbnail rows and POI rows of one trip. Each file_name is first
	 * resolved as a media-store URI to a path. If that throws, a value with no '/' is treated as a
	 * private file name and deleted from app storage. Any throwable is logged, and whatever was
	 * deleted so far stays inside the caller's transaction.
	 */
	private final void queryAndDeleteTripMedia(int tripId, Activity activity) {
		Cursor cursor = null;
		try {
			String getImagesSql = "SELECT " + ID + "," + FILE_NAME + " FROM " + TRIP_DB_POI_TABLE + " WHERE " + TRIP_ID
					+ " = " + tripId;
			cursor = db.rawQuery(getImagesSql, null);

			// get all pois of the trip
			int numRows = cursor.getCount();
			if (numRows > 0) {

				// get media file names and delete them
				int[] poiIds = new int[numRows];
				int i = 0;
				try {
					while (cursor.moveToNext()) {
						poiIds[i] = cursor.getInt(0);
						String uri = cursor.getString(1);
						if (uri != null) {
							try {
								String filePath = getFilePathFromUri(uri, activity);
								deleteFileFromInternalStorage(filePath);
							} catch (Throwable t) {
								if (uri.indexOf('/') < 0) {
									// Values that contain a '/' are not private file names, so
									// they are left in place.
									context.deleteFile(uri);
								}
							}
						}
						i++;
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// delete those pois and thumbnails
				if (numRows > 0) {
					for(int j = 0; j < numRows; ++j) {
						db.delete(TRIP_DB_THUMBNAIL_TABLE, POI_ID + " = " + poiIds[j],
								null);
						db.delete(TRIP_DB_POI_TABLE, ID + " = " + poiIds[j],
								null);
					}
				}
			}
		} catch (Throwable th) {
			Log.i("SQLiteTM::QADTM", "Caught when trying to delete the trip media: ", th);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Runs the media purge in a transaction only when deleteMediaOnTripDelete is enabled. The
	 * inTransaction checks guard both the commit and the end, and errors are logged rather than
	 * thrown.
	 */
	public final void deleteTripMedia(int tripId, Activity activity) {
		if (ConfigurationManager.deleteMediaOnTripDelete.get()) {
			try {
				db.beginTransaction();
				queryAndDeleteTripMedia(tripId, activity);
	
				if (db.inTransaction()) {
					db.setTransactionSuccessful();
				}
			} catch (Throwable th) {
				Log.e("STM::DTM1","Caught: " + th.toString());
			} finally {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}
	
	/**
	 * Each trip gets its own transaction through the single-trip overload, which checks the
	 * setting again.
	 */
	public final void deleteTripMedia(Vector<Integer> tripIds, Activity activity) {
		if (ConfigurationManager.deleteMediaOnTripDelete.get()) {
			final int numTripIds = tripIds.size();
			for (int i = 0; i < numTripIds; ++i) {
				deleteTripMedia(tripIds.elementAt(i).intValue(), activity);
			}
		}
	}

	/**
	 * Returns local ids of trips whose _id is not in tripIds. For example, [1, 3] against rows 1,
	 * 2, 3 and 4 gives [2, 4].
	 */
	public final Vector<Integer> getTripsNotInSet(Vector<Integer> tripIds) {
		String whereClause = ID + " NOT IN (";
		for (int i = 0; i < tripIds.size(); ++i) {
			if (i != 0) {
				whereClause += ", ";
			}
			whereClause += tripIds.get(i).toString();
		}
		whereClause += ")";

		final Cursor cursor = db.rawQuery("SELECT " + ID + " FROM " + TRIP_DB_TRIP_TABLE + " WHERE " + whereClause, null);
		// The vector is presized to the row count.
		final Vector<Integer> localIds = new Vector<Integer>(cursor.getCount());
		try {
			while (cursor.moveToNext()) {
				localIds.add(new Integer(cursor.getInt(0)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return localIds;
	}
	
	/**
	 * Deletes every trip except the given local ids. Media of the trips about to go is purged
	 * first, while their POI rows still name the files. The trip rows are then deleted with the
	 * same NOT IN list.
	 */
	public final void deleteTripsExcludingLocalIds(final Vector<Integer> idsExclusion, Activity activity) {
		Vector<Integer> idsToDelete = getTripsNotInSet(idsExclusion);
		deleteTripMedia(idsToDelete, activity);
		
		String whereClause = ID + " NOT IN (";
		int numIds = idsExclusion.size();
		for (int i = 0; i < numIds; ++i) {
			if (i != 0) {
				whereClause += ", ";
			}
			whereClause += idsExclusion.get(i).toString();
		}
		whereClause += ")";
		
		db.delete(TRIP_DB_TRIP_TABLE, whereClause, null);
	}
		
	/**
	 * Writes search results into the temporary table in one transaction and sets each Trip's id
	 * and index id to its new row id there. Afterwards these objects refer to search rows, not
	 * local trips. Only 20 columns are stored; dirty flags, revision and animal name are not.
	 */
	public final void insertTripResults(Vector<Trip> trips) {
		db.beginTransaction();
		try {	
			for(Trip trip : trips) {	
				if (insertSearchResult == null) {
					insertSearchResult = db.compileStatement("INSERT INTO " + TRIP_DB_TEMP_TRIP_SEARCH_RESULT_TABLE + " (" 
							+ ID + "," 
							+ FLAGS + "," 
							+ SERVER_ID + "," 
							+ OWNER_ID + "," 
							+ TIMESTAMP + "," 
							+ NAME + "," 
							+ SUMMARY + "," 
							+ ACTIVITY + "," 
							+ DIST_TOTAL + "," 
							+ TIME_TOTAL + "," 
							+ TIME_RESTING + ","
							+ TIME_UNACC + "," 
							+ ELEV_GAIN + "," 
							+ ELEV_LOSS + "," 
							+ CALORIES + "," 
							+ TRAIL_HEAD + "," 
							+ DESCRIPTION + "," 
							+ TRAIL_HEAD_LAT + "," 
							+ TRAIL_HEAD_LONG + ","										
							+ DIST_ACTIVE + ")"
							+ " VALUES (?, ?, ?, ?, ?,  "
							+ " ?, ?, ?, ?, ?,  "
							+ " ?, ?, ?, ?, ?,  "
							+ " ?, ?, ?, ?, ?);");
				}

				int i = 1;

				insertSearchResult.bindNull(i++);
				insertSearchResult.bindLong(i++, trip.getFlags());
				insertSearchResult.bindLong(i++, trip.getServerId());
				insertSearchResult.bindLong(i++, trip.getServerOwnerId());
				insertSearchResult.bindLong(i++, trip.getTimeStamp());
				if (trip.getName() != null) {
					insertSearchResult.bindString(i++, trip.getName());
				} else {
					insertSearchResult.bindNull(i++);
				}
				if (trip.getSummary() != null) {
					insertSearchResult.bindString(i++, trip.getSummary());
				} else {
					insertSearchResult.bindNull(i++);
				}
				insertSearchResult.bindLong(i++, trip.getActivity().getId());
				insertSearchResult.bindDouble(i++, trip.getTotalDistance());
				insertSearchResult.bindLong(i++, trip.getTotalTime());
				insertSearchResult.bindLong(i++, trip.getRestingTime());
				insertSearchResult.bindLong(i++, trip.getUnaccountedTime());
				insertSearchResult.bindLong(i++, trip.getElevationGain());
				insertSearchResult.bindLong(i++, trip.getElevationLoss());
				insertSearchResult.bindLong(i++, trip.getCalories());
				if (trip.getTrailHead() != null) {
					insertSearchResult.bindString(i++, trip.getTrailHead());
				} else {
					insertSearchResult.bindNull(i++);
				}
				if (trip.getDescription() != null) {
					insertSearchResult.bindString(i++, trip.getDescription());
				} else {
					insertSearchResult.bindNull(i++);
				}
				insertSearchResult.bindDouble(i++, trip.getTrailHeadLatitude());
				insertSearchResult.bindDouble(i++, trip.getTrailHeadLongitude());
				insertSearchResult.bindDouble(i++, trip.getActiveDistance());

				// This is a row id in the search table, independent of ids in the trip table.
				long tripId = insertSearchResult.executeInsert();
				insertSearchResult.clearBindings();

				trip.setId((int) tripId);
				trip.setIndexId((int) tripId);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
	}
	
	/**
	 * Reads a search result by its row id, using the same column positions as retrieveTrip up to
	 * active distance. Max speed comes from the local trip with the same server id; a result
	 * without a server id runs the lookup with -1. No POIs or tracks are loaded.
	 */
	public final Trip getTripSearchResultById(int id) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + TRIP_DB_TEMP_TRIP_SEARCH_RESULT_TABLE + " WHERE "
				+ ID + " = " + id, null);

        Trip trip = null;

			if (cursor.moveToFirst()) {
				trip = new Trip();
				trip.setId(id);
				trip.setIndexId(id); 

				int i = 1;
				trip.setFlags(cursor.getInt(i++)); 
				trip.setServerId(cursor.getInt(i++));
				trip.setServerOwnerId(cursor.getInt(i++));
				trip.setTimeStamp(cursor.getLong(i++));
				trip.setName(cursor.getString(i++));
				trip.setSummary(cursor.getString(i++));
				trip.setActivity(ActivityManager.getActivityById(cursor.getInt(i++)));
				trip.setTotalDistance(cursor.getDouble(i++));
				trip.setMaxSpeed(getMaxSpeed(trip.getServerId() != Trip.UNINITIALIZED
						? getTripLocalIdByServerId(trip.getServerId()) : -1));
				trip.setTotalTime(cursor.getInt(i++));
				trip.setRestingTime(cursor.getInt(i++));
				trip.setUnaccountedTime(cursor.getInt(i++));
				trip.setElevationGain(cursor.getInt(i++));
				trip.setElevationLoss(cursor.getInt(i++));
				trip.setCalories(cursor.getInt(i++));
				trip.setTrailHead(cursor.getString(i++));
				trip.setDescription(cursor.getString(i++));
				trip.setTrailHeadLatitude(cursor.getDouble(i++));
				trip.setTrailHeadLongitude(cursor.getDouble(i++));
				trip.setActiveDistance(cursor.getDouble(i++));
				
				trip.calculateActiveTime();		
			}
			cursor.close();
		
		return trip;
	}

	/**
	 * Counts rows by running a full select; the finally closes the cursor after getCount returns.
	 */
	public final int getTripSearchResultCount() {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + TRIP_DB_TEMP_TRIP_SEARCH_RESULT_TABLE, null);
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Deletes media first, while the POI rows still hold the file names, then the trip row.
	 */
	public final void deleteTrip(int tripId, Activity activity) {
		deleteTripMedia(tripId, activity);
		deleteTrip(tripId);
	}

	/**
	 * Selects trips by flag conditions. Each entry is {flagNum, wanted}: 0 requires the bit clear
	 * and 1 requires it set. Any other value leaves the bare FLAGS & mask term, which SQLite
	 * treats as true when nonzero. Entries are ANDed, so {{3,1},{5,0}} gives FLAGS & m3 = m3 AND
	 * FLAGS & m5 = 0. An empty array selects all trips.
	 */
	@Override
	public int[] getTripIdsByFlags(final int[][] flags) {

		String sqlCommand = "SELECT " + ID + " FROM " + TRIP_DB_TRIP_TABLE;
		for(int i = 0; i < flags.length; ++i) {

			sqlCommand += (i == 0) ? " WHERE " : " AND ";
			sqlCommand += FLAGS + " & " + getFlag(flags[i][0]);
			if(flags[i][1] == 0) { 
				sqlCommand += " = 0";
			} else if (flags[i][1] == 1) {
				sqlCommand += " = " + getFlag(flags[i][0]);
			}
		}
		sqlCommand += ";";

		final Cursor cursor = db.rawQuery(sqlCommand, null);
		final int[] ids = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			ids[i] = cursor.getInt(0);
			i++;
		}
		cursor.close();
		return ids;
	}
	
	/**
	 * Counts POIs of the trip whose type column equals type, bound as a parameter. String.valueOf
	 * binds a null type as the text "null".
	 */
	public final int getMediaCount(int tripId, String type) {
		final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "
				+ TRIP_DB_POI_TABLE + " WHERE " + TRIP_ID + " = " + tripId
				+ " AND " + TYPE + " = ?", new String[] { String.valueOf(type) });

		int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
	}

	/**
	 * Deletes the stored track if it has an id, then removes it from the trip in memory.
	 */
	@Override
	public void removeTrackFromTrip(Track track, Trip trip) {
		if (track.getId() != Track.UNINITIALIZED) {
			deleteTrack(track.getId());
		}		
		trip.getTracks().removeElement(track);
	}
	
	/**
	 * Counts POIs of the trip with has_media = 1, the same rows that inflatePOIsOfTrip counts
	 * through incrementMediaCount.
	 */
	public final int getMediaCount(int tripId) {
		final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "
				+ TRIP_DB_POI_TABLE + " WHERE " + TRIP_ID + " = " + tripId
				+ " AND " + HAS_MEDIA + " =  1", null);

		int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
	}

	/**
	 * Deletes every stored track of the trip, clears the in-memory track list and installs a fresh
	 * empty current track.
	 */
	@Override
	public void removeGpsData(Trip trip) {
		for(int i = 0; i < trip.getTracks().size(); ++i) {
			Track track = (Track)trip.getTracks().elementAt(i);
			if(track.getId() != Track.UNINITIALIZED) {
				deleteTrack(track.getId());
			}
		}
		trip.getTracks().removeAllElements();
		trip.setCurrentTrack(new Track());
	}
	
	/**
	 * Deletes the stored POI if it has an id, then removes it from the trip in memory.
	 */
	@Override
	public void removePOIFromTrip(PointOfInterest poi, Trip trip) {
		if (poi.getId() != PointOfInterest.UNINITIALIZED) {
			deletePOI(poi.getId());
		}
		trip.getPoints().removeElement(poi);
	}
	
	


	/**
	 * Purges rows for the given trips. It deletes trips whose to-delete bit is set, and POIs and
	 * tracks with to_delete nonzero in those trips, whether or not the trip itself is flagged. An
	 * empty list does nothing.
	 */
	public final void removeToDeleteData(Vector<Integer> deleteTripIds) {
		if(deleteTripIds.size() > 0) {
			// A trip row is deleted only if its id is listed and its to-delete bit is also set.
			String tripWhereClause = FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE) + " = " + getFlag(Trip.FLAG_TO_DELETE);
			tripWhereClause += " AND " + ID + " IN (";
			for (int i = 0; i < deleteTripIds.size(); ++i) {
				if (i != 0) {
					tripWhereClause += ", ";
				}
				tripWhereClause += deleteTripIds.get(i).toString();
			}
			tripWhereClause += ")";

			String childWhereClause = TO_DELETE + " != 0";
			childWhereClause += " AND " + TRIP_ID + " IN (";

			for (int i = 0; i < deleteTripIds.size(); ++i) {
				if (i != 0) {
					childWhereClause += ", ";
				}
				childWhereClause += deleteTripIds.get(i).toString();
			}
			childWhereClause += ")";

			db.delete(TRIP_DB_TRIP_TABLE, tripWhereClause, null);
			db.delete(TRIP_DB_POI_TABLE, childWhereClause, null);
			db.delete(TRIP_DB_TRACK_TABLE, childWhereClause, null);
		}
	}
	
	
	/**
	 * Keeps only trips whose server id is in the exclusion list. Server ids are mapped to local
	 * ids to find the trips that will go, their media is purged, and then the rows are deleted by
	 * server id.
	 */
	public void deleteTripsExcludingServerIds(Vector serverIdExclusion, Activity activity) {
		Vector<Integer> localIdsExclusionVector = getTripLocalIdsByServerIds(serverIdExclusion);
		Vector<Integer> tripLocalIds = getTripsNotInSet(localIdsExclusionVector);
		deleteTripMedia(tripLocalIds, activity);

		deleteTripsExcludingServerIds(serverIdExclusion);
	}

	
	/**
	 * Deletes trips whose server id is not in the list, binding each id as a string parameter.
	 */
	@Override
	public void deleteTripsExcludingServerIds(Vector serverIdExclusion) {
		String[] values = new String[serverIdExclusion.size()];

		String whereClause = SERVER_ID + " NOT IN (";
		for (int i = 0; i < serverIdExclusion.size(); ++i) {
			if (i != 0) {
				whereClause += ", ";
			}
			whereClause += "?";
			values[i] = serverIdExclusion.elementAt(i).toString();
		}
		whereClause += ")";

		db.delete(TRIP_DB_TRIP_TABLE, whereClause, values);
	}

	/**
	 * Default ordering for the three-argument overload: newest timestamp first.
	 */
	public final Object getAllTripsByTypeCursorForCabelas(int ownerId) {
	    return getAllTripsByTypeCursorForCabelas(ownerId,TIMESTAMP,false);
	}

	/**
	 * Returns a cursor, typed as Object, over the owner's trips not flagged to delete, with
	 * columns _id, name, timestamp, mediacount, animal_name and flags. mediacount comes from a
	 * LEFT JOIN of per-trip counts of media POIs, and IFNULL turns trips with none into 0.
	 * sortByColumn is inserted raw after T., so it must name a trip-table column.
	 */
	public final Object getAllTripsByTypeCursorForCabelas(int ownerId, String sortByColumn, boolean ascendingOrder) {
	    final String sqlCommand = "SELECT "
	        + "T." + ID + " as " + ID + " , "	
            + "T." + NAME + " as " + NAME + " , " 
            + "T." + TIMESTAMP + " as " + TIMESTAMP + " ,  "
            + "IFNULL(P.mc , 0) "  + " as " + "mediacount" + " , " 
            + "T." + ANIMAL_NAME +", "
            + "T." + FLAGS
	        + " FROM " + TRIP_DB_TRIP_TABLE + " as T   "
            + "LEFT JOIN (SELECT " + ID + ", COUNT(1) AS mc, " + TRIP_ID 
            + " FROM " + TRIP_DB_POI_TABLE + " WHERE  " + HAS_MEDIA + "=1"
            + " GROUP BY " + TRIP_ID + ") "
            + " as P ON  T." + ID + "= P." + TRIP_ID
            + " WHERE " + OWNER_ID + "=" + ownerId
            + " AND T." + FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE) + " = 0"
            + " ORDER BY T." + sortByColumn + ((ascendingOrder) ? " ASC " : " DESC")
	        ;
	    
	    return db.rawQuery(sqlCommand, null);
	}

	/**
	 * Returns a cursor, typed as Object, over all columns of one owner's trips for an activity,
	 * newest first, skipping to-delete trips. The caller closes it.
	 */
	public final Object getAllTripsByTypeCursor(int activity, int serverUserId) {

        final String sqlCommand = "SELECT * FROM " + TRIP_DB_TRIP_TABLE
                + " WHERE " + ACTIVITY + " = " + activity + " AND "
                + OWNER_ID + " = " + serverUserId + " AND " +
                        FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE) + " = 0 " 
                        + " ORDER BY " + TIMESTAMP + " DESC";

		return db.rawQuery(sqlCommand, null);
	}


	/**
	 * Like getAllTripsByTypeCursor, further limited to timestamps in the inclusive range.
	 */
	public final Cursor getAllTripsBetweenInterval(int actID, int serverUserId, long startTime, long endTime) {
		final String sqlCommand = "SELECT * FROM " + TRIP_DB_TRIP_TABLE
				+ " WHERE " + ACTIVITY + " = " + actID + " AND "
				+ OWNER_ID + " = " + serverUserId + " AND " +
				FLAGS + " & " + getFlag(Trip.FLAG_TO_DELETE) + " = 0 AND "	
				+ TIMESTAMP + " BETWEEN " + startTime
				+ " AND " + endTime + " ORDER BY " + TIMESTAMP + " DESC";
        return db.rawQuery(sqlCommand, null);
    }

	/**
	 * Cursor over all search-result rows; the caller closes it.
	 */
	public final Cursor getAllTripSearchResultsCursor() {
	    return db.rawQuery("SELECT * FROM " + TRIP_DB_TEMP_TRIP_SEARCH_RESULT_TABLE, null);		
	}

	/**
	 * Returns the ids from tripIds whose trip, any track, or any POI has nonzero dirty flags; for
	 * POIs, media flags count too. Unlike isDirty, a not-uploaded or to_delete state alone does
	 * not count. An empty input returns an empty vector without querying.
	 */
	public final Vector<Integer> getDirtyTripsInSet(Vector<Integer> tripIds) {
		final Vector<Integer> dirtyTripIds = new Vector<Integer>();
		
		if (tripIds.size() > 0) {
			final String sqlCommand = "SELECT " + "trp." + ID + " FROM "
					+ TRIP_DB_TRIP_TABLE+ " AS trp WHERE " + "trp." + ID + " IN ("; 
		
			String tripWhereClause = "";
			for (int i = 0; i < tripIds.size(); ++i) {
				if (i != 0) {
					tripWhereClause += ", ";
				}
				tripWhereClause += tripIds.get(i).toString();
			}
			tripWhereClause += ")";
			
			final String dirtyWhereClause = " AND (" + "trp." + DIRTY_FLAGS
					+ " != 0 OR " + "trp." + ID + " IN (SELECT trk." + TRIP_ID
					+ " FROM " + TRIP_DB_TRACK_TABLE + " AS trk WHERE trk."
					+ DIRTY_FLAGS + " != 0) OR " + "trp." + ID
					+ " IN (SELECT p." + TRIP_ID + " FROM " + TRIP_DB_POI_TABLE
					+ " AS p WHERE p." + DIRTY_FLAGS + " != 0 OR p."
					+ DIRTY_FLAGS_MEDIA + " != 0))";
			
			final Cursor cursor = db.rawQuery(sqlCommand + tripWhereClause + dirtyWhereClause, null);
			try {
				while (cursor.moveToNext()) {
					dirtyTripIds.add(new Integer(cursor.getInt(0)));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return dirtyTripIds;
	}
	
	
	/**
	 * For POIs whose server id is in the list, sets both dirty fields to MAX_VALUE and resets the
	 * server id to PointOfInterest.UNINITIALIZED. The match is not limited to a single trip.
	 */
	public final void preparePoisForUpload(
			ArrayList<Integer> deletePoiServerIds) {
		ContentValues cv = new ContentValues(
				2);
		cv.put(DIRTY_FLAGS, Integer.MAX_VALUE);
		cv.put(DIRTY_FLAGS_MEDIA, Integer.MAX_VALUE);
		cv.put(SERVER_ID, PointOfInterest.UNINITIALIZED);

		String poiWhereClause = SERVER_ID + " IN (";
		for (int i = 0; i < deletePoiServerIds.size(); ++i) {
			if (i != 0) {
				poiWhereClause += ", ";
			}
			poiWhereClause += deletePoiServerIds.get(i).toString();
		}
		poiWhereClause += ")";

		db.update(TRIP_DB_POI_TABLE, cv, poiWhereClause, null);
	}

	/**
	 * For tracks whose server id is in the list, sets dirty_flags to MAX_VALUE and resets the
	 * server id to Track.UNINITIALIZED, across all trips.
	 */
	public final void prepareTracksForUpload(
			ArrayList<Integer> deleteTrackServerIds) {
		ContentValues cv = new ContentValues(1);
		cv.put(DIRTY_FLAGS, Integer.MAX_VALUE);
		cv.put(SERVER_ID, Track.UNINITIALIZED);

		String trackWhereClause = SERVER_ID + " IN (";
		for (int i = 0; i < deleteTrackServerIds.size(); ++i) {
			if (i != 0) {
				trackWhereClause += ", ";
			}
			trackWhereClause += deleteTrackServerIds.get(i).toString();
		}
		trackWhereClause += ")";

		db.update(TRIP_DB_TRACK_TABLE, cv, trackWhereClause, null);
	}

	/**
	 * Returns server ids of the trip's POIs that are dirty (own or media flags), not marked
	 * to_delete, and not in serverIdExclusion.
	 */
	public final ArrayList<Integer> getModifiedPoiServerIdsNotInSet(
			ArrayList<Integer> serverIdExclusion, int tripId) {
		String whereClause = TRIP_ID
				+ " = "
				+ tripId
				+ " AND (" + DIRTY_FLAGS
				+ " != 0 OR " + DIRTY_FLAGS_MEDIA + " != 0) AND "
				+ TO_DELETE + " = 0 AND " + SERVER_ID + " NOT IN (";
		for (int i = 0; i < serverIdExclusion.size(); ++i) {
			if (i != 0) {
				whereClause += ", ";
			}
			whereClause += serverIdExclusion.get(i).toString();
		}
		whereClause += ")";

		Debug.debugWrite("SQLTM:: getModifiedPoisNotInSet where "
				+ whereClause);

		Cursor poiWebCursor = db.rawQuery("SELECT " + SERVER_ID
				+ " FROM " + TRIP_DB_POI_TABLE + " WHERE " + whereClause, null);
		ArrayList<Integer> poiWebServerIds = new ArrayList<Integer>(
				poiWebCursor.getCount());
		try {
			while (poiWebCursor.moveToNext()) {
				poiWebServerIds.add(new Integer(poiWebCursor.getInt(0)));
			}
		} finally {
			if (poiWebCursor != null) {
				poiWebCursor.close();
			}
		}
		return poiWebServerIds;
	}

	/**
	 * Returns server ids of the trip's tracks with nonzero dirty_flags, not marked to_delete, and
	 * not in serverIdExclusion.
	 */
	public final ArrayList<Integer> getModifiedTrackServerIdsNotInSet(
			ArrayList<Integer> serverIdExclusion, int tripId) {
		String whereClause = TRIP_ID + " = " + tripId + " AND "
				+ DIRTY_FLAGS + " != 0 AND " + TO_DELETE + " = 0 "
				+ " AND " + SERVER_ID + " NOT IN (";
		for (int i = 0; i < serverIdExclusion.size(); ++i) {
			if (i != 0) {
				whereClause += ", ";
			}
			whereClause += serverIdExclusion.get(i).toString();
		}
		whereClause += ")";

		Debug.debugWrite("SQLTM:: getModifiedTrackServerIdsNotInSet where "
				+ whereClause);
		Cursor trackWebCursor = db.rawQuery("SELECT " + SERVER_ID + " FROM "
				+ TRIP_DB_TRACK_TABLE + " WHERE " + whereClause, null);
		ArrayList<Integer> trackWebServerIds = new ArrayList<Integer>(
				trackWebCursor.getCount());
		try {
			while (trackWebCursor.moveToNext()) {
				trackWebServerIds.add(new Integer(trackWebCursor.getInt(0)));
			}
		} finally {
			if (trackWebCursor != null) {
				trackWebCursor.close();
			}
		}
		return trackWebServerIds;
	}

	/**
	 * Inserts one weather row per call, in its own transaction; repeated calls add rows rather
	 * than replace them. Wind direction is stored as text, or NULL when absent.
	 */
	public void saveWeatherDataForTripId(CurrentWeather weather, int tripId, double lat, double lng) {
		db.beginTransaction();
		try {	
			if (insertWeather == null) {
				insertWeather = db.compileStatement("INSERT INTO " + TRIP_DB_WEATHER_TABLE 
						+ " ( "
						+ ID + ","
						+ TRIP_ID + ","

						+ LATITUDE + ","
						+ LONGITUDE + ","

						+ CONDITION + ","
						+ DEW_POINT + ","
						+ HEAT_INDEX + ","
						+ HUMIDITY + ","
						+ TEMPERATURE + ","
						+ WIND_CHILL + ","
						+ WIND_DIRECTION + ","
						+ WIND_SPEED + ") VALUES (?, ?, ?, ?,  "
						+ " ?, ?, ?, ?,  "
						+ " ?, ?, ?, ?" +
								" );");
			}

			int i = 1;
			insertWeather.bindNull(i++);
			insertWeather.bindLong(i++, tripId);
			insertWeather.bindDouble(i++, lat);
			insertWeather.bindDouble(i++, lng);
			insertWeather.bindLong(i++, weather.getConditionID());
			insertWeather.bindDouble(i++, weather.getDewPoint());
			insertWeather.bindDouble(i++, weather.getHeatIndex());
			insertWeather.bindDouble(i++, weather.getHumidity());
			insertWeather.bindDouble(i++, weather.getTemperature());
			insertWeather.bindDouble(i++, weather.getWindChill());
			if(weather.getWindDirection() != null) {
				insertWeather.bindString(i++, weather.getWindDirection());
			} else {
				insertWeather.bindNull(i++);
			}
			insertWeather.bindDouble(i++, weather.getWindSpeed());
			
			insertWeather.executeInsert();
			insertWeather.clearBindings();
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * True only if a trip with this server id exists and its stored revision differs from revNum.
	 * Returns false when no local trip has that server id.
	 */
	public boolean isDifferentThanLocal(int serverId, int revNum) {
		boolean differentThanLocal = false;

		Cursor cursor = db.rawQuery("SELECT EXISTS (SELECT * FROM "
				+ TRIP_DB_TRIP_TABLE + " WHERE " + SERVER_ID + " = "
				+ serverId + " AND "+ revNum + " != " + REVISION_NUM + ")", null);
		
		if (cursor.moveToFirst()) {
			differentThanLocal = cursor.getInt(0) == 1;
		}
		cursor.close();

		return differentThanLocal;
	}

	/**
	 * Rewrites a stored track's row and appends its new points; a track deleted on the web is
	 * deleted locally instead. When GPS data changed, all stored points are removed and the saved
	 * index is reset to -1 before appending, so the whole track is written again from scratch.
	 */
	public final void updateTrack(Track track) {
		if (!track.isDeletedOnWeb()) {
			if (updateTrack == null) {
				updateTrack = db.compileStatement("UPDATE "
						+ TRIP_DB_TRACK_TABLE
						+ " SET "
						+ NAME + " = ?, "
						+ DESCRIPTION + " = ?, "
						+ DISTANCE + " = ?, "
						+ TIME_TOTAL + " = ?, "
						+ CALORIES + " = ?, "
						+ TIME_RESTING + " = ?, "
						+ TIME_UNACC + " = ?, "
						+ DIST_ACTIVE + " = ?, "
						+ POINT_DEDUCTION_APPLIED + " = ?, "
						+ TO_DELETE + " = ?, "
						+ SERVER_ID + " = ?, "
						+ DIRTY_FLAGS + " = ?"
						+ " WHERE "
						+ ID + " = ? ;");
			}

			int i = 1;
			if (track.getName() != null) {
				updateTrack.bindString(i++, track.getName());
			} else {
				updateTrack.bindNull(i++);
			}
			if (track.getDescription() != null) {
				updateTrack.bindString(i++, track.getDescription());
			} else {
				updateTrack.bindNull(i++);
			}
			updateTrack.bindDouble(i++, track.getDistance());
			updateTrack.bindLong(i++, track.getTotalTime());
			updateTrack.bindLong(i++, track.getCalories());
			updateTrack.bindLong(i++, track.getRestingTime());
			updateTrack.bindLong(i++, track.getUnaccountedTime());
			updateTrack.bindDouble(i++, track.getActiveDistance());
			updateTrack.bindLong(i++, track.isPointReductionApplied() ? 1 : 0);
			updateTrack.bindLong(i++, track.isToDelete() ? 1 : 0);
			updateTrack.bindLong(i++, track.getServerId());
			updateTrack.bindLong(i++, track.getDirtyFlags());

			// where
			updateTrack.bindLong(i++, track.getId());
			updateTrack.execute();
			updateTrack.clearBindings();

			// changed gps data is stored again from scratch
			if (track.isGpsDataChanged()) {
				deleteGpsPointsOfTrack(track.getId());
				track.setLastSavedPositionIdx(-1);
				track.setGpsDataChanged(false);
			}

			Vector positions = track.getPositions();
			// Order numbers continue after the highest stored order, or start fresh after the
			// points were deleted.
			long order = getNextOrderInTrack(track.getId());
			for (int i2 = track.getPositionIdxToSave(); i2 < positions.size(); i2++) {
				GpsPosition position = (GpsPosition) positions.elementAt(i2);
				insertTrackPoint(position, order++, track.getId());
			}
			track.setLastSavedPositionIdx(positions.size() - 1);

			Debug.debugWrite("SQLTM:: Track w/ id " + track.getId() + " - sid "
					+ track.getServerId() + " has been updated in DB");
		} else {
			deleteTrack(track.getId());
			Debug.debugWrite("SQLTM:: Track w/ id " + track.getId() + " - sid "
					+ track.getServerId() + " was deleted on web and from local DB");
		}
	}

	/**
	 * Rewrites the trip row and, unless metadataOnly is set, inserts new POIs and tracks and
	 * updates existing ones, all in one transaction. A trip deleted on the web is deleted locally
	 * instead. The timestamp, activity, trail head coordinates and revision_num are not part of
	 * this update.
	 */
	public final void updateTrip(Trip trip, boolean metadataOnly) {
		if (trip.isDeletedOnWeb()) {
			deleteTrip(trip.getId());
			Debug.debugWrite("SQLTM:: Trip w/ id " + trip.getId() + " - sid "
					+ trip.getServerId() + "was deleted on web and from local db");
		} else {
			db.beginTransaction();
			try {
				if (updateTrip == null) {
					updateTrip = db.compileStatement("UPDATE "
							+ TRIP_DB_TRIP_TABLE
							+ " SET "
							+ FLAGS + " = ?, "
							+ SERVER_ID + " = ?, "
							+ OWNER_ID + " = ?, "
							+ NAME + " = ?, "
							+ SUMMARY + " = ?, "
							+ DIST_TOTAL + " = ?, "
							+ TIME_TOTAL + " = ?, "
							+ TIME_RESTING + " = ?, "
							+ TIME_UNACC + " = ?, "
							+ ELEV_GAIN + " = ?, "
							+ ELEV_LOSS + " = ?, "
							+ CALORIES + " = ?, "
							+ DESCRIPTION + " = ?, "
							+ DIST_ACTIVE + " = ?, "
							+ TRAIL_HEAD + " = ?, "
							+ DIRTY_FLAGS + " = ?, "
							+ ANIMAL_NAME + " = ?"
							+ " WHERE "
							+ ID + " = ? ;");
				}

				int i = 1;
				updateTrip.bindLong(i++, trip.getFlags());
				updateTrip.bindLong(i++, trip.getServerId());
				updateTrip.bindLong(i++, trip.getServerOwnerId());
				if (trip.getName() != null) {
					updateTrip.bindString(i++, trip.getName());
				} else {
					updateTrip.bindNull(i++);
				}
				if (trip.getSummary() != null) {
					updateTrip.bindString(i++, trip.getSummary());
				} else {
					updateTrip.bindNull(i++);
				}
				updateTrip.bindDouble(i++, trip.getTotalDistance());
				updateTrip.bindLong(i++, trip.getTotalTime());
				updateTrip.bindLong(i++, trip.getRestingTime());
				updateTrip.bindLong(i++, trip.getUnaccountedTime());
				updateTrip.bindLong(i++, trip.getElevationGain());
				updateTrip.bindLong(i++, trip.getElevationLoss());
				updateTrip.bindLong(i++, trip.getCalories());
				if (trip.getDescription() != null) {
					updateTrip.bindString(i++, trip.getDescription());
				} else {
					updateTrip.bindNull(i++);
				}
				updateTrip.bindDouble(i++, trip.getActiveDistance());
				if (trip.getTrailHead() != null) {
					updateTrip.bindString(i++, trip.getTrailHead());
				} else {
					updateTrip.bindNull(i++);
				}
				updateTrip.bindLong(i++, trip.getDirtyFlags());
				if (trip.getAnimalName() != null) {
					updateTrip.bindString(i++, trip.getAnimalName());
				} else {
					updateTrip.bindNull(i++);
				}

				// where
				updateTrip.bindLong(i++, trip.getId());
				updateTrip.execute();
				updateTrip.clearBindings();

				// With metadataOnly set, only the trip row above is written; in-memory children
				// stay unsaved.
				if (!metadataOnly) {
					AdvancedVector poiArray = trip.getPoints();
					for (int h = 0; h < poiArray.size(); h++) {
						PointOfInterest poi = (PointOfInterest) poiArray
								.elementAt(h);
						// An id of UNINITIALIZED means the POI was never stored, so it is inserted
						// under this trip; otherwise it is updated in place.
						if (poi.getId() == PointOfInterest.UNINITIALIZED) {
							insertPoi(poi, trip.getId());
						} else {
							updatePOI(poi);
						}
					}
					AdvancedVector tracks = trip.getTracks();
					for (int n = 0; n < tracks.size(); n++) {
						Track track = (Track) tracks.elementAt(n);
						if (track.getId() == Track.UNINITIALIZED) {
							insertTrack(track, trip.getId());
						} else {
							updateTrack(track);
						}
					}
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			Debug.debugWrite("SQLTM:: Trip with id " + trip.getId() + " - sid "
					+ trip.getServerId() + " has been updated in DB");
		}
	}

}
