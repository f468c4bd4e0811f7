package com.welvavex.mobile.config;

/**
 * ConfigurationNumber is any number value (short, int, long, double)
 */
public class ConfigurationNumber extends ConfigurationItem{

	/**
	 * Instantiates a new configuration number.
	 * 
	 * @param n
	 *            the name of the number
	 * @param v
	 *            the default value of the number
	 */
	public ConfigurationNumber(String n, double v) {
		// A double default is stored as text such as "5.0", which getInt, getLong and getShort
		// cannot parse, so they return their fallbacks.
		this(n, v, true);
	}

	/**
	 * Instantiates a new configuration number.
	 * 
	 * @param n
	 *            the name of the number
	 * @param v
	 *            the default value of the number
	 * @param persist
	 *            indicates that this value should be stored in persistant
	 *            memory when changed.
	 */
	public ConfigurationNumber(String n, double v, boolean persist) {
		super(n, String.valueOf(v), persist);
	}

	/**
	 * Instantiates a new configuration number.
	 * 
	 * @param n
	 *            the name of the number
	 * @param v
	 *            the default value of the number
	 */
	public ConfigurationNumber(String n, int v) {
		this(n, v, true);
	}

	/**
	 * Instantiates a new configuration number.
	 * 
	 * @param n
	 *            the name of the number
	 * @param v
	 *            the default value of the number
	 * @param persist
	 *            indicates that this value should be stored in persistant
	 *            memory when changed
	 */
	public ConfigurationNumber(String n, int v, boolean persist) {
		super(n, String.valueOf(v), persist);
	}

	/**
	 * Instantiates a new configuration number.
	 * 
	 * @param n
	 *            the name of the number
	 * @param v
	 *            the default value of the number
	 */
	public ConfigurationNumber(String n, long v) {
		this(n, v, true);
	}

	/**
	 * Instantiates a new configuration number.
	 * 
	 * @param n
	 *            the name of the number
	 * @param v
	 *            the default value of the number
	 * @param persist
	 *            indicates that this value should be stored in persistant
	 *            memory when changed
	 */
	public ConfigurationNumber(String n, long v, boolean persist) {
		super(n, String.valueOf(v), persist);
	}

	/**
	 * Instantiates a new configuration number.
	 * 
	 * @param n
	 *            the name of the number
	 * @param v
	 *            the default value of the number
	 */
	public ConfigurationNumber(String n, short v) {
		this(n, v, true);
	}

	/**
	 * Instantiates a new configuration number.
	 * 
	 * @param n
	 *            the name of the number
	 * @param v
	 *            the default value of the number
	 * @param persist
	 *            indicates that this value should be stored in persistant
	 *            memory when changed
	 */
	public ConfigurationNumber(String n, short v, boolean persist) {
		super(n, String.valueOf(v), persist);
	}

	/**
	 * Gets the value as a double.
	 * 
	 * @return the value as a double
	 */
	public double getDouble() {
		// Any parse failure, including a null value, returns 0. Catching Throwable also covers the
		// NullPointerException from parsing null.
		double v = 0;
		try {
			v = Double.parseDouble(getStringValue());
		} catch (Throwable t) {
		}
		return v;
	}

	/**
	 * Gets the value as an int.
	 * 
	 * @return the value as int
	 */
	public int getInt() {
		int v = 0;
		try {
			// Decimal text and values outside the int range, such as "3000000000", fail to parse
			// and return 0.
			v = Integer.parseInt(getStringValue());
		} catch (Throwable t) {
		}
		return v;
	}

	/**
	 * Gets the value as a long.
	 * 
	 * @return the value as a long
	 */
	public long getLong() {
		// The fallback here is -255, not the 0 that the other getters return.
		long v = -255;
		try {
			v = Long.parseLong(getStringValue());
		} catch (Throwable t) {
		}
		return v;
	}

	/**
	 * Gets the value as a short
	 * 
	 * @return the value as a short
	 */
	public short getShort() {
		short v = 0;
		try {
			// Values outside the short range, such as "40000", fail to parse and return 0.
			v = Short.parseShort(getStringValue());
		} catch (Throwable t) {
		}
		return v;
	}

	/**
	 * Sets the value.
	 * 
	 * @param newValue
	 *            the new value
	 */
	public void set(double newValue) {
		// Stores text such as "2.0", after which only getDouble returns 2. The integer getters
		// return their fallbacks.
		setStringValue(String.valueOf(newValue));
	}

	/**
	 * Sets the value.
	 * 
	 * @param newValue
	 *            the new value
	 */
	public void set(int newValue) {
		setStringValue(String.valueOf(newValue));
	}

	/**
	 * Sets the value.
	 * 
	 * @param newValue
	 *            the new value
	 */
	public void set(long newValue) {
		setStringValue(String.valueOf(newValue));
	}

	/**
	 * Sets the value.
	 * 
	 * @param newValue
	 *            the new value
	 */
	public void set(short newValue) {
		setStringValue(String.valueOf(newValue));
	}
}
