package com.welvavex.outdoors.gpsapp.dao;

/**
 * An item the user names and describes (a trip, a track).
 */
public interface NameDesc
{
	public String getName();

	public String getDescription();

	public void setName(String name);

	public void setDescription(String description);
}
