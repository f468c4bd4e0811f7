/*
 * Fills a list widget with six map-type entries, preselects the entry matching the MapControl's
 * current type, and turns a chosen entry back into a one-character type code set on that
 * MapControl. The ContextMenu methods only forward to the public menu methods, and the title and
 * label both come from the same resource string. The strings passed as the second argument to
 * append are the same ones menuItemSelected compares against, and the character codes in both
 * places must agree.
 */
package com.welvavex.mobile.ui.mapping;

import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.resources.ResourceManager;

public class MapMenu implements ContextMenu {

	/**
	 * Shared with the caller; it is read when the list is built and written when an entry is
	 * chosen.
	 */
	private MapControl mapControl;

	public MapMenu(MapControl mapControl) {
		this.mapControl = mapControl;
	}

	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.ContextMenu#addContextMenuItems(com.welvavex.mobile.ui.ListWidget)
	 */
	public void addContextMenuItems(ListWidget listWidget) {
		addMenuItems(listWidget);
	}

	public void addMenuItems(ListWidget listWidget) {
		listWidget.append(new Object[] { ResourceManager.getString("none") },
				"None");
		listWidget.append(new Object[] { ResourceManager.getString("street") },
				"Street");
		listWidget.append(new Object[] { ResourceManager.getString("aerial") },
				"Aerial");
		listWidget.append(new Object[] { ResourceManager.getString("topo") },
				"Topo");
		listWidget.append(new Object[] { ResourceManager.getString("hybrid") },
				"Hybrid");
		listWidget
				.append(new Object[] { ResourceManager.getString("terrain") },
						"Terrain");

		// Select the entry matching the current map type
		switch (mapControl.getMapType()) {
		// Indexes follow the append order above, so reordering entries means updating both; a type
		// code not listed here, such as 'p', leaves no entry selected.
		case 'n':
			listWidget.setSelectedIndex(0);
			break;
		case 's':
			listWidget.setSelectedIndex(1);
			break;
		case 'a':
			listWidget.setSelectedIndex(2);
			break;
		case 't':
			listWidget.setSelectedIndex(3);
			break;
		case 'h':
			listWidget.setSelectedIndex(4);
			break;
		case 'r':
			listWidget.setSelectedIndex(5);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.ContextMenu#contextMenuItemSelected(int, java.lang.Object)
	 */
	public int contextMenuItemSelected(int action, Object selectedObj) {
		return menuItemSelected(action, selectedObj);
	}

	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.ContextMenu#getContextMenuLabel()
	 */
	public String getContextMenuLabel() {
		return getMenuLabel();
	}

	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.ContextMenu#getContextMenuTitle()
	 */
	public String getContextMenuTitle() {
		return getMenuLabel();
	}

	public String getMenuLabel() {
		return ResourceManager.getString("mapType");
	}

	public int menuItemSelected(int action, Object selectedObj) {
		// Only action 1 with a non-null object counts; any other action or an unrecognised string
		// returns 0 and leaves the map type unchanged.
		if (action == 1 && selectedObj != null) {
			if(selectedObj.equals("None")) {
				mapControl.setMapType('n');
				return 1;
			} else if (selectedObj.equals("Street")) {
				mapControl.setMapType('s');
				return 1;
			} else if (selectedObj.equals("Aerial")) {
				mapControl.setMapType('a');
				return 1;
			} else if (selectedObj.equals("Topo")) {
				mapControl.setMapType('t');
				return 1;
			} else if (selectedObj.equals("Hybrid")) {
				mapControl.setMapType('h');
				return 1;
			} else if (selectedObj.equals("Terrain")) {
				mapControl.setMapType('r');
				return 1;
			}
		}
		return 0;
	}

	public String toString() {
		return getMenuLabel();
	}

}
