/*
 * STAND-IN for the License Verification Library's AESObfuscator (com.android.vending.licensing,
 * old API; no registry serves it). Written from the app's callers, not Google's code. Like
 * Obfuscator it has nothing to hide here: it keeps no key and changes no value.
 */
package com.android.vending.licensing;

/**
 * The obfuscator the app hands to its policy, keyed by a salt, the package and the device.
 */
public class AESObfuscator implements Obfuscator {

	/**
	 * @param salt random bytes of the app
	 * @param applicationId the app's package name
	 * @param deviceId an identifier of the device
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
