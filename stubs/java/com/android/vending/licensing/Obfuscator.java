/*
 * STAND-IN for the License Verification Library's Obfuscator (com.android.vending.licensing,
 * old API; no registry serves it). Written from the app's callers, not Google's code. The
 * stand-in policy stores nothing that needs hiding, so the type has no members.
 */
package com.android.vending.licensing;

/**
 * Hides the values a policy stores on the device.
 */
public interface Obfuscator {
}
