/*
 * Opens the messages database under the name and version given by MessageManager, and creates the
 * single messages table when the database file is first made.
 */
package com.welvavex.mobile.android.messages;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageSQLiteOpenHelper extends SQLiteOpenHelper {
	
	public MessageSQLiteOpenHelper( Context context,String name,SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}
	

	private final void createMessageTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + MessageManager.MESSAGE_DB_TABLE + " ("
				+ MessageManager.ID + " INTEGER PRIMARY KEY, "
				+ MessageManager.BASE_ID + " INTEGER, "
				+ MessageManager.FROM + " VARCHAR, "
				+ MessageManager.DATE + " INTEGER, "
				+ MessageManager.READ + " INTEGER, "
				+ MessageManager.SUBJECT + " VARCHAR, "
				+ MessageManager.TEXT + " VARCHAR );");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		createMessageTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


}
