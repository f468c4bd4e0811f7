package com.welvavex.mobile;

/**
 * Contains error information for exceptions thrown from network operations.
 */
public class WelvavexNetworkException extends WelvavexException
{
	/**
	 * Creates a new WelvavexNetworkException.
	 * 
	 * @param message
	 *            Descriptive message of the error.
	 */
	public WelvavexNetworkException(String message)
	{
		// Details and the inner exception stay null; use the two-argument form to add details.
		super(message);
	}

	/**
	 * Creates a new WelvavexNetworkException.
	 * 
	 * @param message
	 *            Descriptive message of the error.
	 * @param details
	 *            Additional information about the error.
	 */
	public WelvavexNetworkException(String message, String details)
	{
		super(message, details);
	}
}
