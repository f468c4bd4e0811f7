/*
 * Supplies the Android side of the platform services the rest of the application calls: images
 * built from assets, streams, bytes or pixel arrays, HTTP requests, files reached by path or
 * through a content resolver, SQLite-backed record stores, telephony and build details, and Wi-Fi
 * and mobile network control. It holds the activity, the Android application and the display
 * screen passed in at construction. The activity supplies system services, the content resolver
 * and intents, while the application supplies the asset manager. The constructor opens the SQLite
 * database that the record store methods delegate to. Several methods return fixed values or do
 * nothing here.
 */
package com.welvavex.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.welvavex.mobile.DisplayScreen;
import com.welvavex.mobile.PlatformProvider;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.WelvavexNetworkException;
import com.welvavex.mobile.android.file.SQLiteRecordStore;
import com.welvavex.mobile.android.media.AndroidMediaPlayer;
import com.welvavex.mobile.android.network.AndroidHttpNetworkRequest;
import com.welvavex.mobile.android.network.AndroidHttpProgressNetworkRequest;
import com.welvavex.mobile.android.ui.AndroidImageWrapper;
import com.welvavex.mobile.android.ui.AndroidScreen;
import com.welvavex.mobile.android.utilities.AndroidYoutubeUploadHelper;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.file.RecordStoreException;
import com.welvavex.mobile.file.RecordStoreNotFoundException;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.media.MediaPlayer;
import com.welvavex.mobile.network.NetworkIOListener;
import com.welvavex.mobile.network.NetworkRequest;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.TextInputFactory;
import com.welvavex.mobile.ui.widgets.CustomTextBoxWidget;
import com.welvavex.mobile.ui.widgets.NativeItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * @see PlatformProvider
 */

public class AndroidPlatformProvider implements PlatformProvider {

	/**
	 * Static, so it is shared by every provider instance and created at most once, by reflection,
	 * the first time a provider is built.
	 */
	private static MediaPlayer mediaPlayer = null;

	/**
	 * A projection for getNativeFileName
	 */
	private static final String[] DATA_PATH_PROJECTION = { MediaStore.MediaColumns.DATA };

	/**
	 * Source of system services, the content resolver, package details and started intents;
	 * closeApp finishes it.
	 */
	private Activity activity;
	/**
	 * Display screen singleton
	 */
	private DisplayScreen display;

	/**
	 * Application Singleton
	 */
	private Application application;

	// drop down stuff
	private NativeItem currentNativeItem;

	public AndroidPlatformProvider(final Application parentFrame, final Activity activity,
			final AndroidScreen displayScreen) throws RecordStoreException {
		this.application = parentFrame;
		this.display = displayScreen;
		this.activity = activity;
		// Opens the database before anything else, so a failure here propagates as
		// RecordStoreException and no media player is loaded.
		SQLiteRecordStore.openDB(activity);
		try {
			if (mediaPlayer == null) {
				// Loaded by class name; any Throwable while loading or instantiating is swallowed
				// and leaves the field null, so the next construction tries again.
				mediaPlayer = (MediaPlayer) Class.forName(
						"com.welvavex.mobile.media.MidpMediaPlayer").newInstance();
			}
		} catch (Throwable e) {

		}

	}

	public void closeApp() {
		try {
			// Location cleanup errors are only logged, and the finally block finishes the activity
			// even when cleanup throws.
			LocationManager.destroyAll();
		} catch (final Exception e) {
			Debug.debugWrite("APP closeApp ex " + e.getMessage(), true);
		} finally {
			this.activity.finish();
		}

	}

	public ImageWrapper createImage(final int width, final int height) {
		// ARGB_4444 stores each pixel in two bytes, so a 32x32 image takes 2048 bytes.
		return new AndroidImageWrapper(Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444));
	}

	public ImageWrapper createImage(final InputStream inputStream) throws IOException {
		return new AndroidImageWrapper(inputStream);
	}

	public ImageWrapper createImage(final String resourceName) throws IOException {
		final InputStream is = getResource(resourceName);
		// getResource returns null on any asset error, so a missing asset yields a blank 32x32
		// image instead of an exception.
		if (is == null) {
			return createImage(32, 32);
		}
		return new AndroidImageWrapper(is);
	}

	public ImageWrapper createImage(final byte[] buffer, final int offset, final int length) {

		return new AndroidImageWrapper(BitmapFactory.decodeByteArray(buffer, offset, length));

	}

	public ImageWrapper createImage(final byte[] pngImage, final int imageOffset,
			final int imageLength, final int option) {
		// The option argument is ignored; decoding is the same as the three-argument form.
		return createImage(pngImage, imageOffset, imageLength);
	}

	public ImageWrapper createImage(final int[] rgb, final int width, final int height,
			final boolean processAlpha) {
		// processAlpha is ignored; rgb must hold at least width*height colours, read row by row.
		return new AndroidImageWrapper(Bitmap.createBitmap(rgb, width, height,
				Bitmap.Config.ARGB_4444));
	}

	public NetworkRequest createNetworkRequest(final String url, final InputStream is,
			final NetworkIOListener listener, final Hashtable headers)
			throws WelvavexNetworkException {
		boolean progress = false;
		try {
			// A progress-reporting request is chosen only when headers maps "progress" to the
			// string "true"; a null map throws inside the try and falls back to the plain request.
			// The headers are used for this choice only and are not handed to the request.
			progress = "true".equals(headers.get("progress"));
		} catch (final Exception e) {
		}
		if (progress) {
			return new AndroidHttpProgressNetworkRequest(url, is, listener);
		}
		return new AndroidHttpNetworkRequest(url, is, listener);
	}

	public NetworkRequest createNetworkRequest(final String url, final byte[] data,
			final NetworkIOListener listener, final Hashtable headers)
			throws WelvavexNetworkException {
		boolean progress = false;
		try {
			// Same progress selection as the stream variant, here for a byte-array body.
			progress = "true".equals(headers.get("progress"));
		} catch (final Exception e) {
		}
		if (progress) {
			return new AndroidHttpProgressNetworkRequest(url, data, listener);
		}
		return new AndroidHttpNetworkRequest(url, data, listener);
	}

	/**
	 * Deletes children depth first and returns only whether dir itself was removed; a nested
	 * failure leaves dir non-empty, so that final delete then returns false. Passed a plain file,
	 * listFiles gives null and the file is simply deleted.
	 */
	public boolean deleteDirectory(final File dir) {
		if (dir.exists()) {
			final File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (dir.delete());
	}

	/**
	 * delete file on file system
	 * 
	 * @param filePath
	 */
	public void deleteFile(final String filePath) {
		// Strings starting with "content" are treated as content URIs and removed through the
		// resolver; anything else is a filesystem path, and directories are removed recursively.
		if (filePath.startsWith("content")) {
			final ContentResolver cr = activity.getContentResolver();
			cr.delete(Uri.parse(filePath), null, null);
		} else {

			final File file = new File(filePath);
			if (file.isDirectory()) {
				deleteDirectory(file);
			} else {
				file.delete();
			}
		}
	}

	/**
	 * Deletes file(RecordStore) from device.
	 * 
	 * @param name
	 *            name of the RecordStore to delete
	 * @throws RecordStoreNotFoundException
	 *             if RecordStore is not found
	 * @throws RecordStoreException
	 *             if error happens while file(RecordStore) creating
	 */
	public void deleteRecordStore(final String name) throws RecordStoreNotFoundException,
			RecordStoreException {
		try {
			SQLiteRecordStore.deleteRecordStore(name);
		} catch (final RecordStoreNotFoundException e) {
			// The not-found case is caught first so it keeps its own type when rewrapped; other
			// store errors are rewrapped as RecordStoreException.
			throw new RecordStoreNotFoundException(e);
		} catch (final RecordStoreException e) {
			throw new RecordStoreException(e);
		}
	}

	public boolean fileExists(final String fileName) {
		final File file = new File(fileName);
		return file.exists();
	}

	public void generateTactileFeedback() {

	}

	public Activity getActivity() {
		return this.activity;
	}

	public String getAppLicenseKey(final String licenseFilename) {
		return null;
	}

	public String getAuthenticationConnectionString() {

		return "";
	}

	public String getCarrier() {
		final TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String carrier = telephonyManager.getNetworkOperatorName();

		return carrier;
	}

	/**
	 * Returns the Android application passed to the constructor, not the activity.
	 */
	public Context getContext() {
		return this.application;
	}

	public NativeItem getCurrentNativeItem() {
		return this.currentNativeItem;
	}

	public String getDeviceId() {
		final TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String deviceID = telephonyManager.getDeviceId();
		return deviceID;
	}

	public String getDeviceName() {

		return android.os.Build.MODEL;
	}

	public DisplayScreen getDisplayScreen() {
		return display;
	}

	/**
	 * Returns contents of requested file.
	 * 
	 * @param fileName
	 *            to be get in platform with path
	 * @return contents of requested file as byte[]
	 * @throws IOException
	 */
	public byte[] getFile(final String fileName) throws IOException {
		byte buffer[] = null;
		final File file = new File(fileName);
		// A path naming an existing regular file is checked first and read whole into a buffer
		// sized to the file length.
		if (file.isFile()) {
			final FileInputStream is = new FileInputStream(file);
			try {
				buffer = new byte[(int) file.length()];
				is.read(buffer);
			} finally {
				is.close();
			}
			Debug.debugWrite("APP.getFile() buffer length=" + buffer.length);
		} else if (fileName.startsWith("content") || fileName.startsWith("file://")) {
			final ContentResolver cr = activity.getContentResolver();
			final InputStream is = cr.openInputStream(Uri.parse(fileName));
			try {
				Debug.debugWrite("is.available=" + is.available());
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				final byte[] chunk = new byte[4096];
				int n;
				while ((n = is.read(chunk)) != -1) {
					bos.write(chunk, 0, n);
				}
				buffer = bos.toByteArray();
			} finally {
				is.close();
			}
			Debug.debugWrite("APP.getFile() content buffer length=" + buffer.length);
		} else {
			Debug.debugWrite("getFile(" + fileName + ") is unable to get content!!");
		}
		return buffer;
	}

	public InputStream getFileAsInputStream(final String fileName) throws IOException {
		InputStream is = null;
		final File file = new File(fileName);
		// Same precedence as getFile: an existing regular file, then a content or file URI,
		// otherwise null. The caller owns and must close the returned stream.
		if (file.isFile()) {
			is = new FileInputStream(file);
		} else if (fileName.startsWith("content") || fileName.startsWith("file://")) {
			final ContentResolver cr = activity.getContentResolver();
			is = cr.openInputStream(Uri.parse(fileName));
		}
		return is;
	}

	public long getFileSize(final String fileName) throws IOException {
		// Stays -1 for anything that is not an existing regular file, including content URIs.
		long size = -1;
		final File file = new File(fileName);
		if (file.isFile()) {
			size = file.length();
		}
		return size;
	}

	public GraphicsWrapper getGraphicsWrapper(final ImageWrapper image) {
		return null;
	}

	/**
	 * Returns GregorianCalendar for the android
	 * 
	 * @param year
	 *            the value used to set the YEAR calendar field.
	 * @param month
	 *            the value used to set the MONTH calendar field.
	 * @param date
	 *            the value used to set the DATE calendar field.
	 * @param hrs
	 *            the value used to set the HOUR_OF_DAY calendar field.
	 * @param min
	 *            the value to used to set the MINUTE calendar field.
	 * @param sec
	 *            the value to used to set the SECOND calendar field.
	 * @return GregorianCalendar for the android
	 */
	public Calendar getGregorianCalendarInstance(final int year, final int month, final int date,
			final int hrs, final int min, final int sec) {
		// month is zero-based as in Calendar, so 0 means January; hrs is on the 24-hour clock.
		return new GregorianCalendar(year, month, date, hrs, min, sec);
	}

	public Calendar getGregorianCalendarInstance(final TimeZone tz) {
		// A null time zone gives a calendar in the default time zone.
		return (tz == null) ? new GregorianCalendar() : new GregorianCalendar(tz);
	}

	/**
	 * Get the display height multiplier factor used to convert icon sizes for
	 * take into account the dpi and aspect ratio of the phone display.
	 * 
	 * @return A double indicating the multiplier factor.
	 */
	public double getHeightMultiplier() {
		// Fixed value, whatever the actual display.
		return 1.8;
	}

	public String getLocale() {
		// System.getProperty returns null when this property is not set.
		return System.getProperty("microedition.locale");
	}

	public String getManufacturerName() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * @return instance of MediaPlayer.
	 */
	public MediaPlayer getMediaPlayer() {
		// Builds a new AndroidMediaPlayer on each call.
		return new AndroidMediaPlayer();
	}

	/**
	 * Returns modification date of requested file.
	 * 
	 * @param fileName
	 *            to be checked with path
	 * @return millis as a long
	 * @throws IOException
	 */
	public long getModificationDate(final String fileName) throws IOException {
		final File f = new File(fileName);
		// File.lastModified returns 0 when the file does not exist or cannot be read.
		final long mInfo = f.lastModified();
		return mInfo;
	}

	/**
	 * Get the absolute path on the filesystem from the Uri
	 * 
	 * @param uriString
	 * @return the file path or null
	 */
	public String getNativeFileName(final String uriString) {
		String path = null;
		Cursor cursor = null;
		try {
			final Uri uri = Uri.parse(uriString);
			// Asks the content resolver for the MediaStore DATA column of this URI; only the first
			// row is read, and a missing cursor or empty result leaves path null.
			cursor = this.activity.getContentResolver().query(uri, DATA_PATH_PROJECTION, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} finally {
			// The cursor is closed in finally so it is released even when reading the row throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;

	}

	public String getPackageSize() {
		return null;
	}

	/**
	 * @return the line 1 phone number reported by the TelephonyManager
	 */
	public String getPhoneNumber() {

		final TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String phoneNumber = telephonyManager.getLine1Number();
		return (phoneNumber);
	}

	public String getProperty(final String property) {
		String retval = null;
		// Only four keys are recognised; any other key returns null. Build-label joins the
		// configured label and the device model with a hyphen.
		if ("Build-label".equals(property)) {
			retval = ConfigurationManager.buildLabel.get() + "-" + getDeviceName();
		} else if ("Build-time".equals(property)) {
			retval = ConfigurationManager.buildTime.get();
		} else if ("MIDlet-Version".equals(property)) {
			try {
				// The version name comes from the installed package; if the package manager cannot
				// find it, the configured app version is used instead.
				final PackageInfo pInfo = this.activity.getPackageManager().getPackageInfo(
						this.activity.getPackageName(), 0);
				retval = pInfo.versionName;
			} catch (final PackageManager.NameNotFoundException e) {
				retval = ConfigurationManager.appVersion.get();
			}
		} else if ("firmware".equals(property)) {
			retval = Build.VERSION.RELEASE;
		}
		return retval;
	}

	public InputStream getResource(final String resourceName) {
		String rName;
		InputStream retval = null;
		// Asset paths are relative, so one leading slash is dropped: "/img/a.png" becomes
		// "img/a.png".
		if (resourceName.startsWith("/")) {
			rName = resourceName.substring(1);
		} else {
			rName = resourceName;
		}

		try {

			// Any failure is printed and null is returned, which callers such as createImage treat
			// as a missing resource.
			retval = this.application.getAssets().open(rName);

		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Get the resource file as an AssetFileDescriptor
	 * 
	 * @param resourceName
	 * @return
	 */
	public AssetFileDescriptor getResourceFd(final String resourceName) {
		String rName;
		AssetFileDescriptor retval = null;
		// Same leading-slash handling as getResource; an error is printed and null returned.
		if (resourceName.startsWith("/")) {
			rName = resourceName.substring(1);
		} else {
			rName = resourceName;
		}

		try {

			retval = this.application.getAssets().openFd(rName);

		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return retval;
	}

	public String getTextInput(final CustomTextBoxWidget textBox) {
		String text = null;
		try {
			// The text input is created by class name; any exception is logged and null returned.
			text = TextInputFactory.createTextInput(
					"com.welvavex.mobile.android.ui.AndroidTextInput", textBox);
		} catch (final Exception e) {
			Debug.debugWrite(e.toString());
		}

		return text;
	}

	public String getUA() {
		// Joins carrier, manufacturer and model with single spaces.
		final StringBuffer returnedString = new StringBuffer();
		returnedString.append(getCarrier());
		returnedString.append(" ");
		returnedString.append(getManufacturerName());
		returnedString.append(" ");
		returnedString.append(getDeviceName());
		return returnedString.toString();

	}

	@SuppressWarnings("deprecation")
	public void initConfigSettings() {
		// Selects the key mapping and GPS type for this platform, then roots the map cache
		// directories on external storage.
		Keys.remapKeys("android");
		ConfigurationManager.gpsType.set("android");
		ConfigurationManager.Maps.mapCacheRoot.set(Environment.getExternalStorageDirectory()
				+ "/.Welvavex/Maps/");
		ConfigurationManager.Maps.oldMapCacheRoot.set(Environment.getExternalStorageDirectory()
				+ "/WelvavexMapCache/");
		ConfigurationManager.Maps.userMapCache.set(Environment.getExternalStorageDirectory()
				+ "/WelvavexUserMaps/");
		ConfigurationManager.Maps.cachingAvailable.set(true);
		Debug.debugWrite("map root:" + ConfigurationManager.Maps.mapCacheRoot.get());
	}

	/**
	 * @return true if running in simulator
	 */
	public boolean isSimulator() {
		return false;
	}

	public boolean isWiFiOn() {
		final ConnectivityManager conn = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Wi-Fi counts as on only when the network is available and in the CONNECTED state.
		return info.isAvailable() && info.getState() == NetworkInfo.State.CONNECTED;
	}

	public boolean launchUrl(final String url) {

		Debug.debugWrite("launchURl " + url);
		final Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		// Starts a VIEW intent for the URL; the method returns false even after starting it.
		this.activity.startActivity(intent);
		return false;
	}

	/**
	 * Lists all directories from filesystem and adds their names to
	 * <code>directories</code>
	 * 
	 * @param directories
	 *            vector will contain directories names
	 */
	public void listDirectories(final String inputPath, final Vector directories)
			throws IOException {
		Debug.debugWrite("listDirectories() directoryPath=" + inputPath);
		final File directoryPath = new File(inputPath);
		// Only subdirectories pass the filter; listFiles returns null when the path is not a
		// readable directory, and then nothing is added.
		final File[] directoriesFile = directoryPath.listFiles(new FileFilter() {
			public boolean accept(final File pathname) {
				return pathname.isDirectory();
			}
		});
		if (directoriesFile != null) {
			for (int i = 0; i < directoriesFile.length; i++) {
				// Appends to the caller's vector, each entry a canonical path ending in a slash.
				directories.addElement(directoriesFile[i].getCanonicalPath() + "/");
			}
		}
		// The logged count is the vector's total size, including entries it already held.
		Debug.debugWrite("listDirectories() Found " + directories.size()
				+ " directories in '" + inputPath + "'");
	}

	/**
	 * Lists files from specified filesystem and adds their names to
	 * <code>files</code> vector
	 * 
	 * @param directoryName
	 *            name of directory where to find files
	 * @return vector with fils in specified filsystem.
	 * @throws IOException
	 */
	public Vector listFiles(final String directoryName) throws IOException {

		final Vector files = new Vector();
		final File directoryPath = new File(directoryName);
		// Only regular files are collected, as canonical paths without a trailing slash, into a
		// new vector; a path that cannot be listed gives an empty one.
		final File[] filesFile = directoryPath.listFiles();
		if (filesFile != null) {
			for (int i = 0; i < filesFile.length; i++) {
				if (filesFile[i].isFile()) {
					files.addElement(filesFile[i].getCanonicalPath());
				}
			}
		}
		Debug.debugWrite("Found " + files.size() + " files in '" + directoryName + "'");
		return files;
	}

	public String[] listRecordStores() {
		return SQLiteRecordStore.listRecordStores();

	}

	public void openNativeItem(final NativeItem nativeItem) {
		// Stores the item before starting NativeItemActivity so it can be fetched through
		// getCurrentNativeItem; the result returns to this activity's onActivityResult with
		// request code 1000.
		setCurrentNativeItem(nativeItem);
		final Intent intent = new Intent(this.activity, com.welvavex.mobile.android.NativeItemActivity.class);
		this.activity.startActivityForResult(intent, 1000);

	}

	/**
	 * Opens record store and returns reference to it.
	 * 
	 * @param name
	 *            name of record store to be opened
	 * @param createIfNecessary
	 *            true if want to create record store if it is not exists
	 * @return a RecordStore object that encapsulates access to a RMS (record
	 *         store)
	 * @throws RecordStoreNotFoundException
	 *             if the record store could not be found
	 * @throws RecordStoreException
	 *             if some error occured
	 * @see RecordStore#openRecordStore
	 */
	public RecordStore openRecordStore(final String name, final boolean createIfNecessary)
			throws RecordStoreNotFoundException, RecordStoreException {
		try {
			// Same rewrapping as deleteRecordStore, with the not-found case caught first.
			return SQLiteRecordStore.openRecordStore(name, createIfNecessary);
		} catch (final RecordStoreNotFoundException e) {
			throw new RecordStoreNotFoundException(e);
		} catch (final RecordStoreException e) {
			throw new RecordStoreException(e);
		}
	}

	public void setCurrentNativeItem(final NativeItem currentNativeItem) {
		this.currentNativeItem = currentNativeItem;
	}

	public void setSuppressVibrate(final boolean suppressVibrate) {
	}

	public boolean supportsDeviceId() {
		return false;
	}

	public boolean supportsTouchEvents() {
		return true;
	}

	/**
	 * @param sPath
	 * @throws FileNotFoundException
	 */
	public int totalNumberOfFilesInDirectory(final String sPath) throws FileNotFoundException {
		final File dir = new File(sPath);
		// listFiles returns null when the path is not a readable directory, which is reported as
		// FileNotFoundException; the count includes subdirectories.
		final File[] files = dir.listFiles();
		if (files == null) {
			throw new FileNotFoundException("Unable to find " + sPath);
		}

		return files.length;

	}

	public void touchFile(final String filePath) {
		final File testFile = new File(filePath);
		// Only existing regular files get the current time as their modification date; a missing
		// file is not created.
		if (testFile.isFile()) {
			testFile.setLastModified(System.currentTimeMillis());
		}
	}

	public void turnOffWIFI() {
		int attempts = 0;
		final ConnectivityManager conn = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Disables Wi-Fi only when it is connected; otherwise it just logs that it is already off.
		if (info.isAvailable() && info.getState() == NetworkInfo.State.CONNECTED) {
			final WifiManager manager = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);
			manager.setWifiEnabled(false);
			Debug.debugWrite("WIFI was on.. Switched it off");
		} else {

			Debug.debugWrite("WIFI is switched off already");

		}
		// Polls every 500 ms for at most 5 attempts, about 2.5 seconds. If the link drops after
		// the second poll, attempts is 2 and the final check reports success.
		while (info.isAvailable() && info.getState() == NetworkInfo.State.CONNECTED
				&& attempts < 5) {
			try {
				Thread.sleep(500);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			attempts++;
		}
		// Failure is reported only when all 5 attempts ran and the link is still connected.
		if (attempts == 5 && info.isAvailable() && info.getState() == NetworkInfo.State.CONNECTED) {
			Debug.debugWrite("WIFI could not be disabled");
		} else {
			Debug.debugWrite("WIFI Confirmed to be OFF.");
		}
	}

	public void turnOnWIFI() {
		int attempts = 0;
		final ConnectivityManager conn = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Enables Wi-Fi only when it is not already connected.
		if (info.isAvailable() && info.getState() == NetworkInfo.State.CONNECTED) {
			Debug.debugWrite("WIFI is already switched on");
		} else {
			final WifiManager manager = (WifiManager) activity
					.getSystemService(Context.WIFI_SERVICE);
			manager.setWifiEnabled(true);
			Debug.debugWrite("WIFI was off. Switched it ON");
		}
		// Polls every 500 ms for at most 10 attempts, about 5 seconds, refreshing the network info
		// each time, and the final state decides which result is logged.
		while ((!info.isAvailable() || info.getState() != NetworkInfo.State.CONNECTED)
				&& attempts < 10) {
			try {
				Debug.debugWrite("TurnOnWifi() waiting 500ms ...");
				Thread.sleep(500);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			attempts++;
		}
		if (info.isAvailable() && info.getState() == NetworkInfo.State.CONNECTED) {
			Debug.debugWrite("WIFI Confirmed to be ON");
		} else {
			Debug.debugWrite("WIFI could not be turned on!");
		}

	}

	public String uploadToYoutube(final String filepath, final int mediaType, final double latitude,
			final double longitude, final String username, final String title)
			throws WelvavexException {
		// Only the file path, user name and activity reach the upload helper; a null result is
		// turned into a WelvavexException.
		String ytubeMediaID = AndroidYoutubeUploadHelper.upload(filepath, username, this.activity);
		if (ytubeMediaID == null) {
			Debug.debugWrite("ytubeMediaID=" + ytubeMediaID);
			throw new WelvavexException("Youtube Upload Failed for " + username);
		}
		Debug.debugWrite("YtudeMediaId=" + ytubeMediaID);
		// Keeps only the text after the first "video:" marker, 6 characters long, so
		// "xyz:video:abc" becomes "abc"; an ID without the marker is returned unchanged.
		if (ytubeMediaID.indexOf("video:") != -1) {
			ytubeMediaID = ytubeMediaID.substring(ytubeMediaID.indexOf("video:") + 6);
			Debug.debugWrite("real YtudeMediaId=" + ytubeMediaID);
		}
		return ytubeMediaID;
	}

	public void vibrate(final int milliseconds) {
	}

	public boolean waitForMobile() {
		final ConnectivityManager conn = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo nwInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		Debug.debugWrite("waitForMobile() nwInfo.isAvailable()" + nwInfo.isAvailable());
		// Waits only when mobile data is not yet connected; an already connected network returns
		// true at once.
		if (!nwInfo.isAvailable() || nwInfo.getState() != NetworkInfo.State.CONNECTED) {

			int attempts = 0;
			// The loop runs only while mobile data is available but not yet connected, so an
			// unavailable network skips it and returns false immediately. It polls every 500 ms
			// for at most 15 attempts, about 7.5 seconds.
			while (nwInfo.isAvailable() && nwInfo.getState() != NetworkInfo.State.CONNECTED
					&& attempts < 15) {
				try {
					Debug.debugWrite("WaitForMobile() waiting 500ms ...");
					Thread.sleep(500);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				attempts++;
				nwInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			}
			if (nwInfo.isAvailable()
					&& nwInfo.getState() == NetworkInfo.State.CONNECTED) {
				Debug.debugWrite("MOBLE Confirmed to be ON");
				return true;
			}
			Debug.debugWrite("MOBILE could not be turned on!");
			return false;
		}
		Debug.debugWrite("MOBILE is already switched on");
		return true;
	}

	public boolean wifiWasON;

	/**
	 * write data to platform filesystem.
	 * 
	 * @param fileName
	 *            to be written in platform
	 * @param data
	 *            to be written in file
	 * @throws IOException
	 */
	public void writeFile(final String fileName, final byte[] data) throws IOException {

		final File file = new File(fileName);
		try {
			// createNewFile throws when the parent directory is missing; the handler then creates
			// the directories up to the last slash and tries once more. An existing file makes
			// createNewFile return false, and that file is overwritten below.
			file.createNewFile();
		} catch (final Exception e) {
			Debug.debugWrite("Unable to write file!!");
			final String directoryname = fileName.substring(0, fileName.lastIndexOf("/"));
			Debug.debugWrite("directoryname=" + directoryname);
			if (!new File(directoryname).mkdirs()) {
				Debug.debugWrite("unable to create directory, check sd card!!");

				// When the directories cannot be created the method returns silently without
				// writing.
				return;
			} else {
				Debug.debugWrite("Directory created");

				file.createNewFile();
			}
		}
		// Writes only if the path ended up as a regular file; FileOutputStream replaces any
		// earlier content, and the stream is closed even when the write throws.
		if (file.isFile()) {
			final FileOutputStream os = new FileOutputStream(file);

			try {
				os.write(data);
			} finally {
				os.close();
			}
		}
	}

}
