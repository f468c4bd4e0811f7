/*
 * Holds one private message and converts it to and from the tagged field format read by
 * ObjectInputStream and written by ObjectOutputStream. serialize writes a TYPE_PRIVATE_MESSAGE
 * object with seven fields, marking the optional ones absent. deserialize reads the same seven
 * fields in the same order, so the two methods must change together. deserializeMessageList walks
 * a stream of such objects up to a TYPE_EOF marker, and the date is kept as whole seconds and
 * widened to milliseconds only for display.
 */
package com.welvavex.mobile.network.restapi;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.ObjectOutputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class PrivateMessage
{
	/**
	 * Sentinel for no base message: baseMessageID starts at it, serialize marks the field absent
	 * for it, and isAReply tests against it.
	 */
	private static final int NULL_ID = -1000;
	private String fromName;
	private int messageID;
	/**
	 * Whole seconds, not milliseconds; the display methods multiply by 1000.
	 */
	private int date;
	private boolean isRead;
	private String subject;
	private int baseMessageID = NULL_ID;
	private String messageText;
	
	public PrivateMessage()
	{
	}
	
	public static Vector deserializeMessageList(byte[] data)
	{
		Vector messageList = null;
		PositionalInputStream pis = null;
		ObjectInputStream ois = null;
		
		if (data != null)
		{
			try
			{
				pis = new PositionalInputStream(data);
				ois = new ObjectInputStream(pis);
				messageList = new Vector();
				
				boolean foundEOF = false;
				while (!foundEOF)
				{
					// The type is peeked first: a private message (7) is decoded, EOF (-1) stops
					// the loop, and any other object type is skipped with skipObject.
					switch (ois.peek())
					{
						case Serialization.TYPE_PRIVATE_MESSAGE:
						{
							// A broken message is logged and skipped; the rest of the list is still read
							try
							{
								ois.read(); // Clear out object type from original location
								PrivateMessage message = new PrivateMessage();
								message.deserialize(ois);
								messageList.addElement(message);
							}
							catch (IOException e)
							{
								Debug.debugWrite("PM:: IO exception deserializing private message: " + e);
							}
							break;
						}
							
						case Serialization.TYPE_EOF:
						{
							foundEOF = true;
							break;
						}
						
						default:
						{
							ois.skipObject();
							break;
						}
					}
				}
			}
			catch (IOException e)
			{
				// An IOException outside a single message ends the loop, and the messages already
				// collected are still returned; null input returns null rather than an empty
				// Vector.
				Debug.debugWrite("PM:: IO exception deserializing message list: " + e);
			}
			finally
			{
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
		
		return messageList;
	}
	
	public static byte[] serializeMessageList(Vector messageList) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		
		try
		{
			for (int i = 0; i < messageList.size(); i++)
			{
				// Writes each message's serialize() bytes back to back in list order; an empty
				// list yields an empty array and a null list throws NullPointerException.
				dout.write(((PrivateMessage)messageList.elementAt(i)).serialize());
			}
		}
		finally
		{
			try
			{
				dout.close();
			}
			catch (Exception e) { }
			
			try
			{
				bout.close();
			}
			catch (Exception e) { }
		}
		
		// Closing a ByteArrayOutputStream has no effect, so its bytes can still be taken after the
		// finally block.
		return bout.toByteArray();
	}
	
	public void deserialize(ObjectInputStream ois) throws IOException
	{
		// Fields are read in the order serialize writes them; a field flagged absent leaves its
		// member at its current value, so on a fresh object baseMessageID stays NULL_ID.
		ois.startReadingObject();
		
		if (ois.nextFieldPresent())
		{
			setMessageID(ois.readInt());
		}
		
		if (ois.nextFieldPresent())
		{
			setFromName(ois.readUTF());
		}
		
		if (ois.nextFieldPresent())
		{
			setDate(ois.readInt());
		}
		
		if (ois.nextFieldPresent())
		{
			setReadStatus(ois.readBoolean());
		}
		
		if (ois.nextFieldPresent())
		{
			setSubject(ois.readUTF());
		}
		
		if (ois.nextFieldPresent())
		{
			setBaseMessageID(ois.readInt());
		}
		
		if (ois.nextFieldPresent())
		{
			setMessageText(ois.readUTF());
		}
		
		ois.doneReadingObject();
	}
	
	public int getBaseMessageID()
	{
		return baseMessageID;
	}

	public int getDate()
	{
		return date;
	}
	
	public String getFromName()
	{
		return fromName;
	}
	
	public String getHumanReadableDate()
	{
		// Widening to long before multiplying avoids int overflow: 3,000,000 seconds times 1000 is
		// 3,000,000,000, which is above the int maximum.
		DateTime dateTime = new DateTime(new Integer(getDate()).longValue() * 1000);
		StringBuffer sb = new StringBuffer();
		sb.append(dateTime.getDayOfMonth());
		sb.append(" ");
		sb.append(dateTime.getMonth(false, true));
		sb.append(" ");
		sb.append(dateTime.getYear(true));
		
		return sb.toString();
	}
	
	public String getHumanReadableTimeOfDay()
	{
		// Calendar.getInstance uses the default time zone, so the same date can show a different
		// time of day on another device.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(new Integer(getDate()).longValue() * 1000));
		return DateTime.getTimeOfDay(cal, true);
	}
	
	public int getMessageID()
	{
		return messageID;
	}
	
	public String getMessageText()
	{
		return messageText;
	}
	
	public String getSubject()
	{
		return subject;
	}
	
	public boolean isAReply()
	{
		return baseMessageID != NULL_ID;
	}
	
	public boolean isASystemMessage()
	{
		// A message whose sender name was absent in the serialized data keeps fromName null and
		// counts as a system message.
		return fromName == null;
	}
	
	public boolean isRead()
	{
		return isRead;
	}
	
	public byte[] serialize() throws IOException
	{
		ObjectOutputStream oos = new ObjectOutputStream();
		// dout writes into oos, so each addField call must come before the value it flags.
		DataOutputStream dout = new DataOutputStream(oos);
		try
		{
			oos.startObject(Serialization.TYPE_PRIVATE_MESSAGE);
			
			oos.addField();
			dout.writeInt(messageID);
			
			if (fromName != null)
			{
				oos.addField();
				dout.writeUTF(fromName);
			}
			else
			{
				oos.addField(false);
			}
			
			oos.addField();
			dout.writeInt(date);
			
			oos.addField();
			dout.writeBoolean(isRead);
			
			oos.addField();
			dout.writeUTF(subject);
			
			if (baseMessageID != NULL_ID)
			{
				oos.addField();
				dout.writeInt(baseMessageID);
			}
			else
			{
				oos.addField(false);
			}
			
			if (messageText != null)
			{
				oos.addField();
				dout.writeUTF(messageText);
			}
			else
			{
				oos.addField(false);
			}
			
			oos.endObject();
		}
		finally
		{
			try
			{
				dout.close();
			}
			catch (Exception e) { }
			
			try
			{
				oos.close();
			}
			catch (Exception e) { }
		}
		
		return oos.toByteArray();
	}
	
	public void setBaseMessageID(int baseMessageID)
	{
		this.baseMessageID = baseMessageID;
	}
	
	public void setDate(int date)
	{
		this.date = date;
	}
	
	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}
	
	public void setMessageID(int messageID)
	{
		this.messageID = messageID;
	}
	
	public void setMessageText(String messageText)
	{
		this.messageText = messageText;
	}
	
	public void setReadStatus(boolean isRead)
	{
		this.isRead = isRead;
	}
	
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
}
