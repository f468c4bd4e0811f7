package com.welvavex.mobile.network;

import com.welvavex.mobile.ui.resources.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * HttpNetworkRequest provides access to the Http connection. It defines a set
 * of methods that can called on the underlying connection of the device. It is
 * a platform independent interface and the methods are abstract. Platform
 * implementation will provide access to the device specific connection.
 * 
 */
public abstract class HttpNetworkRequest extends NetworkRequest
{
    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_GET = "GET";

    /*
     * used in the case of http requests that need to restart the connection If
     * the connection needs to be restarted set this value to true
     */
    protected boolean restartConnection;

    /**
     * Constructs a request that sends its data from a stream.
     */
    public HttpNetworkRequest(String url, InputStream dataStream, NetworkIOListener listener)
    {
        super(url, dataStream, listener);
    }

    protected HttpNetworkRequest(String url, byte[] dataArray, NetworkIOListener listener)
    {
        super(url, dataArray, listener);
    }

    protected HttpNetworkRequest(String url, boolean sendUsingStream, byte[] dataArray, NetworkIOListener listener)
    {
        super(url, sendUsingStream, dataArray, listener);
    }

    /**
     * Gets the header information as a Hashtable
     * 
     * @return Hashtable of Strings
     * @throws IOException
     */
    public abstract Hashtable getHeaders() throws IOException;

    /**
     * Gets the response code from the connection
     * 
     * @return int containing the response code
     * @throws IOException
     */
    public abstract int getResponseCode() throws IOException;

    /**
     * Gets the response message from the connection
     * 
     * @return String containing the response message sent when a response code
     *         is sent.
     * @throws IOException
     */
    public abstract String getResponseMessage() throws IOException;

    /**
     * Gets a header from the response
     * 
     * @param name
     *            name of the header whose value is to be retrieved
     * @return String containing the value of named header or null if no header
     *         of given name exists
     * @throws IOException
     */
    public abstract String getHeaderField(String name) throws IOException;

    public abstract void setRequestProperty(String key, String value);
    
    public abstract void setRequestMethod(String method) throws IOException;

    public abstract void setConnectionString(String server);

    public abstract String getConnectionString();

    public abstract void setRelativePath(String path);
    
    /**
     * Returns null when no error is found or when reading fails. Returns {exception name, message}
     * when the X-WelvavexException header is present, and {null, message} for an unexpected HTTP
     * code.
     */
    public String[] scanServerResponseForException()
    {
        String ID_LINE = "X-WelvavexException";
        String[] returnVal = null;
        try
        {
            // The header's presence alone decides. The bytes from getOutput must then start with
            // two strings in DataOutputStream.writeUTF format.
            if (getHeaderField(ID_LINE) != null)
            {
            	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.getOutput());
                DataInputStream in = new DataInputStream(byteArrayInputStream);
                try
                {
                    String exceptionName = in.readUTF();
                    String errorMessage = in.readUTF();
                    // Built only after both reads succeed, so a short or malformed body leaves the
                    // result null rather than half filled.
                    returnVal = new String[2];
                    returnVal[0] = exceptionName;
                    returnVal[1] = errorMessage;
                }
                finally
                {
                	// Close failures are ignored so they don't replace the result or the read
                	// exception.
                	try
                    {
                        in.close();
                        byteArrayInputStream.close();
                    }
                    catch (IOException ignore)
                    {
                    }
                }
            }
            else
            {
                int code = getResponseCode();
                // 0 == Not set; 200 == OK ;
                if (code != 0 && code != 200)
                {
                    String serverConnectionErrorLabel = ResourceManager.getString("serverConnectionError");
                    String httpCodeLabel = ResourceManager.getString("httpCode");
                    // Element 0 stays null for HTTP errors, which tells them apart from server
                    // exceptions. The two labels are joined with no separator.
                    returnVal = new String[2];
                    returnVal[1] = serverConnectionErrorLabel +
                                   httpCodeLabel +
                                   ": " +
                                   code;
                }
            }
        }
        catch (IOException ignore)
        {
        }
        return returnVal;
    }

    public boolean restartConnection()
    {
        return restartConnection;
    }

}
