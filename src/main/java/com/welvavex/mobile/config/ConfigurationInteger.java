package com.welvavex.mobile.config;

/**
 * ConfigurationInteger is an integer value.
 */
public class ConfigurationInteger extends ConfigurationItem{

	/**
	 * Instantiates a new configuration integer.
	 * 
	 * @param n
	 *            the name of the integer
	 * @param v
	 *            the default value of the integer
	 */
	public ConfigurationInteger(String n, long v) {
		this(n, v, true);
	}

	/**
	 * Instantiates a new configuration integer.
	 * 
	 * @param n
	 *            the name of the integer
	 * @param v
	 *            the default value of the integer
	 * @param persist
	 *            indicates that this value should be stored in persistant
	 *            memory when changed.
	 */
	public ConfigurationInteger(String n, long v, boolean persist) {
		super(n, String.valueOf(v), persist);
	}

	/**
	 * Gets the current value.
	 * 
	 * @return the value
	 */
	public long get() {
		// -255 is returned when the stored string is null or not a valid long, so a stored -255
		// reads the same as a bad value.
		long v = -255;
		try {
			v = Long.parseLong(getStringValue());
		} catch (Exception e) {
		}
		return v;
	}
	
	/**
	 * Increments the value and returns it
	 * 
	 * @return the value
	 */
	public long getNextValue(){
	    set(get()+1);
	    // Reads the value back after storing it. For example, "7" is stored as "8" and 8 is
	    // returned, and an unparseable value gives -255 + 1 = -254.
	    return get();
	}

	/**
	 * Set the new value.
	 * 
	 * @param newValue
	 *            the new value
	 */
	public void set(long newValue) {
		setStringValue(String.valueOf(newValue));
	}
}
