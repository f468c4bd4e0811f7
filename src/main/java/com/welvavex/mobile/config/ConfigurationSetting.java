package com.welvavex.mobile.config;

/**
 * ConfigurationSetting is a basic string setting for a configuration manager.
 */
public class ConfigurationSetting extends ConfigurationItem {

	/**
	 * Instantiates a new configuration setting.
	 * 
	 * @param n
	 *            the name of the setting
	 * @param v
	 *            the default value string of the setting
	 */
	public ConfigurationSetting(String n, String v) {
		super(n, v);
	}

	/**
	 * Instantiates a new configuration setting.
	 * 
	 * @param n
	 *            the name of the setting
	 * @param v
	 *            the default value string of the setting
	 * @param persist
	 *            indicates that this value should be stored in persistant
	 *            memory when changed
	 */
	public ConfigurationSetting(String n, String v, boolean persist) {
		super(n, v, persist);
	}

	/**
	 * Gets the current value
	 * 
	 * @return the value string
	 */
	public String get() {
		return getStringValue();
	}

	/**
	 * @return true if setting is null or empty string
	 */
	public boolean isEmpty() {
		// The null check must come first so that length() is never called on null. Null is
		// possible when the default is null and nothing is persisted.
		return (get() == null) || (get().length() == 0);
	}

	/**
	 * Set the new value.
	 * 
	 * @param newValue
	 *            the new value string
	 */
	public void set(String newValue) {
		// The string is stored as given, including null or empty, and persisted when persist is
		// set.
		setStringValue(newValue);
	}
}
