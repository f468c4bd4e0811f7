/*
 * Requests the caller's private messages through Messaging.GetMessageList and decodes the reply
 * into a Vector of PrivateMessage objects. The constructor's filters become string parameters:
 * unreadOnly and systemOnly go out on every request as "true" or "false", while date and appName
 * are added only when non-null. processData hands the whole reply to
 * PrivateMessage.deserializeMessageList, and getMessageList returns that result.
 */
package com.welvavex.mobile.network.restapi;

import com.welvavex.mobile.util.DateTime;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class GetMessageList extends RestAPIMethod
{
	/**
	 * The APP_ constants are public name strings; nothing in this class limits appName to them.
	 */
	public static final String APP_ALLSPORT_GPS = "AllSportGPS";
	public static final String APP_ALLSPORT_LE = "AllSportLE";
	public static final String APP_BACKPACKER = "BackpackerGpsTrailsLE";
	public static final String APP_CABELAS_FISH = "CabelasFish";
	public static final String APP_CABELAS_HUNT = "CabelasHunt";
	public static final String APP_GEOCACHE = "GeocacheNavigator";
	public static final String APP_GPSPACK = "GpsPack";
	public static final String APP_GPXIMPORT = "GpxImport";
	public static final String APP_ONLINE = "Online";
	public static final String APP_OUTDOORS = "WelvavexOutdoors";
	public static final String APP_OUTDOORS_BP = "WelvavexOutdoorsBP";
	public static final String APP_OUTDOORS_LE = "WelvavexOutdoorsLE";
	public static final String APP_TCXIMPORT = "TcxImport";
	public static final String APP_UNKNOWN = "Unknown";
	
	private boolean unreadOnly;
	private DateTime dateTime;
	private boolean systemOnly;
	private String appName;
	
	/**
	 * Null until processData runs, and also when the reply had no data; after a decode error it
	 * holds the messages read before the error.
	 */
	private Vector messageList;
	
	public GetMessageList(RestAPISuccessFailureListener successFailureListener,
			boolean unreadOnly, DateTime dateTime, boolean systemOnly)
	{
		// The four-argument form sends no appName filter.
		this(successFailureListener, unreadOnly, dateTime, systemOnly, null);
	}
	
	public GetMessageList(RestAPISuccessFailureListener successFailureListener,
			boolean unreadOnly, DateTime dateTime, boolean systemOnly, String appName)
	{
		super(successFailureListener);
		this.unreadOnly = unreadOnly;
		this.dateTime = dateTime;
		this.systemOnly = systemOnly;
		this.appName = appName;
	}

	@Override
	protected InputStream getInputStream() 
	{
		return null;
	}
	
	public Vector getMessageList()
	{
		return messageList;
	}
	
	@Override
	protected String getMethodName() 
	{
		return "Messaging.GetMessageList";
	}

	@Override
	protected Hashtable getParameters() 
	{
		Hashtable parameters = new Hashtable();
		if (unreadOnly)
		{
			parameters.put("unreadOnly", "true");
		}
		else
		{
			parameters.put("unreadOnly", "false");
		}
		if (dateTime != null)
		{
			// Formatted by DateTime.getDateFormatString(true); a null dateTime leaves the date
			// filter out entirely.
			parameters.put("date", dateTime.getDateFormatString(true));
		}
		if (systemOnly)
		{
			parameters.put("systemOnly", "true");
		}
		else
		{
			parameters.put("systemOnly", "false");
		}
		// Null omits the parameter; any other string is sent unchanged.
		if (appName != null)
		{
			parameters.put("appName", appName);
		}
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
		messageList = PrivateMessage.deserializeMessageList(data);
	}

}
