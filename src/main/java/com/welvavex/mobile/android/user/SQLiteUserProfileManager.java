package com.welvavex.mobile.android.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.outdoors.gpsapp.dao.ProgramTrigger;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;
import com.welvavex.outdoors.gpsapp.tracking.ProgramWorkout;

import java.util.Vector;

/**
 * Stores user profiles, their programs and each program's triggers. A profile has a local _id and
 * a server_id. Lookups by user id match server_id, while program rows point at the local _id
 * through user_id.
 */
public class SQLiteUserProfileManager extends UserProfileManager {
	private SQLiteDatabase db;
	
	/** Table for storing user profile */
	public static final String USER_PROFILE_DB_USER_PROFILE_TABLE = "USER_PROFILE_DB4_USER_PROFILE_TABLE";
	
	// fields
	public static final String USERNAME = "username";
	public static final String ID = "_id";
	public static final String SERVER_ID = "server_id";
	public static final String SYNCHRONIZED_DATE = "synced_date";
	private SQLiteStatement insertUserRecord;
	
	/** Table for storing predefined and user-defined programs */
	public static final String USER_PROFILE_DB_PROGRAM_TABLE = "USER_PROFILE_DB_PROGRAM_TABLE";
	public static final String PROGRAM_NAME = "name";
	public static final String USER_ID = "user_id";
	private SQLiteStatement insertProgram;
	
	/** Table for storing triggers of myWorkouts */
	public static final String USER_PROFILE_DB_PROGRAM_TRIGGER_TABLE = "USER_PROFILE_DB_PROGRAM_TRIGGER_TABLE";
	public static final String TRIGGER_ORDER = "trigger_order";
	public static final String TRIGGER_TYPE = "trigger_type";
	public static final String TRIGGER_VALUE = "trigger_value";
	public static final String PROGRAM_ID = "program_id";
	private SQLiteStatement insertTrigger;
	
	/** The schema version of the database. */
	public static final int USER_DB_VERSION = 5;
	
	/** The database name */
	public static final String USER_PROFILE_DB = "USER_PROFILE_DB4";
	
	/**
	 * Constructs a SQLiteUserProfileManager context.
	 * Opens the database and gets ready for queries.
	 * @param context - the context in which the profile manager exists
	 */
	public SQLiteUserProfileManager(Context context) {
		// getWritableDatabase runs onCreate or onUpgrade as needed, so the schema is current
		// before any query here.
		openDataBase(context);
	}
	
	/**
	 * A user added here gets synced date -1, the same value getSyncedDate returns for a missing
	 * user.
	 */
	public void ensureUser(String userName) {
		// if the user is not in the database, add the user, otherwise do nothing
		if (!exists(ConfigurationManager.userId.get()))
			insertUserInfo(userName, -1);
	}

	//Returns true if a profile with the given server id exists in the database.
	@Override
	public boolean exists(long userId) {
		boolean userExists = false;
		// EXISTS always yields exactly one row holding 0 or 1.
		Cursor cursor = db.rawQuery("SELECT EXISTS (" + "SELECT * FROM " + USER_PROFILE_DB_USER_PROFILE_TABLE +" WHERE " + SERVER_ID + " = '" + userId + "')", null);
		if (cursor.moveToFirst() && (cursor.getInt(0) == 1)) {
			userExists = true;
		}

		cursor.close();
		return userExists;
	}
	
  	/**
  	 * userId here is the local profile _id (as from getIdForUser), not the server id. The caller
  	 * must close the returned cursor.
  	 */
  	public Cursor getProgramList(long userId){
  		Cursor cursor = db.rawQuery("SELECT * FROM " + USER_PROFILE_DB_PROGRAM_TABLE +" "
				+ "WHERE " + USER_ID + " = " + userId,null);
  		return cursor;
  	}

	@Override
	public void saveUserInfo(String userName, int syncedDate) {
		if (!exists(ConfigurationManager.userId.get()))
			insertUserInfo(userName, syncedDate);
		else
			updateUserInfo(userName, syncedDate);
	}
	
	/**
	 * id is the local program _id. Returns null when no such program is stored.
	 */
	public ProgramWorkout getProgram(long id){
		ProgramWorkout program = null;
		Cursor cursor = db.rawQuery("SELECT * FROM " + USER_PROFILE_DB_PROGRAM_TABLE + " WHERE "  + ID + " = "
				+ id,null);
		//If it does exist in the database, set the appropriate fields.
		if (cursor.moveToFirst()) {
			// Column indexes follow CREATE TABLE order. Program: 0=_id, 1=name. Trigger: 0=_id,
			// 2=trigger_type, 3=trigger_value. With SELECT *, reordering those columns changes
			// what is read.
			Cursor triggerCursor = db.rawQuery("SELECT * FROM " + USER_PROFILE_DB_PROGRAM_TRIGGER_TABLE + " "
					+ "WHERE " + PROGRAM_ID + " = " + cursor.getInt(0) + " "
					+ "ORDER BY " + TRIGGER_ORDER + " ASC", null);
			Vector triggers = new Vector(triggerCursor.getCount());
			while(triggerCursor.moveToNext()){
				ProgramTrigger trigger = new ProgramTrigger(triggerCursor.getInt(2), triggerCursor.getInt(3));
				trigger.setId(triggerCursor.getInt(0));
				triggers.add(trigger);
			}
			triggerCursor.close();
	    	  program = new ProgramWorkout(cursor.getString(1), triggers);
	    	  program.setId(cursor.getInt(0));
		}
		cursor.close();
		return program;
	}
	/*
	 * Stores the program for the given user profile id.
	 * A program without an id is inserted, otherwise it is updated.
	 * If the user profile id is -1, does nothing.
	 */

	public void saveProgramInfo(ProgramWorkout program, long userProfileId){
		// -1 is what getIdForUser returns when no profile exists.
		if (userProfileId != -1) {
			// -1 marks a program not yet stored. insertProgramInfo then assigns its id.
			if (program.getId()==-1){
				insertProgramInfo(program,userProfileId);
			} else {
				updateProgramInfo(program);
			}
		}
	}
	
	/*
	Returns the synced date stored for the given server id.
	If no such user is stored, returns -1.
	*/
	@Override
	public int getSyncedDate(long userId) {
		int rv = -1;
		Cursor cursor = db.rawQuery("SELECT " + SYNCHRONIZED_DATE + " FROM " + USER_PROFILE_DB_USER_PROFILE_TABLE +" WHERE " + SERVER_ID + " = '" + userId + "'", null);
		if (cursor.moveToFirst()) {
			rv = cursor.getInt(0);
		}
		cursor.close();
		return rv;
	}
	
	public void deleteProgramInfo(long programId){
		// The program's triggers go with it through ON DELETE CASCADE, which works only because
		// onOpen enables foreign keys.
		db.delete(USER_PROFILE_DB_PROGRAM_TABLE, ID 
				+ " = " + programId, null);
	}
	
	public final void close() {
		if (db != null) {
			db.close();
			// Setting db to null makes a second close a no-op.
			db = null;
		}
	}
	
	/**
	 * Inserts a program and its triggers.
	 * @param program - the program to store.
	 * @param userProfileId - the user profile id the program belongs to.
	 */
	private final void insertProgramInfo(ProgramWorkout program, long userProfileId){
		// The program row and its trigger rows commit together. If any insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls all of them back.
		db.beginTransaction();
		try {
			//Compile the insert statement if it hasn't already been compiled.
			if (insertProgram == null) {
				insertProgram = db.compileStatement("INSERT INTO " + USER_PROFILE_DB_PROGRAM_TABLE + " "
					+ "(" + ID + "," + PROGRAM_NAME + "," + USER_ID + ") "
					+ "VALUES (?, ?, ?);");
			}
			int i = 1;
			// Binding null to the INTEGER PRIMARY KEY lets SQLite assign the next rowid, which
			// executeInsert returns.
			insertProgram.bindNull(i++);
			insertProgram.bindString(i++, program.getName());
			insertProgram.bindLong(i++, userProfileId);
			long programId = insertProgram.executeInsert();
			program.setId((int)programId);
			// The compiled statement is reused across calls, so its bindings are cleared after
			// each insert.
			insertProgram.clearBindings();
			
			Vector triggers = program.getTriggers();
			for(int triggerItr = 0; triggerItr < triggers.size(); triggerItr++){
				// The vector index becomes trigger_order, so the third trigger is stored with
				// order 2.
				insertTrigger((ProgramTrigger)triggers.elementAt(triggerItr), triggerItr,programId);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Inserts a trigger and associates the new internal DB id with it.
	 * @param programTrigger - the trigger to store.
	 * @param triggerIndex - the trigger order.
	 * @param programId - the program id for which the trigger is stored.
	 */
	private final void insertTrigger(ProgramTrigger programTrigger, int triggerIndex, long programId){
		//Compile the insert statement if it hasn't already been compiled.
		if (insertTrigger == null) {
			insertTrigger = db.compileStatement("INSERT INTO " + USER_PROFILE_DB_PROGRAM_TRIGGER_TABLE + " "
				+ "(" + ID + "," + TRIGGER_ORDER + "," + TRIGGER_TYPE + "," + TRIGGER_VALUE + "," + PROGRAM_ID + ") "
				+ "VALUES (?, ?, ?, ?, ?);");
		}
		int i = 1;
		insertTrigger.bindNull(i++);
		insertTrigger.bindLong(i++, triggerIndex);
		insertTrigger.bindLong(i++, programTrigger.getTriggerType());
		insertTrigger.bindLong(i++, programTrigger.getTriggerValue());
		insertTrigger.bindLong(i++, programId);
		// The returned rowid becomes the trigger's id, so a later updateProgramInfo rewrites this
		// row instead of inserting another.
		programTrigger.setId((int)insertTrigger.executeInsert());
		insertTrigger.clearBindings();
	}

	/**
	 * Inserts a user record for the current server user id and ensures its default programs.
	 * @param userName - the user name to store.
	 * @param synchronizedDate - the synced date to store.
	 */
	private final void insertUserInfo(String userName, int synchronizedDate) {
		//Compile the insert statement if it hasn't already been compiled.
		if (insertUserRecord == null) {
			insertUserRecord= db.compileStatement("INSERT INTO " + USER_PROFILE_DB_USER_PROFILE_TABLE + " "
				+ "(" + ID + "," + USERNAME + "," + SYNCHRONIZED_DATE + "," + SERVER_ID + ") "
				+ "VALUES (?, ?, ?, ?);");
		}
		// insert null for the id field, it will be automatically incremented.
		int i = 1;
		insertUserRecord.bindNull(i++);
		insertUserRecord.bindString(i++, userName);
		insertUserRecord.bindLong(i++, synchronizedDate);
		// server_id comes from the configured user id, not from userName.
		insertUserRecord.bindLong(i++, ConfigurationManager.userId.get());
		long userId = insertUserRecord.executeInsert();
		insertUserRecord.clearBindings();
		// userId is the new local _id, which program rows reference.
		ensureDefaultPrograms(userId);
	}
	/**
	 * Inserts the predefined programs only when the profile has no program at all. If every
	 * program was deleted, the defaults come back on the next call. They are inserted in the order
	 * 1, 2, 4, 3, so program 4 gets a lower _id than program 3.
	 */
	public final void ensureDefaultPrograms(long userProfileId){
		Cursor cursor = db.rawQuery("SELECT EXISTS (" + "SELECT * FROM " + USER_PROFILE_DB_PROGRAM_TABLE +" "
				+ "WHERE " + USER_ID + " = " + userProfileId + ")",null);
		boolean exists = false;
		if(cursor.moveToFirst() && cursor.getInt(0)==1){
			exists = true;
		}
		cursor.close();
		if(!exists){
			insertProgramInfo(new ProgramWorkout(ProgramWorkout.getProgramName(ProgramWorkout.PROGRAM_MILE_SPLIT), 
									ProgramWorkout.getPredefinedTriggers(ProgramWorkout.PROGRAM_MILE_SPLIT)),userProfileId);
			insertProgramInfo(new ProgramWorkout(ProgramWorkout.getProgramName(ProgramWorkout.PROGRAM_KM_SPLIT), 
					ProgramWorkout.getPredefinedTriggers(ProgramWorkout.PROGRAM_KM_SPLIT)),userProfileId);
			insertProgramInfo(new ProgramWorkout(ProgramWorkout.getProgramName(ProgramWorkout.PROGRAM_51_SPLIT), 
					ProgramWorkout.getPredefinedTriggers(ProgramWorkout.PROGRAM_51_SPLIT)),userProfileId);
			insertProgramInfo(new ProgramWorkout(ProgramWorkout.getProgramName(ProgramWorkout.PROGRAM_81_SPLIT), 
					ProgramWorkout.getPredefinedTriggers(ProgramWorkout.PROGRAM_81_SPLIT)),userProfileId);
		}
	}
	/**
	 * Opens the database and gets ready for queries.
	 * @param context - the context in which the profile manager exists
	 */
	private final void openDataBase(Context context) {
		db = new UserProfileSQLiteOpenHelper(context, USER_PROFILE_DB, null, USER_DB_VERSION).getWritableDatabase();
	}
		
	//Updates the database to store the information provided.
	private final void updateProgramInfo(ProgramWorkout program){
		db.beginTransaction();
		try {
			int affectedNum = 0;
			ContentValues values = new ContentValues();
			values.put(PROGRAM_NAME, program.getName());
			affectedNum = db.update(USER_PROFILE_DB_PROGRAM_TABLE, 
					values, 
					ID + " = " + program.getId(), 
					null);
			Debug.debugWrite("SQLUPM:: affectedNum= " + affectedNum);
			Vector triggers = program.getTriggers();
			ProgramTrigger myTrigger = null;
			StringBuffer keptIds = new StringBuffer("-1");
			for(int i = 0; i < triggers.size(); i++){
				myTrigger = (ProgramTrigger)triggers.elementAt(i);
				// A trigger with an id already has a row, which is rewritten with its current
				// index as order. A trigger with -1 is new and gets inserted.
				if(myTrigger.getId()!= -1){
					values = new ContentValues();
					values.put(TRIGGER_ORDER, i);
					values.put(TRIGGER_TYPE, myTrigger.getTriggerType());
					values.put(TRIGGER_VALUE, myTrigger.getTriggerValue());
					db.update(USER_PROFILE_DB_PROGRAM_TRIGGER_TABLE, 
					   		  values, 
					   		  ID + " = " + myTrigger.getId(), 
							  null);
				} else{
					// insertTrigger opens no transaction of its own, so this insert rolls back
					// with the rest of the update on failure.
					insertTrigger(myTrigger, i,program.getId());
				}
				keptIds.append(",").append(myTrigger.getId());
			}
			// Rows of this program whose trigger is no longer in the list are removed.
			db.delete(USER_PROFILE_DB_PROGRAM_TRIGGER_TABLE,
					PROGRAM_ID + " = " + program.getId() + " AND " + ID + " NOT IN (" + keptIds + ")",
					null);
			
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Updates the synced date of the current server user. If there is no record for the user, does nothing.
	 * @param userName - the user name (not stored by the update).
	 * @param synchronizedDate - the synced date to store.
	 */
	private final void updateUserInfo(String userName, int synchronizedDate) {
		int affectedNum = 0;
		ContentValues values = new ContentValues();
		values.put(SYNCHRONIZED_DATE, synchronizedDate);
		// Only synced_date is written. Rows match on server_id, so when no record exists zero rows
		// change.
		affectedNum =db.update(USER_PROFILE_DB_USER_PROFILE_TABLE, 
				   values, 
				   SERVER_ID + " = " + ConfigurationManager.userId.get(), 
				   null);
		
		Debug.debugWrite("SQLUPM:: affectedNum= " + affectedNum);
	}
	
	public long getIdForUser(long userId){
		// Maps a server id to the local _id that program rows use. Returns -1 when absent.
		Cursor cursor = db.rawQuery("SELECT "+ ID + " FROM " + USER_PROFILE_DB_USER_PROFILE_TABLE + " WHERE " + SERVER_ID + " = " + userId, null);
		long id = -1;
		if(cursor.moveToFirst())
			id = cursor.getInt(0);
		cursor.close();
		return id;
	}
}
