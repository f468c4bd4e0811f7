package com.welvavex.mobile.config;

/**
 * A setting was given a value it does not accept.
 */
public class ConfigurationException extends Exception {
	public ConfigurationException(String message) {
		super(message);
	}
}
