/*
 * Sends one HTTP request through the Apache HttpClient bundled with Android and exposes the reply
 * through the HttpNetworkRequest hooks. Setters fill in the path, the suffix, the method and the
 * header table. openConnection then builds a fresh client and an HttpPost or HttpGet from them.
 * writeData attaches the body for POST and executes the request, and readData reads the response
 * entity. The calls rely on that order, because writeData uses the client and request that
 * openConnection creates, and readData uses the response that writeData stores. When the proxy
 * setting is on, the constructors switch WiFi off and cleanUp switches it back on.
 */
package com.welvavex.mobile.android.network;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.android.AndroidPlatformProvider;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.HttpNetworkRequest;
import com.welvavex.mobile.network.NetworkFailureException;
import com.welvavex.mobile.network.NetworkIOListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AndroidHttpNetworkRequest extends HttpNetworkRequest {
	/**
	 * Shared by all instances and built only once, by the first call to the byte-array
	 * constructor. The stream constructor never fills it, so it stays null until a byte-array
	 * request is created.
	 */
	private static String userAgent;
	public static String DEFAULT_RELATIVE_PATH = "/Phone/MobileConnector.ashx";
	private org.apache.http.client.methods.HttpGet httpGet;
	private org.apache.http.client.methods.HttpPost httpPost;
	private org.apache.http.impl.client.DefaultHttpClient httpclient;
	public String relativePath = DEFAULT_RELATIVE_PATH;	
	private String requestMethod = "POST";	
	private String connectionString = "";
	protected java.io.InputStream is;
	protected java.io.OutputStream os;
	protected org.apache.http.HttpResponse response;
	protected Hashtable properties;
	protected Hashtable headerFields;
	/**
	 * In milliseconds. openConnection uses it for both the connect timeout and the socket read
	 * timeout, so each phase may wait up to 80 seconds.
	 */
	private int connection_Timeout = 80000;
	/**
	 * Records that the constructor switched WiFi off, so that cleanUp only switches it back on
	 * when it was on before.
	 */
	private boolean wifiWasOn = false;

	// constructor used for requests that upload an input stream
	public AndroidHttpNetworkRequest(String url, InputStream inputStream, NetworkIOListener listener) {
		super(url, inputStream, listener);
		relativePath = DEFAULT_RELATIVE_PATH;
		// headerFields is left null here, so getHeaders returns null until readData has called
		// readHeaderFields.
		properties = new Hashtable();		
		// With the proxy setting on, WiFi is switched off here, before openConnection runs, and
		// waitForMobile is called right after.
		if (ConfigurationManager.androidUseProxy.get()) {
			AndroidPlatformProvider androidPlatformProvider = (AndroidPlatformProvider)Application.getPlatformProvider();
			wifiWasOn = androidPlatformProvider.isWiFiOn();
			if (wifiWasOn) {
				androidPlatformProvider.turnOffWIFI();
				androidPlatformProvider.waitForMobile();
			}
		}
	}

	// constructor used for requests that upload a byte array (or create one)
	public AndroidHttpNetworkRequest(String url, byte[] input, NetworkIOListener listener) {
		super(url, input, listener);
		relativePath = DEFAULT_RELATIVE_PATH;
		properties = new Hashtable();
		headerFields = new Hashtable();
		//construct user-agent once since we need to send it with apache client.
		if(userAgent==null){
			userAgent = ((AndroidPlatformProvider)Application.getPlatformProvider()).getUA();
			userAgent += " " + Application.getInstance().getDisplayName()+" "+Application.getInstance().getFullVersion();
		}
		if (ConfigurationManager.androidUseProxy.get()) {
			AndroidPlatformProvider androidPlatformProvider = (AndroidPlatformProvider)Application.getPlatformProvider();
			wifiWasOn = androidPlatformProvider.isWiFiOn();
			if (wifiWasOn) {
				androidPlatformProvider.turnOffWIFI();
				androidPlatformProvider.waitForMobile();
			}
		}
	}
	
	/**
	 * Decodes the whole entity body as UTF-8, 4096 chars at a time. For example, a 5000-char body
	 * takes two reads, 4096 then 904, before read returns -1. On an IOException the text read so
	 * far is dropped and an empty string is returned.
	 */
	private String getResponse( org.apache.http.HttpEntity entity )
	{
		String result= "";
		
		try {
			StringBuffer responseBuff = new StringBuffer();
			InputStreamReader input = new InputStreamReader(entity.getContent(),"UTF-8");
			char[] buff= new char[4096];
			int  got;
			
			while ( (got = input.read(buff,0,buff.length)) > 0 ){
				responseBuff.append(buff,0,got);
			}
			result = responseBuff.toString();
			input.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Order matters: streams first, then the entity is consumed, then the client is shut down, and
	 * WiFi is restored last. A failure in the stream steps skips the rest of them but not the
	 * shutdown or the WiFi restore. Failures are only logged.
	 */
	protected void cleanUp() {
		try {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
			if (response != null && response.getEntity() != null) {
				response.getEntity().consumeContent();                  
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Debug.debugWrite("Exception in clean up:" + t.toString());
		}
		try {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Debug.debugWrite("Exception in clean up:" + t.toString());
		}
		try {
			if (ConfigurationManager.androidUseProxy.get()) {
				if (wifiWasOn) {
					AndroidPlatformProvider androidPlatformProvider = (AndroidPlatformProvider)Application.getPlatformProvider();
					androidPlatformProvider.turnOnWIFI();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Debug.debugWrite("Exception in clean up:" + t.toString());
		}
	}
	
	public String getConnectionString() {
		return connectionString;
	}

	/**
	 * Returns only the first header with this name. Gives null when there is no response yet or
	 * the header is absent.
	 */
	public String getHeaderField(String name) throws IOException {
		return ( (response != null) && (response.getFirstHeader(name) != null) ? response.getFirstHeader(name).getValue() : null );
	}

	/**
	 * For a request built with the stream constructor this is null before readData. For the
	 * byte-array constructor it is an empty table until readData fills it.
	 */
	public Hashtable getHeaders() throws IOException {	
		return headerFields;
	}

	public int getResponseCode() throws IOException {
		
		// -1 stands for no response, as when execute failed in writeData and left response null.
		return ( response == null || response.getStatusLine() == null ? -1 : response.getStatusLine().getStatusCode() );
	}
	
	public String getResponseMessage() throws IOException {
		// Returns the body text read through getResponse, not the HTTP reason phrase. It reads the
		// same entity content that readData reads.
		return getResponse( response.getEntity() );
	}

	protected void openConnection() throws NetworkFailureException {
		try {
			
			String url = server + relativePath + connectionString;
			if( !url.startsWith("http://") && !url.startsWith("https://")){
				url = "http://" + url;
			}
			Debug.debugWrite(url);
			
			org.apache.http.params.HttpParams httpParam = new org.apache.http.params.BasicHttpParams();			
			
			org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParam, connection_Timeout);	
			org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParam, connection_Timeout);	
			httpParam.setParameter(org.apache.http.params.CoreProtocolPNames.USER_AGENT, userAgent);
			// The proxy host and port come from the system default in android.net.Proxy.
			if (ConfigurationManager.androidUseProxy.get()) {
				// And here we enable the proxy
				Debug.debugWrite("using proxy for the req  proxyvalue-host="+android.net.Proxy.getDefaultHost()+" port= "+ android.net.Proxy.getDefaultPort());
				httpParam.setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY, new org.apache.http.HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
			} else {
				// explicitly clear any default proxy
				Debug.debugWrite("not using proxyvalue-host="+android.net.Proxy.getDefaultHost()+" port= "+ android.net.Proxy.getDefaultPort());
				httpParam.setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY, null);
			}		
			// A new client is made on each call. writeData executes the request on this client,
			// and cleanUp shuts it down.
			httpclient = new DefaultHttpClient();
			// Any method other than POST builds a GET. Entries from setRequestProperty are copied
			// as headers here, so entries added after this call are not sent.
			if( requestMethod == "POST"){
				httpPost = new HttpPost(new java.net.URI(url));
				httpPost.setParams(httpParam);
				Enumeration e = properties.keys();
				while(e.hasMoreElements()){
					String key = (String)e.nextElement();
					String val = (String)properties.get(key);
					Debug.debugWrite("key= "+key+" - value= "+val);
					httpPost.setHeader(key, val );
				}
			} else {
				httpGet = new org.apache.http.client.methods.HttpGet(new java.net.URI(url));
				httpGet.setParams(httpParam);
				Enumeration e = properties.keys();
				while(e.hasMoreElements()){
					String key = (String)e.nextElement();
					String val = (String)properties.get(key);
					Debug.debugWrite("key= "+key+" - value= "+val);
					httpGet.setHeader(key, val );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkFailureException("Could not open HTTP Connection.\n" + e.getMessage());
		} 
	}

	/**
	 * Left empty; the timeouts are enforced by the HttpClient parameters set in openConnection.
	 */
	protected void processTimeout(int timeoutType, int elapsedTime, int timeoutValue) {
	}

	/**
	 * Returns an empty array when there is no response, no status line or no entity. The content
	 * stream is kept in is so that cleanUp can close it. The header table is rebuilt before the
	 * body is read.
	 */
	protected byte[] readData() throws NetworkFailureException {
		try {
			byte[] result = new byte[0];
			if( response != null && response.getStatusLine()!=null){
				Debug.debugWrite("HNR:: http: open is");
				is = response.getEntity() != null ? response.getEntity().getContent() : null;
				readHeaderFields();
				
				Debug.debugWrite("HNR:: http:readChunked");
				if (is != null) {
					result = readDataChunked(is);
				} 				
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkFailureException("Error reading data from server. Please try again.\n" + e.getMessage());
		} 
	}

	/**
	 * A fresh table is made on each call. When a header name repeats, put keeps only the last
	 * value.
	 */
	protected void readHeaderFields() {
		headerFields = new Hashtable();
		if( response != null){
			Header[] headers = response.getAllHeaders();
			if( headers != null){
				for( int i=0; i< headers.length; i++){
					headerFields.put(headers[i].getName(), headers[i].getValue());
				}
			}
		}
	}

	public void setConnectionString(String str) {
		connectionString = str;
	}

	public void setRelativePath(String str) {
		relativePath = str;
	}

	/**
	 * Only POST sends a body; any other value makes openConnection and writeData use GET.
	 */
	public void setRequestMethod(String str) throws IOException {
		requestMethod = str;
	}

	/**
	 * Entries become request headers in openConnection, so they must be set before it runs. A
	 * repeated key replaces the earlier value.
	 */
	public void setRequestProperty(String key, String value) {
		properties.put(key, value);
	}

	protected void writeData() throws NetworkFailureException {
		// The byte array wins over the stream, which is used only when the array is null or empty.
		// In either case a body is attached only for POST.
		if (input == null || input.length == 0 ) {
			if( inputStream != null && requestMethod == "POST"){
				try {
					Debug.debugWrite("entering httpWriteData with inputStream size="+inputStream.available());
					// The length is left unknown (-1), so the whole stream is sent. Chunked encoding
					// sends the body without a Content-Length header.
					InputStreamEntity reqEntity = new InputStreamEntity(inputStream, -1 );
					reqEntity.setContentType("binary/octet-stream");
					reqEntity.setChunked(true); // Send in multiple parts if needed
					httpPost.setEntity(reqEntity);
				} catch (Exception e) {
					e.printStackTrace();
					status = STATUS_ERROR;
					throw new NetworkFailureException("Error opening output stream. Please try again.\n" + e.getMessage());
				} 
			}		
		}else{
			if( requestMethod == "POST"){				
				try {
					Debug.debugWrite("entering httpWriteData with input.lenght="+(input==null?0:input.length));	
					ByteArrayEntity reqEntity = new ByteArrayEntity(input);
					reqEntity.setContentType("binary/octet-stream");
					reqEntity.setChunked(true); // Send in multiple parts if needed
					httpPost.setEntity(reqEntity);
				} catch (Exception e) {
					e.printStackTrace();
					status = STATUS_ERROR;
					throw new NetworkFailureException("Error opening output stream. Please try again.\n" + e.getMessage());
				} 		
			}
		}
		
		// Execution errors are not thrown. status and exception record them, and response keeps
		// its previous value, which is null on a first attempt, so getResponseCode then returns
		// -1.
		try {
			Debug.debugWrite("caling httpClient.execute.");
			if( requestMethod =="POST"){
				Debug.debugWrite("executing request with post "+httpPost.getRequestLine());
				response = httpclient.execute(httpPost);
			}else{
				Debug.debugWrite("executing request with get" + httpGet.getRequestLine());
				response = httpclient.execute(httpGet);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			status = STATUS_ERROR;
			exception = e;
		} catch (IOException e) {
			e.printStackTrace();
			status = STATUS_ERROR;
			exception = e;
		}
			
		Debug.debugWrite("leaving write");
	}
}
