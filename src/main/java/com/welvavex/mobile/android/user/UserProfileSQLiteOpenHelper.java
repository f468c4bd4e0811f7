/*
 * Creates and upgrades the SQLite schema for user profiles: a user table, a program table linked
 * to a user row, and a trigger table linked to a program row, both links with ON DELETE CASCADE.
 * onCreate builds all three tables, and onUpgrade from a version below 5 adds the two program
 * tables to an existing database. onOpen switches on foreign key enforcement so the cascades
 * actually run.
 */
package com.welvavex.mobile.android.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for creating & upgrading database
 *
 */
public class UserProfileSQLiteOpenHelper extends SQLiteOpenHelper {
	
	  public UserProfileSQLiteOpenHelper(Context context, String name,
		      SQLiteDatabase.CursorFactory cursorFactory, int version) {
		  super(context, name, cursorFactory, version);
	  }

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createUserTable(db);
		createProgramTables(db);
	}
	 @Override
	    public void onOpen(SQLiteDatabase db) {
	        super.onOpen(db);
	        if (!db.isReadOnly()) {
	            db.execSQL("PRAGMA foreign_keys=ON;");
	        }
	    }
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    if (oldVersion < 5) {
			createProgramTables(db);
			// Existing user rows get server_id -1 from the default, so they match no real server
			// id in exists() or getIdForUser().
			db.execSQL("ALTER TABLE USER_PROFILE_DB4_USER_PROFILE_TABLE ADD COLUMN " + "server_id" + " INTEGER DEFAULT -1;");
	    }
	}
	
	private final void createUserTable(SQLiteDatabase db) {
		// An INTEGER PRIMARY KEY column aliases the rowid, so the manager's bindNull on _id gets a
		// newly assigned id back from executeInsert.
		db.execSQL("CREATE TABLE " 	+ "USER_PROFILE_DB4_USER_PROFILE_TABLE"
										+ " (" + "_id" + " INTEGER PRIMARY KEY, " 
										+ "username" + " VARCHAR, " 
										+ "synced_date" + " INTEGER, "
										+ "server_id" + " INTEGER"
								+ ");");
	}
	
	private final void createProgramTables(SQLiteDatabase db){
		db.execSQL("CREATE TABLE " 	+ "USER_PROFILE_DB_PROGRAM_TABLE"
										+ " (" + "_id" + " INTEGER PRIMARY KEY, " 
										+ "name" + " VARCHAR, " 
										+ "user_id" + " INTEGER, "
										+ "FOREIGN KEY" + "(" + "user_id" + ")" + " REFERENCES " + "USER_PROFILE_DB4_USER_PROFILE_TABLE" + "(" + "_id" + ") ON DELETE CASCADE"
								+ ");");
		// With foreign keys on, deleteProgramInfo removing a program row also deletes its trigger
		// rows through this cascade.
		db.execSQL("CREATE TABLE " 	+ "USER_PROFILE_DB_PROGRAM_TRIGGER_TABLE"
				+ " (" + "_id" + " INTEGER PRIMARY KEY, "
				+ "trigger_order" + " INTEGER, "
				+ "trigger_type" + " INTEGER, "
				+ "trigger_value" + " INTEGER, "
				+ "program_id" + " INTEGER, "
				+ "FOREIGN KEY" + "(" + "program_id" + ") REFERENCES " + "USER_PROFILE_DB_PROGRAM_TABLE" + "(" + "_id" + ") ON DELETE CASCADE"
		+ ");");
	}	
}
