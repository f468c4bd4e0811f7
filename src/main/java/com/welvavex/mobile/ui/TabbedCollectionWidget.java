package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.widgets.BasePrimaryWidget;
import com.welvavex.mobile.ui.widgets.ScrollContainer;
import com.welvavex.mobile.ui.widgets.ScrollableWidget;
import com.welvavex.mobile.util.ImageUtil;

import java.util.Vector;

/**
 * Base for tab containers. Only the child at selectedIndex is painted and receives keys and
 * pointer events; the tab bar is drawn along the edge named by tabBarAnchor. Every child must be a
 * TabbedWidget, because getCurrentWidget casts without checking.
 */
public abstract class TabbedCollectionWidget extends BasePrimaryWidget implements PopupMenu {

	/**
	 * Static, so changing it affects every tabbed widget at once.
	 */
	public static boolean ALLOW_WRAPPING = true;
	/**
	 * Any index outside 0..children.size()-1 makes getCurrentWidget return null. This value is
	 * simply the one used before anything is selected.
	 */
	protected final int DEFAULT_UNSELECTED_INDEX = -1;
	protected Vector children;
	private int selectedIndex;
	// Tab bar anchor: 4 = left, 8 = right, 16 = top, 32 = bottom
	private int tabBarAnchor;
	private ScrollableTabBar tabBar;
	private Vector tabBarRegions;
	private boolean showTabLabels;
	private boolean autoTabPositioning;
	private CustomFont fontActive;
	private CustomFont fontInActive;
	private int tabWidth;
	protected int tabHeight;
	private int outerMargin;
	protected boolean fullScreen;
	protected boolean drawFrameBorders;
	protected int maxTabBarWidth;
	private int initialTabYPosition;
	private TouchRegion fullTabBarRegion;

	/**
	 * Holds the row or column of tabs. Its painted content comes from drawTabs, and taps on a tab
	 * select it.
	 */
	class ScrollableTabBar extends ScrollContainer implements ScrollableWidget {

		public ScrollableTabBar(boolean canScrollH, boolean canScrollV) {
			super(canScrollH, canScrollV);
			paintScrollBars = false;
			paintScrollIndicator = true;

		}

		/**
		 * Scroll distance to the selected tab: selectedIndex times the tab extent along the bar.
		 * Top and bottom bars use tabWidth, side bars use tabHeight. Example: index 3 with
		 * tabWidth 40 gives 120.
		 */
		private int getOffSet() {
			int offSet = 0;
			if (selectedIndex != DEFAULT_UNSELECTED_INDEX) {
				int tabToScrollTo = tabHeight;
				if (tabBarAnchor == 16 || tabBarAnchor == 32) {
					tabToScrollTo = tabWidth;
				}

				for (int tabIndex = 0; tabIndex < selectedIndex; tabIndex++) {
					offSet += tabToScrollTo;
				}

			}
			return offSet;
		}

		private void showSelectedTab() {
			if (tabBarAnchor == 16 || tabBarAnchor == 32) {
				centerAtXPosition(getOffSet());
			} else {
				centerAtYPosition(getOffSet());
			}
		}

		public void setFullScreen(boolean fullScreen) {

		}

		public LayoutInfo scrollPaint(GraphicsWrapper g, int leftInset, int topInset, int width, int height) {
			return drawTabs(g, leftInset, topInset, width, height);

		}

		public boolean scrollPointerActivated(int x, int y) {
			if (tabBarRegions != null) {
				int numRegions = tabBarRegions.size();
				// check child regions
				for (int regionIndex = 0; regionIndex < numRegions; regionIndex++) {
					TouchRegion region = (TouchRegion) tabBarRegions.elementAt(regionIndex);
					if (region.contains(x, y)) {
						setSelectedIndex(regionIndex);
						showSelectedTab();
						Application.repaint();
						return true;
					}
				}
			}

			return false;
		}

		public boolean scrollPointerDragged(int x, int y) {
			return false;
		}

		public boolean scrollPointerPressed(int x, int y) {
			return false;
		}

		public boolean scrollPointerReleased(int x, int y) {
			return false;
		}

	}

	/**
	 * Starts with nothing selected and the bar on the right (8). Auto positioning may move the bar
	 * on the first paint.
	 */
	public TabbedCollectionWidget() {
		children = new Vector();
		selectedIndex = DEFAULT_UNSELECTED_INDEX;
		tabBarAnchor = 8;
		showTabLabels = false;
		autoTabPositioning = true;
		fontActive = StyleSheet.FontTabActive;
		initialTabYPosition = 3;
		outerMargin = StyleSheet.MarginTabbedWidget;
		fontInActive = StyleSheet.FontTab;
		fullTabBarRegion = new TouchRegion();
	}

	private void addTabBarTouchRegion(TouchRegion touchRegion) {
		if (tabBarRegions == null) {
			tabBarRegions = new Vector();
		}

		tabBarRegions.addElement(touchRegion);

	}

	/**
	 * Draws every tab and, on touch platforms, rebuilds tabBarRegions from scratch. Each region is
	 * a tabWidth by tabHeight box at the same position as its tab.
	 */
	private LayoutInfo drawTabs(GraphicsWrapper g, int leftInset, int topInset, int width, int height) {

		int y = topInset;
		int x = leftInset;

		if (Application.getPlatformProvider().supportsTouchEvents()) {
			resetTabBarTouchRegions();
		}

		g.setColor(StyleSheet.ColorTabBarBackground);
		if (tabBarAnchor == 32 || tabBarAnchor == 16) {
			g.fillRect(leftInset - 3, topInset, width + 3, tabHeight);

		} else if (tabBarAnchor == 8 || tabBarAnchor == 4) {
			g.fillRect(leftInset, topInset - 3, tabWidth, height);

		}

		for (int childIndex = 0; childIndex < children.size(); childIndex++) {
			ImageWrapper image = null;
			String label = null;
			Widget child = (Widget) children.elementAt(childIndex);
			TabbedWidget currentWidget = getCurrentWidget();

			if (child instanceof TabbedWidget) {
				image = ImageUtil.getCacheImage(((TabbedWidget) child).getIconPath());
				label = ((TabbedWidget) child).getLabel();
			}
			int imageWidth = 0;
			int imageHeight = 0;
			if (image != null) {
				imageWidth = image.getWidth();
				imageHeight = image.getHeight();
			}

			g.setColor(child == currentWidget ? StyleSheet.ColorTabBackgroundActive : StyleSheet.ColorTabBackground);

			// Each shape is extended by one arc diameter toward the content side, so that side's
			// rounded corners fall outside the tab's own box. Inactive tabs get a border line on
			// the content side; the active tab has none, so it joins the content frame. The
			// default case covers 8 (right) and any other value.
			switch (tabBarAnchor) {
			case 4:
				g.fillRoundRect(x, y, tabWidth + StyleSheet.ArcDiameterTab, tabHeight, StyleSheet.ArcDiameterTab, StyleSheet.ArcDiameterTab);
				g.setColor(StyleSheet.ColorTabBorder);

				g.drawRoundRect(x, y, tabWidth + StyleSheet.ArcDiameterTab, tabHeight, StyleSheet.ArcDiameterTab, StyleSheet.ArcDiameterTab);
				if (child != currentWidget) {
					g.drawLine(x + tabWidth, y, x + tabWidth, y + tabHeight);
				}
				break;

			case 16:
				g.fillRoundRect(x, y, tabWidth, tabHeight + StyleSheet.ArcDiameterTab, StyleSheet.ArcDiameterTab, StyleSheet.ArcDiameterTab);
				g.setColor(StyleSheet.ColorTabBorder);

				g.drawRoundRect(x, y, tabWidth, tabHeight + StyleSheet.ArcDiameterTab, StyleSheet.ArcDiameterTab, StyleSheet.ArcDiameterTab);
				if (child != currentWidget) {
					g.drawLine(x, y + tabHeight, x + tabWidth, y + tabHeight);
				}
				break;
			default:

				g.fillRoundRect(x - StyleSheet.ArcDiameterTab, y, tabWidth + StyleSheet.ArcDiameterTab, tabHeight, StyleSheet.ArcDiameterTab,
						StyleSheet.ArcDiameterTab);
				g.setColor(StyleSheet.ColorTabBorder);

				g.drawRoundRect(x - StyleSheet.ArcDiameterTab, y, tabWidth + StyleSheet.ArcDiameterTab, tabHeight, StyleSheet.ArcDiameterTab,
						StyleSheet.ArcDiameterTab);
				if (child != currentWidget) {
					g.drawLine(x, y, x, y + tabHeight);
				}
				break;
			case 32:
				g.fillRoundRect(x, y - StyleSheet.ArcDiameterTab, tabWidth, tabHeight + StyleSheet.ArcDiameterTab, StyleSheet.ArcDiameterTab,
						StyleSheet.ArcDiameterTab);
				g.setColor(StyleSheet.ColorTabBorder);

				g.drawRoundRect(x, y - StyleSheet.ArcDiameterTab, tabWidth, tabHeight + StyleSheet.ArcDiameterTab, StyleSheet.ArcDiameterTab,
						StyleSheet.ArcDiameterTab);
				// Now draw the line
				if (child != currentWidget) {
					g.drawLine(x, y, x + tabWidth, y);
				}

				break;

			}

			int imageX = x + (tabWidth - imageWidth) / 2;
			int imageY = y + (tabHeight - imageHeight) / 2;

			// Labels are drawn only on top or bottom bars. In landscape the icon and label sit
			// side by side and are centred together; in portrait the label goes under the icon.
			if (label != null && showTabLabels && (tabBarAnchor == 16 || tabBarAnchor == 32)) {
				imageY = y + StyleSheet.PaddingTab;

				if (Application.getApplicationContainer().isLandscape()) {
					imageX = x + (tabWidth - imageWidth - fontActive.stringWidth(label)) / 2;
				}
			}

			if (image != null) {
				g.drawImage(image, imageX, imageY, 20);
			}

			if (label != null && showTabLabels && (tabBarAnchor == 16 || tabBarAnchor == 32)) {
				CustomFont font = fontInActive;

				if (child == currentWidget) {
					font = fontActive;
				}

				if (Application.getApplicationContainer().isLandscape()) {
					font.drawString(g, label, imageX + imageWidth + StyleSheet.MarginLabel, y + (tabHeight - font.getHeight()) / 2,
							20);
				} else {
					font.drawString(g, label, x + tabWidth / 2, imageY + imageHeight + 2, 17);
				}
			}

			if (Application.getPlatformProvider().supportsTouchEvents()) {
				TouchRegion tabTouchRegion;
				tabTouchRegion = new TouchRegion(x, y, tabWidth, tabHeight);
				addTabBarTouchRegion(tabTouchRegion);
			}

			// Moves to the next slot along the bar and resets the other coordinate.
			if (tabBarAnchor == 32 || tabBarAnchor == 16) {
				x += (tabWidth + StyleSheet.MarginTab);
				y = topInset;
			} else {
				y += (tabHeight + StyleSheet.MarginTab);
				x = leftInset;
			}
		}

		// Reports where the last tab ends along the bar's direction.
		if (tabBarAnchor == 32 || tabBarAnchor == 16) {
			width = leftInset + x;
		} else {
			height = topInset + y;
		}

		return new LayoutInfo(leftInset, topInset, width, height);
	}

	/**
	 * Moves the selection by one. Key actions 40 and 41 are consumed here, so the child never sees
	 * them. Examples: from the unselected -1, next gives 0 and previous gives -2, which wraps to
	 * the last tab. With no children, next gives 0 and previous gives -1, and both leave no
	 * current widget.
	 */
	private boolean handleTabKeys(int keyCode) {
		boolean handled = false;
		int nextSelectedIndex;

		// Select the next tab
		if (Keys.performsAction(Keys.ACTION_TAB_FORWARD, keyCode)) {
			nextSelectedIndex = getSelectedIndex() + 1;

			if (nextSelectedIndex >= children.size()) {
				if (ALLOW_WRAPPING) {
					nextSelectedIndex = 0;
				} else {
					nextSelectedIndex = children.size() - 1;

				}
			}

			setSelectedIndex(nextSelectedIndex);
			tabBar.showSelectedTab();
			Application.repaint();
			handled = true;
		} else if (Keys.performsAction(Keys.ACTION_TAB_BACKWARDS, keyCode)) {

			// Select the previous tab
			nextSelectedIndex = getSelectedIndex() - 1;

			if (nextSelectedIndex < 0) {
				if (ALLOW_WRAPPING) {
					nextSelectedIndex = children.size() - 1;
				} else {
					nextSelectedIndex = 0;
				}
			}

			setSelectedIndex(nextSelectedIndex);
			tabBar.showSelectedTab();
			Application.repaint();
			handled = true;
		}
		return handled;

	}

	private void resetTabBarTouchRegions() {
		if (tabBarRegions != null) {
			tabBarRegions.removeAllElements();
		}
	}

	/**
	 * Add context menu items. This is delegated to the currently selected child widget if it implements the ContextMenu interface.
	 * 
	 * @param menu
	 *            the ListWidget to which the group of items should be added.
	 */
	public void addContextMenuItems(ListWidget menu) {
		TabbedWidget currentWidget = getCurrentWidget();

		if (currentWidget != null) {
			if ((currentWidget instanceof ContextMenu)) {
				((ContextMenu) currentWidget).addContextMenuItems(menu);
			}
		}
	}

	/**
	 * Delegate to the menu of the currently selected widget, if it has one.
	 * 
	 * @param menu
	 *            the ListWidget to which the group of items should be added.
	 */
	public void addMenuItems(ListWidget menu) {
		PopupMenu currentWidgetMenu = getCurrentWidgetMenu();
		if (currentWidgetMenu != null) {
			currentWidgetMenu.addMenuItems(menu);
		}

	}

	/**
	 * Delegate to the currently selected widget.
	 * 
	 * @param commandId
	 *            the id of the menu item that was selected.
	 * @return the value returned from the currently selected widget, if it is an instance of ContextMenu, 0 otherwise.
	 */
	public int contextMenuItemSelected(int commandId, Object menuItemInfo) {
		TabbedWidget currentWidget = getCurrentWidget();

		if ((currentWidget != null) && (currentWidget instanceof ContextMenu)) {
			return ((ContextMenu) currentWidget).contextMenuItemSelected(commandId, menuItemInfo);
		}

		return 0;
	}

	/**
	 * Get the center softkey text for the currently selected widget if the center softkey options are enabled.
	 */
	public String getCenterSoftkeyText() {
		String softkeyText = "";
		// if center softkey options are enabled
		if (ConfigurationManager.centerSoftKey.get()) {
			PrimaryWidget currentWidget = getCurrentWidget();

			if (currentWidget != null) {
				softkeyText = currentWidget.getCenterSoftkeyText();
			}

		}

		return softkeyText;
	}

	public Vector getChildren() {
		return children;
	}

	/**
	 * Return the ContextMenu for this widget. The ContextMenu is delegated to the widget's current widget.
	 * 
	 * @return the ContextMenu object associated with this widget, or null.
	 */
	public ContextMenu getContextMenu() {
		PrimaryWidget currentWidget = getCurrentWidget();

		if (currentWidget != null) {
			return currentWidget.getContextMenu();
		}

		return null;

	}

	/**
	 * Return the ContextMenuLabel for this widget. This is delegated to the currently selected widget if it is an instance of ContextMenu.
	 */
	public String getContextMenuLabel() {
		TabbedWidget currentWidget = getCurrentWidget();

		if ((currentWidget != null) && (currentWidget instanceof ContextMenu)) {
			return ((ContextMenu) currentWidget).getContextMenuLabel();
		}

		return null;
	}

	/**
	 * Return the ContextMenuTitle for this widget. This is delegated to the currently selected widget if it is an instance of ContextMenu.
	 */
	public String getContextMenuTitle() {
		TabbedWidget currentWidget = getCurrentWidget();

		if ((currentWidget != null) && (currentWidget instanceof ContextMenu)) {
			return ((ContextMenu) currentWidget).getContextMenuTitle();
		}

		return null;
	}

	/**
	 * Return the containing widget that is currently active in this widget.
	 * 
	 * @return the currently active containing widget, or null
	 */
	public TabbedWidget getCurrentWidget() {
		// The bounds check also covers an index left stale by setChildren, which does not touch
		// selectedIndex.
		if (selectedIndex >= 0 && selectedIndex < children.size()) {
			return (TabbedWidget) children.elementAt(selectedIndex);
		} else {
			return null;
		}

	}

	/**
	 * Returns the menu of the current widget.
	 * 
	 * @return the current widget menu, or null.
	 */
	public PopupMenu getCurrentWidgetMenu() {
		PrimaryWidget currentWidget = getCurrentWidget();

		if (currentWidget != null) {
			return currentWidget.getMenu();
		}

		return null;
	}

	/**
	 * Returns this widget if the current widget has a menu, otherwise null.
	 */

	public PopupMenu getMenu() {
		// Returns this rather than the child's menu, so menu calls pass through the delegating
		// methods here.
		if (getCurrentWidgetMenu() != null) {
			return this;
		} else {
			return null;
		}

	}

	/**
	 * Return the MenuLabel for this widget.
	 */
	public String getMenuLabel(){
		return MenuListener.DEFAULT_MENU_LABEL;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns the current widget's title, or an empty string if there is no current widget.
	 */

	public String getTitle() {
		PrimaryWidget currentWidget = getCurrentWidget();
		return currentWidget != null ? currentWidget.getTitle() : "";
	}

	/**
	 * Delegate to the currently selected widget.
	 * 
	 * @param commandId
	 *            the id of the menu item that was selected.
	 * @param parentMenuItem
	 *            the menu in which the specified item was selected.
	 * @return 1 if there is no menu for this widget otherwise returns the result of menuItemSelected.
	 */
	public int menuItemSelected(int commandId, Object parentMenuItem) {
		PopupMenu currentWidgetMenu = getCurrentWidgetMenu();

		if (currentWidgetMenu != null && parentMenuItem != null) {
			return currentWidgetMenu.menuItemSelected(commandId, parentMenuItem);
		} else {
			return 1;
		}

	}

	/**
	 * Paints the currently selected widget and the tab bar around it.
	 */

	public LayoutInfo paint(GraphicsWrapper g, int leftInset, int topInset, int width, int height) {
		
		int contentX = leftInset;
		int contentY = topInset;
		int contentWidth = width;
		int contentHeight = height;
		
		LayoutInfo childLayout = new LayoutInfo(leftInset, topInset, width, height);
		Widget currentWidget = getCurrentWidget();

		// Wider than tall moves a top or
		// bottom bar to the left unless labels are shown. Taller than wide moves a side bar to the
		// bottom. A square area keeps the current anchor. setTabBarAnchor turns this off.
		if (autoTabPositioning) {
			if (width > height) {
				if ((tabBarAnchor == 32 || tabBarAnchor == 16) && !showTabLabels) {
					tabBarAnchor = 4;
				}
			} else if (height > width) {
				if (tabBarAnchor == 4 || tabBarAnchor == 8) {
					tabBarAnchor = 32;
				}
			}
		}

		// Both sizes are reset on every paint, so the label widening further down does not build
		// up from one frame to the next.
		tabWidth = StyleSheet.WidthTab;
		tabHeight = StyleSheet.HeightTab;

		if (children.size() > 0) {
			// The first child's icon sets the size of every tab.
			ImageWrapper iconImage = ImageUtil.getCacheImage(((TabbedWidget) children.firstElement()).getIconPath());
			tabWidth = Math.max(tabWidth, iconImage.getWidth() + (2 * StyleSheet.PaddingTab));

			if (showTabLabels && !Application.getApplicationContainer().isLandscape() && (tabBarAnchor == 32 || tabBarAnchor == 16)) {
				tabHeight = Math.max(tabHeight, iconImage.getHeight() + fontActive.getHeight() + 2 + (2 * StyleSheet.PaddingTab));
			} else {
				tabHeight = Math.max(tabHeight, iconImage.getHeight() + (2 * StyleSheet.PaddingTab));
			}

			tabHeight += 4;
		}

		// Without a current widget no content frame is drawn, and childLayout stays the full area.
		if (currentWidget != null) {
			if (!fullScreen) {
				// Takes the tab extent off the side the bar sits on, then the outer margin off
				// both sides. Example: left anchor, width 240, tabWidth 40, margin 2 gives
				// contentX = left + 42 and contentWidth 196.
				switch (tabBarAnchor) {
				case 32:
					contentHeight = height - tabHeight;
					break;

				case 16:
					contentY = topInset + tabHeight;
					contentHeight = height - tabHeight;
					break;

				default:
					contentWidth = width - tabWidth;
					break;

				case 4:
					contentX = leftInset + tabWidth;
					contentWidth = width - tabWidth;
					break;
				}
			}

			contentX += outerMargin;
			contentY += outerMargin;
			contentWidth -= (2 * outerMargin);
			contentHeight -= (2 * outerMargin);

			g.setColor(StyleSheet.ColorMenuBorder);
			g.drawRect(contentX, contentY, contentWidth, contentHeight);
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipWidth = g.getClipWidth();
			int oldClipHeight = g.getClipHeight();
			// Clips the child to the inside of the 1-pixel frame so it cannot paint over the frame
			// or the tabs. The old clip is restored right after.
			g.setClip(contentX + 1, contentY + 1, contentWidth - 2, contentHeight - 2);
			
			
			
			childLayout = currentWidget.paint(g, contentX + 1, contentY + 1, contentWidth - 2, contentHeight - 2);
			g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			
			// Grows the child's reported layout back by the frame and the margin, so the tab bar
			// is placed against the outer edge of the frame.
			childLayout.setLeft(childLayout.getLeft() - 1 - outerMargin);
			childLayout.setTop(childLayout.getTop() - 1 - outerMargin);
			childLayout.setWidth(childLayout.getWidth() + 2 + (outerMargin * 2));
			childLayout.setHeight(childLayout.getHeight() + 2 + (outerMargin * 2));
		}

		int tabBarX = leftInset;
		int tabBarY = topInset;
		int tabBarWidth = width;
		int tabBarHeight = height;

		if (!fullScreen) {
			switch (tabBarAnchor) {
			case 32:
				tabBarX = childLayout.getLeft() + 3;
				tabBarY = childLayout.getTop() + childLayout.getHeight() - 1;
				tabBarHeight = height - childLayout.getHeight();

				// The bar is created on first use and then reused; later paints only change its
				// scroll axes when the anchor changes.
				if (tabBar == null) {
					tabBar = new ScrollableTabBar(true, false);
				} else {
					tabBar.setScrollable(true, false);
				}

				break;

			case 16:
				tabBarX = childLayout.getLeft() + 3;
				tabBarY = childLayout.getTop() - tabHeight;
				tabBarHeight = height - childLayout.getHeight();

				if (tabBar == null) {
					tabBar = new ScrollableTabBar(true, false);
				} else {
					tabBar.setScrollable(true, false);
				}
				break;

			default:
				tabBarX = childLayout.getLeft() + childLayout.getWidth() - 1;
				// A positive initialTabYPosition overrides the start of a right-hand bar. Any
				// value of 0 or less aligns it 3 pixels below the content top.
				if (initialTabYPosition > 0) {
					tabBarY = initialTabYPosition;
				} else {
					tabBarY = childLayout.getTop() + 3;
				}

				tabBarWidth = width - childLayout.getWidth();

				if (tabBar == null) {
					tabBar = new ScrollableTabBar(false, true);
				} else {
					tabBar.setScrollable(false, true);
				}

				break;

			case 4:
				tabBarX = childLayout.getLeft() - tabWidth + 1;
				tabBarY = childLayout.getTop() + 3;
				tabBarWidth = width - childLayout.getWidth();

				if (tabBar == null) {
					tabBar = new ScrollableTabBar(false, true);
				} else {
					tabBar.setScrollable(false, true);
				}
				break;
			}

			g.setColor(StyleSheet.ColorTabBarBackground);

			if (tabBarAnchor == 32 || tabBarAnchor == 16) {
				g.fillRect(tabBarX - 3, topInset, width, tabHeight);
			} else if (tabBarAnchor == 8 || tabBarAnchor == 4) {
				g.fillRect(tabBarX, topInset, tabWidth, height);
			}

			// 0 means the bar width is not capped.
			if (maxTabBarWidth != 0) {
				tabBarWidth = Math.min(maxTabBarWidth, tabBarWidth);
			}

			// Width of the widest tab label

			int labelWidth = 0;
			if (showTabLabels) {
				for (int childIndex = 0; childIndex < children.size(); childIndex++) {
					Widget child = (Widget) children.elementAt(childIndex);

					String label = ((TabbedWidget) child).getLabel();
					labelWidth = Math.max(labelWidth, fontActive.stringWidth(label));
				}
			}

			// Labelled top or bottom tabs are widened by the widest label. In landscape the label
			// is added to the icon width; in portrait the tab is at least label plus padding.
			if (showTabLabels && (tabBarAnchor == 16 || tabBarAnchor == 32)) {
				if (Application.getApplicationContainer().isLandscape()) {
					tabWidth += labelWidth;
				} else {
					tabWidth = Math.max(tabWidth, (2 * StyleSheet.PaddingTab) + labelWidth);
				}

			}

			tabBar.paint(g, tabBarX, tabBarY, tabBarWidth, tabBarHeight);

			// Recorded after painting, so the pointer handlers test against the most recently
			// drawn bar. Before that the region is empty.
			fullTabBarRegion.setRegion(tabBarX, tabBarY, tabBarWidth, tabBarHeight);
			g.setColor(StyleSheet.ColorTabBackgroundActive);
			// Draws a 4-pixel strip in the active tab colour along the seam between the tabs and
			// the content.
			int w = 4;
			int tabRectX = leftInset;
			int tabRectY = topInset;
			int tabRectWidth = width;
			int tabRectHeight = 4;
			if (tabBarAnchor == 16) {
				tabRectY = topInset + (tabHeight - 2);
			} else if (tabBarAnchor == 32) {
				tabRectY = topInset + height - tabHeight - 4 - 1;
			} else if (tabBarAnchor == 4) {
				tabRectWidth = w;
				tabRectX = leftInset + (tabWidth + 1);
				tabRectHeight = height;
			} else if (tabBarAnchor == 8) {
				tabRectWidth = w;
				tabRectX = leftInset + width - tabWidth - 4 - 1;
				tabRectHeight = height;
			}

			g.fillRect(tabRectX, tabRectY, tabRectWidth, tabRectHeight);
		}

		if (drawFrameBorders) {

			g.drawLine(leftInset, topInset + 1, tabBarX, topInset + 1);
			g.drawLine(tabBarX, topInset, tabBarX, tabBarY);
			// Leaves out the span covered by the tabs (tabHeight times child count).
			g.drawLine(tabBarX, tabBarY + (tabHeight * children.size()), tabBarX, topInset + height - 1);
			g.drawLine(leftInset, topInset + height - 1, tabBarX, topInset + height - 1);
		}

		return new LayoutInfo(leftInset, topInset, width, height);
	}

	public void setChildren(Vector children) {
		this.children = children;
	}

	public void setFullScreen(boolean fullScreen) {
	}

	public void setInitialTabYPosition(int initialTabYPosition) {
		this.initialTabYPosition = initialTabYPosition;
	}

	/**
	 * Does nothing if the index is unchanged. Otherwise it deactivates the old child, activates
	 * the new one and refreshes the menu. There is no range check; an out-of-range index leaves no
	 * child active.
	 */
	public void setSelectedIndex(int selectedIndex) {
		if (this.selectedIndex != selectedIndex) {
			Widget currentWidget = getCurrentWidget();
			if (currentWidget != null) {
				currentWidget.setActive(false);
			}
			this.selectedIndex = selectedIndex;
			currentWidget = getCurrentWidget();
			if (currentWidget != null) {
				currentWidget.setActive(true);
			}

			Application.getApplicationContainer().refreshMenu();
		}

	}

	public void setShowTabLabels(boolean showTabLabels) {
		this.showTabLabels = showTabLabels;
	}

	/**
	 * An explicit anchor turns off the automatic repositioning in paint.
	 */
	public void setTabBarAnchor(int tabBarAnchor) {
		this.tabBarAnchor = tabBarAnchor;
		autoTabPositioning = false;
	}

	public boolean widgetKeyPressed(int keyCode) {
		boolean handled = false;

		if (handleTabKeys(keyCode)) {
			handled = true;
		} else {
			Widget currentWidget = getCurrentWidget();
			if (currentWidget != null) {
				handled = currentWidget.widgetKeyPressed(keyCode);

			}
		}

		return handled;
	}

	public boolean widgetKeyReleased(int keyCode) {
		Widget currentWidget = getCurrentWidget();

		if (currentWidget != null) {
			return currentWidget.widgetKeyReleased(keyCode);
		}

		return false;
	}

	public boolean widgetKeyRepeated(int keyCode) {
		boolean handled = false;

		if (handleTabKeys(keyCode)) {
			handled = true;
		} else {
			Widget currentWidget = getCurrentWidget();
			if (currentWidget != null) {
				handled = currentWidget.widgetKeyRepeated(keyCode);
			}
		}

		return handled;
	}

	/**
	 * If a click on the tab bar is detected, then call the scollable tab bars handle pointer activated.
	 */

	public boolean widgetPointerActivated(int x, int y) {
		boolean handled = false;

		if (fullTabBarRegion != null && fullTabBarRegion.contains(x, y)) {
			tabBar.widgetPointerActivated(x, y);
		}

		Widget currentWidget = getCurrentWidget();
		if (currentWidget != null) {
			return currentWidget.widgetPointerActivated(x, y);

		}
		return handled;
	}

	/**
	 * If a drag on the tab bar is detected, then call the scrollable tab bar to handle the drag.
	 */

	public boolean widgetPointerDragged(int x, int y) {
		boolean handled = false;
		// A drag inside the tab bar goes only to the bar; the child does not see it.
		if (fullTabBarRegion.contains(x, y)) {
			handled = tabBar.widgetPointerDragged(x, y);
		} else {
			Widget currentWidget = getCurrentWidget();
			if (currentWidget != null) {
				handled = currentWidget.widgetPointerDragged(x, y);
			}
		}

		return handled;

	}

	/**
	 * If a click on the tab bar is detected, then call the scrollable tab bar to handle the click.
	 */

	public boolean widgetPointerPressed(int x, int y) {

		if (fullTabBarRegion.contains(x, y)) {
			tabBar.widgetPointerPressed(x, y);
		}

		// A press on any tab is claimed here and not passed to the child. tabBarRegions is null
		// until tabs have been drawn on a touch platform. The NullPointerException that follows is
		// caught, so the press reports unhandled without reaching the child.
		try {
			int numRegions = tabBarRegions.size();

			for (int regionIndex = 0; regionIndex < numRegions; regionIndex++) {
				TouchRegion region = (TouchRegion) tabBarRegions.elementAt(regionIndex);

				if (region.contains(x, y)) {
					return true;
				}
			}

			Widget currentWidget = getCurrentWidget();
			if (currentWidget != null) {
				return currentWidget.widgetPointerPressed(x, y);

			}
		} catch (NullPointerException npe) {
			// Allow by fall through
		}
		return false;
	}

	/**
	 * If a click on the tab bar is detected, then call the scrollable tab bar to handle the click.
	 */

	public boolean widgetPointerReleased(int x, int y) {
		if (fullTabBarRegion.contains(x, y)) {
			tabBar.widgetPointerReleased(x, y);
		}

		Widget currentWidget = getCurrentWidget();
		if (currentWidget != null) {
			return currentWidget.widgetPointerReleased(x, y);

		}
		return false;
	}
}
