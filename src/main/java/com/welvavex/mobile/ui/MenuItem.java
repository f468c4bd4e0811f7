/*
 * Holds a menu entry's name, icon resource key and list position, and leaves the entry's action to
 * subclasses through launch.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.ImageUtil;

public abstract class MenuItem {
	private String menuItemName;
	private String iconName;
	private int listIndex;
		
	public MenuItem(String menuItemName, int listIndex) {
		this(menuItemName, "",listIndex);
	}

	public MenuItem(String menuItemName, String iconName, int listIndex) {
		this.menuItemName = menuItemName;
		this.iconName = iconName;
		this.listIndex = listIndex;
	}	
	
	public ImageWrapper getImage() {
		// The icon name is a resource key: it is looked up through ResourceManager and the
		// resulting path is loaded from the image cache.
		return ImageUtil.getCacheImage(ResourceManager.getString(iconName));
	}

    public String getImagePath() {
        return ResourceManager.getString(iconName);
    }
	
	public int getListIndex() {
		return listIndex;
	}
	
	public String getName() {
		return menuItemName;
	}
	
	public abstract void launch();
}
