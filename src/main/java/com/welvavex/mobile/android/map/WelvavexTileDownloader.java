/*
 * Downloads map tiles from the configured server through a REST GET call. The tile-based
 * getMapTileData entry point reads the map type from the tile's WelvavexRendererInfo and clamps
 * the zoom. It then builds a query with x, y, z, map type and the app's auth token, and
 * fetchRequest performs the request. On HTTP 200 the response headers are copied into the caller's
 * table and the body bytes are returned; any other outcome yields null.
 */
package com.welvavex.mobile.android.map;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.exceptions.InvalidCredentialsException;
import com.welvavex.mobile.ui.mapping.TileSystem;
import com.welvavex.osm.IMapTileDownloadCallback;
import com.welvavex.osm.MapTileDownloader;

import java.io.IOException;
import java.util.Hashtable;

import org.andnav.osm.tileprovider.IRegisterReceiver;
import org.andnav.osm.tileprovider.OpenStreetMapTile;
import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class WelvavexTileDownloader extends MapTileDownloader 
{
	private static final String USER_AGENT = "allsport android";
	private static final String METHOD = "/WebServices/Api/Rest/?method=Mapping.GetTile";
	
	public WelvavexTileDownloader(IMapTileDownloadCallback aCallback, IRegisterReceiver aReceiver) {
		super(aCallback, aReceiver);
	}
	
	
	
	/**
	 * Opens a new HTTP client per request, with a 10 s connect timeout and a 5 s read timeout, and
	 * shuts its connection manager down in finally on every path. A header name seen twice keeps
	 * the later value, since headers is a hash table. Protocol and I/O errors are printed and
	 * reported as null.
	 */
	private byte[] fetchRequest(String requestPath, Hashtable headers) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpGet get = new HttpGet("http://" + ConfigurationManager.serverUrl.get() + requestPath);
		get.setHeader("User-Agent", USER_AGENT);
		get.setHeader("Host", ConfigurationManager.serverUrl.get());
		HttpResponse res = null;
		try {
			res = client.execute(get, new BasicHttpContext());
			if (res != null) {
				int resCode = res.getStatusLine().getStatusCode();
				if (resCode == 200) {
					HeaderIterator it = res.headerIterator();
					while (it.hasNext()) {
						Header head = it.nextHeader();
						headers.put(head.getName(), head.getValue());
					}
					return EntityUtils.toByteArray(res.getEntity());
				} else {
					return null;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Example: tile x=3, y=5, zoom 4 and map type string T give
	 * METHOD&x=3&y=5&z=4&MapType=T&authToken= followed by the current token.
	 */
	private byte[] getMapTileData(int x, int y, int zoom, String mapType, Hashtable headers)
		throws InvalidCredentialsException, WelvavexException {
		StringBuilder methodPath = new StringBuilder();
		methodPath.append(METHOD)
		  .append("&x=").append(x)
		  .append("&y=").append(y)
		  .append("&z=").append(zoom)
		  .append("&MapType=").append(mapType)
		  .append("&authToken=").append(Application.getInstance().getAuthToken());
		byte[] tileData = fetchRequest(methodPath.toString(), headers);
		return tileData;
	}

	@Override
	protected String threadGroupName() {
		return "allsport";
	}

	@Override
	protected byte[] getMapTileData(OpenStreetMapTile mapTile, Hashtable headers) throws InvalidCredentialsException, WelvavexException {
		// The cast requires every tile given to this downloader to carry a WelvavexRendererInfo;
		// any other renderer throws ClassCastException.
		WelvavexRendererInfo rendererInfo = (WelvavexRendererInfo)mapTile.getRenderer();
		String mapType = TileSystem.getMapTypeString(rendererInfo.getMapType());
		// Zoom 0 is requested as 1, the same clamping the filesystem provider uses for quad keys;
		// for example getZoomLevel() of 0 sends z=1.
		int zoomLevel = Math.max(mapTile.getZoomLevel(), 1);
		return getMapTileData(mapTile.getX(), mapTile.getY(), zoomLevel, mapType, headers);
	}
	
	@Override
	public boolean isPersistentCacheEnabled() {
		return ConfigurationManager.Maps.cachingEnabled.get();
	}
}
