/*
 * Builds, once at class initialization, a table from a short error code string to an exception
 * class, then turns a code and message into a configured WelvavexException. The static block loads
 * each class by its full name through loadClass and stores it under its simple name, so the table
 * is complete before getExceptionType can run. getExceptionType creates an instance of the class
 * found for the code and fills in its message and details. Whenever lookup, construction or
 * configuration fails, it returns a plain WelvavexException instead. The table is written only
 * during initialization and only read afterwards.
 */
package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.ui.resources.ResourceManager;

import java.util.Hashtable;

/**
 * Maps error code strings to the exception classes registered for them, and turns a code plus a
 * message into a WelvavexException.
 */
public class Exceptions {
	/**
	 * Keys are the simple class names used as codes, and values are Class objects. Because
	 * loadClass either returns a class or throws, no null value is ever stored, which a Hashtable
	 * would reject anyway.
	 */
	private static Hashtable exceptionTypes = new Hashtable();


	// Exceptions
	static Class allSportEmailLoginExceptionClass;
	/**
	 * Each of these static fields holds the Class the initializer below loads for one code; the
	 * table holds the same references, and getExceptionType reads only the table, not these
	 * fields.
	 */
	static Class allSportPhoneNumberLoginExceptionClass;
	static Class allSportUnknownLoginExceptionClass;
	static Class authTokenIPAddressExceptionClass;
	static Class contentLengthMissmatchExceptionClass;
	static Class duplicateDisplayNameExceptionClass;
	static Class duplicateEmailAddressExceptionClass;
	static Class duplicatePhoneNumberExceptionClass;
	static Class duplicateUsernameExceptionClass;
	static Class duplicateValueExceptionClass;
	static Class emailAddressFormatExceptionClass;
	static Class expiredAuthTokenExceptionClass;
	static Class inAppPurchaseAccountClosedExceptionClass;
	static Class inAppPurchaseAccountLockedExceptionClass;
	static Class inAppPurchaseAccountNotFoundExceptionClass;
	static Class inAppPurchaseDuplicateSubscriptionExceptionClass;
	static Class inAppPurchaseExceptionClass;
	static Class inAppPurchaseIneligibleProductExceptionClass;
	static Class inAppPurchaseOverSpendingLimitExceptionClass;
	static Class incorrectPasswordExceptionClass;
	static Class invalidAuthTokenExceptionClass;
	static Class invalidCredentialsExceptionClass;
	static Class mediaToPoiExceptionClass;
	static Class missingCapabilityExceptionClass;
	static Class missingParameterExceptionClass;
	static Class notAuthorizedExceptionClass;
	static Class parameterExceptionClass;
	static Class parameterOutOfRangeExceptionClass;
	static Class passwordFormatExceptionClass;
	static Class phoneNumberFormatExceptionClass;
	static Class recordNotFoundExceptionClass;
	static Class requestExceptionClass;
	static Class requestTooLargeExceptionClass;
	static Class searchAreaTooLargeExceptionClass;
	static Class usernameFormatExceptionClass;
	static Class cabelasAccountExceptionClass;
	
	static {
		// Every entry follows the same two steps: load the class under the package prefix, then
		// register it under the bare name, so the code "DuplicateUsernameException" maps to
		// com.welvavex.mobile.exceptions.DuplicateUsernameException. Adding a code means adding a
		// field, a load and a put whose names all match, or the lookup will miss.
		if (allSportEmailLoginExceptionClass == null) {
			allSportEmailLoginExceptionClass = loadClass("com.welvavex.mobile.exceptions.AllSportEmailLoginException");
		}
		exceptionTypes.put("AllSportEmailLoginException",allSportEmailLoginExceptionClass);
		if (allSportPhoneNumberLoginExceptionClass == null) {
			allSportPhoneNumberLoginExceptionClass = loadClass("com.welvavex.mobile.exceptions.AllSportPhoneNumberLoginException");
		}
		exceptionTypes.put("AllSportPhoneNumberLoginException",allSportPhoneNumberLoginExceptionClass);
		if (allSportUnknownLoginExceptionClass == null) {
			allSportUnknownLoginExceptionClass = loadClass("com.welvavex.mobile.exceptions.AllSportUnknownLoginException");
		}
		exceptionTypes.put("AllSportUnknownLoginException",allSportUnknownLoginExceptionClass);
		if (authTokenIPAddressExceptionClass == null) {
			authTokenIPAddressExceptionClass = loadClass("com.welvavex.mobile.exceptions.AuthTokenIPAddressException");
		}
		exceptionTypes.put("AuthTokenIPAddressException",authTokenIPAddressExceptionClass);
		if (contentLengthMissmatchExceptionClass == null) {
			contentLengthMissmatchExceptionClass = loadClass("com.welvavex.mobile.exceptions.ContentLengthMissmatchException");
		}
		exceptionTypes.put("ContentLengthMissmatchException",contentLengthMissmatchExceptionClass);
		if (duplicateDisplayNameExceptionClass == null) {
			duplicateDisplayNameExceptionClass = loadClass("com.welvavex.mobile.exceptions.DuplicateDisplayNameException");
		}
		exceptionTypes.put("DuplicateDisplayNameException",duplicateDisplayNameExceptionClass);
		if (duplicateEmailAddressExceptionClass == null) {
			duplicateEmailAddressExceptionClass = loadClass("com.welvavex.mobile.exceptions.DuplicateEmailAddressException");
		}
		exceptionTypes.put("DuplicateEmailAddressException",duplicateEmailAddressExceptionClass);
		if (duplicatePhoneNumberExceptionClass == null) {
			duplicatePhoneNumberExceptionClass = loadClass("com.welvavex.mobile.exceptions.DuplicatePhoneNumberException");
		}
		exceptionTypes.put("DuplicatePhoneNumberException",duplicatePhoneNumberExceptionClass);
		if (duplicateUsernameExceptionClass == null) {
			duplicateUsernameExceptionClass = loadClass("com.welvavex.mobile.exceptions.DuplicateUsernameException");
		}
		exceptionTypes.put("DuplicateUsernameException",duplicateUsernameExceptionClass);
		if (duplicateValueExceptionClass == null) {
			duplicateValueExceptionClass = loadClass("com.welvavex.mobile.exceptions.DuplicateValueException");
		}
		exceptionTypes.put("DuplicateValueException",duplicateValueExceptionClass);
		if (emailAddressFormatExceptionClass == null) {
			emailAddressFormatExceptionClass = loadClass("com.welvavex.mobile.exceptions.EmailAddressFormatException");
		}
		exceptionTypes.put("EmailAddressFormatException",emailAddressFormatExceptionClass);
		if (expiredAuthTokenExceptionClass == null) {
			expiredAuthTokenExceptionClass = loadClass("com.welvavex.mobile.exceptions.ExpiredAuthTokenException");
		}
		exceptionTypes.put("ExpiredAuthTokenException",expiredAuthTokenExceptionClass);
		if (inAppPurchaseAccountClosedExceptionClass == null) {
			inAppPurchaseAccountClosedExceptionClass = loadClass("com.welvavex.mobile.exceptions.InAppPurchaseAccountClosedException");
		}
		exceptionTypes.put("InAppPurchaseAccountClosedException",inAppPurchaseAccountClosedExceptionClass);
		if (inAppPurchaseAccountLockedExceptionClass == null) {
			inAppPurchaseAccountLockedExceptionClass = loadClass("com.welvavex.mobile.exceptions.InAppPurchaseAccountLockedException");
		}
		exceptionTypes.put("InAppPurchaseAccountLockedException",inAppPurchaseAccountLockedExceptionClass);
		if (inAppPurchaseAccountNotFoundExceptionClass == null) {
			inAppPurchaseAccountNotFoundExceptionClass = loadClass("com.welvavex.mobile.exceptions.InAppPurchaseAccountNotFoundException");
		}
		exceptionTypes.put("InAppPurchaseAccountNotFoundException",inAppPurchaseAccountNotFoundExceptionClass);
		if (inAppPurchaseDuplicateSubscriptionExceptionClass == null) {
			inAppPurchaseDuplicateSubscriptionExceptionClass = loadClass("com.welvavex.mobile.exceptions.InAppPurchaseDuplicateSubscriptionException");
		}
		exceptionTypes.put("InAppPurchaseDuplicateSubscriptionException",inAppPurchaseDuplicateSubscriptionExceptionClass);
		if (inAppPurchaseExceptionClass == null) {
			inAppPurchaseExceptionClass = loadClass("com.welvavex.mobile.exceptions.InAppPurchaseException");
		}
		exceptionTypes.put("InAppPurchaseException",inAppPurchaseExceptionClass);
		if (inAppPurchaseIneligibleProductExceptionClass == null) {
			inAppPurchaseIneligibleProductExceptionClass = loadClass("com.welvavex.mobile.exceptions.InAppPurchaseIneligibleProductException");
		}
		exceptionTypes.put("InAppPurchaseIneligibleProductException",inAppPurchaseIneligibleProductExceptionClass);
		if (inAppPurchaseOverSpendingLimitExceptionClass == null) {
			inAppPurchaseOverSpendingLimitExceptionClass = loadClass("com.welvavex.mobile.exceptions.InAppPurchaseOverSpendingLimitException");
		}
		exceptionTypes.put("InAppPurchaseOverSpendingLimitException",inAppPurchaseOverSpendingLimitExceptionClass);
		if (incorrectPasswordExceptionClass == null) {
			incorrectPasswordExceptionClass = loadClass("com.welvavex.mobile.exceptions.IncorrectPasswordException");
		}
		exceptionTypes.put("IncorrectPasswordException",incorrectPasswordExceptionClass);
		if (invalidAuthTokenExceptionClass == null) {
			invalidAuthTokenExceptionClass = loadClass("com.welvavex.mobile.exceptions.InvalidAuthTokenException");
		}
		exceptionTypes.put("InvalidAuthTokenException",invalidAuthTokenExceptionClass);
		if (invalidCredentialsExceptionClass == null) {
			invalidCredentialsExceptionClass = loadClass("com.welvavex.mobile.exceptions.InvalidCredentialsException");
		}
		exceptionTypes.put("InvalidCredentialsException",invalidCredentialsExceptionClass);
		if (mediaToPoiExceptionClass == null) {
			mediaToPoiExceptionClass = loadClass("com.welvavex.mobile.exceptions.MediaToPoiException");
		}
		exceptionTypes.put("MediaToPoiException",mediaToPoiExceptionClass);
		if (missingCapabilityExceptionClass == null) {
			missingCapabilityExceptionClass = loadClass("com.welvavex.mobile.exceptions.MissingCapabilityException");
		}
		exceptionTypes.put("MissingCapabilityException",missingCapabilityExceptionClass);
		if (missingParameterExceptionClass == null) {
			missingParameterExceptionClass = loadClass("com.welvavex.mobile.exceptions.MissingParameterException");
		}
		exceptionTypes.put("MissingParameterException",missingParameterExceptionClass);
		if (notAuthorizedExceptionClass == null) {
			notAuthorizedExceptionClass = loadClass("com.welvavex.mobile.exceptions.NotAuthorizedException");
		}
		exceptionTypes.put("NotAuthorizedException",notAuthorizedExceptionClass);
		if (parameterExceptionClass == null) {
			parameterExceptionClass = loadClass("com.welvavex.mobile.exceptions.ParameterException");
		}
		exceptionTypes.put("ParameterException",parameterExceptionClass);
		if (parameterOutOfRangeExceptionClass == null) {
			parameterOutOfRangeExceptionClass = loadClass("com.welvavex.mobile.exceptions.ParameterOutOfRangeException");
		}
		exceptionTypes.put("ParameterOutOfRangeException",parameterOutOfRangeExceptionClass);
		if (passwordFormatExceptionClass == null) {
			passwordFormatExceptionClass = loadClass("com.welvavex.mobile.exceptions.PasswordFormatException");
		}
		exceptionTypes.put("PasswordFormatException",passwordFormatExceptionClass);
		if (phoneNumberFormatExceptionClass == null) {
			phoneNumberFormatExceptionClass = loadClass("com.welvavex.mobile.exceptions.PhoneNumberFormatException");
		}
		exceptionTypes.put("PhoneNumberFormatException",phoneNumberFormatExceptionClass);
		if (recordNotFoundExceptionClass == null) {
			recordNotFoundExceptionClass = loadClass("com.welvavex.mobile.exceptions.RecordNotFoundException");
		}
		exceptionTypes.put("RecordNotFoundException",recordNotFoundExceptionClass);
		if (requestExceptionClass == null) {
			requestExceptionClass = loadClass("com.welvavex.mobile.exceptions.RequestException");
		}
		exceptionTypes.put("RequestException",requestExceptionClass);
		if (requestTooLargeExceptionClass == null) {
			requestTooLargeExceptionClass = loadClass("com.welvavex.mobile.exceptions.RequestTooLargeException");
		}
		exceptionTypes.put("RequestTooLargeException",requestTooLargeExceptionClass);
		if (searchAreaTooLargeExceptionClass == null) {
			searchAreaTooLargeExceptionClass = loadClass("com.welvavex.mobile.exceptions.SearchAreaTooLargeException");
		}
		exceptionTypes.put("SearchAreaTooLargeException",searchAreaTooLargeExceptionClass);
		if (usernameFormatExceptionClass == null) {
			usernameFormatExceptionClass = loadClass("com.welvavex.mobile.exceptions.UsernameFormatException");
		}
		exceptionTypes.put("UsernameFormatException",usernameFormatExceptionClass);
		if (cabelasAccountExceptionClass == null) {
			cabelasAccountExceptionClass = loadClass("com.welvavex.mobile.exceptions.CabelasAccountException");
		}
		// A repeated key in these puts would silently replace the earlier entry, so each code
		// string must appear only once in this block.
		exceptionTypes.put("CabelasAccountException",cabelasAccountExceptionClass);
	}
		
	/**
	 * Loads an exception class by name; a missing class is rethrown
	 * as NoClassDefFoundError.
	 * */

	static Class loadClass(final String className) {
		// Class.forName with only a name also initializes the loaded class, so each exception
		// class's static setup runs during this block.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turning the checked ClassNotFoundException into an Error lets the static initializer
			// call this without a try block. If any one class is missing, initialization of
			// Exceptions fails as a whole, and later calls into this class throw an error before
			// reaching getExceptionType's try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Returns an exception for the caller to throw or inspect. Every failure inside the try block
	 * is caught, so an unknown or malformed code still yields an exception object rather than an
	 * error.
	 */
	public static WelvavexException getExceptionType(String aCode,
			String aMessage) {
		try {		
			// An unknown code makes get return null, and calling newInstance on that null throws
			// NullPointerException; a null code makes Hashtable.get throw. A registered class
			// without an accessible no-argument constructor, or one that does not extend
			// WelvavexException, also fails here. All of these cases land in the catch below.
			WelvavexException ex = (WelvavexException) ((Class) exceptionTypes.get(aCode)).newInstance();
			// Only the account exception class registered last keeps text from the incoming
			// message; every other class takes its text from resources looked up by code.
			if (ex instanceof CabelasAccountException) {
				ex.setDetails(aCode);
				// Text after the final newline is treated as a resource key: for "Account
				// error\nacct_locked", newLine is 13 and the key passed on is "acct_locked". A
				// null message throws here and falls through to the generic fallback.
				int newLine = aMessage.lastIndexOf('\n');
				if (newLine != -1) {
					ex.setMessage(ResourceManager.getString(aMessage
							.substring(newLine + 1)));
				} else {
					// Without any newline, the incoming message is used exactly as it is, with no
					// resource lookup.
					ex.setMessage(aMessage);
				}
				
			} else {
				// The resource key is the code with an "error_" prefix, for example
				// "error_IncorrectPasswordException"; the incoming message is not used anywhere on
				// this path.
				ex.setMessage(ResourceManager.getString("error_" + aCode));
				ex.setDetails(aCode);
			}
			// Reached only when the lookup, the construction and both setters completed without
			// throwing.
			return ex;
		} catch (Throwable e) {
			// unknown code or failed setup: fall back to a generic exception
		}
	  // Fallback for any failure in the try block: a new exception built from the incoming message
	  // and code as given, so any partly configured instance from above is discarded.
	  return new WelvavexException(aMessage, aCode);
	}
}
