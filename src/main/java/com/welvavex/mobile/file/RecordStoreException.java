package com.welvavex.mobile.file;

/**
 * Base of the record store errors. It wraps the platform error that caused it.
 */
public class RecordStoreException extends Exception {

	/**
	 * The underlying error.
	 */
	protected Throwable t;

	public RecordStoreException(Throwable t) {
		this.t = t;
	}

	public String getMessage() {
		return t.getMessage();
	}

	public String toString() {
		return t.toString();
	}

}
