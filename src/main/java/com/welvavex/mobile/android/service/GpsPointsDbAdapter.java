package com.welvavex.mobile.android.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;

import java.util.Vector;

/**
 * Simple GPs points DB access helper class. This class
 * lifts as much burden as possible from the business logic code.
 */

public class GpsPointsDbAdapter {
    /**
     * Stores GPS fixes in the "gpspoints" table of the "gpsdata" database. open() must be called
     * before any other method.
     */
    private static final String TAG = "GpsPointsDbAdapter";

    // Database fields
    public static final String KEY_ROWID = "_id";
    public static final String KEY_LAT = "lat";
	public static final String KEY_LONG = "long";
	public static final String KEY_SPEED = "speed";
	public static final String KEY_HEADING = "heading";
	public static final String KEY_TIMESTAMP = "ts";
 	/**
 	 * heading and alt are stored as int columns.
 	 */
 	public static final String KEY_ALT  = "alt";
    
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;

    private static final String DATABASE_NAME = "gpsdata";
    private static final String DATABASE_TABLE = "gpspoints";
    /**
     * Raising this runs onUpgrade, which drops the table and every stored point.
     */
    private static final int DATABASE_VERSION = 2;

    
    //columns: _id, lat, long, speed, heading, timestamp, alt
    private static final String CREATE_TABLE =
        "create table gpspoints (_id integer primary key autoincrement, "
        + "lat double not null,"
        + "long double not null,"
        + "speed double not null,"
        + "heading int not null,"
        + "ts long not null, "
        + "alt int not null"
        + ");";
   

    /**
     * onCreate swallows errors, so a failed create leaves no table, and later inserts return -1.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TABLE);
            }
            catch (Exception e) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // The table is recreated empty; old rows are not migrated.
            db.execSQL("DROP TABLE IF EXISTS gpspoints");
            onCreate(db);
        }
    }    
    
    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public GpsPointsDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the Gps Points database. If it cannot be opened, try to create a
     * new instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */

    public GpsPointsDbAdapter open() throws SQLException {
        // getWritableDatabase creates or upgrades the file on first use, and throws an
        // SQLException when it cannot.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Only valid after open(); before that mDb and mDbHelper are null.
     */
    public void close() {
        mDb.close();
        mDbHelper.close();
    }


    /**
     * Create a new gpsPoint using the lat, long, speed, heading, timestamp and altitude provided.
     * If the point is successfully created return the new rowId
     * for that point, otherwise return a -1 to indicate failure.
     *
     * @param point the gps fix to store
     * @return rowId or -1 if failed
     */
    public long createGpsPoint(GpsFixData point) {
        ContentValues initialValues = new ContentValues();        
        initialValues.put(KEY_LAT,point.getLatitude());
        initialValues.put(KEY_LONG,point.getLongitude());
        initialValues.put(KEY_SPEED,point.getSpeed());
        initialValues.put(KEY_HEADING,point.getHeading());
        // The stored timestamp is the system timestamp, and fetchAllGpsPoints orders by it.
        initialValues.put(KEY_TIMESTAMP,point.getSystemTimestamp());
        initialValues.put(KEY_ALT,point.getAltitude());
        // When the database is not open, the point is dropped and -1 is returned. insert also
        // returns -1 on failure.
        if (isOpen()){
            return mDb.insert(DATABASE_TABLE, null, initialValues);
        }
        else {
            return -1;    		
        }
    }

    /**
     * Delete the gps point with the given rowId
     *
     * @param rowId id of point to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteGpsPoint(long rowId) {
        // rowId is a long, so the concatenated clause holds only a number.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    public void deleteAllGpsPoints(){
    	// A null where-clause deletes every row.
    	mDb.delete(DATABASE_TABLE, null, null);
  }
  

    /**
     * Return all gpsPoints in the database, ordered by timestamp
     * 
     * @return Vector of all positions
     */
    public Vector<GpsPosition> fetchAllGpsPoints() {
        double lat, longitude, speed;
		int heading, alt;
		long timestamp;
		
		Vector<GpsPosition > allLocs = new Vector<GpsPosition > ();
    	Cursor mCursor = null;
        try{
        	// Ascending timestamp order returns points in the order they were stored.
        	mCursor = mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_LAT,
            		KEY_LONG, KEY_SPEED, KEY_HEADING, KEY_TIMESTAMP, KEY_ALT}, null, null, null, null, KEY_TIMESTAMP+" ASC");
        	int count=0;
        	if (mCursor.moveToFirst()) {
            	do{
            		lat = mCursor.getDouble(mCursor.getColumnIndex(KEY_LAT));
                	longitude = mCursor.getDouble(mCursor.getColumnIndex(KEY_LONG));
                	speed = mCursor.getDouble(mCursor.getColumnIndex(KEY_SPEED));
            		heading = mCursor.getInt(mCursor.getColumnIndex(KEY_HEADING));
                	timestamp = mCursor.getLong(mCursor.getColumnIndex(KEY_TIMESTAMP));
                	alt = mCursor.getInt(mCursor.getColumnIndex(KEY_ALT));
                	
                	// Rebuilt fixes carry only position, altitude, speed, stored timestamp and
                	// heading.
                	GpsFixData data = GpsFixData.create(lat, longitude, alt, speed, timestamp);
                    data.setHeading(heading);
                	GpsPosition pos = new GpsPosition(data);
                	allLocs.addElement(pos);  
                	Debug.debugWrite("fetch AllPoints point ["+count+"] lat "+ lat +" lon="+longitude+" ts="+timestamp+" systemTs="+data.getSystemTimestamp());
                	count++;
            	}while (mCursor.moveToNext());
        	}
        }finally{
        	// The cursor is closed even if a read throws.
        	if (mCursor!=null)
        		mCursor.close();
        } 
        return allLocs;
    }

    /**
     * Return a Cursor positioned at the point that matches the given rowId
     * 
     * @param rowId id of point to retrieve
     * @return Cursor positioned to matching point, if found
     * @throws SQLException if point could not be found/retrieved
     */
    public Cursor fetchGpsPoint(long rowId) throws SQLException {

        // The caller owns this cursor and must close it. When no row matches, the cursor is empty
        // and moveToFirst leaves it with no current row.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                		KEY_LAT, KEY_LONG, KEY_SPEED, KEY_HEADING, KEY_TIMESTAMP, KEY_ALT}, KEY_ROWID + "=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

	public boolean isOpen() {
		return (mDb != null && mDb.isOpen()); 
	}



}
