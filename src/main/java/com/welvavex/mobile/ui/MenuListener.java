package com.welvavex.mobile.ui;

/**
 * Common type of the softkey and context menus, with the default softkey labels.
 */
public interface MenuListener {

	public static final String DEFAULT_BACK_LABEL = "Back";
	public static final String DEFAULT_CANCEL_LABEL = "Cancel";
	public static final String DEFAULT_DONE_LABEL = "Done";
	public static final String DEFAULT_MENU_LABEL = "Menu";
	public static final String DEFAULT_SAVE_LABEL = "Save";
	public static final String DEFAULT_SELECT_LABEL = "Select";
}
