/*
 * Fetches one private message through Messaging.GetMessage and decodes the reply into a
 * PrivateMessage. getParameters sends the messageID plus the two flags as the strings "true" or
 * "false". processData then checks the leading type byte and hands the rest to
 * PrivateMessage.deserialize, and getPrivateMessage returns the result.
 */
package com.welvavex.mobile.network.restapi;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class GetMessage extends RestAPIMethod
{
	private int messageID;
	private boolean autoMarkAsRead;
	private boolean filterHtml;
	/**
	 * Stays null until processData decodes a reply, and is reset to null when decoding throws an
	 * IOException.
	 */
	private PrivateMessage privateMessage;
	
	public GetMessage(RestAPISuccessFailureListener successFailureListener,
			int messageID, boolean autoMarkAsRead, boolean filterHtml)
	{
		super(successFailureListener);
		
		this.messageID = messageID;
		this.autoMarkAsRead = autoMarkAsRead;
		this.filterHtml = filterHtml;
	}
	
	@Override
	protected InputStream getInputStream() 
	{
		return null;
	}

	@Override
	protected String getMethodName() 
	{
		return "Messaging.GetMessage";
	}

	@Override
	protected Hashtable getParameters() 
	{
		Hashtable parameters = new Hashtable();
		parameters.put("messageID", String.valueOf(messageID));
		// Both flags are sent in every request, false as well as true.
		if (autoMarkAsRead)
		{
			parameters.put("autoMarkAsRead", "true");
		}
		else
		{
			parameters.put("autoMarkAsRead", "false");
		}
		if (filterHtml)
		{
			parameters.put("filterHtml", "true");
		}
		else
		{
			parameters.put("filterHtml", "false");
		}
		return parameters;
	}

	@Override
	protected byte[] getPostData() 
	{
		return null;
	}

	public PrivateMessage getPrivateMessage()
	{
		return privateMessage;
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
		// Null reply data skips decoding and leaves privateMessage unchanged.
		if (data != null)
		{
			PositionalInputStream pis = null;
			ObjectInputStream ois = null;
			
			try
			{
				pis = new PositionalInputStream(data);
				ois = new ObjectInputStream(pis);
				// Consumes one byte and throws IOException unless it equals TYPE_PRIVATE_MESSAGE
				// (7), so a reply of another object type never reaches PrivateMessage.deserialize.
				Serialization.verifyType(ois, Serialization.TYPE_PRIVATE_MESSAGE);
				
				privateMessage = new PrivateMessage();
				privateMessage.deserialize(ois);
			}
			catch (IOException e)
			{
				// Only IOException is caught here; it is logged and rethrown. Other
				// exceptions propagate.
				Debug.debugWrite("GM:: IO exception deserializing private message: " + e);
				privateMessage = null;
				throw e;
			}
			finally
			{
				// If a constructor above threw, ois or pis is still null; the catch-all around
				// each close also absorbs that NullPointerException, so the original exception
				// keeps propagating.
				try
				{
					ois.close();
				}
				catch (Exception e) { }
				
				try
				{
					pis.close();
				}
				catch (Exception e) { }
			}
		}		
	}

}
