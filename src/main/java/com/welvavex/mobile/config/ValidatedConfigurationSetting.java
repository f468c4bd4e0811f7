package com.welvavex.mobile.config;

/**
 * ValidatedConfigurationSetting is a configuration setting that uses a validator to
 * ensure the value of the encapsulated string is legal. If it is not, an
 * exception is thrown.
 * 
 */
public class ValidatedConfigurationSetting extends ConfigurationItem {

	/**
	 * The validator of this setting, specifies which values are valid.
	 */
	private SettingValidator validator;

	/**
	 * Instantiates a new validated configuration setting and sets the name and
	 * default value.
	 * 
	 * @param n
	 *            the name of the setting
	 * @param v
	 *            the default value string of the setting
	 * @param sv
	 *            the validator for the setting
	 */
	public ValidatedConfigurationSetting(String n, String v,
			SettingValidator sv) {
		// Always persists, because the two-argument constructor is used. The default value is not
		// run through the validator.
		super(n, v);
		validator = sv;
	}

	/**
	 * Gets the current value.
	 * 
	 * @return the value string
	 */
	public String get() {
		return getStringValue();
	}

	/**
	 * Sets the new value, if it is valid.
	 * 
	 * @param newValue
	 *            the new value string
	 * 
	 * @throws ConfigurationException
	 *             thrown if the value is invalid. The value for this object is
	 *             left unchanged.
	 */
	public void set(String newValue) throws ConfigurationException {
		// validator must be non-null. It receives this item and the raw string.
		if (validator.validate(this, newValue)) {
			setStringValue(newValue);
		} else {
			// The value is left unchanged. The message is read after validate, so a validator that
			// sets it during the call reports this failure.
			throw new ConfigurationException(validator.getErrorMessage());
		}
	}
}
