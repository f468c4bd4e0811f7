/*
 * Keeps one static table of key-to-string resources, filled from "key=value" text files and read
 * back by getString. The populateResources overloads all end in the three-argument version.
 * Without locale support, parsed lines are added to the table and replace earlier values with the
 * same key. With locale support, only keys already in the table are overwritten, so a base file
 * has to be loaded first. getString returns a "#key#" marker instead of null for anything missing.
 */
package com.welvavex.mobile.ui.resources;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.util.TextUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ResourceManager {

	/**
	 * Shared by every caller and null until the first addResource or populateResources call, which
	 * is why getString checks for null.
	 */
	private static Hashtable resources;

	/**
	 * Each line is split at this character; keyValuePair[0][0] is taken as the key and
	 * keyValuePair[0][1] as the value.
	 */
	private final static char KEY_VALUE_DELIMITER = '=';
	/**
	 * Creates the table lazily; a repeated key replaces the old value, and Hashtable rejects a
	 * null key or value.
	 */
	public static void addResource(String key, String value) {
		if (resources == null) {
			resources = new Hashtable();
		}
		resources.put(key, value);
	}

	/**
	 * A missing key, an empty table or no table at all gives a visible marker, e.g. "title" yields
	 * "#title#".
	 */
	public static String getString(String key) {
		if (resources != null && resources.size() != 0) {
			String value = (String) resources.get(key);
			if (value != null) {
				return value;
			}
			return "#" + key + "#";
		}
		return "#" + key + "#";
	}
	/**
	 * populates the resources
	 * @param resourceFileName
	 * @return void
	 * @throws IOException
	 */
	public static void populateResources(String resourceFileName)
			throws IOException {
		populateResources(resourceFileName, null);
	}
	
	/**
	 * populates the resources
	 * @param resourceFileName
	 * @return void
	 * @throws IOException
	 */
	public static void populateResources(String resourceFileName,
			String encoding) throws IOException {
		populateResources(resourceFileName, encoding, false);
	}
	/**
	 * populates the resources with support for Localization
	 * @param resourceFileName
	 * @param encoding
	 * @param isLocaleSupport
	 * @return void
	 * @throws IOException
	 */
	public static void populateResources(String resourceFileName,
			String encoding, boolean isLocaleSupport) throws IOException {
		String resourceContent = null;
		try {
			// A non-empty encoding selects the encoding-aware reader; null or "" falls back to the
			// default reader.
			if (encoding != null && encoding.length() > 0) {
				resourceContent = TextUtil.readUnicodeFile(resourceFileName,
						encoding);
				// The encoding is also the charset name for re-decoding the bytes.
				resourceContent = new String(resourceContent.getBytes(),
						encoding);
			} else {
				resourceContent = TextUtil.readUnicodeFile(resourceFileName);
				resourceContent = new String(resourceContent.getBytes());
			}
		} catch (NullPointerException ex) {
			Debug.debugWrite("RM::PSR Unable to populate the string resouces! -> caught: "+ ex.toString());
			resourceContent = null;
		}

		// An unreadable or empty file leaves the current table untouched.
		if (resourceContent == null || resourceContent.length() == 0) {
			Debug.debugWrite("RM::PSR Unable to populate the string resouces!");
			return;
		}
		
		// The line count doubles as the initial capacity of the tables below.
		Vector lines = TextUtil.split(resourceContent, "\n", encoding);
		int numKeyValuePairs = lines.size();

		if (!isLocaleSupport) {
			// process the resources
			String line = null;
			if (resources == null) {
				resources = new Hashtable(numKeyValuePairs);
			} else if (resources.size() > 0) {
				Hashtable temp = new Hashtable(resources.size()
						+ numKeyValuePairs);
				Enumeration resourcesEnumarator = resources.keys();
				while (resourcesEnumarator.hasMoreElements()) {
					String tempKey = (String) resourcesEnumarator.nextElement();
					String tempValue = (String) resources.get(tempKey);
					if (tempValue != null && tempValue.length() > 0) {
						temp.put(tempKey, tempValue);
					}
				}
				resources = temp;
			}

			for (int i = 0; i < numKeyValuePairs; i++) {
				line = (String) lines.elementAt(i);
				// Blank lines are skipped.
				if (line == null || line.length() <= 0) {
					continue;
				}
				String[][] keyValuePair = null;
				if (encoding != null && encoding.length() != 0) {
					keyValuePair = TextUtil.splitString(line,
							KEY_VALUE_DELIMITER, encoding);
				} else {
					keyValuePair = TextUtil.splitString(line,
							KEY_VALUE_DELIMITER, true);
				}
				// A line is stored only when the split produced both a key and a value.
				if (keyValuePair != null && keyValuePair[0][0] != null
						&& keyValuePair[0][1] != null) {
					resources.put(keyValuePair[0][0], processPropValue(keyValuePair[0][1]));
				}
			}
		} else if (isLocaleSupport) {
			// Locale lines are parsed into a temporary table first, then merged below.
			Hashtable localeResources = new Hashtable(numKeyValuePairs);
			String line = null;
			for (int i = 0; i < numKeyValuePairs; i++) {
				line = (String) lines.elementAt(i);
				if (line == null || line.length() <= 0) {
					continue;
				}
				String[][] keyValuePair = null;
				if (encoding != null && encoding.length() != 0) {
					keyValuePair = TextUtil.splitString(line,
							KEY_VALUE_DELIMITER, encoding);
				} else {
					keyValuePair = TextUtil.splitString(line,
							KEY_VALUE_DELIMITER, true);
				}
				if (keyValuePair != null && keyValuePair[0][0] != null
						&& keyValuePair[0][1] != null) {
					localeResources.put(keyValuePair[0][0], processPropValue(keyValuePair[0][1]));
				}
			}

			Enumeration localeResourcesEnumarator = localeResources.keys();
			while (localeResourcesEnumarator.hasMoreElements()) {
				String tempKey = (String) localeResourcesEnumarator
						.nextElement();
				String tempValue = (String) localeResources.get(tempKey);
				// Keys that are not already present in the base table are ignored, so a locale
				// file can only translate existing entries.
				if (resources.containsKey(tempKey) && tempValue != null) {
					resources.put(tempKey, tempValue);
				}
			}
			localeResources.clear();
		}
	}

	/**
	 * Same as the three-argument form with the default reader and no encoding.
	 */
	public static void populateResources(String resourceFileName, boolean isLocaleSupport) throws IOException {
		populateResources(resourceFileName, null, isLocaleSupport);
	}
	
	/**
	 * Processes the properties file for back slash (\\n). If that
	 * special character is found in a value, it is replaced with
	 * a new line.
	 * 
	 * @param propLine
	 * @return
	 */
	private static String processPropValue(String propLine) {
		// The two-character sequence backslash-n is replaced with a real line break, recursing
		// once per occurrence, e.g. "a\\nb\\nc" becomes "a", newline, then
		// processPropValue("b\\nc"), giving three lines.
		String newLine = "\n";
		String newLineKey = "\\n";

		String resultant = null;

		StringBuffer sb = new StringBuffer();
		int startIndex = propLine.indexOf(newLineKey);

		if (startIndex == -1) {
			return propLine;
		} else {
			String str1 = propLine.substring(0, startIndex);
			// Adding 2 skips both the backslash and the n.
			String str2 = propLine.substring(startIndex + 2);
			sb.append(str1).append(newLine).append(processPropValue(str2));
		}

		resultant = sb.toString();

		return resultant;
	}
}
