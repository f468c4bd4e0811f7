/*
 * STAND-IN for the org.andnav.osm OpenStreetMap view library (served by no registry), written from
 * this project's callers: the default resource proxy; it serves nothing.
 */
package org.andnav.osm;

import android.content.Context;

public class DefaultResourceProxyImpl implements ResourceProxy {

	public DefaultResourceProxyImpl(final Context pContext) {
	}
}
