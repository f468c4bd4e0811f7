package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Exception for troubles acquiring or connecting to an access point.
 */
public class AccessPointException extends WelvavexException {
	public AccessPointException() {
		super();
	}
	
	public AccessPointException(String pTechnicalDetails) {
		super(pTechnicalDetails);
	}

	public AccessPointException(String pMessage, String pTechnicalDetails) {
		super(pMessage, pTechnicalDetails);
	}

	/**
	 * All constructors forward unchanged to WelvavexException; this one also keeps the underlying
	 * cause.
	 */
	public AccessPointException(String pMessage, String pTechnicalDetails, Exception pCause) {
		super(pMessage, pTechnicalDetails, pCause);
	}
}
