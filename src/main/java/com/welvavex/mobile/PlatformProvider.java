package com.welvavex.mobile;

import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.file.RecordStoreException;
import com.welvavex.mobile.file.RecordStoreNotFoundException;
import com.welvavex.mobile.media.MediaPlayer;
import com.welvavex.mobile.network.NetworkIOListener;
import com.welvavex.mobile.network.NetworkRequest;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.widgets.CustomTextBoxWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The services of the platform the application runs on: images, files, record stores, network
 * requests, media and device information. {@link Application#getPlatformProvider()} hands out
 * the one in use.
 */
public interface PlatformProvider {

	/**
	 * Stops the platform's services and ends the application.
	 */
	public void closeApp();

	/**
	 * @param resourceName
	 *            name of an image resource
	 */
	public ImageWrapper createImage(String resourceName) throws IOException;

	/**
	 * @return a blank image of the size
	 */
	public ImageWrapper createImage(int width, int height);

	/**
	 * @return the image encoded in the bytes
	 */
	public ImageWrapper createImage(byte[] buffer, int offset, int length);

	/**
	 * @return the image of the ARGB pixels
	 */
	public ImageWrapper createImage(int[] rgb, int width, int height, boolean processAlpha);

	/**
	 * Creates an HTTP request to the server.
	 * 
	 * @param url
	 *            the server, host[:port]
	 * @param data
	 *            the request, query and body
	 * @param listener
	 *            told when the request completes
	 * @param headers
	 *            extra request headers, or null
	 */
	public NetworkRequest createNetworkRequest(String url, byte[] data,
			NetworkIOListener listener, Hashtable headers) throws WelvavexNetworkException;

	/**
	 * Creates an HTTP request to the server whose body is read from a stream.
	 */
	public NetworkRequest createNetworkRequest(String url, InputStream is,
			NetworkIOListener listener, Hashtable headers) throws WelvavexNetworkException;

	public void deleteFile(String filePath) throws IOException;

	public void deleteRecordStore(String name) throws RecordStoreNotFoundException,
			RecordStoreException;

	public boolean fileExists(String fileName) throws IOException;

	/**
	 * Gives a short haptic feedback.
	 */
	public void generateTactileFeedback();

	public String getAppLicenseKey(String licenseFilename);

	public String getCarrier();

	public String getDeviceId();

	public String getDeviceName();

	public DisplayScreen getDisplayScreen();

	public byte[] getFile(String fileName) throws IOException;

	public InputStream getFileAsInputStream(String fileName) throws IOException;

	public long getFileSize(String fileName) throws IOException;

	public GraphicsWrapper getGraphicsWrapper(ImageWrapper image);

	/**
	 * @return the factor from a font's size to its line height
	 */
	public double getHeightMultiplier();

	public String getManufacturerName();

	public MediaPlayer getMediaPlayer();

	public long getModificationDate(String fileName) throws IOException;

	/**
	 * @return the file path behind a platform URI
	 */
	public String getNativeFileName(String uri);

	public String getPhoneNumber();

	/**
	 * @param key
	 *            "Build-label", "Build-time", "MIDlet-Version", "firmware"...
	 * @return the property, or null if the platform has none
	 */
	public String getProperty(String key);

	public InputStream getResource(String resourceName);

	/**
	 * Lets the user edit the text of a text box with the platform's own input.
	 * 
	 * @return the text entered
	 */
	public String getTextInput(CustomTextBoxWidget textBox);

	/**
	 * Sets the settings the platform decides, at every start.
	 */
	public void initConfigSettings();

	/**
	 * @return true if the platform opened the URL
	 */
	public boolean launchUrl(String url);

	/**
	 * Adds the paths of the folders in a folder to a vector.
	 */
	public void listDirectories(String path, Vector directories) throws IOException;

	public Vector listFiles(String directoryName) throws IOException;

	public String[] listRecordStores();

	public RecordStore openRecordStore(String name, boolean createIfNecessary)
			throws RecordStoreNotFoundException, RecordStoreException;

	public boolean supportsTouchEvents();

	/**
	 * Sets the modification time of a file to now.
	 */
	public void touchFile(String filePath);

	/**
	 * Uploads a video to YouTube.
	 * 
	 * @return the YouTube id of the video
	 */
	public String uploadToYoutube(String filePath, int mediaType, double latitude,
			double longitude, String username, String title) throws WelvavexException;

	public void vibrate(int milliseconds);

	public void writeFile(String fileName, byte[] data) throws IOException;
}
