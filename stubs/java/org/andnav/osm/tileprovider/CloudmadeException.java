/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: the checked exception a renderer's tile URL may throw.
 */
package org.andnav.osm.tileprovider;

public class CloudmadeException extends Exception {

	private static final long serialVersionUID = 1L;
}
