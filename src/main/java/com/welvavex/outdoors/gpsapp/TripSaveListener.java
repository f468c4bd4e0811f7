package com.welvavex.outdoors.gpsapp;

/**
 * Told when a trip saved in the background (Trip.saveAsync) is stored or could not be.
 */
public interface TripSaveListener
{
	public void saveComplete();

	public void saveFailed();
}
