package com.welvavex.mobile.ui;

/**
 * The long-press menu of a widget.
 */
public interface ContextMenu extends MenuListener {

	/**
	 * Appends the menu entries (cells and identifier) to the list.
	 */
	public void addContextMenuItems(ListWidget list);

	/**
	 * @param command always 1
	 * @param identifier the identifier of the selected entry
	 * @return bit set: 1 closes the menu, 2 keeps the current widget when submenus close
	 */
	public int contextMenuItemSelected(int command, Object identifier);

	public String getContextMenuLabel();

	public String getContextMenuTitle();
}
