package com.welvavex.mobile.file;

/**
 * A named store of byte records addressed by record id, opened through
 * PlatformProvider.openRecordStore.
 */
public interface RecordStore {

	/**
	 * @return the id of the new record
	 */
	public int addRecord(byte[] data, int offset, int numBytes)
			throws RecordStoreNotOpenException, RecordStoreException,
			RecordStoreFullException;

	public void closeRecordStore() throws RecordStoreNotOpenException,
			RecordStoreException;

	public void deleteRecord(int recordId) throws RecordStoreNotOpenException,
			InvalidRecordIDException, RecordStoreException;

	/**
	 * @param keepUpdated
	 *            whether the enumeration follows later changes of the store
	 * @return the records in record id order
	 */
	public RecordEnumeration enumerateRecords(boolean keepUpdated)
			throws RecordStoreNotOpenException;

	public String getName() throws RecordStoreNotOpenException;

	public int getNextRecordID() throws RecordStoreNotOpenException,
			RecordStoreException;

	public int getNumRecords() throws RecordStoreNotOpenException;

	/**
	 * @return a copy of the record's data
	 */
	public byte[] getRecord(int recordId) throws RecordStoreNotOpenException,
			InvalidRecordIDException, RecordStoreException;

	/**
	 * @return the bytes the store uses
	 */
	public int getSize() throws RecordStoreNotOpenException;

	public int getSizeAvailable() throws RecordStoreNotOpenException;

	public int getTotalSize() throws RecordStoreNotOpenException;

	public void setRecord(int recordId, byte[] data, int offset, int numBytes)
			throws RecordStoreNotOpenException, InvalidRecordIDException,
			RecordStoreException, RecordStoreFullException;
}
