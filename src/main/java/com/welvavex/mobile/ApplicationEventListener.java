package com.welvavex.mobile;

/**
 * Receives application life-cycle events from {@link Application}.
 */
public interface ApplicationEventListener {
	/**
	 * Called on an application event.
	 * 
	 * @param event
	 *            1 = start, 2 = exit, 3 = pause
	 */
	public void appEvent(int event);
}
