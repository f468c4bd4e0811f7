package com.welvavex.mobile.android.locations;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database creation class for the locations database.
 */
public class LocationSQLiteOpenHelper extends SQLiteOpenHelper {
public LocationSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	super(context, name, factory, version);
}
	
	/**
	 * Adds the current location to the location table.
	 * 
	 * @param db
	 */
	private final void addCurrentLocationEntry(SQLiteDatabase db) {				 
	    // Row _id 0 is the user's current location; UserLocation.isCurrentLocation() tests id ==
	    // 0. The name, lat/lon and timezone columns stay NULL.
	    db.execSQL("INSERT INTO " + SQLiteLocationManager.LOCATION_TABLE + " ( " + SQLiteLocationManager.ID + ") "
	    	    + "VALUES " + "(0);");//Don't need to set the other fields
	}

	/**
	 * Creates the location table.  The table contains the location name, id, lat/lon
	 * and timezone name of the location.
	 * 
	 * @param db
	 */
    private final void createLocationTable(SQLiteDatabase db) {	
    	
	    // Readers fetch columns by index 0-4 in this order (_id, name, latitude, longitude, tmz).
	    // INTEGER PRIMARY KEY makes _id the rowid, so inserting NULL into it assigns the next id.
	    db.execSQL("CREATE TABLE " + SQLiteLocationManager.LOCATION_TABLE + " (" 
	    	    	 + SQLiteLocationManager.ID + " INTEGER PRIMARY KEY, "
	        		 + SQLiteLocationManager.NAME + " VARCHAR, "
	        		 + SQLiteLocationManager.LATITUDE + " REAL, "
	        		 + SQLiteLocationManager.LONGITUDE + " REAL, "
	        		 + SQLiteLocationManager.TMZ + " VARCHAR "
	        		 + ");");
    }
	   
	    /**
	     * Called for the creation of the database
	     */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table must exist before the current-location row is seeded.
		createLocationTable(db);	
		addCurrentLocationEntry(db);
		Cursor c = db.rawQuery("SELECT * FROM " + SQLiteLocationManager.LOCATION_TABLE, null);
		Log.d("loc", "count =" + c.getCount());
		c.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
    /**
     * Called for upgrading database from a previous version.
     * From V1 to V2: delete entries, change schema, add current location.
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 1 database loses all stored locations here. tmz is appended last, which keeps
		// index 4 matching the create order, and row 0 is seeded again.
		if (oldVersion < 2)
		{
			//Delete existing entries.
			db.execSQL("DELETE FROM " + SQLiteLocationManager.LOCATION_TABLE); 
			//Add timezone field
		    db.execSQL("ALTER TABLE " + SQLiteLocationManager.LOCATION_TABLE + " ADD COLUMN " + SQLiteLocationManager.TMZ + "  VARCHAR");
		    //Add back the current location entry
		    addCurrentLocationEntry(db);
		}
	}
}
