/*
 * Adds one row to the debug screen and, when that row is chosen, opens an options menu, creating
 * it on first use and reinitializing the same instance on later selections.
 */
package com.welvavex.mobile.debug;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.screens.DebugOptionsMenu;

public class DebugExtras implements DebugScreenItemProvider
{
	private final String TITLE = "GPS: General Options";
	private DebugOptionsMenu gpsOptions;
	private int gpsOptionsIndex;
	
	public void addItems(DebugScreen screen)
	{
		// The returned row index is kept so itemSelected can recognize this provider's row.
		gpsOptionsIndex = screen.addItem(TITLE);
	}
	
	public void itemSelected(DebugScreen screen, int selectedIndex)
	{
		if ( selectedIndex == gpsOptionsIndex)
		{
			if (gpsOptions == null)
			{
				gpsOptions = new DebugOptionsMenu(screen);
			}
			else
			{
				gpsOptions.initialize();
			}
			Application.setWidget(gpsOptions);
		}	
	}
}
