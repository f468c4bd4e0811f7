package com.welvavex.mobile.util;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.WelvavexNetworkException;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.exceptions.Exceptions;
import com.welvavex.mobile.exceptions.ExpiredAuthTokenException;
import com.welvavex.mobile.exceptions.InvalidAuthTokenException;
import com.welvavex.mobile.exceptions.InvalidCredentialsException;
import com.welvavex.mobile.network.HttpNetworkRequest;
import com.welvavex.mobile.security.Encryptor;
import com.welvavex.mobile.security.MD5;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.org.bouncycastle.crypto.CryptoException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The NetworkUtil class contains a variety of helper methods to support requesting data from the network
 * The implementation of the HTTP protocol is encapsulated by the HttpNetworkRequest class.
 */
public class NetworkUtil {
    /**
     * Permits one automatic restart per call. It is cleared while the retry runs and set back to
     * true once the call finishes.
     */
    private boolean allowConnectionRestart = true;

    /**
     * Creates a new instance of a NetworkUtil.
     *
     * @return a new instance of a NetworkUtil
     */
    public static NetworkUtil create() {
        return new NetworkUtil();
    }

    /**
     * The HttpNetworkRequest that this class is currently using. This value should be used very sparingly
     * and only if there is a desperate need to work with a certain parameter in the HttpNetworkRequest that is not
     * provided with the execute methods provided in this class.
     */
    private HttpNetworkRequest nr;
    private String serverResponse;

    /**
     * Encrypts the given name-value pairs
     * <p>
     * Note: the encrypted data is sent as a parameter named encryptedData.
     *
     * @param nameValuePairs The name-value pairs of parameters set as ?<name1>=<value1>&<name2>=<value2>...
     * @return the encryptedData parameter with the URL encoded, Base64 encrypted name-value pairs
     * @throws IOException
     */
    private String encryptQueryString(String nameValuePairs)
            throws IOException, CryptoException {
        //Encrypt the data
        Encryptor aEncryptor = new Encryptor();
        // The encrypted bytes are Base64 encoded and then URL encoded so characters such as + / =
        // survive the query string. The whole query travels as the single parameter encryptedData.
        return ("encryptedData=" + URLEncoder.encode(MD5.toBase64(aEncryptor.encryptString(nameValuePairs)), "UTF8"));
    }

    /**
     * Cancels the current network request
     */
    public void cancelNetworkRequest() {
        //check if a request exists and is still running (alive)
        if (nr != null && nr.isAlive()) {
            //there is already an active request, cancel it
            nr.cancel();
        }
    }

    /**
     * Connects to the server and executes the specified method, without encrypting the query string
     *
     * @param parameters The name-value pairs of parameters set as ?<name1>=<value1>&<name2>=<value2>...
     * @return the response data from the server
     * @throws WelvavexException if there is a network error or the server returned an error
     */
    public byte[] executeRemoteMethod(String parameters) throws
            IOException,
            CryptoException,
            WelvavexException {
        return executeRemoteMethod(parameters, null, null, false, null, null);
    }

    /**
     * Connects to the server and executes the specified method
     *
     * @param parameters The name-value pairs of parameters set as ?<name1>=<value1>&<name2>=<value2>...
     * @param encrypt    Whether or not to encrypt the query string, default is false
     * @return the response data from the server
     * @throws WelvavexException if there is a network error or the server returned an error
     */
    public byte[] executeRemoteMethod(String parameters, boolean encrypt) throws
            Exception {
        return executeRemoteMethod(parameters, null, null, encrypt, null, null);
    }

    /**
     * Makes a network request to the server and returns the response in binary format
     *
     * @param queryString     the query string with the name-value pairs of parameters set as ?<name1>=<value1>&<name2>=<value2>...  <b>note:</b> this value is only URL encoded when it is encrypted
     * @param requestData     the data to send with the request, or null
     * @param postData        a stream with the data to send with the request, or null. Takes precedence over requestData
     * @param encrypt         Whether or not to encrypt the query string, default is false
     * @param headersReceived A Hashtable to put the response HTTP headers that are received in. If null, no headers will be retirieved
     * @param headersToSend   A Hashtable containing the HTTP headers to send. The keys of the Hashtable should be the header names and the values should be the header values
     * @return the response data from the server
     * @throws WelvavexException if there is a network error or the server returned an error
     */
    public byte[] executeRemoteMethod(String queryString,
                                      byte[] requestData,
                                      InputStream postData,
                                      boolean encrypt,
                                      Hashtable headersReceived,
                                      Hashtable headersToSend)
            throws
            IOException,
            CryptoException,
            WelvavexException {
        byte[] ret = null;

        //cache the params for restart later if needed
        String restartQueryStr = queryString;
        byte[] restartRequestData = requestData;
        InputStream restartPostData = postData;
        Hashtable restartHeadersReceived = headersReceived;
        Hashtable restartHeadersToSend = headersToSend;
        if (postData != null && postData.markSupported()) {
            postData.mark(Integer.MAX_VALUE);
        }


        //if there is a post data stream, send it; otherwise send the byte data
        if (postData != null) {
            // When both postData and requestData are given, only the stream is passed to the
            // request.
            this.setNetworkRequest((HttpNetworkRequest) Application.getPlatformProvider().createNetworkRequest(ConfigurationManager.serverUrl.get(), postData, null, headersToSend));
        } else {
            this.setNetworkRequest((HttpNetworkRequest) Application.getPlatformProvider().createNetworkRequest(ConfigurationManager.serverUrl.get(), requestData, null, headersToSend));
        }


        //default to GET
        if (requestData == null && postData == null) {
            // GET is set only when nothing is sent. Otherwise the request keeps the method chosen
            // by the platform provider.
            nr.setRequestMethod("GET");
        }


        //set the relative path of this resource
        String relPath = "/WebServices/Api/Rest/";
        if (queryString != null) {
            if (encrypt) {
                // restartQueryStr still holds the plain text, so a retry encrypts it afresh
                // instead of encrypting twice.
                queryString = encryptQueryString(queryString);
            }
            // format=binary is added after encryption and stays readable. With a null query string
            // only the base path is requested.
            relPath = relPath + "?" + queryString + "&format=binary";
        }
        nr.setRelativePath(relPath);

        nr.start();


        try {
            // Blocks until the request thread ends. An interrupt cancels the request and ends
            // the call.
            nr.join();
        } catch (InterruptedException ie) {
            nr.cancel();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Network request interrupted");
        }

        //check if the request was cancelled and a retry was requested
        if (nr.isCancelled() && nr.restartConnection() && allowConnectionRestart) {
            try {
                if (restartPostData != null && restartPostData.markSupported()) {
                    restartPostData.reset();
                }
                // Cleared before recursing so the retried request cannot trigger yet another
                // restart.
                allowConnectionRestart = false;
                //retry this request
                return this.executeRemoteMethod(restartQueryStr, restartRequestData, restartPostData, encrypt, restartHeadersReceived, restartHeadersToSend);
            } catch (Throwable t) {
                Debug.debugWrite("NU::ERM error setting restarted request: " + t.toString());
                allowConnectionRestart = true;
                if (t instanceof IOException) throw (IOException) t;
                if (t instanceof CryptoException) throw (CryptoException) t;
                if (t instanceof WelvavexException) throw (WelvavexException) t;
                if (t instanceof RuntimeException) throw (RuntimeException) t;
                if (t instanceof Error) throw (Error) t;

                //the restarted request could not be completed, wait for the currently assigned request
                try {
                    Debug.debugWrite("NU::ERM wait for new request to finish");
                    // nr may already have been replaced by setNetworkRequest inside the failed
                    // retry, so this waits on whichever request is current.
                    nr.join();
                    Debug.debugWrite("NU::ERM new request finished");
                } catch (InterruptedException ie) {
                }
            }
        }

        // Re-enables restarts for the next call on this instance.
        allowConnectionRestart = true;

        //if there is a network error (status 5)
        if (nr.getStatus() == HttpNetworkRequest.STATUS_ERROR) {
            // This message is used when the request recorded no exception.
            String exceptionMessage = "No Network Available!";
            String exceptionDetail = null;

            Throwable responseException = nr.getException();
            if (responseException != null) {
                exceptionMessage = responseException.getMessage();
                exceptionDetail = responseException.toString();
            }

            Debug.debugWrite("Network error: " + exceptionDetail);
            throw new WelvavexNetworkException(exceptionMessage, exceptionDetail);
        } else {
            ret = nr.getOutput();
        }

        //if headers need to be put into the hashtable
        if (headersReceived != null) {
            //put the header received into the hashtable
            Enumeration keys = nr.getHeaders().keys();
            // Copies every response header into the caller's table, replacing any entry with the
            // same name.
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                headersReceived.put(key, nr.getHeaders().get(key));
            }
        }


        Debug.debugWrite("NetworkUtil.execute()  responseCode=" + nr.getResponseCode());
        // A server error is recognised only when the code is not 200 and the X-WelvavexException
        // header is present. Other non-200 responses return their body as usual.
        if (nr.getResponseCode() != 200 && nr.getHeaderField("X-WelvavexException") != null)
        {
            //there was an error, read it into a WelvavexException and throw it
            ByteArrayInputStream bais = new ByteArrayInputStream(ret);
            DataInputStream inException = new DataInputStream(bais);
            String exceptionTypeString = "";
            String exceptionMessage = ResourceManager.getString("errorUnexpected");
            try {
                try {
                    //read the exception type and message
                    exceptionTypeString = inException.readUTF();
                    exceptionMessage = inException.readUTF();
                } catch (IOException ioe) {
                    //keep the defaults if the exception could not be read
                }

                WelvavexException exception = Exceptions.getExceptionType(exceptionTypeString, exceptionMessage);
                Debug.debugWrite("NetworkUtil.execute() 169 ex=" + exception.getClass().getName());
                // Thrown inside the try so the catch clauses below can act on the specific
                // subtype.
                throw exception;
            } catch (ExpiredAuthTokenException eate) {
                Debug.debugWrite("ExpiredAuthTokenException in networkUtil");
                // An expired or invalid token clears the stored session key and timestamp and
                // fetches a new token. The caller still receives the original exception.
                ConfigurationManager.sessionKey.set(""); // removing the saved session key from the config (disk space)
                ConfigurationManager.sessionKeyTimeStamp.set(-1L);
                Application.getInstance().getAuthToken(); // attempting to get and save a new session key
                throw eate;
            } catch (InvalidAuthTokenException iate) {
                Debug.debugWrite("InvalidAuthTokenException in networkUtil");
                iate.printStackTrace();
                ConfigurationManager.sessionKey.set(""); // removing the saved session key from the config (disk space)
                ConfigurationManager.sessionKeyTimeStamp.set(-1L);
                Application.getInstance().getAuthToken(); // attempting to get and save a new session key
                throw iate;
            } catch (InvalidCredentialsException ice) {
                Debug.debugWrite("InvalidCredentialsException in networkUtil");
                ice.printStackTrace();
                // Invalid credentials clear the session the same way but do not request a new
                // token.
                ConfigurationManager.sessionKey.set(""); // removing the saved session key from the config (disk space)
                ConfigurationManager.sessionKeyTimeStamp.set(-1L);
                throw ice;
            } catch (WelvavexException e) {
                throw e;
            } finally {
                try {
                    // Runs on every path, including the rethrows above.
                    inException.close();
                    bais.close();
                } catch (IOException ioex) {
                    //close exceptions can be ignored
                }
            }
        }

        return ret;
    }

    /**
     * Connects to the server and executes the specified method
     *
     * @param parameters The name-value pairs of parameters set as ?<name1>=<value1>&<name2>=<value2>...
     * @param requestData the data to send with the request, or null
     * @param encrypt    Whether or not to encrypt the query string, default is false
     * @return the response data from the server
     * @throws WelvavexException if there is a network error or the server returned an error
     */
    public byte[] executeRemoteMethod(String parameters, byte[] requestData, boolean encrypt) throws
            Exception {
        return executeRemoteMethod(parameters, requestData, null, encrypt, null, null);
    }

    /**
     * Returns the HttpNetworkRequest currently used by this instance.
     *
     * @return the HttpNetworkRequest currently used by this instance
     */
    public HttpNetworkRequest getNetworkRequest() {
        return nr;
    }

    /**
     * Sets the network request
     *
     * @param request the network request
     */
    public void setNetworkRequest(HttpNetworkRequest request) {
        this.nr = request;
    }
}
