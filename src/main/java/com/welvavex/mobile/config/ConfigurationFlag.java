package com.welvavex.mobile.config;

/**
 * ConfigurationFlag is true or false value.
 */
public class ConfigurationFlag extends ConfigurationItem {

	/**
	 * Instantiates a new configuration flag.
	 *
	 * @param n the name of the flag
	 * @param v the default value of the flag
	 */
	public ConfigurationFlag(String n, boolean v) {
		super(n, String.valueOf(v), true);
	}

	/**
	 * Instantiates a new configuration flag.
	 *
	 * @param n the name of the flag
	 * @param v the default value of the flag
	 * @param persist indicates that flag should be stored in persistant
	 * memory when changed
	 */
	public ConfigurationFlag(String n, boolean v, boolean persist) {
		super(n, String.valueOf(v), persist);
	}

	/**
	 * Get the flag value.
	 *
	 * @return The current value of the flag
	 */
	public boolean get() {
		String v = getStringValue();
		// Only the exact string "true" reads as true. A null value, "TRUE" or any other text reads
		// as false.
		return (Boolean.TRUE.toString().equals(v)) ;
	}

	/**
	 * Sets the flag value.
	 *
	 * @param newValue the new flag value
	 */
	public void set(boolean newValue) {
		setStringValue(String.valueOf(newValue));
	}

	/**
	 * Toggle the value of the flag
	 */
	public void toggle() {
		// Toggling reads through get(), so a stored value that is not "true" becomes "true".
		setStringValue(String.valueOf(!get()));
	}
}
