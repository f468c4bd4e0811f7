package com.welvavex.mobile;

/**
 * Contains error information for generic exceptions thrown from within Ionix
 * Mobile libraries.
 */
public class WelvavexException extends Exception
{
	/**
	 * The no-argument form leaves message, details and innerException null, so getMessage returns
	 * null.
	 */
	private String details;
	/**
	 * Kept here rather than passed to Exception; getMessage is overridden to return it, so
	 * Throwable's toString and getLocalizedMessage show it.
	 */
	private String message;
	private Exception innerException;

	/**
	 * Creates a new generic error for this library.
	 */
	public WelvavexException()
	{
	}

	/**
	 * Creates a new generic error for this library.
	 * 
	 * @param message
	 *            Descriptive message of the error.
	 */
	public WelvavexException(String message)
	{
		this(message, null, null);
	}

	/**
	 * Creates a new generic error for this library.
	 * 
	 * @param message
	 *            Descriptive message of the error.
	 * @param details
	 *            Additional information for the developer.
	 */
	public WelvavexException(String message, String details)
	{
		this(message, details, null);
	}

	/**
	 * Creates a new generic error for this library.
	 * 
	 * @param message
	 *            Descriptive message of the error.
	 * @param details
	 *            Additional information for the developer.
	 * @param innerException
	 *            A report of the initial cause of the exception.
	 */
	public WelvavexException(String message, String details, Exception innerException)
	{
		this.details = details;
		this.message = message;
		this.innerException = innerException;
	}

	/**
	 * Returns additional information for the developer.
	 * 
	 * @return The details of the exception.
	 */
	public String getDetails()
	{
		return details;
	}

	/**
	 * Returns a descriptive message of the error.
	 * 
	 * @return The message.
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * Additional information for the developer.
	 * 
	 * @param details
	 *            This exception's details.
	 */
	public void setDetails(String details)
	{
		this.details = details;
	}

	/**
	 * Descriptive message of the error.
	 * 
	 * @param message
	 *            This exception's message.
	 */
	public void setMessage(String message)
	{
		// Changes what getMessage, and so toString, reports after construction.
		this.message = message;
	}
}
