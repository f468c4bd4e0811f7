package com.welvavex.mobile.config;

/**
 * ConfigurationItem represents a single configuration value. This class is the
 * base class for other configuration item classes.
 * 
 */
public abstract class ConfigurationItem {

	/**
	 * The name of the item
	 */
	protected String name = "";

	/**
	 * Default value
	 */
	protected String defaultValue = null;

	/**
	 * Value
	 */
	protected String value = "";

	/**
	 * Instantiates a new configuration item.
	 * 
	 * @param n
	 *            the name of the item
	 * @param v
	 *            the default value of the item
	 */
	public ConfigurationItem(String n, String v) {
		this(n, v, true);
	}

	/**
	 * Instantiates a new configuration item.
	 * 
	 * @param n
	 *            the name of the item
	 * @param v
	 *            the default value of the item
	 * @param persist
	 *            indicates that items value should be stored in persistent
	 *            storage when changed
	 */
	public ConfigurationItem(String n, String v, boolean persist) {
		name = n;
		defaultValue = v;
		this.persist = persist;
		// A null value means "not loaded yet", so the first read looks up the persisted value.
		value = null;

		// Registers this item from inside the constructor, before any subclass constructor body
		// has run.
		ConfigurationManager.registerConfigurationItem(n, this);
	}

	/**
	 * Clears the user set value for this setting
	 */
	public void clearSetting() {
		// Removing the stored entry as well keeps later reads and isInPersistantMemory on the
		// default.
		value = defaultValue;
		ConfigurationManager.getInstance().removeSetting(name);
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name of this item
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the string value of this item.
	 * 
	 * @return the string value
	 */
	protected String getStringValue() {
		// A persisted value wins over the default. If both are null, value stays null and the
		// lookup repeats on every call.
		if (value == null) {
			// get from persistant memory if available
			String persistedValue = ConfigurationManager
			.getPersistedValue(name);
			if (persistedValue != null) {
				value = persistedValue;
			} else {
				value = defaultValue;
			}
		}
		return value;
	}

	/**
	 * @return true if this value is saved in persistant storage
	 */
	public boolean isInPersistantMemory() {
		return persist && (ConfigurationManager.getPersistedValue(name) != null);
	}

	/**
	 * Sets the string value of this item.
	 * 
	 * @param newValue
	 *            the new value
	 */
	public void setStringValue(String newValue) {
		value = newValue;

		// Items that do not persist change only in memory and revert to the persisted value or
		// default after a restart.
		if( persist ) {
			ConfigurationManager.getInstance().persistValue(name,
					value);
		}
	}
	
	/**
	 * Sets the string value without storing it in persistent storage.
	 * 
	 * @param newValue
	 *            the new value
	 */
	public void setValue(String newValue) {
		value = newValue;
	}

	/**
	 * Specifies if this value should be saved in persistant memory when
	 * changed.
	 */
	private boolean persist = false;

	/**
	 * for ease of use in toString methods.
	 */
	public String toString() {
		return getStringValue();
	}
}
