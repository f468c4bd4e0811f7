/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: thrown when a tile bitmap cannot be decoded for lack of memory.
 */
package org.andnav.osm.tileprovider;

public class BitmapOutOfMemoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public BitmapOutOfMemoryException() {
		super();
	}
}
