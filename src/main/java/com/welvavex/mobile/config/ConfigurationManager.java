package com.welvavex.mobile.config;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.file.RecordEnumeration;
import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.file.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the settings of the application, each a static ConfigurationItem, and keeps their values
 * in the record store opened by {@link #init(String)}: one record per setting, holding its name
 * and value as two UTF strings. A set writes through to the store; init reloads it.
 */
public final class ConfigurationManager {

	/**
	 * Registered items by name. It is declared before the settings, which register themselves
	 * while they are created.
	 */
	private static final Hashtable registry = new Hashtable();

	/**
	 * Persisted values by name.
	 */
	private static final Hashtable values = new Hashtable();

	/**
	 * Record ids of the persisted values by name.
	 */
	private static final Hashtable recordIds = new Hashtable();

	/**
	 * Values set before init; init writes them to the store.
	 */
	private static final Hashtable pending = new Hashtable();

	private static RecordStore store = null;

	private static final ConfigurationManager instance = new ConfigurationManager();

	/**
	 * Age in milliseconds after which a session key is renewed.
	 */
	private static final long SESSION_KEY_LIFETIME = 24L * 60 * 60 * 1000;

	/** Host of the production server; the application sets it at start. */
	public static String SERVER_PRODUCTION = "trailmap.example";

	/** Host of the test server; the application sets it at start. */
	public static String SERVER_TEST = "vdev.trailmap.example";

	/** Starts the recorder when the trip screen opens. */
	public static final ConfigurationFlag activityAutoStart = new ConfigurationFlag("activityAutoStart", false);
	/** The user accepted the privacy policy. */
	public static final ConfigurationFlag agreedToPrivacy = new ConfigurationFlag("agreedToPrivacy", false);
	/** Requests go through the carrier proxy. */
	public static final ConfigurationFlag androidUseProxy = new ConfigurationFlag("androidUseProxy", false);
	/** "Low" records short low-quality videos; anything else high quality. */
	public static final ConfigurationSetting androidVideoCameraQuality = new ConfigurationSetting("androidVideoCameraQuality", "High");
	/** 1 = AllSport (fitness), 2 = Outdoors (navigation). */
	public static final ConfigurationInteger appType = new ConfigurationInteger("appType", 1);
	/** Version shown when the package version cannot be read. */
	public static final ConfigurationSetting appVersion = new ConfigurationSetting("appVersion", "");
	/** Application name sent to the server; selects the activity set. */
	public static final ConfigurationSetting applicationName = new ConfigurationSetting("applicationName", "AllSportGPS");
	/** Distance in metres at which a followed target counts as reached. */
	public static final ConfigurationInteger arrivalRadius = new ConfigurationInteger("arrivalRadius", 30);
	/** Dialogs and lists preselect their first choice. */
	public static final ConfigurationFlag autoSelect = new ConfigurationFlag("autoSelect", false);
	/** Debug: autonomous GPS mode. */
	public static final ConfigurationFlag autonomousGps = new ConfigurationFlag("autonomousGps", false);
	/** False marks a build that must not be released. */
	public static final ConfigurationFlag availableForPublicRelease = new ConfigurationFlag("availableForPublicRelease", true);
	/** The device draws alpha-blended fonts wrongly. */
	public static final ConfigurationFlag brokenAlpha = new ConfigurationFlag("brokenAlpha", false);
	/** Build time in milliseconds since the epoch. */
	public static final ConfigurationInteger buildDate = new ConfigurationInteger("buildDate", 0);
	/** Build label reported as the Build-label property. */
	public static final ConfigurationSetting buildLabel = new ConfigurationSetting("buildLabel", "");
	/** Build time reported as the Build-time property. */
	public static final ConfigurationSetting buildTime = new ConfigurationSetting("buildTime", "");
	/** Carrier name sent at login. */
	public static final ConfigurationSetting carrier = new ConfigurationSetting("carrier", "");
	/** The device has a centre soft key. */
	public static final ConfigurationFlag centerSoftKey = new ConfigurationFlag("centerSoftKey", false);
	/** Id of the trip being recorded, -1 for none. */
	public static final ConfigurationInteger currentlyRecordingTripId = new ConfigurationInteger("currentlyRecordingTripId", -1);
	/** The trip being recorded is paused. */
	public static final ConfigurationFlag currentlyRecordingTripPaused = new ConfigurationFlag("currentlyRecordingTripPaused", false);
	/** Datum of displayed positions ("WGS84" or "NAD27"). */
	public static final ConfigurationSetting datum = new ConfigurationSetting("datum", "WGS84");
	/** Deleting a trip deletes its media files. */
	public static final ConfigurationFlag deleteMediaOnTripDelete = new ConfigurationFlag("deleteMediaOnTripDelete", true);
	/** Debug: positions skip the GPS filters. */
	public static final ConfigurationFlag disableGpsFilters = new ConfigurationFlag("disableGpsFilters", false);
	/** The recorder detects rests. */
	public static final ConfigurationFlag enableRestDetection = new ConfigurationFlag("enableRestDetection", true);
	/** A Facebook account is connected. */
	public static final ConfigurationFlag facebookSetup = new ConfigurationFlag("facebookSetup", false);
	/** Id of the connected Facebook user. */
	public static final ConfigurationSetting facebookUserId = new ConfigurationSetting("facebookUserId", "");
	/** Name of the connected Facebook user. */
	public static final ConfigurationSetting facebookUsername = new ConfigurationSetting("facebookUsername", "");
	/** Swaps the left and right soft keys. */
	public static final ConfigurationFlag flipSoftKeys = new ConfigurationFlag("flipSoftKeys", false);
	/** Pixel height of the huge font. */
	public static final ConfigurationSetting fontHeightHuge = new ConfigurationSetting("fontHeightHuge", "32");
	/** Pixel height of the large font. */
	public static final ConfigurationSetting fontHeightLarge = new ConfigurationSetting("fontHeightLarge", "22");
	/** Pixel height of the medium font. */
	public static final ConfigurationSetting fontHeightMedium = new ConfigurationSetting("fontHeightMedium", "18");
	/** Pixel height of the small font. */
	public static final ConfigurationSetting fontHeightSmall = new ConfigurationSetting("fontHeightSmall", "14");
	/** Debug: the GPS mode can be chosen. */
	public static final ConfigurationFlag gpsModeSelectionSupported = new ConfigurationFlag("gpsModeSelectionSupported", false);
	/** The platform's GPS kind. */
	public static final ConfigurationSetting gpsType = new ConfigurationSetting("gpsType", "");
	/** The device has a QWERTY keyboard. */
	public static final ConfigurationFlag hasQwerty = new ConfigurationFlag("hasQwerty", false);
	/** This build runs on Android. */
	public static final ConfigurationFlag isAndroid = new ConfigurationFlag("isAndroid", true);
	/** This build runs on a BlackBerry. */
	public static final ConfigurationFlag isBlackberry = new ConfigurationFlag("isBlackberry", false);
	/** The user is logged in with an account. */
	public static final ConfigurationFlag isUserLoggedIn = new ConfigurationFlag("isUserLoggedIn", false);
	/** The first-start messages have not been shown yet. */
	public static final ConfigurationFlag isfirstTimeLaunched = new ConfigurationFlag("isfirstTimeLaunched", true);

	// Key codes of the device; -1 (-100 for keyCodeUp) keeps the platform's own.
	public static final ConfigurationInteger keyCodeBack = new ConfigurationInteger("keyCodeBack", -1);
	public static final ConfigurationInteger keyCodeBackspace = new ConfigurationInteger("keyCodeBackspace", -1);
	public static final ConfigurationInteger keyCodeDown = new ConfigurationInteger("keyCodeDown", -1);
	public static final ConfigurationInteger keyCodeExtAction = new ConfigurationInteger("keyCodeExtAction", -1);
	public static final ConfigurationInteger keyCodeExtDownAction = new ConfigurationInteger("keyCodeExtDownAction", -1);
	public static final ConfigurationInteger keyCodeExtMediaCapture = new ConfigurationInteger("keyCodeExtMediaCapture", -1);
	public static final ConfigurationInteger keyCodeExtUpAction = new ConfigurationInteger("keyCodeExtUpAction", -1);
	public static final ConfigurationInteger keyCodeLeft = new ConfigurationInteger("keyCodeLeft", -1);
	public static final ConfigurationInteger keyCodeRight = new ConfigurationInteger("keyCodeRight", -1);
	public static final ConfigurationInteger keyCodeSecondary0 = new ConfigurationInteger("keyCodeSecondary0", -1);
	public static final ConfigurationInteger keyCodeSecondary1 = new ConfigurationInteger("keyCodeSecondary1", -1);
	public static final ConfigurationInteger keyCodeSecondary2 = new ConfigurationInteger("keyCodeSecondary2", -1);
	public static final ConfigurationInteger keyCodeSecondary3 = new ConfigurationInteger("keyCodeSecondary3", -1);
	public static final ConfigurationInteger keyCodeSecondary4 = new ConfigurationInteger("keyCodeSecondary4", -1);
	public static final ConfigurationInteger keyCodeSecondary5 = new ConfigurationInteger("keyCodeSecondary5", -1);
	public static final ConfigurationInteger keyCodeSecondary6 = new ConfigurationInteger("keyCodeSecondary6", -1);
	public static final ConfigurationInteger keyCodeSecondary7 = new ConfigurationInteger("keyCodeSecondary7", -1);
	public static final ConfigurationInteger keyCodeSecondary8 = new ConfigurationInteger("keyCodeSecondary8", -1);
	public static final ConfigurationInteger keyCodeSecondary9 = new ConfigurationInteger("keyCodeSecondary9", -1);
	public static final ConfigurationInteger keyCodeSecondaryPound = new ConfigurationInteger("keyCodeSecondaryPound", -1);
	public static final ConfigurationInteger keyCodeSecondaryStar = new ConfigurationInteger("keyCodeSecondaryStar", -1);
	public static final ConfigurationInteger keyCodeSelect = new ConfigurationInteger("keyCodeSelect", -1);
	public static final ConfigurationInteger keyCodeSoftLeft = new ConfigurationInteger("keyCodeSoftLeft", -1);
	public static final ConfigurationInteger keyCodeSoftRight = new ConfigurationInteger("keyCodeSoftRight", -1);
	public static final ConfigurationInteger keyCodeUp = new ConfigurationInteger("keyCodeUp", -100);

	/** The device has a built-in keypad. */
	public static final ConfigurationFlag keypadBuiltIn = new ConfigurationFlag("keypadBuiltIn", false);
	/** Swaps the soft keys in landscape. */
	public static final ConfigurationFlag landscapeFlipSoftKeys = new ConfigurationFlag("landscapeFlipSoftKeys", false);
	/** Pixel offset of the left soft key label in landscape. */
	public static final ConfigurationInteger landscapeLeftSoftkeyOffset = new ConfigurationInteger("landscapeLeftSoftkeyOffset", 0);
	/** Pixel offset of the right soft key label in landscape. */
	public static final ConfigurationInteger landscapeRightSoftkeyOffset = new ConfigurationInteger("landscapeRightSoftkeyOffset", 0);
	/** Time of the last trip synchronisation, milliseconds since the epoch; Integer.MIN_VALUE until the first. */
	public static final ConfigurationInteger lastSyncedDateTime = new ConfigurationInteger("lastSyncedDateTime", Integer.MIN_VALUE);
	/** Id of the sport last picked (running). */
	public static final ConfigurationInteger lastUsedActivityId = new ConfigurationInteger("lastUsedActivityId", 8);
	/** Version whose new features were last shown. */
	public static final ConfigurationSetting lastVersion = new ConfigurationSetting("lastVersion", "");
	/** Position format: 0 degrees, 1 degrees and minutes, 2 degrees, minutes and seconds, 3 UTM. */
	public static final ConfigurationInteger locationFormat = new ConfigurationInteger("locationFormat", 0);
	/** Magnetic declination at the last position, whole degrees east. */
	public static final ConfigurationInteger magneticDeclination = new ConfigurationInteger("magneticDeclination", 0);
	/** Device manufacturer sent at login. */
	public static final ConfigurationSetting manufacturer = new ConfigurationSetting("manufacturer", "");
	/** Debug: shows memory use. */
	public static final ConfigurationFlag memoryInfoEnabled = new ConfigurationFlag("memoryInfoEnabled", false);
	/** Device model sent at login. */
	public static final ConfigurationSetting model = new ConfigurationSetting("model", "");
	/** The menu key opens the native menu instead of the application's. */
	public static final ConfigurationFlag nativeAndroidMenus = new ConfigurationFlag("nativeAndroidMenus", false);
	/** Shows the network activity icon. */
	public static final ConfigurationFlag networkIoIcon = new ConfigurationFlag("networkIoIcon", false);
	/** Shows the network activity icon on the left. */
	public static final ConfigurationFlag networkIoIconInLeft = new ConfigurationFlag("networkIoIconInLeft", false);
	/** Account password, stored encrypted. */
	public static final SecureConfigurationSetting password = new SecureConfigurationSetting("password", "");
	/** The user's phone number. */
	public static final ConfigurationSetting phoneNumber = new ConfigurationSetting("phoneNumber", "");
	/** Partner id appended to the version, 0 for none. */
	public static final ConfigurationInteger pid = new ConfigurationInteger("pid", 0);
	/** The platform name. */
	public static final ConfigurationSetting platform = new ConfigurationSetting("platform", "android");
	/** Pixel offset of the left soft key label in portrait. */
	public static final ConfigurationInteger portraitLeftSoftkeyOffset = new ConfigurationInteger("portraitLeftSoftkeyOffset", 0);
	/** Pixel offset of the right soft key label in portrait. */
	public static final ConfigurationInteger portraitRightSoftkeyOffset = new ConfigurationInteger("portraitRightSoftkeyOffset", 0);
	/** The QWERTY keyboard has numeric keys. */
	public static final ConfigurationFlag qwertyNumeric = new ConfigurationFlag("qwertyNumeric", false);
	/** Prefix of the user map cache path, which is already absolute on Android. */
	public static final ConfigurationSetting sdCardRoot = new ConfigurationSetting("sdCardRoot", "");
	/** Radius of the trips-near-a-point search. */
	public static final ConfigurationInteger searchRadius = new ConfigurationInteger("searchRadius", 25);
	/** Number of results of the last online search. */
	public static final ConfigurationInteger searchResultNum = new ConfigurationInteger("searchResultNum", 0);
	/** The server, host[:port]. */
	public static final ConfigurationSetting serverUrl = new ConfigurationSetting("serverUrl", SERVER_PRODUCTION);
	/** Auth token of the session, stored encrypted; empty for none. */
	public static final SecureConfigurationSetting sessionKey = new SecureConfigurationSetting("sessionKey", "");
	/** Time the session key was obtained, milliseconds since the epoch; -1 for none. */
	public static final ConfigurationInteger sessionKeyTimeStamp = new ConfigurationInteger("sessionKeyTimeStamp", -1);
	/** The application draws its own title bar. */
	public static final ConfigurationFlag showAppTitleBar = new ConfigurationFlag("showAppTitleBar", false);
	/** The GPS settings message is to be shown. */
	public static final ConfigurationFlag showGPSSettingsMessage = new ConfigurationFlag("showGPSSettingsMessage", true);
	/** The user is to be asked for the weight. */
	public static final ConfigurationFlag showWeightMessage = new ConfigurationFlag("showWeightMessage", false);
	/** Skips the store authorisation check. */
	public static final ConfigurationFlag skipAuhorizationCheck = new ConfigurationFlag("skipAuhorizationCheck", false);
	/** Plays sounds. */
	public static final ConfigurationFlag sound = new ConfigurationFlag("sound", true);
	/** Subscription code the user entered. */
	public static final ConfigurationSetting subscriptionCode = new ConfigurationSetting("subscriptionCode", "");
	/** Never switches to full screen. */
	public static final ConfigurationFlag suppressFullScreenMode = new ConfigurationFlag("suppressFullScreenMode", false);
	/** Pixels a pointer must move to count as a drag. */
	public static final ConfigurationNumber touchActivationThreshold = new ConfigurationNumber("touchActivationThreshold", 10);
	/** Twitter password, stored encrypted. */
	public static final SecureConfigurationSetting twitterPassword = new SecureConfigurationSetting("twitterPassword", "");
	/** A Twitter account is connected. */
	public static final ConfigurationFlag twitterSetup = new ConfigurationFlag("twitterSetup", false);
	/** Twitter user name. */
	public static final ConfigurationSetting twitterUsername = new ConfigurationSetting("twitterUsername", "");
	/** "english" or "metric". */
	public static final ConfigurationSetting unitSystem = new ConfigurationSetting("unitSystem", "english");
	/** Unlock code of the store licence. */
	public static final ConfigurationSetting unlockCode = new ConfigurationSetting("unlockCode", "");
	/** Metres a position must move from the last one to be recorded. */
	public static final ConfigurationNumber updateDistance = new ConfigurationNumber("updateDistance", 5L);
	/** Videos are uploaded to YouTube. */
	public static final ConfigurationFlag uploadToYoutube = new ConfigurationFlag("uploadToYoutube", false);
	/** Headings come from the compass sensor. */
	public static final ConfigurationFlag useMagneticCompass = new ConfigurationFlag("useMagneticCompass", false);
	/** The user's e-mail address. */
	public static final ConfigurationSetting userEmail = new ConfigurationSetting("userEmail", "");
	/** Server id of the user, -1 for none. */
	public static final ConfigurationInteger userId = new ConfigurationInteger("userId", -1);
	/** The user's state or region code. */
	public static final ConfigurationSetting userState = new ConfigurationSetting("userState", "");
	/** Account user name. */
	public static final ConfigurationSetting username = new ConfigurationSetting("username", "");
	/** The user wants the newsletter. */
	public static final ConfigurationFlag usernewsLetter = new ConfigurationFlag("usernewsLetter", false);
	/** The user's weight as decimal text; "0" or "0.0" for unset. */
	public static final ConfigurationSetting weight = new ConfigurationSetting("weight", "0.0");
	/** The YouTube credentials are to be tested. */
	public static final ConfigurationFlag youtubeCredsTest = new ConfigurationFlag("youtubeCredsTest", false);
	/** YouTube password, stored encrypted. */
	public static final SecureConfigurationSetting youtubePassword = new SecureConfigurationSetting("youtubePassword", "");
	/** YouTube user name. */
	public static final ConfigurationSetting youtubeUserName = new ConfigurationSetting("youtubeUserName", "");

	/**
	 * Map display and map cache settings.
	 */
	public static class Maps {
		/** The platform can cache map tiles. */
		public static final ConfigurationFlag cachingAvailable = new ConfigurationFlag("cachingAvailable", false);
		/** Map tiles are cached. */
		public static final ConfigurationFlag cachingEnabled = new ConfigurationFlag("cachingEnabled", true);
		/** Map type last shown (s streets, a aerial, h hybrid, t topo, r terrain, p public land). */
		public static final ConfigurationSetting lastMapType = new ConfigurationSetting("lastMapType", "s");
		/** Folder of the map tile cache. */
		public static final ConfigurationSetting mapCacheRoot = new ConfigurationSetting("mapCacheRoot", "");
		/** Size of the map tile cache in bytes (1 to 4096 MB). */
		public static final ConfigurationInteger mapCacheSize = new ConfigurationInteger("mapCacheSize", 50L * 1024 * 1024);
		/** Number of zoom levels. */
		public static final ConfigurationInteger numOfLevels = new ConfigurationInteger("numOfLevels", 22);
		/** Folder of the previous versions' map cache. */
		public static final ConfigurationSetting oldMapCacheRoot = new ConfigurationSetting("oldMapCacheRoot", "");
		/** Shows labels on the map. */
		public static final ConfigurationFlag showLabels = new ConfigurationFlag("showLabels", true);
		/** Shows navigation points on the map. */
		public static final ConfigurationFlag showNavPoints = new ConfigurationFlag("showNavPoints", true);
		/** Shows points of interest on the map. */
		public static final ConfigurationFlag showPois = new ConfigurationFlag("showPois", true);
		/** Folder of the user's own maps. */
		public static final ConfigurationSetting userMapCache = new ConfigurationSetting("userMapCache", "");
	}

	/**
	 * Workarounds for device faults.
	 */
	public static class Bugs {
		/** Horizontal traversal in text boxes is broken. */
		public static final ConfigurationFlag brokenHorizontalTraversal = new ConfigurationFlag("brokenHorizontalTraversal", false);
		/** Network data must be read a byte at a time. */
		public static final ConfigurationFlag hasBrokenReadDataChunk = new ConfigurationFlag("hasBrokenReadDataChunk", false);
		/** The GPS reports altitudes negated. */
		public static final ConfigurationFlag invertAltitude = new ConfigurationFlag("invertAltitude", false);
		/** The device has little memory. */
		public static final ConfigurationFlag lowMemory = new ConfigurationFlag("lowMemory", false);
		/** The device is slow. */
		public static final ConfigurationFlag lowPerformance = new ConfigurationFlag("lowPerformance", false);
		/** The device paints slowly. */
		public static final ConfigurationFlag paintsSlowly = new ConfigurationFlag("paintsSlowly", false);
	}

	/**
	 * The GPS filters GpsApp puts in the LocationManager's chain.
	 */
	public static class Filters {
		/** Adds the CoffeeFilter. */
		public static final ConfigurationFlag coffeeFilter = new ConfigurationFlag("coffeeFilter", false);
		/** Adds the ElevationSpikeFilter. */
		public static final ConfigurationFlag elevationSpikeFilter = new ConfigurationFlag("elevationSpikeFilter", false);
		/** Adds the CalculatedHeadingFilter. */
		public static final ConfigurationFlag headingLookbackFilter = new ConfigurationFlag("headingLookbackFilter", false);
		/** Adds the KalmanFilter. */
		public static final ConfigurationFlag kalmanFilter = new ConfigurationFlag("kalmanFilter", false);
		/** Adds the LimitedHeadingFilter. */
		public static final ConfigurationFlag limitedHeadingFilter = new ConfigurationFlag("limitedHeadingFilter", false);
		/** The CalculatedSpeedFilter only filters calculated speeds. */
		public static final ConfigurationFlag onlyFilterCalculatedSpeed = new ConfigurationFlag("onlyFilterCalculatedSpeed", false);
		/** Accuracy the RemoveInaccurateGpsDataFilter requires, in miles. */
		public static final ConfigurationNumber percentageAccuracyInMiles = new ConfigurationNumber("percentageAccuracyInMiles", 0.01);
		/** Adds the RemoveInaccurateGpsDataFilter. */
		public static final ConfigurationFlag removeInaccurateGpsDataFilter = new ConfigurationFlag("removeInaccurateGpsDataFilter", false);
		/** Adds the RepeatedPointFilter. */
		public static final ConfigurationFlag repeatedPointFilter = new ConfigurationFlag("repeatedPointFilter", false);
		/** Adds the SpeedFirFilter. */
		public static final ConfigurationFlag speedFilter = new ConfigurationFlag("speedFilter", false);
		/** Adds the CalculatedSpeedFilter. */
		public static final ConfigurationFlag speedLookbackFilter = new ConfigurationFlag("speedLookbackFilter", false);
		/** Adds the SpeedSpikeFilter. */
		public static final ConfigurationFlag speedSpikeFilter = new ConfigurationFlag("speedSpikeFilter", false);
		/** Adds the OutOfBoundGpsDataFilter. */
		public static final ConfigurationFlag usesOutOfBoundGpsDataFilter = new ConfigurationFlag("usesOutOfBoundGpsDataFilter", false);
	}

	/**
	 * Store licence settings.
	 */
	public static class Drm {
		/** The kind of licence check (see Drm.getDrmType). */
		public static final ConfigurationSetting drmType = new ConfigurationSetting("drmType", "android");
		/** The last authorisation found a valid subscription. */
		public static final ConfigurationFlag isValidSubscription = new ConfigurationFlag("isValidSubscription", false);
		/** QPass product id. */
		public static final ConfigurationSetting qpassQVPID = new ConfigurationSetting("qpassQVPID", "");
	}

	private ConfigurationManager() {
	}

	public static ConfigurationManager getInstance() {
		return instance;
	}

	/**
	 * Opens the record store of the settings and loads the persisted values. Items already read
	 * drop their cached value, so they read the loaded one. Values set before this call are
	 * written to the store.
	 * 
	 * @param storeName
	 *            the record store name
	 * @throws RecordStoreException
	 *             if the store cannot be opened or read
	 */
	public static synchronized void init(String storeName) throws RecordStoreException {
		store = Application.getPlatformProvider().openRecordStore(storeName, true);
		values.clear();
		recordIds.clear();
		RecordEnumeration records = store.enumerateRecords(false);
		try {
			while (records.hasNextElement()) {
				int id = records.nextRecordId();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
				String name = in.readUTF();
				values.put(name, in.readUTF());
				recordIds.put(name, new Integer(id));
			}
		} catch (IOException e) {
			throw new RecordStoreException(e);
		} finally {
			records.destroy();
		}
		for (Enumeration e = registry.elements(); e.hasMoreElements();) {
			((ConfigurationItem) e.nextElement()).setValue(null);
		}
		for (Enumeration e = pending.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			instance.persistValue(name, (String) pending.get(name));
		}
		pending.clear();
	}

	/**
	 * Called by each ConfigurationItem when it is created.
	 */
	public static synchronized void registerConfigurationItem(String name, ConfigurationItem item) {
		registry.put(name, item);
	}

	/**
	 * @return the persisted value of the setting, or null if none is stored
	 */
	public static synchronized String getPersistedValue(String name) {
		return (String) values.get(name);
	}

	/**
	 * Stores a value and writes it to the record store; null removes it.
	 */
	public void persistValue(String name, String value) {
		if (value == null) {
			removeSetting(name);
			return;
		}
		String error = null;
		synchronized (ConfigurationManager.class) {
			values.put(name, value);
			if (store == null) {
				pending.put(name, value);
				return;
			}
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeUTF(name);
				out.writeUTF(value);
				byte[] data = bytes.toByteArray();
				Integer id = (Integer) recordIds.get(name);
				if (id != null) {
					store.setRecord(id.intValue(), data, 0, data.length);
				} else {
					recordIds.put(name, new Integer(store.addRecord(data, 0, data.length)));
				}
			} catch (Exception e) {
				error = e.toString();
			}
		}
		// Logged outside the lock, because Debug reads a setting while holding its own lock.
		if (error != null) {
			Debug.debugWrite("ConfigurationManager persistValue " + name + " E= " + error);
		}
	}

	/**
	 * Removes the stored value of a setting, so it reads its default.
	 */
	public void removeSetting(String name) {
		String error = null;
		synchronized (ConfigurationManager.class) {
			values.remove(name);
			pending.remove(name);
			Integer id = (Integer) recordIds.remove(name);
			if (id != null && store != null) {
				try {
					store.deleteRecord(id.intValue());
				} catch (Exception e) {
					error = e.toString();
				}
			}
		}
		if (error != null) {
			Debug.debugWrite("ConfigurationManager removeSetting " + name + " E= " + error);
		}
	}

	/**
	 * @return true if the session key is missing or too old
	 */
	public static boolean isSessionKeyExpired() {
		long obtained = sessionKeyTimeStamp.get();
		return sessionKey.isEmpty() || obtained < 0
				|| System.currentTimeMillis() - obtained > SESSION_KEY_LIFETIME;
	}

	/**
	 * @return true if the device is driven by touch alone, with no keypad or keyboard
	 */
	public static boolean getPureTouchHandset() {
		return Application.getPlatformProvider().supportsTouchEvents() && !keypadBuiltIn.get()
				&& !hasQwerty.get();
	}

	/**
	 * @return every registered setting with its current value, one a line, sorted by name
	 */
	public static synchronized String dumpValues() {
		Vector names = new Vector();
		for (Enumeration e = registry.keys(); e.hasMoreElements();) {
			names.addElement(e.nextElement());
		}
		java.util.Collections.sort(names);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			sb.append(name).append(" = ").append(registry.get(name)).append("\n");
		}
		return sb.toString();
	}

	/**
	 * @return the records of the settings store, one a line: record id, name and value
	 */
	public static synchronized String dumpRMS() {
		StringBuffer sb = new StringBuffer();
		if (store == null) {
			return "not initialised\n";
		}
		RecordEnumeration records = null;
		try {
			records = store.enumerateRecords(false);
			while (records.hasNextElement()) {
				int id = records.nextRecordId();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
				sb.append(id).append(": ").append(in.readUTF()).append(" = ").append(in.readUTF()).append("\n");
			}
		} catch (Exception e) {
			sb.append(e.toString()).append("\n");
		} finally {
			if (records != null) {
				records.destroy();
			}
		}
		return sb.toString();
	}
}
