package com.welvavex.mobile.debug;

/**
 * Adds its own items to the debug screen and handles their selection.
 */
public interface DebugScreenItemProvider {

	public void addItems(DebugScreen screen);

	public void itemSelected(DebugScreen screen, int selectedIndex);
}
