/*
 * Map view whose subclasses must build the tile provider from the context, the handler used to
 * signal finished downloads, and the registrar used for broadcast receivers.
 */
package com.welvavex.osm;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import org.andnav.osm.tileprovider.IOpenStreetMapTileProvider;
import org.andnav.osm.tileprovider.IRegisterReceiver;
import org.andnav.osm.views.OpenStreetMapView;

public abstract class MapView extends OpenStreetMapView {
        public MapView(Context context) {
                super(context);
        }

        public MapView(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        protected abstract IOpenStreetMapTileProvider createTileProvider(Context context, Handler downloadFinishedHandler, IRegisterReceiver registerReceiver);
}
