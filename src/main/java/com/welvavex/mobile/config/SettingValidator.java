package com.welvavex.mobile.config;

/**
 * Decides which values a ValidatedConfigurationSetting accepts.
 */
public interface SettingValidator {
	/**
	 * @param item
	 *            the setting to be set
	 * @param value
	 *            the new value
	 * @return true if the value is valid
	 */
	public boolean validate(ConfigurationItem item, Object value);

	/**
	 * @return the message that tells why the last value was refused
	 */
	public String getErrorMessage();
}
