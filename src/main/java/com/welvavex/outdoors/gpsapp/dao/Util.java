package com.welvavex.outdoors.gpsapp.dao;

import com.welvavex.mobile.config.ConfigurationManager;

public class Util
{
	/**
	 * Called between the objects of a long read: on a device flagged as low on memory it frees
	 * what the objects already read have left behind.
	 */
	public static void checkForLowMemory()
	{
		if (ConfigurationManager.Bugs.lowMemory.get())
		{
			System.gc();
		}
	}
}
