/*
 * Implements the RecordStore interface on one SQLite database with three tables: named stores,
 * records that belong to a store, and data chunks that belong to a record. openDB must run first,
 * because it opens the database, creates the tables and sets up the static cache of store
 * instances. openRecordStore then finds or inserts a store row and caches one instance per name.
 * addRecord and setRecord split payloads larger than MAX_RECORD_SIZE into consecutive chunk rows
 * inside a transaction, and getRecord joins them back in chunk-id order. Every instance shares the
 * static database handle and cache, and closeDB closes the cached stores before the database.
 */
package com.welvavex.mobile.android.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.mobile.android.utilities.TLog;
import com.welvavex.mobile.file.InvalidRecordIDException;
import com.welvavex.mobile.file.RecordEnumeration;
import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.file.RecordStoreException;
import com.welvavex.mobile.file.RecordStoreFullException;
import com.welvavex.mobile.file.RecordStoreNotFoundException;
import com.welvavex.mobile.file.RecordStoreNotOpenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SQLiteRecordStore implements RecordStore {

	/**
	 * File name passed to openOrCreateDatabase by openDB.
	 */
	public static final String DB_NAME = "rmsImitatorDb";
	private static final String RECORD_STORE_TABLE = "recordStore";
	private static final String RECORD_TABLE = "rsRecord";
	private static final String RSDATA_TABLE = "rsData";
	private static final String RSDATA_ID = "_id";
	private static final String RS_ID = "_id";
	public static final String RECORD_ID = "_id";
	public static final String RS_ID_FK = "rs_id_fk";
	private static final String RECORD_ID_FK = "record_id_fk";
	private static final String DATA = "data";
	private static final String SIZE = "size";
	/**
	 * Upper bound in bytes for one chunk row. For example, a 1,200,000-byte payload is stored as
	 * chunks of 548000, 548000 and 104000 bytes.
	 */
	public static final int MAX_RECORD_SIZE = 548000;
	/**
	 * Saved by the first openDB call and later read by deleteAllDatabases.
	 */
	private static Context context;
	/**
	 * Shared by every instance and static method. It is null until openDB runs and again after
	 * closeDB.
	 */
	private static SQLiteDatabase dbInstance = null;
	/**
	 * Maps store name to its instance. It is null until openDB runs, so openRecordStore and
	 * deleteRecordStore need openDB called first.
	 */
	private static HashMap<String, SQLiteRecordStore> openedRecordStores;
	/**
	 * Used only as the initial capacity of the cache map; nothing enforces it as a limit.
	 */
	private static final int MAX_RECORD_STORES = 300;
	private static final String RS_NAME = "rsname";

	/*
	 * SQLite create tables.
	 * 
	 */
	private static final String RECORD_STORE_TABLE_CREATE = "create table IF NOT EXISTS "
		+ RECORD_STORE_TABLE + " (_id integer primary key autoincrement, "
		+ RS_NAME + " String not null);";
    /**
     * Each record row points to its store through rs_id_fk, so one store owns many records.
     */
    private static final String RECORD_TABLE_CREATE = "create table IF NOT EXISTS "
		+ RECORD_TABLE + " (_id integer primary key autoincrement, "
			+ RS_ID_FK + " integer not null REFERENCES " + RECORD_STORE_TABLE + " (_id) );";
	/**
	 * Each chunk row points to its record through record_id_fk and keeps its own byte length in
	 * size, which getSize adds up.
	 */
	private static final String RSDATA_TABLE_CREATE = "create table IF NOT EXISTS "
		+ RSDATA_TABLE + " (_id integer primary key autoincrement, "
			+ RECORD_ID_FK + " integer not null REFERENCES " + RECORD_TABLE + " (_id) ,"
			+ " data blob not null, size integer not null);";


	private static int cntDropped = 0;
	private static int numBytesAtOpen = 0;
	
	/**
	 * Holds the cursor most recently opened by enumerateRecords, which the enumeration reads from
	 * and closeRecordStore closes.
	 */
	private Cursor cursor = null;
	private String rsName;
	/**
	 * Row id of this store in the store table, used as the rs_id_fk filter in every per-store
	 * query.
	 */
	private Integer rsID;

	private static Vector<Integer> lastIDs;
	
	/**
	 * Called only from createRecordStoreInstance, which also registers the new instance in the
	 * cache.
	 */
	private SQLiteRecordStore(String recordStoreName, int recordStoreID) {
		this.rsName = recordStoreName;
		rsID = recordStoreID;
	}
	
	/**
	 * Closes each cached store over a copied list of values. The first exception stops the loop,
	 * but the database is still closed. Setting dbInstance to null lets a later openDB open the
	 * database again.
	 */
	public static void closeDB()
	{
		if(openedRecordStores != null) {
			List<SQLiteRecordStore> values = new ArrayList<SQLiteRecordStore>(openedRecordStores.values());
			SQLiteRecordStore rs = null;
			int size = values.size();
			for(int i = 0; i < size; i++) {
				try {
					rs = values.get(i);
					if(rs != null) {
						rs.closeRecordStore();
					}
				} catch(Exception e) {
					TLog.log("closeDB Exception " + e.toString());
					break;
				}
			}
		}
		if(dbInstance != null) {
			dbInstance.close();
			dbInstance = null;
		}
	}

	/**
	 * Registers the new instance under its name, replacing any earlier entry for that name, and
	 * returns null if construction or registration throws.
	 */
	private static RecordStore createRecordStoreInstance(String recordStoreName, int mRecordStoreID) {
		SQLiteRecordStore rs = null;
		
		try {
			rs = new SQLiteRecordStore(recordStoreName, mRecordStoreID);
			openedRecordStores.put(recordStoreName, rs);
		} catch (Exception e) {
			TLog.log("createRecordStoreInstance ex " + e.toString() + " for RS: " + recordStoreName);
			rs = null;
		}
		return rs;
	}
	
	/**
	 * Removes every database file the saved context lists, not only DB_NAME. It depends on the
	 * context saved by openDB.
	 */
	private static void deleteAllDatabases() throws RecordStoreException {
		context.databaseList();
		String[] tdb = context.databaseList();
		for(int i = 0;i<tdb.length;i++){
		context.deleteDatabase(tdb[i]);
		TLog.log("deleting db for this context: " + tdb[i]);
		}
	}

	/**
	 * Returns the number of chunk rows removed. A result of 0 means the record had no chunks, and
	 * callers treat that as an invalid record id.
	 */
	private int deleteDataRecords(int mRecordID) {
		return(dbInstance.delete(RSDATA_TABLE, RECORD_ID_FK + " =?",
				new String[] { Integer.toString(mRecordID) }));
	}
	
	/**
	 * Uses the cached instance or opens an existing store without creating one, and throws
	 * RecordStoreNotFoundException if the name is unknown. All of the store's record ids are
	 * collected first. Then each record, its chunks and the store row are deleted inside one
	 * transaction, so any failure rolls all of it back and is rethrown as RecordStoreException.
	 */
	public static void deleteRecordStore(String recordStoreName)
					throws RecordStoreNotFoundException, RecordStoreException {
		SQLiteRecordStore rms = openedRecordStores.get(recordStoreName);
		
		if(rms == null) {
			try {
				rms = (SQLiteRecordStore) openRecordStore(recordStoreName, false);
			} catch (RecordStoreNotFoundException e) {
				throw new RecordStoreNotFoundException(new Exception());
			}
		}
		if(rms != null) {
			int cntR = 0;
			SQLiteRecordEnumeration recEnum = null;
			
			try {
				recEnum = (SQLiteRecordEnumeration) rms.enumerateRecords(false);
				// The current record count serves only as the initial capacity of the id list.
				Vector<Integer> recIDs = new Vector<Integer>(rms.getNumRecords());
				while(recEnum.hasNextElement()) {
					recIDs.add(recEnum.nextRecordId());
				}
				cntR = recIDs.size();
				dbInstance.beginTransaction();
				for (int i=0; i < cntR; i++) {
					try {
						// deleteRecord opens its own transaction, which nests inside the outer one
						// here.
						rms.deleteRecord(recIDs.get(i));
					} catch(InvalidRecordIDException e) {
						TLog.log("Can't delete RS, invalid id for deleting record id " + recIDs.get(i));
						throw new InvalidRecordIDException(new Exception());
					}
				}
				dbInstance.execSQL("DELETE FROM " + RECORD_STORE_TABLE + " WHERE " + RS_ID + " = "
													+ rms.rsID);
				dbInstance.setTransactionSuccessful();
				// The store leaves the cache only after every delete succeeded.
				openedRecordStores.remove(recordStoreName);
			} catch (Exception e) {
				TLog.log("deleteRS ex: " + e.toString());
				throw new RecordStoreException(e);
			} finally {
				dbInstance.endTransaction();
				if(recEnum != null) {
					recEnum.destroy();
				}
				// Closes the enumeration cursor held by the instance being dropped.
				rms.closeRecordStore();
			}
		}
	}

	/**
	 * Logs every store in name order, with its record count and each record's size. Records under
	 * 1000 bytes are also logged as text. It walks the records twice, first by id with getRecord
	 * and then with nextRecord. Each store is opened without creation, which puts it into the
	 * cache.
	 */
	public static void dumpRMS() {
		Cursor c = null;
		RecordEnumeration rmsRE = null;
		
		try {
			final String RSNAME_QUERY = "SELECT " + RS_ID + ", " + RS_NAME + " FROM " + RECORD_STORE_TABLE
										+ " ORDER BY " + RS_NAME;
			c = dbInstance.rawQuery(RSNAME_QUERY, null);
			TLog.log(RECORD_STORE_TABLE + " has " + Integer.toString(c.getCount()) + " records. col count: " + Integer.toString(c.getColumnCount())); 
			while(c.moveToNext()) {
				String rsname = c.getString(1);
				TLog.log("id " + Integer.toString(c.getInt(0)) + " rsname: " + rsname);
				rmsRE = null;
				SQLiteRecordStore rst = (SQLiteRecordStore) openRecordStore(rsname, false);
				if(rst != null) {
					try {
						rmsRE = rst.enumerateRecords(false);
						TLog.log(rsname + " numRecords: " + Integer.toString(rst.getNumRecords()));
						int ic = 1;
						while(rmsRE.hasNextElement()) {
							int id = rmsRE.nextRecordId();
							byte [] b = rst.getRecord(id);
							TLog.log(rsname + " cnt: " + Integer.toString(ic++) + " size in bytes: " + Integer.toString(b.length));
							if(b.length < 1000) {
								TLog.log("ID: " + Integer.toString(id) + " " + new String(b, 0, b.length - 1));
							}
						}
					} catch(Exception e) {
						TLog.log("enumerateRecords exception: " + e.toString());
					} finally {
						if(rmsRE != null) {
							rmsRE.destroy();
						}
					}
					
					RecordEnumeration rm = null;
					try {
						rm = rst.enumerateRecords(false);
						TLog.log(rsname + " numRecords: " + Integer.toString(rst.getNumRecords()));
						int ic = 1;
						while(rm.hasNextElement()) {
							byte [] b = rm.nextRecord();
							TLog.log(rsname + " item #: " + Integer.toString(ic++) + " size in bytes: " + Integer.toString(b.length));
							if(b.length < 1000) {
								TLog.log(new String(b, 0, b.length - 1));
							}
						}
					} catch(Exception e) {
						TLog.log("enumerateRecords exception: " + e.toString());
					} finally {
						if(rm != null) {
							rm.destroy();
						}
					}
					
				}
			}
			c.close();
			TLog.log("size of openedRecordStores: " + openedRecordStores.size());
			
		} catch (Exception e) {
			TLog.log("dumpRMS: " + e.toString());
		} finally {
			if(c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Logs row counts for the three tables. It also counts orphans, which are records whose store
	 * row is gone and chunks whose record row is gone.
	 */
	private static void getDBStats(boolean all) {
		final String RS_COUNT_SQUERY = "select count(*) from " + RECORD_STORE_TABLE;
		final String RECORD_COUNT_SQUERY = "select count(*) from " + RECORD_TABLE;
		final String RSDATA_COUNT_SQUERY = "select count(*) from " + RSDATA_TABLE;
		final String ORPHAN_RECORD_COUNT_SQUERY = "select count(*) from " + RECORD_TABLE + " WHERE " + RECORD_TABLE +
						"." + RS_ID_FK + " NOT IN (SELECT " + RS_ID + " FROM " + RECORD_STORE_TABLE + ")";
		final String ORPHAN_RSDATA_COUNT_SQUERY = "select count(*) from " + RSDATA_TABLE + " WHERE " + RSDATA_TABLE +
							"." + RECORD_ID_FK + " NOT IN (SELECT " + RSDATA_ID + " FROM " + RECORD_TABLE + ")";

		TLog.log("cnt RS: " + Long.toString(dbInstance.compileStatement(RS_COUNT_SQUERY).simpleQueryForLong()));
		TLog.log("cnt parent recs: " + Long.toString(dbInstance.compileStatement(RECORD_COUNT_SQUERY).simpleQueryForLong()));
		TLog.log("cnt data recs: " + Long.toString(dbInstance.compileStatement(RSDATA_COUNT_SQUERY).simpleQueryForLong()));
		TLog.log("cnt orphan parent recs: " + Long.toString(dbInstance.compileStatement(ORPHAN_RECORD_COUNT_SQUERY).simpleQueryForLong()));
		TLog.log("cnt orphan data recs: " + Long.toString(dbInstance.compileStatement(ORPHAN_RSDATA_COUNT_SQUERY).simpleQueryForLong()));
	}
	
	/**
	 * Same count as the instance getNumRecords, but for a store id given by the caller.
	 */
	private static int getNumRecords(int rsID) throws RecordStoreNotOpenException {
		SQLiteStatement s = null;
		final String NUM_RECORDS_SQUERY = "select count(*) from " + RECORD_TABLE + " WHERE " + RS_ID_FK + " = " + rsID;
		int numRecs = 0;
		
		s = dbInstance.compileStatement(NUM_RECORDS_SQUERY);
		numRecs = (int)s.simpleQueryForLong();
		s.close();
		return numRecs;
	}


	/**
	 * Returns {number of stores, total records, total bytes}. For example, two stores holding 3
	 * and 5 records give rc[0]=2 and rc[1]=8. A store that throws while opening or counting adds
	 * nothing.
	 */
	public static int [] getStats() {
		String [] aS = listRecordStores();
		int [] rc = new int[3];
		
		// listRecordStores() returns null when there are no record stores
		rc[0] = aS == null ? 0 : aS.length;
		for(int i = 0; i < rc[0]; i++) {
			try {
				RecordStore r = openRecordStore(aS[i], false);
				rc[1] += r.getNumRecords();
				rc[2] += r.getSize();
				r.closeRecordStore();
			} catch(Exception e) {
				
			}
		}
		return rc;
	}
	
	/**
	 * Returns store names sorted by name. It returns null when the database is not open, when
	 * there are no stores, or when the query throws.
	 */
	public static String [] listRecordStores() {
		String [] aS = null;
		Cursor c = null;
		
		try {
			if(dbInstance != null) {
				final String RSNAME_QUERY = "SELECT " + RS_ID + ", " + RS_NAME + " FROM " + RECORD_STORE_TABLE
						+ " ORDER BY " + RS_NAME;
				c = dbInstance.rawQuery(RSNAME_QUERY, null);
				int cnt = c.getCount();
				if(cnt == 0) {
					return aS;
				}
				aS = new String[cnt];
				for(int i = 0; c.moveToNext(); i++) {
					String s = c.getString(1);
					aS[i] = s;
				}
				c.close();
			}
		} catch(Exception e) {
			
		} finally {
			if(c != null && (!c.isClosed())) {
				c.close();
			}
		}
		return aS;
	}
		
	/**
	 * Only a call made while dbInstance is null opens the database. Later calls return the
	 * existing handle and ignore their Context argument. Open failures are printed, and a null
	 * handle is then reported as RecordStoreException.
	 */
	public static SQLiteDatabase openDB(Context c) throws RecordStoreException {
		
		if(dbInstance == null) {
			context = c;
			try {
				dbInstance = context.openOrCreateDatabase(DB_NAME, 
						Context.MODE_PRIVATE, null);
				
				// The cache and id vector are rebuilt each time the database is reopened after
				// closeDB.
				openedRecordStores = new HashMap<String, SQLiteRecordStore>(MAX_RECORD_STORES);
				lastIDs = new Vector<Integer>(300);
				
				// The IF NOT EXISTS statements let this run on every open without touching
				// existing tables.
				SQLiteStatement s = dbInstance.compileStatement(RECORD_STORE_TABLE_CREATE);
				s.execute();
				s.close();
				s = dbInstance.compileStatement(RECORD_TABLE_CREATE);
				s.execute();
				s.close();
				s = dbInstance.compileStatement(RSDATA_TABLE_CREATE);
				s.execute();
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(dbInstance == null) {
			throw(new RecordStoreException(new Exception()));
		}
		return(dbInstance);
	}

	/**
	 * A cached instance for the name is returned first. Otherwise the name is looked up in the
	 * store table. If the name is missing, a new row is inserted only when createIfNeccessary is
	 * true; otherwise RecordStoreNotFoundException is thrown.
	 */
	public static RecordStore openRecordStore(String recordStoreName,
			boolean createIfNeccessary)
			throws RecordStoreNotFoundException, RecordStoreException {
		SQLiteRecordStore rs = openedRecordStores.get(recordStoreName);
		if (rs != null) {
			return rs;
		}
		Cursor c = null;
		
		String [] SS = new String[] { RS_ID };;
		c = dbInstance.query(RECORD_STORE_TABLE, SS, RS_NAME + " = ?",
			new String[] { recordStoreName }, null, null, null);
		try {
			if(!c.moveToFirst()) {
				c.close();
				c = null;
				if(createIfNeccessary) {
					ContentValues initialValues = new ContentValues();
					
					initialValues.put(RS_NAME, recordStoreName);
					long row = 0;
					try {
						// A failed insert surfaces as SQLException, which is rethrown as
						// RecordStoreException.
						row = dbInstance.insertOrThrow(RECORD_STORE_TABLE, "", initialValues);
					} catch(SQLException t) {
						TLog.log("error createRS " + recordStoreName);
						throw (new RecordStoreException(t));
					}
					
					if((int) row == -1) {
						TLog.log("ERROR openRecordStore can't insert row rsname: " + recordStoreName);
						throw (new RecordStoreException(new Exception()));
					}
					
					rs = (SQLiteRecordStore) createRecordStoreInstance(recordStoreName,(int) row);
					return(rs);
				} else {
					throw (new RecordStoreNotFoundException(new Exception()));
				}
			}
			// Column 0 is the store's _id, the only column requested.
			int ridInt = c.getInt(0); // row id from table created prior
			
			rs = (SQLiteRecordStore) createRecordStoreInstance(recordStoreName, ridInt);
			c.close();
		} catch (RecordStoreNotFoundException t) {
			throw new RecordStoreNotFoundException(t);
		} finally {
			if(c != null && (!c.isClosed())) {
				c.close();
			}
		}
		
		return rs;
	}
	
	/**
	 * Copies buf[offset, offset+numBytes) into the values. An out-of-range slice makes arraycopy
	 * throw IndexOutOfBoundsException, which setRecord converts.
	 */
	private void putPartialData(int offset, int numBytes, byte[] buf,
							ContentValues cv) {
		byte[] pdata = new byte[numBytes];
		System.arraycopy(buf, offset, pdata, 0, numBytes);
		cv.put(DATA, pdata);
	}
	
	/**
	 * With offset 10 and numBytes 600000, two chunks are written: 548000 bytes from offset 10,
	 * then 52000 bytes from offset 548010. Returning false on the first failed insert leaves the
	 * earlier chunks to be undone by the caller's transaction.
	 */
	private boolean saveData(int mRecordID, byte[] shMem, int offset, int numBytes) {
		if(numBytes > MAX_RECORD_SIZE) {
			int totBytes = numBytes;
			int offP = offset;
			
			// The split walks the given slice starting at offset.
			while(totBytes > 0) {
				int rem = Math.min(MAX_RECORD_SIZE, totBytes);
				if(!saveDataRecord(mRecordID, shMem, offP, rem)) {
					return false;
				}
				totBytes -= rem;
				offP += rem;
			}
		} else {
			if(!saveDataRecord(mRecordID, shMem, offset, numBytes)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Setting _id to null lets SQLite assign increasing ids, so insertion order equals chunk
	 * order, and getRecord relies on that when it sorts by _id. When the slice covers the whole
	 * array, the array is stored without copying.
	 */
	private boolean saveDataRecord(int id, byte[] shMem, int offset, int numBytes) {
		ContentValues cv = new ContentValues(4);
		
		cv.putNull(RSDATA_ID);
		cv.put(RECORD_ID_FK, id);
		if(offset == 0 && numBytes == shMem.length) {
			cv.put(DATA, shMem);
			cv.put(SIZE, shMem.length);
		} else {
			// partial array
			byte[] pdata = new byte[numBytes];
			System.arraycopy(shMem, offset, pdata, 0, numBytes);
			cv.put(DATA, pdata);
			cv.put(SIZE, pdata.length);
		}
		int row = (int) dbInstance.insert(RSDATA_TABLE, "", cv);
		if(row == -1) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Replaces every chunk of the record in one transaction. If no chunks were deleted, the id is
	 * treated as unknown and RecordStoreException is thrown. That exception, like a failed save,
	 * skips setTransactionSuccessful, so the old chunks stay.
	 */
	private void setLargeRecord(int recordID, byte[] newData, int offset,
	                              int numBytes) throws RecordStoreException {
		try {
			dbInstance.beginTransaction();
			int cntDeleted = deleteDataRecords(recordID);
			if(cntDeleted > 0) {
				try {
					if(saveData(recordID, newData, offset, numBytes)) {
						dbInstance.setTransactionSuccessful();
					} else {
						throw new RecordStoreException(new Exception());
					}
				} catch(IndexOutOfBoundsException e) {
					TLog.log(" ex", e.toString());
					throw new RecordStoreException(e);
				}
			} else {
				throw new RecordStoreException(new Exception());
			}
		} finally {
			dbInstance.endTransaction();
		}
	}
	
	/**
	 * Inserts the record row first, because its new id becomes the record_id_fk of each chunk. The
	 * row and its chunks commit together, and the new record id is returned. A failed chunk insert
	 * or an SQLException is reported as RecordStoreFullException.
	 */
	@Override
	public int addRecord(byte[] shMem, int offset, int numBytes)
			throws RecordStoreFullException {
		int row = -1;
		
		try {
			ContentValues initialValues = new ContentValues(2);
			initialValues.putNull(RECORD_ID);
			initialValues.put(RS_ID_FK, rsID);
			dbInstance.beginTransaction();
			try {
				row = (int) dbInstance.insertOrThrow(RECORD_TABLE, "", initialValues);
				if(!saveData(row, shMem, offset, numBytes)) {
					throw(new RecordStoreFullException(new Exception()));
				}
				dbInstance.setTransactionSuccessful();
			} catch(SQLException e) {
				throw(new RecordStoreFullException(e));
			}finally {
				dbInstance.endTransaction();
			}
		} catch (SQLException e) {
			throw(new RecordStoreFullException(e));
		} catch(RecordStoreFullException e) {
			throw e;
		} catch(Exception e) {
			
		}
		return row;
	}

	/**
	 * Only closes the enumeration cursor. The instance stays in the cache, so openRecordStore
	 * keeps returning it.
	 */
	@Override
	public void closeRecordStore() throws RecordStoreNotOpenException,
			RecordStoreException {
		try {
			if(cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		} catch(NullPointerException e) {
			
		}
	}

	/**
	 * Deletes chunks before the record row. A record without chunks raises
	 * InvalidRecordIDException and rolls back. The transaction commits only when the record row
	 * itself was removed.
	 */
	@Override
	public void deleteRecord(int mRecordID) throws RecordStoreNotOpenException,
			InvalidRecordIDException, RecordStoreException {
		dbInstance.beginTransaction();
		try {
			int cnt = deleteDataRecords(mRecordID);
			if(cnt <= 0) {
				throw (new InvalidRecordIDException(new Exception()));
			}
			if(dbInstance.delete(RECORD_TABLE, RECORD_ID + "=?", new String[] {
					Integer.toString(mRecordID) }) != 0) {
				dbInstance.setTransactionSuccessful();
			}
		} finally {
			dbInstance.endTransaction();
		}
	}

	/**
	 * Returns this store's record ids in ascending order, and the argument is not used. The cursor
	 * is also kept in the field, so a later call replaces the cursor that closeRecordStore will
	 * close.
	 */
	@Override
	public RecordEnumeration enumerateRecords(boolean arg0)
			throws RecordStoreNotOpenException {
		String[] sA = new String[] { rsID.toString() };
		cursor = dbInstance.rawQuery("SELECT " + RECORD_ID + " FROM " + RECORD_TABLE
			+ " WHERE " + RS_ID_FK + " = ?"
			+ " ORDER BY " + RECORD_ID, sA);
		SQLiteRecordEnumeration sqrEnum = new SQLiteRecordEnumeration(cursor, this);
		return sqrEnum;
	}

	/**
	 * Fills pKeys with the record's chunk ids in ascending order. The array needs at least as many
	 * slots as getNumDataRecords reports.
	 */
	public void getDataRecordIds(int mRecordID, int[] pKeys) throws RecordStoreException {
		int cnt = 0;
		String[] sA = new String[] { Integer.toString(mRecordID) };
		Cursor c = dbInstance.rawQuery("SELECT " + RSDATA_ID + " FROM " + RSDATA_TABLE
			+ " WHERE " + RECORD_ID_FK + " = ?"
			+ " ORDER BY " + RSDATA_ID, sA);
			
		while(c.moveToNext()) {
			int recid = c.getInt(0);
			pKeys[cnt++] = recid;
		}
		c.close();
	}
	
	@Override
	public String getName() throws RecordStoreNotOpenException {
		try {
			return rsName;
		} catch(Exception e) {
			throw (new RecordStoreNotOpenException(e));
		}
	}

	@Override
	public int getNextRecordID() throws RecordStoreNotOpenException,
			RecordStoreException {
		return 0;
	}

	/**
	 * Counts the record's chunk rows. getRecord treats 0 as an unknown id, and setRecord uses 1 to
	 * choose an in-place update.
	 */
	public int getNumDataRecords(int mRecordID) throws RecordStoreNotOpenException {
		SQLiteStatement s = null;
		final String NUM_RECORDS_SQUERY = "select count(*) from " + RSDATA_TABLE + " WHERE " + RECORD_ID_FK
											+ " = " + mRecordID;
		int numRecs = 0;
		
		s = dbInstance.compileStatement(NUM_RECORDS_SQUERY);
		numRecs = (int)s.simpleQueryForLong();
		s.close();
		return numRecs;
	}


	/**
	 * Counts only records whose rs_id_fk equals this store's id.
	 */
	@Override
	public int getNumRecords() throws RecordStoreNotOpenException {
		SQLiteStatement s = null;
		final String NUM_RECORDS_SQUERY = "select count(*) from " + RECORD_TABLE + " WHERE " + RS_ID_FK + " = " + rsID;
		int numRecs = 0;
		
		s = dbInstance.compileStatement(NUM_RECORDS_SQUERY);
		numRecs = (int)s.simpleQueryForLong();
		s.close();
		return numRecs;
	}

	/**
	 * Returns the blob of one chunk row, or null when no row has that id.
	 */
	public byte[] getPartialData(int mDataID) {
		byte[] rc = null;
		String[] sA = new String[] { Integer.toString(mDataID) };
		Cursor c = dbInstance.rawQuery("SELECT " + DATA + " FROM " + RSDATA_TABLE
			+ " WHERE " + RSDATA_ID + " = ?", sA);
			
		if(c.moveToNext()) {
			rc = c.getBlob(0);
			c.close();
		} else {
			c.close();
		}
		return rc;
	}
	
	/**
	 * The chunk count decides the path. With 0 chunks the id is invalid. With 1 chunk its blob is
	 * returned directly. With more chunks they are copied in id order into a buffer of
	 * MAX_RECORD_SIZE times the count and then trimmed; for example, chunks of 548000, 548000 and
	 * 104000 fill a 1,644,000-byte buffer that is trimmed to 1,200,000 bytes.
	 */
	@Override
	public byte[] getRecord(int mRecordID) throws RecordStoreNotOpenException,
			InvalidRecordIDException, RecordStoreException {
		byte[] b = null;
		int numDataRecords = getNumDataRecords(mRecordID);
		if(numDataRecords == 0)  {
			throw (new InvalidRecordIDException(new Exception()));
		} else if(numDataRecords == 1) {
			String[] sA = new String[] { Integer.toString(mRecordID) };
			Cursor c = dbInstance.rawQuery("SELECT " + DATA + " FROM " + RSDATA_TABLE
												+ " WHERE " + RECORD_ID_FK + " = ?"
												+ " ORDER BY " + RSDATA_TABLE + "." + RSDATA_ID,
												sA);
			if(c.moveToNext()) {
				b = c.getBlob(0);
				c.close();
			} else {
				throw (new InvalidRecordIDException(new Exception()));
			}
		} else {
			try {
				int[] pdKeys = new int[numDataRecords];
				getDataRecordIds(mRecordID, pdKeys);
				byte[] mainTempBuf = new byte[MAX_RECORD_SIZE * numDataRecords];
				int totBytes = 0;
				for(int i = 0; i < numDataRecords; i++) {
					byte[] rb = getPartialData(pdKeys[i]);
					System.arraycopy(rb, 0, mainTempBuf, totBytes, rb.length);
					totBytes += rb.length;
				}
				b = new byte[totBytes];
				System.arraycopy(mainTempBuf, 0, b, 0, totBytes);
			} catch(Exception e) {
				TLog.log("getRecord exception: " + e.toString());
				throw new RecordStoreException(e);
			}
		}
		return b;
	}

	/**
	 * Adds up the size column over chunks joined to records whose rs_id_fk is this store's id.
	 */
	@Override
	public int getSize() throws RecordStoreNotOpenException {
		SQLiteStatement s = null;
		final String SIZE_SQUERY = "select sum(" + SIZE + ") from "
						+ RSDATA_TABLE + " JOIN " + RECORD_TABLE 
						+ " ON " + RECORD_TABLE + "." + RECORD_ID + " = " 
						+ RSDATA_TABLE + "." + RECORD_ID_FK 
						+ " AND " + RECORD_TABLE + "." + RS_ID_FK 
						+ " = " + rsID;
		
		s = dbInstance.compileStatement(SIZE_SQUERY);
		long rc = 0;
		try {
			rc = s.simpleQueryForLong();
		} finally {
			s.close();
		}
		// The long sum is narrowed to int.
		return((int)rc);
	}


	@Override
	public int getSizeAvailable() throws RecordStoreNotOpenException {
		return 0;
	}


	@Override
	public int getTotalSize() throws RecordStoreNotOpenException {
		return 0;
	}

	
	@Override
	public void setRecord(int mRecordID, byte[] shMem, int offset, int numBytes)
			throws InvalidRecordIDException, RecordStoreException,
			RecordStoreFullException {
		try {
			int cntDataRecs = getNumDataRecords(mRecordID);
			
			// A record held in exactly one chunk is updated in place when the new data fits in one
			// chunk. Otherwise it goes through setLargeRecord, which changes nothing when no chunks exist.
			if(cntDataRecs == 1 && numBytes <= MAX_RECORD_SIZE) {
				ContentValues cv = new ContentValues(3);
				try {
					if(offset == 0 && numBytes == shMem.length) {
						cv.put(DATA, shMem);
						cv.put(SIZE, shMem.length);
					} else {
						putPartialData(offset, numBytes, shMem, cv);
						cv.put(SIZE, numBytes);
					}
				} catch(IndexOutOfBoundsException e) {
					throw(new RecordStoreException(e));
				
				}
				// Matching on record_id_fk hits the record's single chunk. If no row is updated,
				// the id is reported as invalid.
				if(dbInstance.update(RSDATA_TABLE, cv, RECORD_ID_FK + " = ?", new String[] { Integer.toString(mRecordID)}) == 0) {
					throw (new InvalidRecordIDException(new Exception()));
				}
			} else {
				setLargeRecord(mRecordID, shMem, offset, numBytes);
			}
		} catch(InvalidRecordIDException t) {
			throw (new InvalidRecordIDException(t));
		} catch(SQLException t) {
			throw (new RecordStoreFullException(t));
		} catch (Exception e) {
			TLog.log("setRecord ex " + e.toString());
			throw (new RecordStoreException(e));
		}
	}
}
