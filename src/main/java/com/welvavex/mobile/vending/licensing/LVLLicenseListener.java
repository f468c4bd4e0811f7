package com.welvavex.mobile.vending.licensing;

/**
 * Told the outcome of the licence check.
 */
public interface LVLLicenseListener {
	/**
	 * @param state
	 *            the new licence state
	 */
	public void setLVLState(LVLState state);
}
