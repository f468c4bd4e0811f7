/*
 * Lays out a screen as a top decoration, the scrollable content from ScrollContainer and a bottom
 * decoration stacked vertically, with subclasses drawing the top and bottom. As a PrimaryWidget,
 * its back() returns to the widget given at construction, and its menu defaults are the standard
 * labels and no menus.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.ui.widgets.ScrollContainer;
import com.welvavex.mobile.ui.widgets.ScrollableWidget;

public abstract class DecorativeScrollableContainer extends ScrollContainer implements PrimaryWidget {
	protected PrimaryWidget back;
	
	public DecorativeScrollableContainer(String title, PrimaryWidget back) {
		// The content scrolls vertically only.
		super(false, true);
		this.title = title;
		this.back = back;
	}
	
	public DecorativeScrollableContainer(String title, PrimaryWidget back, ScrollableWidget scrollable) {
		this(title, back);
		setScrollableWidget(scrollable);
	}

	/**
	 * Leaves title and back unset, so back() does nothing until back is assigned.
	 */
	public DecorativeScrollableContainer(boolean scrollableX, boolean scrollableY) {
		super(scrollableX, scrollableY);
	}

	/* (non-Javadoc)
     * @see com.welvavex.mobile.ui.PrimaryWidget ##back()
     */
    public void back() {
        if (back != null) {
        	Application.setWidget(back);
        }
    }

	public String getBackText() {
    	return MenuListener.DEFAULT_BACK_LABEL;
    }

	public abstract String getCenterSoftkeyText();

	public ContextMenu getContextMenu() {
    	return null;
    }

	/* (non-Javadoc)
     * @see com.welvavex.mobile.ui.PrimaryWidget ##getMenu()
     */
    public PopupMenu getMenu() {
        return null;
    }

	public String getMenuLabel() {
    	return MenuListener.DEFAULT_MENU_LABEL;
    }

	/* (non-Javadoc)
     * @see com.welvavex.mobile.ui.PrimaryWidget ##getTitle()
     */
    public String getTitle() {
		return title;
	}

	/**
	 * Each part gets whatever height the parts above it left, and the returned height is the total
	 * they used: with height 300 and parts of 40, 200 and 30, maxHeight falls to 30 and the layout
	 * reports 270.
	 */
	public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height) {
		LayoutInfo top = paintTop(g, x, y, width, height);
		int currentY = y + top.getHeight();
		int maxHeight = height - top.getHeight();
		LayoutInfo scroll = super.paint(g, x, currentY, width, maxHeight);
		currentY += scroll.getHeight();
		maxHeight -= scroll.getHeight();
		LayoutInfo bottom = paintBottom(g, x, currentY, width, maxHeight);
		maxHeight -= bottom.getHeight();
		return new LayoutInfo(y, x, width, height - maxHeight);
	}

	protected abstract LayoutInfo paintBottom(GraphicsWrapper g, int x, int y, int width,int height);

	protected abstract LayoutInfo paintTop(GraphicsWrapper g, int x, int y, int width,int height);

	public boolean showMenuBar() {
    	return true;
    }

	public boolean showTitle() {
    	return true;
    }

}
