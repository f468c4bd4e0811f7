/*
 * Declares an abstract trip storage API reached through one static slot: a concrete subclass is
 * installed with setInstance, and callers then reach it through getInstance. The abstract methods
 * cover saving, loading and deleting trips, detaching points of interest, tracks and GPS data,
 * mapping server ids to local ids, and storing media and thumbnails.
 */
package com.welvavex.outdoors.gpsapp.dao;

import java.io.InputStream;
import java.util.Vector;

public abstract class TripManager
{
	private static TripManager instance;

	/**
	 * Returns null until setInstance has run, so an implementation must be installed before any
	 * caller uses the manager.
	 */
	public static TripManager getInstance()
	{
		return instance;
	}

	public static void setInstance(TripManager ti)
	{
		instance = ti;
	}

	public abstract void saveTrip(Trip t);

	public abstract void deleteTrip(int id);

	public abstract Trip getFullTrip(int localId);

	public abstract int[] getTripIdsByFlags(int[][] flags);

	public abstract void removePOIFromTrip(PointOfInterest poi, Trip trip);

	public abstract void removeTrackFromTrip(Track track, Trip trip);

	public abstract void removeGpsData(Trip trip);

	public abstract int getTripLocalIdByServerId(int serverId);
	
	public abstract boolean exists(int serverId);

	public abstract void setServerOwnerIdByTripId(int serverOwnerId, int tripId);

	public abstract void deleteTripsExcludingServerIds(Vector serverIds);

	public abstract InputStream getMedia(int mediaId);

	public abstract String saveMedia(byte[] data, int blobId);

	public abstract void saveThumbnail(byte[] imgData, int poiId, int width,
			int height);

}
