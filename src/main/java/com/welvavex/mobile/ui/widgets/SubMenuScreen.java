package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This screen is used to hold sub menu screen.
 *
 */
public class SubMenuScreen extends ListWidget implements PrimaryWidget, PopupMenu {

	private PrimaryWidget back = null;
	private PopupMenu menu = null;
	private static PrimaryWidget basePage = null;
	private final static String menuItemLabelSelect = MenuListener.DEFAULT_SELECT_LABEL;
	private static Hashtable  menuTable = new Hashtable();
	
	
	/**
	 * Builds the list from the given menu's own items, so the page shows exactly what that menu
	 * appends.
	 */
	private SubMenuScreen(PopupMenu menu, PrimaryWidget back) {
		super(Application.getApplicationContainer(), 1, false);
		this.back = back;
		this.menu = menu;
		menu.addMenuItems(this);
		setTitle(menu.getMenuLabel());
	}
	
	
	/**
	 * Closes any current openSubMenu screens and sets the current widget
	 * to the base page of the sub-menu 'stack'.
	 * 
	 * @param selectBasePage if true, the current widget is set to the base page of the sub-menu 'stack'
	 */
	public static void closeAllSubMenus(boolean selectBasePage){
		menuTable.clear();
		if (selectBasePage) {
			Application.setWidget(basePage);
		}
	}
	
	/**
	 * Opens up a subMenu with the items given in the PopupMenu parameter. The current, or base,
	 * page is used so that the user can return to the original page when they are finished.
	 * @param menu the menu to open up
	 * @param currentPage the current PrimaryWidget stack widget 
	 */
	public static void openSubMenu(PopupMenu menu, PrimaryWidget currentPage) {
		if(menuTable.size() == 0){
			basePage = currentPage;
		}
		SubMenuScreen newMenu = new SubMenuScreen(menu, currentPage);
		menuTable.put(menu, newMenu);
		Application.setWidget(newMenu);
	}
	
	public static void refreshMenus() {
		Enumeration enumeration = menuTable.keys();
		while (enumeration.hasMoreElements()) {
			Object menuOption = enumeration.nextElement();
			SubMenuScreen page = (SubMenuScreen) menuTable.get(menuOption);
			page.refresh();
		}
		Application.repaint();
	}
	
	public static void removeMenu(PopupMenu menu) {
		menuTable.remove(menu);
	}
	
	/**
	 * This method is called when the user selects some item on the list
	 * @return 0 if a sub menu was opened, otherwise the flags returned by the menu
	 */
	private int selectMenuItem() {
		int returnVal = 0;
		if (getItem(getSelectedIndex())[0] instanceof PopupMenu) {
			PopupMenu selectedMenu = (PopupMenu) getItem(getSelectedIndex())[0];
			openSubMenu(selectedMenu, this);
		} else {
			// A result of 3 sets both bits, so all sub menus close and the current widget is kept.
			int val = menu.menuItemSelected(1, getSelectedIdentifier());
			// bit 2: keep the current widget, bit 1: close the sub menus
			boolean setWidget = ((val & 2) == 2);
			boolean didClosePopup = ((val & 1) == 1);
			returnVal = val;
			
			if (didClosePopup) {
				closeAllSubMenus(setWidget == false);
			}
		}
		return returnVal;
	}
	public void addMenuItems(ListWidget menu) {
		menu.append(new Object[]{menuItemLabelSelect}, menuItemLabelSelect);
	}
	public void back() {
		SubMenuScreen.removeMenu(menu);
		Application.setWidget(back);
	}
	public boolean forceWidgetToggleDisplay() {
		return false;
	}
	public String getBackText() {
		return MenuListener.DEFAULT_BACK_LABEL;
	}
	public String getCenterSoftkeyText() {
		return "";
	}
	public ContextMenu getContextMenu() {
		return null;
	}
	public PopupMenu getMenu() {
		return this;
	}
	public String getMenuLabel() {
		return MenuListener.DEFAULT_MENU_LABEL;
	}
	public int menuItemSelected(int index, Object id) {
		int returnval = 0;
		// Compares by reference; this works because addMenuItems appends this same field as the
		// item identifier.
		if (id == menuItemLabelSelect) {
			returnval = selectMenuItem();
		}
		return returnval;
	}
	/**
	 * The selection is restored only if it still fits. For example, index 4 is dropped when the
	 * rebuilt list holds 3 items.
	 */
	public void refresh() {
		int selectedIndex = getSelectedIndex();
		removeAll();
		menu.addMenuItems(this);
		if (getSize() > selectedIndex) {
			setSelectedIndex(selectedIndex);
		}
	}
	public boolean showMenuBar() {
		return true;
	}
	public boolean showTitle() {
		return true;
	}
	/**
	 * Keys that match the checked action select the item and are consumed; all other keys go to
	 * the list.
	 */
	public boolean widgetKeyPressed(int key) {
		boolean consumed = false;
		if (Keys.performsAction(Keys.ACTION_SELECT, key)) {
			selectMenuItem();
			consumed = true;
		}
		return (consumed) ? consumed : super.widgetKeyPressed(key);
	}

}
