/*
 * License check that is always valid without a server call.
 */
package com.welvavex.mobile.drm;

public class FreeDrm extends DrmType {
	public boolean isValid(){
		return true;
	}
	
	public int daysRemaining() {
		return -1;
	}	
}
