/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: the resource proxy type, which nothing here reads.
 */
package org.andnav.osm;

public interface ResourceProxy {
}
