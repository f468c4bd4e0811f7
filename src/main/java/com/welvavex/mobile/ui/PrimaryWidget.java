package com.welvavex.mobile.ui;

/**
 * A full-screen widget, shown inside the frame with its title and softkeys.
 */
public interface PrimaryWidget extends Widget {

	/**
	 * The left softkey or back key action.
	 */
	public void back();

	/**
	 * @return the left softkey label
	 */
	public String getBackText();

	/**
	 * @return the center softkey label, "" for none
	 */
	public String getCenterSoftkeyText();

	/**
	 * @return the long-press menu, or null for none
	 */
	public ContextMenu getContextMenu();

	/**
	 * @return the right softkey menu, or null for none
	 */
	public PopupMenu getMenu();

	public String getTitle();

	public boolean showMenuBar();

	public boolean showTitle();
}
