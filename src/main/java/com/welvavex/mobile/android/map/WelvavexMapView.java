/*
 * Map view whose tiles come from the app's own provider stack: a MapTileProvider backed by
 * WelvavexTileFilesystemProvider for cached or user-supplied files and by WelvavexTileDownloader
 * for network fetches. The base class gets the main provider through createTileProvider and the
 * starting renderer through getMapTileOverlayRenderInfo. setMapType later swaps the renderer, and
 * the downloader and filesystem provider read the map type character from it. addTileOverlay
 * builds a separate provider stack for an extra layer drawn with a given alpha.
 */
package com.welvavex.mobile.android.map;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.welvavex.mobile.android.R;
import com.welvavex.osm.MapTileProvider;
import com.welvavex.osm.MapView;

import org.andnav.osm.tileprovider.IOpenStreetMapTileProvider;
import org.andnav.osm.tileprovider.IRegisterReceiver;
import org.andnav.osm.views.overlay.OpenStreetMapTilesOverlay;
import org.andnav.osm.views.util.IOpenStreetMapRendererInfo;

public class WelvavexMapView extends MapView 
{
	/**
	 * Holds the most recently built provider; both addTileOverlay and createTileProvider overwrite
	 * it.
	 */
	private MapTileProvider tileProvider;
	
	  /**
	   * Each call builds a fresh provider, filesystem provider and downloader that share this
	   * view's register receiver. Unlike createTileProvider, it sets no download handler and no
	   * loading or error tile.
	   */
	  public OpenStreetMapTilesOverlay addTileOverlay(char mapType, int alpha) 
	  {
		  	tileProvider = new MapTileProvider();
		  	final IRegisterReceiver registerReceiver = this.getRegisterReceiver();
		  	final WelvavexTileFilesystemProvider fileSystemProvider = new WelvavexTileFilesystemProvider(registerReceiver);
		  	tileProvider.setFilesystemProvider(fileSystemProvider);
			final WelvavexTileDownloader tileDownloader = new WelvavexTileDownloader(tileProvider, registerReceiver);
		  	tileProvider.setTileDownloader(tileDownloader);
		  
			WelvavexRendererInfo rendererInfo = new WelvavexRendererInfo(mapType); 
	        OpenStreetMapTilesOverlay ovl = addMapTileOverlay(tileProvider, rendererInfo);
	        
	        ovl.setAlpha(alpha);
	        return ovl;
	  }

	public WelvavexMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WelvavexMapView(Context context) {
		super(context);
	}
	
	@Override
	protected IOpenStreetMapTileProvider createTileProvider(final Context aContext, Handler aHandler, IRegisterReceiver aRegisterReceiver) {
	        tileProvider = new MapTileProvider();
	        tileProvider.setDownloadHandler(aHandler);
	        final WelvavexTileFilesystemProvider fileSystemProvider = new WelvavexTileFilesystemProvider(aRegisterReceiver);
	        tileProvider.setFilesystemProvider(fileSystemProvider);
	        final WelvavexTileDownloader tileDownloader = new WelvavexTileDownloader(tileProvider, aRegisterReceiver);
	        tileProvider.setTileDownloader(tileDownloader);
	        // Drawables the provider is given for pending and failed tiles.
	        tileProvider.setLoadingTile(aContext.getResources().getDrawable(R.drawable.maptile_loading));
	        tileProvider.setErrorTile(aContext.getResources().getDrawable(R.drawable.maptile_error));
	       	return tileProvider;
	}
	
    @Override 
    protected IOpenStreetMapRendererInfo getMapTileOverlayRenderInfo(IOpenStreetMapRendererInfo aDefaultRendererInfo, AttributeSet attrs) {
    	return new WelvavexRendererInfo('s');
    }
    
    /**
     * Installs a new renderer carrying the given map type, which the downloader and filesystem
     * provider read back from each tile.
     */
    public void setMapType(char mapType) {
    	this.setRenderer(new WelvavexRendererInfo(mapType));
    }
}
