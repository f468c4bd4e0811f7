/*
 * Shows every available location manager by name, with the active one highlighted. Its Set Active
 * menu item makes the highlighted manager the active one and starts its tracking, then returns to
 * the previous screen.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.ui.resources.ResourceManager;

import java.util.Vector;

public class LocationManagerChooser extends ListWidget implements PrimaryWidget, PopupMenu
{
	/**
	 * Identity marker stored as the menu item's data, so menuItemSelected can tell its item apart
	 * by reference.
	 */
	private Object menuItemSet = new Object();
	private PrimaryWidget lastWidget;

	public LocationManagerChooser(PrimaryWidget back)
	{
		super(Application.getApplicationContainer(), 1, false);
		lastWidget = back;

		Vector mgrs = LocationManager.getAll();
		for(int i=0;i<mgrs.size(); i++)
		{
			LocationManager mgr = (LocationManager)mgrs.elementAt(i);
			// Each row's identifier is the manager itself, which is read back through
			// getSelectedIdentifier.
			int index = append(new Object[]{mgr.getName()}, mgr);
			if(mgr==LocationManager.getActiveLocationManager())
			{
				this.setSelectedIndex(index);
			}
		}
	}

	public void addMenuItems(ListWidget menu) {
		menu.append(new Object[]{"Set Active"}, menuItemSet);
	}

	public void back() {
		Application.setWidget(lastWidget);
	}

	public boolean forceWidgetToggleDisplay() {
		return false;
	}

	public String getBackText() {
		return MenuListener.DEFAULT_CANCEL_LABEL;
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
	
	public String getTitle() {
        return ResourceManager.getString("gpsSource");
    }

	public int menuItemSelected(int index, Object data) {
		// Other menu data does nothing here, but the same value is returned either way.
		if(data==menuItemSet) {
			LocationManager.getActiveLocationManager();
			LocationManager newMgr = (LocationManager) getSelectedIdentifier();

			LocationManager.setInstance(newMgr);
			newMgr.setTracking(true);
			
			back();
		}
		return 3;
	}

	public boolean showMenuBar() {
		return true;
	}

	public boolean showTitle() {
		return true;
	}

}
