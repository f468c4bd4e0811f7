package com.welvavex.mobile.ui;

/**
 * The right softkey menu of a widget.
 */
public interface PopupMenu extends MenuListener {

	/**
	 * Appends the menu entries (cells and identifier) to the list.
	 */
	public void addMenuItems(ListWidget list);

	/**
	 * @return the right softkey label, also shown when this menu is a submenu entry
	 */
	public String getMenuLabel();

	/**
	 * @param command always 1
	 * @param identifier the identifier of the selected entry
	 * @return bit set: 1 closes the menu, 2 keeps the current widget when submenus close
	 */
	public int menuItemSelected(int command, Object identifier);
}
