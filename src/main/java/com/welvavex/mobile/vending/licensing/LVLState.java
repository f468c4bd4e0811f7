package com.welvavex.mobile.vending.licensing;

/**
 * The outcome of the licence check. It is stored by ordinal, so the order is fixed.
 */
public enum LVLState {
	UNVERIFIED, VERIFIED, DENIED
}
