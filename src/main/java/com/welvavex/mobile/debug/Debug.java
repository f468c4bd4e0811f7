package com.welvavex.mobile.debug;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.file.RecordEnumeration;
import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.file.RecordStoreException;
import com.welvavex.mobile.file.RecordStoreNotFoundException;
import com.welvavex.mobile.keys.Keys;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Static-only debug log, held in memory and mirrored to a record store, capped at LIMIT lines. It
 * also watches key presses for the sequences that open the debug screen.
 */
public abstract class Debug
{		
	private static final int KEY_LOG_HISTORY_SIZE = 10;
	//default limit to 100
	public static int LIMIT = 100;
	/**Key actions that need to be entered to go to the engineering debug screen.*/
	private static final int[] engineeringDebugKeySequence = {59, 60, 27, 29, 29, 33};
	/**Key actions that need to be entered to go to the debug screen for end customers.*/
	private static final int[] customerDebugKeyCharsSequence = {59, 60, 29, 29, 28, 34, 30, 59, 60};
	// index of the most recently logged key
	private static int lastKeyLogIdx = -1;
	/**
	 * Ring buffer of the last KEY_LOG_HISTORY_SIZE key codes. lastKeyLogIdx starts at -1, so the
	 * first logKey writes slot 0; slots not yet written hold 0.
	 */
	private static int[] keyLog = new int[KEY_LOG_HISTORY_SIZE];
	/**
	 * debugLog and debugLogIds are index-aligned: the entry at i in debugLogIds is the record id
	 * of line i. Trimming removes index 0 from both, so the oldest line and its record go
	 * together.
	 */
	private static Vector debugLog = new Vector(LIMIT);
	private static Vector debugLogIds = new Vector(LIMIT);
	private static Vector providers = new Vector();
	private static boolean enabled = false;
	private static String RSName;

	/**Static constructor set up the debug log*/
	static
	{
		RecordStore recordStore = null;
		RecordEnumeration enumeration = null;
		// Every failure is swallowed, because an exception escaping a static initializer would
		// make the class unusable. On failure the log starts empty or partly loaded.
		try
		{
			// One store per application name, e.g. "Foo" gives "TO_DEBUG_Foo". RSName is kept for
			// the later open calls.
			String name = "TO_DEBUG_" + Application.getInstance().getName();
			RSName = name;
			recordStore = Application.getPlatformProvider().openRecordStore(name, true);
			if( recordStore != null )
			{
				enumeration = recordStore.enumerateRecords(true);
				while( enumeration.hasNextElement() )
				{
					int id = enumeration.nextRecordId(); 
					byte[] data = recordStore.getRecord(id);
					debugLogIds.addElement(new Integer(id));
					debugLog.addElement( new String(data) );
				}
				// Trims the loaded log to LIMIT and deletes the matching records too, so the store
				// does not grow across launches.
				while( debugLog.size() > LIMIT )
				{
					debugLog.removeElementAt(0);
					recordStore.deleteRecord( ((Integer)debugLogIds.elementAt(0)).intValue() );
					debugLogIds.removeElementAt(0);
				}
			}
		}
		catch( RecordStoreNotFoundException e )
		{
		}
		catch( RecordStoreException re )
		{
		}
		catch( NullPointerException npe )
		{
		}
		catch (Throwable t)
		{
		}
		finally
		{
			// The enumeration and the store are released in separate try blocks, so a failure in
			// destroy still lets the store close.
			try
			{
				if( enumeration != null )
				{
					enumeration.destroy();
				}
			}
			catch( Throwable t ) {}
			
			try
			{	
				if( recordStore != null )
				{
					recordStore.closeRecordStore();
				}
			}
			catch( Throwable t ) {}
		}
	}
	
	/**
	 * No duplicate check: a provider added twice adds its items twice and is called twice per
	 * selection.
	 */
	public static void addProvider( DebugScreenItemProvider provider )
	{
		providers.addElement(provider);
	}
	
	/** Called by the Application to check if a key over-ride was pressed
	 * 
	 * @param keyCode
	 * @return true if key code was consumed
	 */
	public static boolean checkDebugKeyCodeSequence(int keyCode)
	{
		// The key is logged before matching, so a sequence can complete on this key. The
		// engineering sequence is tested first and wins if both match. The current widget becomes
		// the back target.
		boolean retval = false;
		logKey(keyCode);
		if (wasSequenceEntered(engineeringDebugKeySequence) == true)
		{
			Application.setWidget(new DebugScreen(Application.getApplicationContainer().getWidget(), DebugScreen.MODE_ENGINEER));
			retval = true;
		}
		else if(wasSequenceEntered(customerDebugKeyCharsSequence) == true)
		{
			Application.setWidget(new DebugScreen(Application.getApplicationContainer().getWidget(), DebugScreen.MODE_CUSTOMER));
			retval = true;
		}
		return retval;
	}
	
	/**Clear the debug log*/
	public static synchronized void clear()
	{
		// Memory is cleared first, so it is empty even if the store cannot be opened. The store is
		// opened without create, so a missing store ends up in a catch.
		debugLog.removeAllElements();
		debugLogIds.removeAllElements();
		try
		{
			RecordStore recordStore = Application.getPlatformProvider().openRecordStore(RSName, false);
			RecordEnumeration enumeration = recordStore.enumerateRecords(false);
			while( enumeration.hasNextElement() )
			{
				recordStore.deleteRecord(enumeration.nextRecordId());
			}
			enumeration.destroy();
			recordStore.closeRecordStore();
		}
		catch( RecordStoreException re )
		{
			debugLog.addElement(System.currentTimeMillis() + ": " + "record store delete failed: " + re + "\n");
		}
		catch( Exception e )
		{
			debugLog.addElement(System.currentTimeMillis() + ": "+ "record store delete failed(weird): " + e + "\n");
		}
		padLogIds();
	}

	/** Adds a null id for each log line that has no record, keeping debugLogIds aligned. */
	private static void padLogIds()
	{
		while( debugLogIds.size() < debugLog.size() )
		{
			debugLogIds.addElement(null);
		}
	}
	
	/** Write a debug message
	 * 
	 * @param msg
	 */
	public static synchronized void debugWrite(String msg)
	{
		debugWrite(msg, false);
	}
	
	/** Write a debug message
	 * 
	 * @param msg
	 * @param ignoreEnabled - if true, ignore debug enabled flag
	 */
	public static synchronized void debugWrite( String msg, boolean ignoreEnabled )
	{
		// Messages are dropped unless logging is enabled or the caller forces it.
		if (enabled || ignoreEnabled) 
		{
			if (ConfigurationManager.isAndroid.get())
			{
				//debug output on standard output devices
				System.out.print("debugWrite :" + System.currentTimeMillis() + ": " +msg + "\n");
			}
			Date date = new Date();
			// Example line: "14:5:3.42: msg\n" (see humanTime).
			String logline = humanTime(date.getTime())+ ": "+msg+"\n";
			RecordStore rs = null;
			try
			{
				// Write to local vector first
				debugLog.addElement(logline);

				// The store is opened and closed on every message.
				rs = Application.getPlatformProvider().openRecordStore(RSName, true);
				byte[] raw = logline.getBytes();
				// The id is appended right after the record, keeping debugLogIds aligned with
				// debugLog.
				int id = rs.addRecord( raw, 0, raw.length );
				debugLogIds.addElement(new Integer(id));
				while( debugLog.size() > LIMIT )
				{
					if( debugLogIds.elementAt(0) != null )
					{
						rs.deleteRecord( ((Integer)debugLogIds.elementAt(0)).intValue() );
					}
					debugLog.removeElementAt(0);
					debugLogIds.removeElementAt(0);
				}
				rs.closeRecordStore();
				rs = null;
			}
			catch (RecordStoreException re)
			{
				// The nested try keeps the error path itself from throwing out of debugWrite.
				try
				{
					debugLog.addElement("DEBUG ERROR: " + "record store save failed: " + re + "\n");
				}
				catch( Throwable r ) {}	
			}
			catch( NullPointerException npe )
			{
			}
			catch (Throwable t)
			{
				try
				{
					debugLog.addElement("DEBUG ERROR: " + "error writing log: " + t + "\n");
				}
				catch( Throwable r ) {}					
			}
			finally
			{
				padLogIds();
				try
				{
					if( rs != null )
					{
						rs.closeRecordStore();
					}
				}
				catch( Throwable r ) {}
			}


		}
    }

	/**
	 * Maps action ids 26 to 35 to '0' to '9', and pound or star (primary or secondary) to '#' or
	 * '*'. Any other key gives a space.
	 */
	private static char getCharFromKeyCode( int keyCode ) 
	{
		char returnChar = ' ';
		if ( Keys.performsAction(Keys.ACTION_CUSTOM_0, keyCode)  ) 
		{
			returnChar = '0';
		}
		else if ( Keys.performsAction(Keys.ACTION_CUSTOM_1, keyCode) ) 
		{
			returnChar = '1';
		}
		else if ( Keys.performsAction(Keys.ACTION_CUSTOM_2, keyCode)   ) 
		{
			returnChar = '2';
		}
		else if ( Keys.performsAction(Keys.ACTION_CUSTOM_3, keyCode)   ) 
		{
			returnChar = '3';
		}
		else if ( Keys.performsAction(Keys.ACTION_CUSTOM_4, keyCode)  ) 
		{
			returnChar = '4';
		}
		else if ( Keys.performsAction(Keys.ACTION_CUSTOM_5, keyCode)  ) 
		{
			returnChar = '5';
		}
		else if ( Keys.performsAction(Keys.ACTION_CUSTOM_6, keyCode)  ) 
		{
			returnChar = '6';
		}
		else if ( Keys.performsAction(Keys.ACTION_CUSTOM_7, keyCode)  ) 
		{
			returnChar = '7';
		}
		else if ( Keys.performsAction(Keys.ACTION_CUSTOM_8, keyCode)  ) 
		{
			returnChar = '8';
		}
		else if ( Keys.performsAction(Keys.ACTION_CUSTOM_9, keyCode)  ) 
		{
			returnChar = '9';
		}
		else if ( keyCode == Keys.KEY_CODE_POUND.keyCode || keyCode == Keys.KEY_CODE_SECONDARY_POUND.keyCode ) 
		{
			returnChar = '#';
		}
		else if ( keyCode == Keys.KEY_CODE_STAR.keyCode || keyCode == Keys.KEY_CODE_SECONDARY_STAR.keyCode ) 
		{
			returnChar = '*';
		}
		
		return returnChar;
	}
	
	/** Read the debug log
	 * 
	 * @return the log lines, newest first
	 */
	public static synchronized String getDebugLog()
	{
		String retval = "";
		if(debugLog.size() == 0)
		{
			return "debug log is empty";
		}
		else
		{
			// Walks from the end, so the newest line comes first.
			for (int i = debugLog.size() - 1;i >= 0;i--)
			{
				retval += (String)debugLog.elementAt(i);
			}
			return retval;
		}
	}

	/**
	 * Offset 0 is the newest key and 9 the oldest. Adding keyLog.length keeps the modulo operand
	 * non-negative, e.g. lastKeyLogIdx 2, offset 5: (2+10-5)%10 = 7.
	 */
	private static int getKeyCodeFromHistory(int historyOffset) throws IndexOutOfBoundsException 
	{
		if (historyOffset >= keyLog.length || historyOffset < 0 )
		{
			throw new IndexOutOfBoundsException();
		}
		return keyLog[((lastKeyLogIdx + keyLog.length) - historyOffset) % keyLog.length];
		
	}

	/**
	 * Returns the live vector, so later registrations are visible to the caller.
	 */
	public static Vector getProviders()
	{
		return providers;
	}
	
	/**
	 * Uses the default time zone. Fields are not zero-padded: 9:05:07.040 gives "9:5:7.40".
	 */
	private static String humanTime(long ms)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(ms));
		
		String ret = "" + cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND)+"."+cal.get(Calendar.MILLISECOND);
		return ret;
	}

	/** Get whether or not we are collecting logs
	 * 
	 * @return true if debug logging is enabled
	 */
	public static boolean isEnabled()
	{
		return enabled;
	}
	
	/** Log an exception
	 * 
	 * @param e
	 */
	public static synchronized void logException(Throwable e)
	{
		// debugWrite still checks enabled, so when logging is off nothing is recorded.
		if(enabled) e.printStackTrace();
		debugWrite(e.toString());
	}

	private static void logKey(int keyCode) 
	{
		// Wraps from 9 to 0, overwriting the oldest key.
		lastKeyLogIdx = ((lastKeyLogIdx + 1) % keyLog.length); // index of the latest entry of the ring buffer
		keyLog[lastKeyLogIdx] = keyCode;
	}

	private static void printKeyCode()
	{
		int currentKeyCode = 0;
		System.out.print("printKeyCode=");
		for (int i = 0 ; i < keyLog.length ; i++)
		{
			currentKeyCode = keyLog[i];
			System.out.print(currentKeyCode+",");
		}
	}

	/** Turn debug on/off.
	 * 
	 * @param enabled
	 */
	public static synchronized void setEnabled(boolean enabled)
	{
		Debug.enabled = enabled;
	}

	/** Something that can't be accepted as an error via exception,
	 * but doesn't seem right, such as an attempt to set an invalid field 
	 * in the configuration manager.
	 * @param msg
	 */
	public static void warnDeveloper(String msg)
	{
		// Recorded only while debug logging is enabled.
		Debug.debugWrite(msg);
	}

	/**
	 * The last element of sequence is matched against the newest key, walking backwards. It
	 * matches only when the latest presses are exactly the sequence, and any key code mapped to
	 * each action counts. A sequence longer than KEY_LOG_HISTORY_SIZE makes getKeyCodeFromHistory
	 * throw.
	 */
	private static boolean wasSequenceEntered(int[] sequence)
	{
		boolean retval = true;
		
		for (int i=0; i<sequence.length; i++)
		{
			if ( Keys.performsAction(sequence[(sequence.length - (i + 1))],  getKeyCodeFromHistory(i)) == false )
			{
			    retval = false;
				break;
			}
		}
		return retval;
	}
}
