package com.welvavex.mobile.file;

/**
 * Walks the records of a {@link RecordStore} in record id order.
 */
public interface RecordEnumeration {

	/**
	 * @return true if another record follows
	 */
	public boolean hasNextElement();

	/**
	 * @return the id of the next record
	 */
	public int nextRecordId() throws InvalidRecordIDException;

	/**
	 * @return a copy of the next record's data
	 */
	public byte[] nextRecord() throws InvalidRecordIDException,
			RecordStoreNotOpenException, RecordStoreException;

	/**
	 * Frees the enumeration's resources; it must not be used afterwards.
	 */
	public void destroy();
}
