package com.welvavex.allsport.tripmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.welvavex.allsport.map.R;
import com.welvavex.mobile.debug.Debug;

/**
 * Creates our SQLiteDatabase.
 */
public class TripSQLiteOpenHelper extends SQLiteOpenHelper {	

	/**
	 * Kept so that the version 10 upgrade can read the animal resource arrays and the application
	 * class name.
	 */
	private Context myContext;
	
	public TripSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version); 
		myContext = context;
	}
	
	private final void createTripTable(final SQLiteDatabase sqlLiteDB)
	{
		// Create table
		sqlLiteDB.execSQL("CREATE TABLE TRIP_DB4_TRIP_TABLE" + " (" + 
				BaseColumns._ID + " INTEGER PRIMARY KEY" + ", " + // unique identifier, aka "local_id" remotely
				"flags" + " INTEGER" + ", " + // a bit-field mask describing item state information(if any)
				"server_id" + " INTEGER" + ", " + // the unique identififer assigned by the server
				"owner_id" + " INTEGER" + ", " + // the unique identitifer assigned by the server, for the owner of this item
				"timestamp" + " INTEGER" + ", " + // a unix timestamp(time the user started their trip, while tracking) 
				"name" + " VARCHAR" + ", " + // the user entered name for this trip
				"summary" + " VARCHAR" + ", " + // the user entered description for this trip
				"activity" + " INTEGER" + ", " + // an integer describing the activity(running, walking, biking, etc), of this trip
				"total_distance" + " REAL" + ", " + // the total distance, of all tracks that belong to this trip
				"total_time" + " INTEGER" + ", " + // the total tracking time, aka time when the track crumb timer was 'on', of all tracks that belong to this trip
				"resting_time" + " INTEGER" + ", " + // the total time that the track crumb timer was 'off', of all tracks that belong to this trip... denotes when the user paused...
				"unaccounted_time" + " INTEGER" + ", " + // the total unaccounted time, calculated as (User-selected-time + system-alloted-resting-time) - (union of all track start/end times) for this trip
				"elevation_gain" + " INTEGER" + ", " + // the total elevation gain...
				"elevation_loss" + " INTEGER" + ", " + // the total elevation loss...
				"calories" + " INTEGER" + ", " +  // the user entered amount of calories burned on this trip
				"trail_head" + " VARCHAR" + ", " + // the trip_name/trail_head that this trip was started on (only applicable to "with_a_friend")
				"desc" + " VARCHAR" + ", " + // an arbitrary user entered description
				"trail_head_lat" + " REAL" + ", " + // the latitude where this trip started (only applicable to "with_a_friend")
				"trail_head_long" + " REAL" + ", " + // the longitude where this trip started (only applicable to "with_a_friend")
				"active_distance" + " REAL" + ", " + // the total distance traveled during non-revenant periods...
				"dirty_flags" + " INTEGER" + ", " + // the set of bit flags that identify what properties of the trip have changed, and need to be updated on the server
				"revision_num" + " INTEGER" + ", " + // the revision number of this trip
				"animal_name" + " VARCHAR" + // the animal name for this trip
				");");
	}
	
	private final void createWeatherTable(final SQLiteDatabase sqlLiteDB)
	{
		// Create table
		sqlLiteDB.execSQL("CREATE TABLE TRIP_DB4_WEATHER_TABLE" + " (" + 
				BaseColumns._ID + " INTEGER PRIMARY KEY" + ", " + // unique identifier, aka "local_id" remotely
				"trip_id" + " INTEGER" + ", " + // the local trip id (aka '_id' out of SQLiteTripManager) that this weather belongs to
				"latitude" + " REAL" + ", " + // the latitude associated with this set of weather
				"longitude" + " REAL" + ", " + // the longitude associated with this set of weather
				"conditionId" + " INTEGER" + ", " + // the local condition id (aka '_id' out of LocalCache) for smallSkyCondition
				"dewPoint" + " REAL" + ", " + // the dew point (F)
				"heatIndex" + " REAL" + ", " + // the heat index (F)
				"humidity" + " REAL" + ", " + // the %
				"temperature" + " REAL" + ", " + // the temperature (F)
				"windChill" + " REAL" + ", " + // the wind chill index (F)
				"windDirection" + " VARCHAR" + ", " + //the string contain a wind direction identifier to display the wind "arrow"
				"windSpeed" + " REAL" + ", " + // windSpeed (mph)
				"FOREIGN KEY(trip_id) REFERENCES TRIP_DB4_TRIP_TABLE(_id) ON DELETE CASCADE" + //Specifies the trip_id as a foreign key, in the current table, to the trip table
				");");
	}
	
	private final void createTrackTable(final SQLiteDatabase sqlLiteDB)
	{
		// Create table
		sqlLiteDB.execSQL("CREATE TABLE TRIP_DB4_TRACK_TABLE" + " (" + 
				BaseColumns._ID + " INTEGER PRIMARY KEY" + ", " + // unique identifier, aka "local_id" remotely
				"trip_id" + " INTEGER" + ", " + // the local trip id (aka '_id' out of SQLiteTripManager) that this track is a part of
				"name" + " VARCHAR" + ", " + // the user entered name for this track
				"desc" + " VARCHAR" + ", " + // the user entered description for this track
				"distance" + " REAL" + ", " + // the distance, of all active segments of this track
				"total_time" + " INTEGER" + ", " + // the tracking time, aka time when the track crumb timer was 'on', of this track. duration = end-start.
				"calories" + " INTEGER" + ", " +  // the calories burned on this track, by the user
				"resting_time" + " INTEGER" + ", " + // the total time that the track crumb timer was 'off', for this track... denotes when the user paused...
				"unaccounted_time" + " INTEGER" + ", " + // the total unaccounted time, calculated as (track-end-time - track-start-time) - (resting time + total_time)
				"active_distance" + " REAL" + ", " + // the total distance traveled during non-revenant periods...
				"point_deduction_applied" + " INTEGER" + ", " + // 1 if deduction is considered as applied, 0 if not
				"to_delete" + " INTEGER" + ", " + // exists to ensure we can track what tracks need to be removed from the server
				"server_id" + " INTEGER" + ", " + // the unique identififer assigned by the server
				"dirty_flags" + " INTEGER" + ", " + // the set of bit flags that identify what properties of the track have changed, and need to be updated on the server
				"FOREIGN KEY(trip_id) REFERENCES TRIP_DB4_TRIP_TABLE(_id) ON DELETE CASCADE" + //Specifies the trip_id as a foreign key, in the current table, to the trip table
				");");
	}

	private final void createTrackPointTable(final SQLiteDatabase sqlLiteDB)
	{
		// Create table
		sqlLiteDB.execSQL("CREATE TABLE TRIP_DB4_TRACKPOINT_TABLE" + " (" + 
				BaseColumns._ID + " INTEGER PRIMARY KEY" + ", " + // unique identifier, aka "local_id" remotely
				"track_id" + " INTEGER" + ", " + // the local track id (aka '_id' out of SQLiteTripManager) that this track point is a part of
				"type" + " INTEGER" + ", " + // an integer describing this track-point's type, aka start, stop, resume, etc
				"timestamp" + " INTEGER" + ", " +  // the unix timestamp of the time this point was recorded
				"latitude" + " REAL" + ", " + // the latitude of this track point
				"longitude" + " REAL" + ", " + // the longitude of this track point
				"altitude" + " INTEGER" + ", " +  // the altitude, in feet, of this track point
				"speed" + " REAL" + ", " + // the speed, mph, at this track point
				"nav_action_id" + " VARCHAR" + ", " + // resource string name for navigation turn direction(if applicable)
				"nav_label" + " VARCHAR" + ", " + // navigation road names(if applicable)
				"zoom_level" + " INTEGER" + ", " + // zoom level (Slider level * 1000)
				"order_in_track" + " INTEGER" + ", " + // position of this point within its track
				"FOREIGN KEY(track_id) REFERENCES TRIP_DB4_TRACK_TABLE(_id) ON DELETE CASCADE" + //Specifies the track_id as a foreign key, in the current table, to the track table
				");");
	}
	
	private final void createPOITable(final SQLiteDatabase sqlLiteDB)
	{
		// Create table
		sqlLiteDB.execSQL("CREATE TABLE TRIP_DB4_POI_TABLE" + " (" + 
				BaseColumns._ID + " INTEGER PRIMARY KEY" + ", " + // unique identifier, aka "local_id" remotely
				"trip_id" + " INTEGER" + ", " + // the local trip id (aka '_id' out of SQLiteTripManager) that this POI is a part of
				"server_id" + " INTEGER" + ", " + // the unique identififer assigned by the server
				"timestamp" + " INTEGER" + ", " + // a unix timestamp
				"latitude" + " REAL" + ", " + // the latitude where this POI is located
				"longitude" + " REAL" + ", " + // the longitude where this POI is located
				"altitude" + " INTEGER" + ", " +  // the altitude, in feet, of this POI
				"order_in_trip" + " INTEGER" + ", " + // the order in which this point is located in a sequence of POIs
				"name" + " VARCHAR" + ", " + // the user entered name for this POI
				"desc" + " VARCHAR" + ", " + // the description for this POI
				"server_media_id" + " INTEGER" + ", " + // the server assigned id from this particular media POI
				"author" + " VARCHAR" + ", " + // the author identifier, from this particular media POI
				"type" + " VARCHAR" + ", " + // the type identifier, from this particular media POI
				"content_type" + " VARCHAR" + ", " + // the media type, as reported by the server, from this particular media POI
				"copyright" + " VARCHAR" + ", " + // the copyright information, as reported by the server, from this particular media POI
				"file_name" + " VARCHAR" + ", " + // the name of the file, on the server. used as a "readable identifer for this particular media POI"
				"size" + " INTEGER" + ", " + // the file size, in bytes, of this particular media POI
				"youtube_id" + " VARCHAR" + ", " + // the youtube video id, if it exists
				"has_media" + " INTEGER" + ", " + // 1 if there is a media item associated with this POI
				"poi_type" + " INTEGER" + ", " + /* Type of POI; 0 = Direct; 1 = Media */
				"subtype" + " INTEGER" + ", " + /* Media type */
				"to_delete" + " INTEGER" + ", " + // exists to ensure we can track what points need to be removed from the server
				"dirty_flags" + " INTEGER" + ", " + // the set of bit flags that identify what properties of the POI have changed, and need to be updated on the server
				"dirty_flags_media" + " INTEGER" + ", " + // the set of bit flags that identify what properties of the POI Media have changed, and need to be updated on the server
				"FOREIGN KEY(trip_id) REFERENCES TRIP_DB4_TRIP_TABLE(_id) ON DELETE CASCADE" + //Specifies the trip_id as a foreign key, in the current table, to the trip table
				");");
	}
	
	private final void createThumbnailTable(final SQLiteDatabase sqlLiteDB)
	{
		sqlLiteDB.execSQL("CREATE TABLE TRIP_DB_THUMBNAIL_TABLE" + " (" + 
				BaseColumns._ID + " INTEGER PRIMARY KEY" + ", " + // unique identifier, aka "local_id" remotely
				"poi_id" + " INTEGER" + ", " + // the local POI id that this thumbnail belongs to
				"width" + " INTEGER" + ", " +  // the width, in pixels, of this thumbnail
				"height" + " INTEGER" + ", " + // the height, in pixels, of this thumbnail
				"thumbnail" + " BLOB" + ", " + // blob data (an "array of bytes") that represents the thumbnail
				"FOREIGN KEY(poi_id) REFERENCES TRIP_DB4_POI_TABLE(_id) ON DELETE CASCADE" + //Specifies the poi_id as a foreign key, in the current table, to the POI table
				");");
	}

	private final void createTemporaryTripSearchResultTable(final SQLiteDatabase sqlLiteDB)
	{
		// The first 20 columns mirror the trip table, but dirty_flags, revision_num and
		// animal_name are left out. A copy between the two tables must name its columns rather
		// than use SELECT *.
		sqlLiteDB.execSQL("CREATE TABLE TRIP_DB_TEMP_TRIP_SEARCH_RESULT_TABLE" + " (" + 
				BaseColumns._ID + " INTEGER PRIMARY KEY" + ", " + // unique identifier, aka "local_id" remotely
				"flags" + " INTEGER" + ", " + // a bit-field mask describing item state information(if any)
				"server_id" + " INTEGER" + ", " + // the unique identififer assigned by the server
				"owner_id" + " INTEGER" + ", " + // the unique identitifer assigned by the server, for the owner of this item
				"timestamp" + " INTEGER" + ", " + // a unix timestamp(time the user started their trip, while tracking) 
				"name" + " VARCHAR" + ", " + // the user entered name for this trip
				"summary" + " VARCHAR" + ", " + // the user entered description for this trip
				"activity" + " INTEGER" + ", " + // an integer describing the activity(running, walking, biking, etc), of this trip
				"total_distance" + " REAL" + ", " + // the total distance, of all tracks that belong to this trip
				"total_time" + " INTEGER" + ", " + // the total tracking time, aka time when the track crumb timer was 'on', of all tracks that belong to this trip
				"resting_time" + " INTEGER" + ", " + // the total time that the track crumb timer was 'off', of all tracks that belong to this trip... denotes when the user paused...
				"unaccounted_time" + " INTEGER" + ", " + // the total unaccounted time, calculated as (User-selected-time + system-alloted-resting-time) - (union of all track start/end times) for this trip
				"elevation_gain" + " INTEGER" + ", " + // the total elevation gain...
				"elevation_loss" + " INTEGER" + ", " + // the total elevation loss...
				"calories" + " INTEGER" + ", " +  // the user entered amount of calories burned on this trip
				"trail_head" + " VARCHAR" + ", " + // the trip_name/trail_head that this trip was started on (only applicable to "with_a_friend")
				"desc" + " VARCHAR" + ", " + // an arbitrary user entered description
				"trail_head_lat" + " REAL" + ", " + // the latitude where this trip started (only applicable to "with_a_friend")
				"trail_head_long" + " REAL" + ", " + // the longitude where this trip started (only applicable to "with_a_friend")
				"active_distance" + " REAL " +  // the total distance traveled during non-revenant periods...
				");");
	}
	
	/**
	 * Maps a display name to its enum value by position: the name at index i in
	 * animal_type_strings pairs with index i in animal_type_enum. The match is exact and
	 * case-sensitive. Null, empty or unmatched names all get the first enum value.
	 */
	private String getAnimalEnumFromName(String animalName)
	{
		CharSequence[] arrayNames = myContext.getResources()
				.getTextArray(R.array.animal_type_strings);

		CharSequence[] arrayValues = myContext.getResources()
				.getTextArray(R.array.animal_type_enum);

		// The enum array must hold at least one entry and be at least as long as the name array.
		String defaultValue = (String) arrayValues[0];

		if (animalName == null || animalName.length() == 0) {
			return defaultValue;
		}

		for (int idx = 0; idx < arrayNames.length; ++idx) {
			if (arrayNames[idx].equals(animalName)) {
				return (String) arrayValues[idx];
			}
		}

		return defaultValue;
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqlLiteDB) 
	{
		// Tables are created parent first: trip before weather, track and POI; track before track
		// point; POI before thumbnail. This matches the foreign keys.
		createTripTable(sqlLiteDB);
		createWeatherTable(sqlLiteDB);
		createTrackTable(sqlLiteDB);
		createTrackPointTable(sqlLiteDB);
		createPOITable(sqlLiteDB);
		createThumbnailTable(sqlLiteDB);
		createTemporaryTripSearchResultTable(sqlLiteDB);
	}
	
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		if(!db.isReadOnly()) db.execSQL("PRAGMA foreign_keys=ON;");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqlLiteDB, int oldVersion, int newVersion)
	{
		Debug.debugWrite("TSOH:: onUpgrade: old=" + oldVersion + ", new=" + newVersion);
		// The upgrade steps run one after another, so a database at version 4 passes through every
		// block in turn. Later blocks read columns added by earlier ones, such as dirty_flags from
		// 8 being used by 9, so the blocks must stay in ascending order.
		if (oldVersion < 5)
		{
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_TRACKPOINT_TABLE ADD COLUMN order_in_track INTEGER DEFAULT 0;");
			// Existing track points take their order from their row id.
			sqlLiteDB.execSQL("UPDATE TRIP_DB4_TRACKPOINT_TABLE SET order_in_track = _id");
		}
		if (oldVersion < 6)
		{
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_POI_TABLE ADD COLUMN has_media INTEGER DEFAULT 0;");
			// has_media is filled from file_name before poi_type and subtype are added. Existing
			// POIs then take poi_type 1 and subtype -1 from the column defaults.
			sqlLiteDB.execSQL("UPDATE TRIP_DB4_POI_TABLE SET has_media = 1 WHERE file_name IS NOT NULL;");
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_POI_TABLE ADD COLUMN poi_type INTEGER DEFAULT 1;");
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_POI_TABLE ADD COLUMN subtype INTEGER DEFAULT -1;");
			// The thumbnail table references the POI table, so it is created only after the POI
			// columns above are in place.
			createThumbnailTable(sqlLiteDB);
		}
		if (oldVersion < 7)
		{
			createWeatherTable(sqlLiteDB);
		}
		if (oldVersion < 8)
		{
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_TRIP_TABLE ADD COLUMN dirty_flags INTEGER DEFAULT 0;");
			// Integer.MAX_VALUE sets every non-sign bit of the mask, so every property of these
			// trips counts as changed. Only trips whose getFlag(0) bit is clear are marked.
			sqlLiteDB.execSQL("UPDATE TRIP_DB4_TRIP_TABLE SET dirty_flags = " + Integer.MAX_VALUE + " WHERE flags & " + SQLiteTripManager.getFlag(0) + " = 0;");
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_TRACK_TABLE ADD COLUMN to_delete INTEGER DEFAULT 0;");
			// A server_id of -1 means no server id. The version 9 delete relies on this value when
			// it tests server_id != -1.
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_TRACK_TABLE ADD COLUMN server_id INTEGER DEFAULT -1;");
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_TRACK_TABLE ADD COLUMN dirty_flags INTEGER DEFAULT 0;");
			sqlLiteDB.execSQL("UPDATE TRIP_DB4_TRACK_TABLE SET dirty_flags = " + Integer.MAX_VALUE + " WHERE trip_id IN (SELECT _id FROM TRIP_DB4_TRIP_TABLE WHERE flags & " + SQLiteTripManager.getFlag(0) + " = 0);");
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_POI_TABLE ADD COLUMN to_delete INTEGER DEFAULT 0;");
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_POI_TABLE ADD COLUMN dirty_flags INTEGER DEFAULT 0;");
			sqlLiteDB.execSQL("UPDATE TRIP_DB4_POI_TABLE SET dirty_flags = " + Integer.MAX_VALUE + " WHERE trip_id IN (SELECT _id FROM TRIP_DB4_TRIP_TABLE WHERE flags & " + SQLiteTripManager.getFlag(0) + " = 0);");
			//POI Media dirty flags are set to Integer.MAX for every POI that is already dirty.
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_POI_TABLE ADD COLUMN dirty_flags_media INTEGER DEFAULT 0;");
			// This must stay after the POI dirty_flags update above. Run earlier, it would see
			// only the default 0 and mark nothing.
			sqlLiteDB.execSQL("UPDATE TRIP_DB4_POI_TABLE SET dirty_flags_media = " + Integer.MAX_VALUE + " WHERE dirty_flags != 0;");
		}
		// Trips are deleted before revision_num is added. Every column this delete tests already
		// exists, because the version 8 block has run for any older database.
		if (oldVersion < 9)
		{
			//Removes trips that carry flag 0, have a server id, and have no pending trip, track or POI changes.
			sqlLiteDB.execSQL("DELETE FROM TRIP_DB4_TRIP_TABLE WHERE flags & " + SQLiteTripManager.getFlag(0) + " = " + SQLiteTripManager.getFlag(0) +
					" AND server_id != -1 AND dirty_flags = 0 AND _id NOT IN (SELECT trk.trip_id FROM TRIP_DB4_TRACK_TABLE AS trk WHERE trk.dirty_flags != 0)" +
					" AND _id NOT IN (SELECT p.trip_id FROM TRIP_DB4_POI_TABLE AS p WHERE p.dirty_flags != 0 OR p.dirty_flags_media != 0)");
			//Adds the revision number column to the trip table
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_TRIP_TABLE ADD COLUMN revision_num INTEGER DEFAULT 0;");
			//Adds a table that is to contain and summarize all of the trips found through a search
			createTemporaryTripSearchResultTable(sqlLiteDB);
		}
		if (oldVersion < 10)
		{
			// The column has no default, so trips whose summary does not start with "Animal:" keep
			// a NULL animal_name.
			sqlLiteDB.execSQL("ALTER TABLE TRIP_DB4_TRIP_TABLE ADD COLUMN animal_name VARCHAR;");

			Cursor cursor = null;
			// SQLiteOpenHelper already runs onUpgrade inside its own transaction, so this one is
			// nested. Ending it without setTransactionSuccessful fails the outer upgrade as well,
			// and the stored version is not raised.
			sqlLiteDB.beginTransaction();
			try {
				cursor = sqlLiteDB.rawQuery("SELECT _id,summary FROM TRIP_DB4_TRIP_TABLE WHERE summary LIKE 'Animal:%'", null);

				while (cursor.moveToNext()) {
					int rowID = cursor.getInt(0);
					// Drops the 7-character "Animal:" prefix, so "Animal:Rabbit:Notes" becomes
					// "Rabbit:Notes". The match in the query ignores case, so "animal:" rows are
					// trimmed the same way.
					String summary = cursor.getString(1).substring(7); // Animal:Rabbit:Notes

					// The animal name is everything before the last colon: "Rabbit:Notes" gives
					// "Rabbit", and "Rabbit:Big:Notes" gives "Rabbit:Big".
					int colonIdx = summary.lastIndexOf(':');
					String animalName = colonIdx < 0 ? summary : summary.substring(0, colonIdx);
					String animalVal = getAnimalEnumFromName(animalName);

					ContentValues updateValues = new ContentValues(2);
					updateValues.put("animal_name", animalVal);
					// The whole summary is cleared, including any notes after the animal name. The
					// stored enum value in animal_name is all that is kept.
					updateValues.putNull("summary");

					sqlLiteDB.update("TRIP_DB4_TRIP_TABLE",
							updateValues, BaseColumns._ID + " = " + rowID, null);
				}

				// This only runs when the application class has exactly this name, ignoring case.
				// Other applications using this helper skip the re-upload marking.
				if (myContext.getApplicationInfo().className.equalsIgnoreCase(
						"com.welvavex.outdoors.cabelas.CabelasApplication")) {
					// Mark all trips, tracks and POIs dirty so they are uploaded again.
					ContentValues v = new ContentValues(1);
					v.put("dirty_flags", Integer.MAX_VALUE);

					sqlLiteDB.update("TRIP_DB4_TRACK_TABLE", v, null, null);
					sqlLiteDB.update("TRIP_DB4_POI_TABLE", v, null, null);
					// Every trip is marked fully dirty, and the getFlag(11) bit is cleared in
					// flags in the same statement. The track and POI updates above pass a null
					// where clause, so they touch every row.
					sqlLiteDB.execSQL("UPDATE TRIP_DB4_TRIP_TABLE SET dirty_flags = " + Integer.MAX_VALUE + ", flags = flags & ~" + SQLiteTripManager.getFlag(11));
				}

				sqlLiteDB.setTransactionSuccessful();
			} finally {
				sqlLiteDB.endTransaction();
				// The cursor is closed in finally so it is released even when a row update throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
}
