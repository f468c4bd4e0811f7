/*
 * Walks a cursor of record ids forward one row at a time, and nextRecord looks each id up in the
 * store. Once destroy closes the cursor, hasNextElement is false and nextRecordId throws.
 */
package com.welvavex.mobile.android.file;

import android.database.Cursor;

import com.welvavex.mobile.file.InvalidRecordIDException;
import com.welvavex.mobile.file.RecordEnumeration;
import com.welvavex.mobile.file.RecordStoreException;
import com.welvavex.mobile.file.RecordStoreNotOpenException;

/**
 * Enumerates the records of a {@link SQLiteRecordStore} over a cursor whose column 0 holds the
 * record ids.
 */
public class SQLiteRecordEnumeration implements RecordEnumeration {

	private Cursor cursor;
	private SQLiteRecordStore store;

	public SQLiteRecordEnumeration(Cursor idCursor, SQLiteRecordStore store) {
		this.cursor = idCursor;
		this.store = store;
	}

	@Override
	public boolean hasNextElement() {
		// A fresh cursor sits at position -1. With 3 rows this is true at positions -1, 0 and 1,
		// and turns false once position 2, the last row, is reached.
		return !cursor.isClosed() && cursor.getPosition() < cursor.getCount() - 1;
	}

	@Override
	public int nextRecordId() throws InvalidRecordIDException {
		if(cursor.isClosed() || !cursor.moveToNext()) {
			throw new InvalidRecordIDException(new Exception("no next record"));
		}
		return cursor.getInt(0);
	}

	@Override
	public byte[] nextRecord() throws InvalidRecordIDException,
			RecordStoreNotOpenException, RecordStoreException {
		return store.getRecord(nextRecordId());
	}

	@Override
	public void destroy() {
		if(!cursor.isClosed()) {
			cursor.close();
		}
	}
}
