/*
 * Builds a call to the server's REST endpoint, sends it, and reports the result to a listener.
 * Subclasses supply the method name, the parameters, an optional body (a stream or bytes), and
 * flags for the auth token and encryption. execute assembles the query and starts an
 * HttpNetworkRequest with this object as its IO listener. OnComplete then sorts the outcome into a
 * cancel, a transport error, a server-reported exception or data for processData. For a method
 * that needs a token, a token error clears the stored session key and runs execute again.
 */
package com.welvavex.mobile.network.restapi;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.WelvavexNetworkException;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.exceptions.Exceptions;
import com.welvavex.mobile.exceptions.ExpiredAuthTokenException;
import com.welvavex.mobile.exceptions.InvalidAuthTokenException;
import com.welvavex.mobile.network.HttpNetworkRequest;
import com.welvavex.mobile.network.NetworkIOListener;
import com.welvavex.mobile.network.NetworkRequest;
import com.welvavex.mobile.security.Encryptor;
import com.welvavex.mobile.security.MD5;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.URLEncoder;
import com.welvavex.org.bouncycastle.crypto.CryptoException;
import com.welvavex.org.bouncycastle.util.encoders.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class RestAPIMethod implements NetworkIOListener {

	//Fields
	private HttpNetworkRequest networkRequest;
	/**
	 * May be null; every callback site checks it before use.
	 */
	private RestAPISuccessFailureListener listener;
	/**
	 * Set only by cancel, and never reset to false.
	 */
	private boolean canceled = false;
	
	//Constructor
	public RestAPIMethod(RestAPISuccessFailureListener listener) {
		this.listener = listener;
	}
	
	
	//Private methods
	
	private String encryptQueryString(String queryString) throws CryptoException {
		// Encrypts the whole query string, Base64-encodes the ciphertext and URL-encodes the
		// result, so the query travels as the single encryptedData parameter.
		Encryptor encryptor = new Encryptor();
		//Encrypt
		byte[] encryptedData = encryptor.encryptString(queryString);

		//Base64 encode
		String base64Encoded = MD5.toBase64(encryptedData);

		//URL Encode
		return "encryptedData="  + URLEncoder.encode(base64Encoded, "UTF8");
	}
	
	//NetworkIOListener listener methods
	public void OnComplete(NetworkRequest request) {
		Debug.debugWrite("RESTAPIMethod.onComplete()" + request.getName() + "status="
					+ request.getStatus());
		// status 7: request was canceled
		if(request.getStatus()==NetworkRequest.STATUS_CANCELLED){
			// A cancelled request ends silently, with neither a success nor a failure callback.
			return;
		}
		// status 5: request failed
		if (request.getStatus() == NetworkRequest.STATUS_ERROR && listener != null) {
			// The request's own exception text is wrapped with the localized generic network error
			// message.
			listener.onRestAPIMethodCallFailure(this, new WelvavexNetworkException(ResourceManager.getString("networkUnexpectedError"), request.getException().toString()));
		}
		else {
			// A non-null array means the server answered with an error. Element 0 is an exception
			// type code, which may be null, and element 1 is its message.
			if ( ((HttpNetworkRequest)request).scanServerResponseForException() != null) {
				String[] expResp = ((HttpNetworkRequest)request).scanServerResponseForException();
				if(expResp[0] != null){
					Debug.debugWrite("RESTAPIMethod.onComplete()" + expResp[0] +" : "+expResp[1]);
					WelvavexException te = Exceptions.getExceptionType(expResp[0], expResp[1]);
					
					Debug.debugWrite("RESTAPIMethod.onComplete() te="+te.getClass().getName());
					// Only a token error on a method that sends a token is retried. The session
					// key is emptied and its timestamp set to -1 first, so the new request does
					// not carry the rejected key.
					if((te instanceof ExpiredAuthTokenException || te instanceof InvalidAuthTokenException) && isAuthTokenRequired()){
						ConfigurationManager.sessionKey.set("");
						ConfigurationManager.sessionKeyTimeStamp.set(-1L);
						try {
							// execute builds a fresh request only when this is null, so the
							// completed request must be dropped before the retry.
							networkRequest = null;
							execute();
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onRestAPIMethodCallFailure(this, e);
							}
						}

					}
					else{
						if (listener != null) {
							listener.onRestAPIMethodCallFailure(this, te);
						}
					}
					
				}else{
					if (listener != null) {
						// With no type code there is nothing to map, so only the server's message
						// is reported.
						listener.onRestAPIMethodCallFailure(this, new WelvavexNetworkException(expResp[1]));
					}
				}
			}
			else {
				Debug.debugWrite("RAPM:OnCom");
				boolean error = false;
				try {
					// Success is reported only when processData returns normally. Any exception it
					// throws becomes a failure instead.
					processData(request.getOutput());
				}
				catch (Exception e) {
					error = true;
					Debug.debugWrite("RAPIM:: Unable to process return data: " + e);
					if (listener != null) {
						listener.onRestAPIMethodCallFailure(this, e);
					}
				} finally{
					// The response buffer is released whether or not processing succeeded.
					request.clearOutput();
				}

				if (!error) {
					if (listener != null) {
						listener.onRestAPIMethodCallSuccess(this);
					}
				}
			}
		}
}
	
	public void cancel() {
		// Does nothing before execute or after the request thread has finished, and canceled then
		// stays false.
		if(networkRequest!=null && networkRequest.isAlive()){
			canceled = true;
			networkRequest.cancel();
		}
	}

	
	//Protected methods
	protected String decryptString(String encryptedData) throws CryptoException {
		Encryptor encryptor = new Encryptor();
		// Reverses the encryption format: Base64 decode first, then decrypt to a string.
		String data = encryptor.decryptString(Base64.decode(encryptedData));
		return data;
	}
	
	//Public methods
	
	public void execute() {
		// An existing request object is reused. Only the first call, or a retry that nulled it,
		// creates a new one.
		if(networkRequest==null){
		try {
			// A body stream takes precedence over post data.
			if ( getInputStream() != null ) {
				networkRequest = (HttpNetworkRequest)Application.getPlatformProvider().createNetworkRequest(ConfigurationManager.serverUrl.get(), getInputStream(), this, null);
			}
			else {			
				networkRequest = (HttpNetworkRequest)Application.getPlatformProvider().createNetworkRequest(ConfigurationManager.serverUrl.get(), getPostData(), this, null);
			}		
		}
		catch(WelvavexNetworkException e) {
			if (listener != null) {
				listener.onRestAPIMethodCallFailure(this, e);
			}
			return;
		}
		}
		try {
			// GET is used only when there is no stream and no post data. Otherwise the request
			// keeps whatever method createNetworkRequest chose.
			if ( (getInputStream() == null) && (getPostData() == null)) {
				networkRequest.setRequestMethod( "GET" );
			}
		}
		catch (IOException e) {
			if (listener != null) {
				listener.onRestAPIMethodCallFailure(this, e);
			}
			return;
		}
		// The query is built in this order: method, authToken, then parameters. For example,
		// method getItems with parameters {id=5} and no token gives "method=getItems&id=5".
		String relativePath = "method=" + getMethodName();
		
		if ( isAuthTokenRequired() ) {
			try {
				relativePath += "&authToken=" + URLEncoder.encode(Application.getInstance().getAuthToken());
			}
			catch (Exception e) {
				if (listener != null) {
					listener.onRestAPIMethodCallFailure(this, e);
				}
				return;
			}
		}
		
		Hashtable params = getParameters();
		if ( null != params ) {
			// Hashtable enumeration order is unspecified, so parameter order in the query can
			// vary. Keys and values are cast to String.
			Enumeration keys = params.keys();
			while( keys.hasMoreElements() ) {
				String key = (String) keys.nextElement();
				String value = (String) params.get(key);
				relativePath += "&" + URLEncoder.encode(key) + "=" + URLEncoder.encode(value);
			}
		}
		
		// Encryption covers the method name and token as well, not just the parameters.
		if ( isEncryptionRequired() ) {
			try {
				relativePath = encryptQueryString(relativePath);
			}
			catch (CryptoException e) {
				if (listener != null) {
					listener.onRestAPIMethodCallFailure(this, e);
				}
				return;
			}
		}
		
		// format=binary is added after encryption, so it stays readable. The example above becomes
		// "/WebServices/Api/Rest/?method=getItems&id=5&format=binary".
		relativePath = "/WebServices/Api/Rest/"	+ "?" + relativePath + "&format=binary";
		networkRequest.setRelativePath(relativePath);
		
		// Runs asynchronously; the outcome arrives through OnComplete.
		networkRequest.start();
	}
	
	public boolean isCanceled(){
		return canceled;
	}
	//Abstract methods
	
	protected abstract Hashtable getParameters();
	protected abstract String getMethodName();
	protected abstract boolean isEncryptionRequired();
	protected abstract boolean isAuthTokenRequired();
	/**
	 * Returning null here and from getInputStream makes execute send a GET.
	 */
	protected abstract byte[] getPostData();
	protected abstract InputStream getInputStream();

	/*
	 * This method provides the instance with the http response data.
	 * @param data Data returned in the http response.
	 */
	protected abstract void processData(byte[] data) throws Exception;

}
