package com.welvavex.mobile.android.locations;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Location manager database class.  Handles opening location database and gathering locations.
 * It's not thread safe.
 */
public class SQLiteLocationManager {
	/**
	 * Column that represents the unique Id of the location table.
	 */
	public static final String ID = "_id";
	/**
	 * Column that represents the location name.
	 */
	public static final String NAME = "name";
	/**
	 * Column that represents latitude.
	 */
	public static final String LATITUDE = "latitude";
	/**
	 * Column that represents longitude. 
	 */
	public static final String LONGITUDE = "longitude";
	/**
	 * Column that represents the timezone name. 
	 */
	public static final String TMZ = "tmz";
	
	/**
	 * The database version.
	 */
	public static final int LOCATION_DB_VERSION = 2;
	/**
	 * The name of the location database.
	 */
	public static final String LOCATION_DB = "LOCATIONS";
	/**
	 * The name of the location database table.
	 */
	public final static String LOCATION_TABLE = "LOCATION_TABLE";
	/**
	 * The database holding the locations.
	 */
	private SQLiteDatabase db;	
	/**
	 * The statement for inserting a new location into the database.
	 */
	private SQLiteStatement insertLocation;	
	
	/**
	 * Create a SQLiteLocationManager.
	 * 
	 * @param context
	 */
	public SQLiteLocationManager(Context context) {
		openDataBase(context);		
	}	
	

	/**
	 * Open the location db, creating or upgrading it as needed.
	 * 
	 * @param context
	 */
	private final void openDataBase(Context context) {
		// getWritableDatabase() runs onCreate or onUpgrade when the file is missing or older than
		// LOCATION_DB_VERSION. Raising the version needs a matching onUpgrade branch.
		LocationSQLiteOpenHelper dbHelper = new LocationSQLiteOpenHelper(context, LOCATION_DB, null, LOCATION_DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}
		
	/**
	 * Close the db.
	 */
	public final void close() {
		// Safe to call twice. After close, every other method dereferences a null db.
		if (db != null) {
			if (insertLocation != null) {
				insertLocation.close();
				insertLocation = null;
			}
			db.close();
			db = null;			
		}
	}
	
	/**
	 * Delete the location with the given id.
	 * 
	 * @param id a valid id to delete.
	 */
	public final void deleteLocation(long id) {
		db.delete(LOCATION_TABLE, "_id = " + id, null);
	}
		
	/**
	 * Gets the location with the given id.
	 * 
	 * @param id
	 * @return the location with the given id, or null if there is none.
	 */
	public final UserLocation getLocation(long id) {
		// Reads by column index, relying on SELECT * returning the create-statement order: _id,
		// name, latitude, longitude, tmz.
		Cursor cursor = db.rawQuery("SELECT * FROM " + LOCATION_TABLE + " WHERE _id = " + id, null);			
		UserLocation result = null;
		// Returns null when no row matches. Id 0 normally resolves to the seeded current-location
		// row.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			result = new UserLocation(cursor.getLong(0),
										cursor.getString(1), 
									  	cursor.getDouble(2), 
									  	cursor.getDouble(3),
									  	cursor.getString(4));			
			
			cursor.close();			
		} else {
			if (cursor != null)
				cursor.close();				
		}
		return result;
	}
	
	
	/**
	 * Returns a ArrayList of all the locations.  Always sorted by name.
	 * 
	 * @return a ArrayList of all the locations.
	 */
	public final ArrayList<UserLocation> getLocations() {
		Cursor cursor = getLocationsCursor();
		ArrayList<UserLocation> result;
		if (cursor == null) {
			result = new ArrayList<UserLocation>();
		} else {
			result = new ArrayList<UserLocation>(cursor.getCount());
			// moveToFirst() is false on an empty table, which gives an empty list.
			if (cursor.moveToFirst()) {
				do {
					UserLocation location = new UserLocation(cursor.getLong(0),
															  cursor.getString(1), 
															  cursor.getDouble(2), 
															  cursor.getDouble(3),
															  cursor.getString(4));			
					result.add(location);				
				} while (cursor.moveToNext());
				cursor.close();			
			} else {			
					cursor.close();				
			}						
		}						
		return result;
	}
	
	/**
	 * Gets a cursor to all the locations.  Always sorted by name.
	 * 
	 * @return a cursor to all the locations.  Caller needs to close it.
	 */
	public final Cursor getLocationsCursor() {//Always sort by name.
		// SQLite sorts NULL lowest, so the current-location row, whose name is NULL, comes first
		// in ascending order.
		return db.rawQuery("SELECT * FROM " + LOCATION_TABLE + " ORDER BY name ASC", null);
	}		
	
	/**
	 * Save the location to the location table.  Only inserts new locations.
	 * 
	 * @param location a location to add to the location table. Its id is set to the new row id.
	 */
	public void saveLocation(UserLocation location) {
		db.beginTransaction();		
		try {			
			// Compiled once and reused for later saves. It belongs to this db, so it is only
			// usable until close().
			if (insertLocation == null) {				
			    insertLocation = db.compileStatement("INSERT INTO " + LOCATION_TABLE + " ( " + 
			    		ID + "," + NAME + "," + LATITUDE + "," + LONGITUDE + "," + TMZ + ") " 	       
			    		+ "VALUES " + "(?, ?, ?, ?, ?);"); 
			}
						
			int index = 1;
			// NULL for _id lets SQLite choose max(rowid)+1. With only row 0 present, the first
			// saved location gets id 1.
			insertLocation.bindNull(index++);
			// bindString rejects null, so the name and timezone name must be non-null.
			insertLocation.bindString(index++, location.getName());				    
			insertLocation.bindDouble(index++, location.getLatitude());
			insertLocation.bindDouble(index++, location.getLongitude());
			insertLocation.bindString(index++, location.getTimeZoneName());

			// executeInsert returns the new row id, or -1 if the insert failed.
			location.setId(insertLocation.executeInsert());//Update the location's id
			insertLocation.clearBindings();//Clear the bindings for the next insert.
			
			db.setTransactionSuccessful();
		} finally {			
			db.endTransaction();	
		}
	}
}
