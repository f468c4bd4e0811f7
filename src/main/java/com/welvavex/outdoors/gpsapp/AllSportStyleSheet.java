package com.welvavex.outdoors.gpsapp;

/**
 * Colors (0xRRGGBB) of the tracks and the position marker that the map overlay draws.
 */
public class AllSportStyleSheet
{
	public static final int ColorMapPositionMarker = 0xFF0000;
	public static final int ColorTrackDefault = 0x0000FF;
	public static final int ColorTrackFollowed = 0xFF5600;
	public static final int ColorTrackResting = 0x00A000;
	public static final int ColorTrackPaused = 0x808080;
	public static final int ColorTrackNoGps = 0xC00000;
}
