/*
 * Wraps a throwable as a RecordStoreException; message and text come from the inherited t.
 */
package com.welvavex.mobile.file;

public class RecordStoreFullException extends RecordStoreException {

	public RecordStoreFullException(Throwable t) {
		super(t);
	}

	public String getMessage() {
		return t.getMessage();
	}

	public String toString() {
		return t.toString();
	}

}
