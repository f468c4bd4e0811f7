/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: a parameter type of the renderer's tile URL method.
 */
package org.andnav.osm.tileprovider;

public interface IOpenStreetMapTileProviderCloudmadeTokenCallback {
}
