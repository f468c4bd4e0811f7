/*
 * Builds a request for Messaging.DeleteSentMessage, passing only the messageID as a string
 * parameter; the call needs an auth token and no encryption. There is no stream or post body, and
 * processData discards the reply, so the caller learns the outcome only through the listener
 * handed to the base class.
 */
package com.welvavex.mobile.network.restapi;

import java.io.InputStream;
import java.util.Hashtable;

public class DeleteSentMessage extends RestAPIMethod
{
	private int messageID;
	
	public DeleteSentMessage(RestAPISuccessFailureListener successFailureListener,
			int messageID)
	{
		super(successFailureListener);
		
		this.messageID = messageID;
	}
	
	@Override
	protected InputStream getInputStream() 
	{
		return null;
	}

	@Override
	protected String getMethodName() 
	{
		return "Messaging.DeleteSentMessage";
	}

	@Override
	protected Hashtable getParameters() 
	{
		Hashtable parameters = new Hashtable();
		parameters.put("messageID", String.valueOf(messageID));
		return parameters;
	}

	@Override
	protected byte[] getPostData() 
	{
		return null;
	}

	@Override
	protected boolean isAuthTokenRequired() 
	{
		return true;
	}

	@Override
	protected boolean isEncryptionRequired() 
	{
		return false;
	}

	@Override
	protected void processData(byte[] data) throws Exception
	{
		// No data
	}

}
