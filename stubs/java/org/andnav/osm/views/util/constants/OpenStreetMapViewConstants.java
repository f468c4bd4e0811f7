/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: the view constants, none of which the project reads.
 */
package org.andnav.osm.views.util.constants;

public interface OpenStreetMapViewConstants {
}
