/*
 * Shows a list of debug actions and runs the one whose row is selected. buildList rebuilds every
 * row from current settings, each with a string identifier; engineer mode adds store, config,
 * sound and provider rows that customer mode leaves out. selectAction dispatches on the selected
 * row's identifier, and any identifier it does not recognize is passed to every registered
 * provider. back returns to the widget supplied at construction.
 */
package com.welvavex.mobile.debug;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.config.SettingsValueRadioButtonScreen;
import com.welvavex.mobile.drm.Drm;
import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.file.RecordStoreException;
import com.welvavex.mobile.file.RecordStoreFullException;
import com.welvavex.mobile.file.RecordStoreNotFoundException;
import com.welvavex.mobile.keys.KeyConfigurationScreen;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.ListWidgetNumbered;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.widgets.RichTextWidget;
import com.welvavex.mobile.util.URLEncoder;

import java.util.Hashtable;
import java.util.Vector;

public class DebugScreen extends ListWidgetNumbered implements PrimaryWidget
{
	private final static String ITEM_DEBUG_MODE = "debug";
	private final static String ITEM_MEMORY_INFO = "MemoryInfo";
	private final static String ITEM_DUMP = "Dump Log";
	private final static String ITEM_CLEAR = "Clear Log";
	private final static String ITEM_RMS_STATS = "RMS Stats";
	private final static String ITEM_RMS_CAP = "RMS Capacity";
	private final static String ITEM_KEY_MAP = "Map Keys";
	private final static String ITEM_SERVER = "Set Server";
	private final static String ITEM_CONFIG = "Show Config";
	private final static String ITEM_MEMORY = "Memory Usage";
	private final static String ITEM_RMS_CONFIG = "Show Config(RMS)";
	private final static String ITEM_FILTER = "filter";
	private final static String ITEM_BUILD_INFO = "Build information";
	private final static String ITEM_TONEPROGRAM_SOUND = "Play Notification Sound";
	private final static String ITEM_TONECONTROL_SOUND = "Play ToneControl Sound";
	private final static String ITEM_HIGHTONE_SOUND = "Play Hightone Sound";
	private final static String ITEM_MANAGEDRM = "ManageDRM";
	// clear app initialization settings
	private final static String ITEM_CLEAR_INIT_SETTINGS = "Clear Init. Settings";

	/** Add an item to the debug screen. This string will be displayed and also used as the identifier
	 * 
	 * @param string
	 * @return index of the new item
	 */
	public int addItem( String string )
	{
		// Display text doubles as the identifier, so selectAction and providers see the same
		// string that appears on screen.
		return addItem(string, string);
	}

	/** Add an item to the debug screen.
	 * 
	 * @param string
	 * @param identifier
	 * @return index of the new item
	 */
	public int addItem( String string, String identifier )
	{
		// append returns the new row's position; providers compare it later with getSelectedIndex,
		// so it stays valid only until the next rebuild.
		return append(new Object[]{string}, identifier);
	}

	public void back()
	{
		Application.setWidget(back);
	}

	public void buildList(boolean buildFromTop)
	{
		// When not building from the top, the current position is remembered so a toggle leaves
		// the cursor where it was; -1 means no selection to restore.
		int select = -1;
		if(! buildFromTop)
		{
			select = getSelectedIndex();
		}
		// Every row is removed and re-added, so labels such as the debug and memory toggles always
		// reflect the current state after a rebuild.
		removeAll();
		append(new Object[] {(Debug.isEnabled() ? "Turn OFF Debug Mode" : "Turn ON Debug Mode")}, ITEM_DEBUG_MODE);
		append(new Object[] {(ConfigurationManager.memoryInfoEnabled.get() ? "Turn OFF Memory Info" : "Turn ON Memory Info")},  ITEM_MEMORY_INFO);
		append(new Object[] {"Dump Log"}, ITEM_DUMP);
		append(new Object[] {"Clear Log"}, ITEM_CLEAR);
		append(new Object[] {"ManageDRM"},  ITEM_MANAGEDRM);
		append(new Object[] {"Build information"},  ITEM_BUILD_INFO);
		
		// Customer mode stops after the six rows above; any mode value other than MODE_ENGINEER
		// gets the customer list.
		if (mode == MODE_ENGINEER)
		{
			append(new Object[] {"Set Server"}, ITEM_SERVER);
			// On touch-capable devices the key mapping and memory usage rows are absent, which
			// shifts the positions of every row added after them.
			if( ! TOUCHSCREEN )
			{
				// The literal identifiers here match the values of ITEM_KEY_MAP and ITEM_MEMORY,
				// which is what selectAction compares against.
				append(new Object[] {"Map Keys"}, "Map Keys");
				append(new Object[] {"Memory Usage"}, "Memory Usage");
			}
			append(new Object[] {"RMS Stats"}, ITEM_RMS_STATS);
			append(new Object[] {"RMS Capacity"}, ITEM_RMS_CAP);		
			append(new Object[] {"Show Config"}, ITEM_CONFIG);
			append(new Object[] {"Show Config(RMS)"}, ITEM_RMS_CONFIG);
			append(new Object[] {(ConfigurationManager.disableGpsFilters.get() ? "Enable Gps Filters" : "Disable GpsFilters")}, ITEM_FILTER);
			append(new Object[] {ITEM_CLEAR_INIT_SETTINGS}, ITEM_CLEAR_INIT_SETTINGS);
			// Providers add their rows between the config rows and the sound tests, and each call
			// rebuilds their entries, so they record fresh indices on every rebuild.
			Vector providers = Debug.getProviders();
			if(providers != null)
			{
				for(int i=0; i<providers.size(); i++)
				{
					((DebugScreenItemProvider)providers.elementAt(i)).addItems(this);
				}
			}		
			//Sound Test
			append(new Object[] {ITEM_HIGHTONE_SOUND}, ITEM_HIGHTONE_SOUND);
			append(new Object[] {ITEM_TONECONTROL_SOUND}, ITEM_TONECONTROL_SOUND);
			append(new Object[] {ITEM_TONEPROGRAM_SOUND}, ITEM_TONEPROGRAM_SOUND);
		}
		// The same numeric position is restored, not the same identifier; if the row count
		// changed, a different row may end up selected.
		if(!buildFromTop)
		{
			setSelectedIndex(select);
		}
	}

	public String getBackText()
	{
		return "Back";
	}

	public String getCenterSoftkeyText()
	{
		return "";
	}

	public ContextMenu getContextMenu()
	{
		return null;
	}

	public PopupMenu getMenu()
	{
		return null;
	}

	public String getTitle()
	{
		return "Debug";
	}

	protected void selectAction()
	{
		// Dispatch uses the identifier stored with the row, not its label text; a row without one
		// does nothing.
		Object action = getSelectedIdentifier();
		if(action == null)
		{
			return;
		}
		else if(action.equals(ITEM_DEBUG_MODE))
		{
			// After flipping the flag the list is rebuilt so the row label switches between ON and
			// OFF.
			Debug.setEnabled(!Debug.isEnabled());
			buildList(false);
			Application.repaint();
		}
		else if(action.equals(ITEM_MEMORY_INFO))
		{
			ConfigurationManager.memoryInfoEnabled.toggle();
			buildList(false);
			Application.repaint();
		}
		
		else if(action.equals(ITEM_MANAGEDRM))
		{
			// The admin address is assembled from the configured server, the URL-encoded
			// application name and username, and for a trial DRM type also the encoded device id,
			// then handed to the platform to open.
			StringBuffer url = new StringBuffer("http://");
			url.append(ConfigurationManager.serverUrl.get());
			url.append("/wap/admin/drm/?appName=");
			url.append(com.welvavex.mobile.util.URLEncoder.encode(ConfigurationManager.applicationName.get()));
			url.append("&username=");			
			url.append(com.welvavex.mobile.util.URLEncoder.encode(ConfigurationManager.username.get()));
			if (Drm.getDrmType().isTrial()) {
				url.append("&code=");	//use devicecode for trial version
				url.append(com.welvavex.mobile.util.URLEncoder.encode(Application.getPlatformProvider().getDeviceId()));
			}
			
			Application.getPlatformProvider().launchUrl(url.toString());
		}
		
		else if(action.equals(ITEM_KEY_MAP))
		{
			Application.setWidget(new KeyConfigurationScreen(this));
		}
		else if(action.equals(ITEM_SERVER))
		{
			// Before the server chooser opens, the stored session key is cleared and its timestamp
			// set to -1; the chooser then edits serverUrl using the serverOptions table filled in
			// the constructor.
			ConfigurationManager.sessionKey.clearSetting();
			ConfigurationManager.sessionKeyTimeStamp.set(-1L);
			Application.setWidget(
				new SettingsValueRadioButtonScreen(2, true,
						this, ConfigurationManager.serverUrl, "Server", serverOptions));
		}
		else if(action.equals(ITEM_CONFIG))
		{
			Application.setWidget(new RichTextWidget("Config", this, ConfigurationManager.dumpValues()));
		}
		else if(action.equals(ITEM_RMS_CONFIG))
		{
			Application.setWidget(new RichTextWidget("Config", this, ConfigurationManager.dumpRMS()));
		}
		else if(action.equals(ITEM_DUMP))
		{
			Application.setWidget(new RichTextWidget("Dump", this, Debug.getDebugLog()));
		}
		else if(action.equals(ITEM_CLEAR))
		{
			Debug.clear();
			Application.getApplicationContainer().alert("Cleared", "Debug Log Cleared");
		}
		else if(action.equals(ITEM_BUILD_INFO))
		{
			Application.setWidget(new RichTextWidget("Build info", this, "Label: " + Application.getPlatformProvider().getProperty("Build-label") + "\nTime:" + Application.getPlatformProvider().getProperty("Build-time")));
		}
		else if(action.equals(ITEM_RMS_STATS))
		{
			try
			{
				// Records and bytes are summed over every listed store; a store that cannot be
				// found when opened is skipped but still counted in numStores, and any other
				// failure shows the throwable's text instead.
				String[] s = Application.getPlatformProvider().listRecordStores();
				int numStores = s.length;
				int numRecords = 0;
				int numBytes = 0;
				for(int i=0; i<numStores; i++)
				{
					try
					{
						RecordStore rs = Application.getPlatformProvider().openRecordStore(s[i], false);
						numRecords += rs.getNumRecords();
						numBytes += rs.getSize();
						rs.closeRecordStore();
					}
					catch(RecordStoreNotFoundException e)
					{
						//ignore
					}
				}
				Application.setWidget(new RichTextWidget("RMS stats", this, numRecords + " records, "+numBytes+" bytes, " + numStores + " stores"));
			}
			catch(Throwable t)
			{
				Application.setWidget(new RichTextWidget("RMS stats", this, ""+t));
			}
		}
		else if(action.equals(ITEM_RMS_CAP))
		{
			try
			{
				// Probes capacity by adding a zero-filled record, deleting it, and growing the
				// size by 10240 bytes until the store reports full or the size reaches 512000. For
				// example, if 10240 and 20480 succeed but 30720 is full, the report is "Failed at
				// record size: 30720"; if 501760 succeeds the size becomes 512000 and the loop
				// ends with the 500k message.
				RecordStore rs = Application.getPlatformProvider().openRecordStore("debug_rms_test", true);
				boolean dead = false;
				int recordSize = 10240;
				int maxRecordSize = 500 * 1024;
				while(!dead && recordSize < maxRecordSize)
				{
					try
					{
						byte[] data = new byte[recordSize];
						int id = rs.addRecord(data, 0, recordSize);
						rs.deleteRecord(id);
						recordSize += 10240;
					}
					catch(RecordStoreFullException e)
					{
						dead = true;
					}
				}
				// The test store is closed and deleted whether the probe stopped on a full store
				// or on the size limit.
				rs.closeRecordStore();
				Application.getPlatformProvider().deleteRecordStore("debug_rms_test");
				if(dead)
				{
					Application.setWidget(new RichTextWidget("RMS Capacity", this, "Failed at record size: "+recordSize));
				}
				else
				{
					Application.setWidget(new RichTextWidget("RMS Capacity", this, "Hit 500k, stopping test"));
				}
			}
			catch(RecordStoreException e)
			{
				Application.setWidget(new RichTextWidget("RMS Capacity", this, "Unexpected error: " + e));
			}
			catch(Throwable e)
			{
				Application.setWidget(new RichTextWidget("RMS Capacity", this, "Weird error: " + e));
			}
		}
		else if( action.equals(ITEM_MEMORY) )
		{
			// no action for memory usage
		} 
		else if(action.equals(ITEM_FILTER))
		{
			ConfigurationManager.disableGpsFilters.toggle();
			buildList(false);
		}
		else if ( action.equals(ITEM_TONEPROGRAM_SOUND) )
		{
			Application.getPlatformProvider().getMediaPlayer().playNotificationTone();
		}
		else if ( action.equals(ITEM_TONECONTROL_SOUND) )
		{
			byte notes[] = { (byte)-2, (byte)1, (byte)-3, (byte)60, (byte)-8, (byte)100, (byte)-1, (byte)32, (byte)85, (byte)4, (byte)-1, (byte)32 };
			Application.getPlatformProvider().getMediaPlayer().startPlayingTone(notes);
		}
		else if ( action.equals(ITEM_HIGHTONE_SOUND) )
		{
			try
			{
			// Any exception from this tone playback is discarded, so a failed sound gives no
			// message.
			Application.getPlatformProvider().getMediaPlayer().startPlayingTone(85,60,100);
			} catch(Exception e) {}
		}
		else if ( action.equals(ITEM_CLEAR_INIT_SETTINGS) )
		{
			// Marks the app as launching for the first time and clears privacy agreement, so the
			// initialization flow those flags control runs again.
			ConfigurationManager.isfirstTimeLaunched.set(true);
			ConfigurationManager.agreedToPrivacy.set(false);
			Application.getApplicationContainer().alert("Cleared", "Application initialization settings cleared!");
		}
		else
		{
			// Unrecognized identifiers go to every provider along with the selected position; each
			// provider decides whether the position is its own row, and the list is rebuilt
			// afterwards.
			Vector providers = Debug.getProviders();
			if(providers != null)
			{
				for(int i=0; i<providers.size(); i++)
				{
					((DebugScreenItemProvider)providers.elementAt(i)).itemSelected(this, getSelectedIndex());
				}
			}
			buildList(false);
		}
	}

	public boolean showMenuBar()
	{
		return true;
	}

	public boolean showTitle()
	{
		return true;
	}
	
	public boolean widgetKeyPressed( int keyCode )
	{
		boolean retval = false;
		// The select key runs the chosen action and is consumed; because of the short-circuit
		// below, the parent widget never sees it, while all other keys go to the parent.
		if( keyCode == Keys.KEY_CODE_SELECT.keyCode )
		{
			selectAction();
			retval = true;
		}
		
		retval = retval || super.widgetKeyPressed(keyCode);
		return retval;
	}

	private PrimaryWidget back;
	/**
	 * Touch support is read once when the screen is created, before the constructor body calls
	 * buildList.
	 */
	private boolean TOUCHSCREEN = Application.getPlatformProvider().supportsTouchEvents();
	private Hashtable serverOptions;

	//for engineering debug view
	public static final int MODE_ENGINEER = 0;
	//for debug for the end customers that just shows some basic options
	public static final int MODE_CUSTOMER = 1;

	/**
	 * Set once in the constructor from MODE_ENGINEER or MODE_CUSTOMER and read by buildList to
	 * decide which rows appear.
	 */
	private int mode;
	
	public DebugScreen(PrimaryWidget back, int mode)
	{
		super(1, false);
		this.mode = mode;
		this.back = back;
		// Each server option maps to the identical string, so the chooser stores exactly the
		// option shown; the table must exist before selectAction can open the chooser.
		serverOptions = new Hashtable();
		serverOptions.put("www.mapservice.example", "www.mapservice.example");
		serverOptions.put("dev.mapservice.example", "dev.mapservice.example");
		serverOptions.put("vdev.mapservice.example", "vdev.mapservice.example");
		serverOptions.put("testhost.example", "testhost.example");
		serverOptions.put("localhost", "localhost");
		// The first build starts from the top because there is no earlier selection to keep.
		buildList(true);
	}
}
