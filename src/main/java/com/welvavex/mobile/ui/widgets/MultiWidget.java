package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.Widget;

import java.util.Vector;

/**
 * A widget that contains other widgets.  Implementations must specify layout ordering.
 * @see ListWidget
 *
 */
public abstract class MultiWidget extends ScrollContainer implements ScrollableWidget
{
	/**
	 * Place the widget on a new line below the previous one.  This is the default.
	 */
	public static final int LINEAR = 0;
	/**
	 * Place the widget to the right of the previous one.
	 */
	public static final int FLOW = 1;
	
	private Widget focusedWidget;
	/**
	 * Vector of embedded Widget objects in display order.
	 */
	protected Vector widgets;
	/**
	 * Parallel to widgets: the absolute y (including pyOffset) at which each child was last
	 * painted. It is written only by scrollPaint and read by getYOffset.
	 */
	private Vector widgetPosition;
	/**
	 * Parallel to widgets: LINEAR or FLOW for each child. All three vectors are inserted into and
	 * removed from at the same index so they stay aligned.
	 */
	private Vector layouts;
	/**
	 * Number of columns used when moving the selection up or down.
	 */
	protected int colsPerRow;
	/**
	 * Mode of widget placement.  Vertical if true and horizontal if false.
	 */
	protected boolean layoutVertical;
	/**
	 * Horizontal gap in pixels between a widget and the FLOW widget placed after it.
	 */
	private int flowPadding;
	/**
	 * When false, moving past the first or last child clears the focus and leaves the key unused.
	 */
	private boolean handleWrap;
	/**
	 * Only read when handleWrap is true. False stops at the edge with focus kept; true wraps
	 * around to the other end.
	 */
	private boolean wrapCursor;
	/**
	 * Simple constructor.
	 */
	public MultiWidget()
	{
		super(false, true);
		widgets = new Vector();
		widgetPosition = new Vector();
		colsPerRow = 1;
		layoutVertical = true;
		layouts = new Vector();
		flowPadding = 15;
		handleWrap = true;
		wrapCursor = true;
		if(Application.getPlatformProvider().supportsTouchEvents()) {
			flowPadding = 30;   // wider padding on touch devices
		}
	}

	/**
	 * The index must already exist in widgetPosition, or setElementAt throws.
	 */
	protected void SetWidgetPosition(int y, int index)
	{
		widgetPosition.setElementAt( new Integer(y), index);
	}

	/**
	 * Adds a widget to the collection.  If added horizontally, then will be added at the end of the row.
	 * @param widget the widget to add
	 */
	public void addWidget(Widget widget) {
		insertWidgetAt(widget, widgets.size(), LINEAR);
	}	
	
	/**
	 * Adds a widget to the collection.  If added horizontally, then select a layout mode.
	 * @param widget the widget to add
	 * @param layout the layout mode of the current widget (LINEAR or FLOW)
	 */
	public void addWidget(Widget widget, int layout) {
		insertWidgetAt(widget, widgets.size(), layout);
	}
	
	/**
	 * Does the widget collection contain this widget?
	 * @param widget the widget to test for existence
	 * @return true if the widget is already in the collection, false otherwise
	 */
	public boolean containsWidget(Widget widget) {
		return widgets.contains(widget);
	}

	/**
	 * Get currently selected widget.
	 * @return Widget currently selected, null if none selected
	 */
	public Widget getFocusedWidget() {
		return focusedWidget;
	}
	
	/**
	 * Get vector of all widgets.  This should only be used for subclass display logic.
	 * @return the inner vector of widgets
	 */
	public Vector getWidgetsVector() {
		return widgets;
	}

	/**
	 * Returns the focused child's y from the last paint plus the child's own offset. It is 0 when
	 * nothing is focused, and also 0 for a child added since the last paint.
	 */
	public int getYOffset()
	{
		int result;
		if (focusedWidget == null)
			result = 0;
		else
		{
			int index = widgets.indexOf(focusedWidget);
			int fwY = ((Integer) (widgetPosition.elementAt(index))).intValue();
			result = fwY + focusedWidget.getYOffset();
		}
		return result;
	}

	/**
	 * Inserts a widget into the collection at the given position.
	 * @param widget the widget to add
	 * @param index index position of the widget (0-based)
	 */
	public void insertWidgetAt(Widget widget, int index) {
		insertWidgetAt(widget, index, LINEAR);
	}	

	/**
	 * Adds a widget to the collection.  If added horizontally, then select a layout mode.
	 * @param widget the widget to add
	 * @param index index position of the widget (0-based)
	 * @param layout the layout mode of the current widget (LINEAR or FLOW)
	 */
	public void insertWidgetAt(Widget widget, int index, int layout) {
		// The index must be between 0 and size() inclusive, or insertElementAt throws before
		// anything is added.
		widgets.insertElementAt(widget, index);
		widgetPosition.insertElementAt(new Integer(0), index);
		layouts.insertElementAt( new Integer(layout), index );
		// Nested lists and containers get wrapping turned off, so at their edge they leave the key
		// unused and widgetKeyPressed moves on to the next sibling.
		if (widget instanceof ListWidget) {
			((ListWidget) widget).setHandleWrap(false);
			((ListWidget) widget).setActive(false);
		}
		else if(widget instanceof MultiWidget) {
			((MultiWidget)widget).setWrapBehavior(false);
			((MultiWidget)widget).setActive(false);
		}
		if(widget instanceof ScrollContainer) {
			((ScrollContainer)widget).setScrollable(false, false);
		}
		// With autoSelect on, the first non-text child added while nothing is focused takes the
		// focus. Every other child starts inactive.
		if (getFocusedWidget() == null && !(widget instanceof  SimpleTextWidget)
				&& !(widget instanceof RichTextWidget) && ConfigurationManager.autoSelect.get()) {
			setFocusedWidget(widget);
			widget.setActive(true);
		}
		else 
		{
			widget.setActive(false);
		}
	}

	/**
	 * Has the user changes any of the elements in this multi-widget.  Useful for determining if save should be done when
	 * exiting an edit form.
	 * @return true if inputs have changed, false otherwise
	 */
	public boolean isChanged() {
		// Recurses into nested MultiWidgets. Children that are neither kind are ignored, and an
		// empty container reports false.
		for (int i = 0; i < widgets.size(); i++) {
			Widget current = (Widget) widgets.elementAt(i);
			if (current instanceof UserInputWidget) {
				if (((UserInputWidget) current).isChanged()) {
					return true;
				}
			}
			else if (current instanceof MultiWidget) {
				if (((MultiWidget) current).isChanged()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clear the collection of widgets.
	 */
	public void removeAllWidgets() {
		// Focus is cleared before the vectors are emptied, so the old focused child is
		// deactivated.
		setFocusedWidget(null);
		widgets.removeAllElements();
		widgetPosition.removeAllElements();
		layouts.removeAllElements();
	}
	
	/**
	 * Remove the specified widget.  Also clears the selection if this widget was selected.
	 * @param widget the widget to remove
	 */
	public void removeWidget(Widget widget) {
		// removeElement drops the first occurrence, which is the same index indexOf found, so the
		// parallel vectors stay aligned. A widget that is not present changes nothing.
		int index = widgets.indexOf(widget);
		if (index >= 0) {
			widgetPosition.removeElementAt(index);
			layouts.removeElementAt(index);
			widgets.removeElement(widget);
			if (getFocusedWidget() == widget) {
				setFocusedWidget(null);
			}
		}
	}
	
	public void resetFocusedWidget()
	{
		if (focusedWidget != null)
		{
			focusedWidget.setActive(false);
			focusedWidget = null;
		}
	}

	/**
	 * A row stays open while the next child is FLOW. For example, with a first child 40 wide and a
	 * FLOW second child, the second is placed at pxOffset + 40 + flowPadding at the same y. Only
	 * the row's last child adds its height, and the returned width is the widest single child.
	 */
	public LayoutInfo scrollPaint(GraphicsWrapper g, int pxOffset, int pyOffset, int availWidth, int availHeight)
	{
		int maxWidth = 0;
		int currentHeight = 0;

		// This local shadows the field. It holds whichever child reports isActive during this
		// pass; if several do, the last one wins.
		Widget focusedWidget = null;
		int fwX = 0;
		int fwY = 0;
		int fwWidth = 0;
		int fwHeight = 0;
		int xOffset = pxOffset;
		for (int i = 0; i < widgets.size(); i++)
		{
			Widget current = (Widget) widgets.elementAt(i);
			int currentY = currentHeight + pyOffset;
			int currentHeightLeft = availHeight - currentHeight;
			try {
				LayoutInfo li = current.paint(g, xOffset, currentY, availWidth, currentHeightLeft);
				if (current.isActive()) {
					focusedWidget = current;
					fwX = xOffset;
					fwY = currentHeight + pyOffset;
					fwWidth = availWidth;
					fwHeight = availHeight - currentHeight;
				}
				SetWidgetPosition(currentHeight + pyOffset, i);
				
				// "i+1" == next item
				if(i+1 != widgets.size() && ((Integer)layouts.elementAt(i+1)).intValue() == FLOW) {
					xOffset += li.getWidth() + flowPadding;
				}
				else {
					// Only if vertically arranged add to the currentHeight
					xOffset = pxOffset;
					currentHeight += li.getHeight();
				}
				maxWidth = Math.max(maxWidth, li.getWidth());
			}
			catch (Throwable t) {
				Debug.debugWrite("MW::SP Child widget threw exception: " + t.getMessage());
			}
		}
		// Paint the active widget again so it is drawn on top of the others
		if (focusedWidget != null)
        {
			// This call is outside the try, so an exception here propagates.
			focusedWidget.paint(g, fwX, fwY, fwWidth, fwHeight);            
        }
		return new LayoutInfo(pyOffset, pxOffset, maxWidth, currentHeight);
	}
	
	public boolean scrollPointerActivated(int x, int y)
	{
		boolean result = false;
		if(focusedWidget != null) {
			result = focusedWidget.widgetPointerActivated(x, y);
		}
		// widgetSelected is called even when nothing is focused and whatever the child returned.
		widgetSelected(focusedWidget);
		return result;
	}
	
	public boolean scrollPointerDragged(int x, int y)
	{
		boolean result = false;
		if(focusedWidget != null) {
			result = focusedWidget.widgetPointerDragged(x, y);
		}
		return result;
	}
	
	public boolean scrollPointerPressed(int x, int y)
	{
		boolean result = false;
		// The first child, in display order, that accepts the press takes the focus. If none does,
		// the focus is cleared.
		for(int i=0; i< widgets.size(); i++)
		{
			Widget w = (Widget)widgets.elementAt(i);
			if(w.widgetPointerPressed(x,y) == true)
			{
				setFocusedWidget(w);
				result = true;
				break;
			}
		}
		if(!result)
		{
			setFocusedWidget(null);
		}
		return result;
	}
	
	public boolean scrollPointerReleased(int x, int y)
	{
		boolean result = false;
		if(focusedWidget != null) {
			result = focusedWidget.widgetPointerReleased(x, y);
		}
		return result;
	}
	
	/**
	 * Set whether to show this widget or not.  Useful for panel content.
	 * @param active when true, will show the focus logic for child widgets, and false prevents focus logic
	 */
	public void setActive(boolean active) {
		this.active = active;
		// Activating does not restore the previous focus; only deactivating changes it.
		if (!active) {
			setFocusedWidget(null);
		}
	}
	
	/**
	 * Force a widget to be selected/highlighted.  The widget must be part of this parent widget.
	 * @param focusedWidget the widget to select
	 */
	public void setFocusedWidget(Widget focusedWidget)
	{
		// Setting the same widget again does nothing. The old child is deactivated before the new
		// one is activated, so only one child is active through this method.
		if (this.focusedWidget != focusedWidget) {
			if (this.focusedWidget != null) {
				this.focusedWidget.setActive(false);
			}
			this.focusedWidget = focusedWidget;
			if (focusedWidget != null) {
				this.focusedWidget.setActive(true);
			}
		}
	}

	/**
	 * Define edge-wrap handling behavior.
	 * @param handleWrap true to allow cycles through the fenceposts, false to remove selection when on the boundary
	 */
	public void setWrapBehavior(boolean handleWrap) {
		this.handleWrap = handleWrap;
	}	

	/**
	 * Define edge-wrap handling and rollover behavior.
	 * @param handleWrap true to allow cycles through the fenceposts, false to remove selection when on the boundary
	 * @param wrapCursor true to scroll over boundary, false to allow selection to be removed upon edge wrap.  Only
	 * applies if <code>handleWrap</code> is true.
	 */
	public void setWrapBehavior(boolean handleWrap, boolean wrapCursor) {
		this.handleWrap = handleWrap;
		this.wrapCursor = wrapCursor;
	}	
	
	public boolean widgetKeyPressed(int keyCode)
	{
		boolean used = false;
		boolean first = false;

		// SELECT notifies widgetSelected and is still passed on to the focused child.
		if ((keyCode == Keys.KEY_CODE_SELECT.keyCode) && (focusedWidget != null)) {
			widgetSelected(focusedWidget);
		}
		int index = 0;
		if(focusedWidget != null) {
			used = focusedWidget.widgetKeyPressed(keyCode);
			index = widgets.indexOf(focusedWidget);
		}
		
		if (keyCode == Keys.KEY_CODE_UP.keyCode || keyCode == Keys.KEY_CODE_DOWN.keyCode
				|| keyCode == Keys.KEY_CODE_LEFT.keyCode || keyCode == Keys.KEY_CODE_RIGHT.keyCode) {
			// Arrow keys move the focus only if the focused child did not consume them.
			if (!used && widgets.size() > 0) {
				if(focusedWidget == null) {
					if(keyCode == Keys.KEY_CODE_UP.keyCode) {
						// This starts at the first column of the last row. For example, 7 widgets
						// with 3 columns give index 6.
						index = ((widgets.size() - 1) / colsPerRow) * colsPerRow;
					}
					else if(keyCode == Keys.KEY_CODE_LEFT.keyCode) {
						index = widgets.size() - 1;
					}
					else if(keyCode == Keys.KEY_CODE_DOWN.keyCode || keyCode == Keys.KEY_CODE_RIGHT.keyCode) {
						index = 0;
					}
					// The start index is tried as is, without stepping.
					first = true;
				}
	
				// At most one attempt per child, so a container with nothing focusable ends the
				// loop.
				int widgetsLeft = widgets.size();
				do {
					if(first) {
						first = false;
					}
					else {
						if(keyCode == Keys.KEY_CODE_LEFT.keyCode) {
							index--;
						}
						else if(keyCode == Keys.KEY_CODE_RIGHT.keyCode) {
							index++;
						}
						else if(keyCode == Keys.KEY_CODE_UP.keyCode) {
							index -= colsPerRow;
						}
						else if(keyCode == Keys.KEY_CODE_DOWN.keyCode) {
							index += colsPerRow;
						}
					}
					if(index < 0 || index >= widgets.size()) {
						if(!handleWrap) {
							setFocusedWidget(null);
							break;
						}
						else if(!wrapCursor) {
							break;
						}
						else {
							// For example, with 5 widgets, -1 wraps to 4 and 6 wraps to 1.
							index = (widgets.size() + index) % widgets.size();
						}
					}
					widgetsLeft--;
					Widget toUse = (Widget)widgets.elementAt(index);
					// Enabled custom text boxes take the focus directly
					if (toUse instanceof CustomTextBoxWidget
								&& ((CustomTextBoxWidget)toUse).isEnabled()) {
						setFocusedWidget(toUse);
						used = true;
					} else if (toUse instanceof MultiWidget || toUse instanceof ListWidget){
						used = toUse.widgetKeyPressed(keyCode);
						if(used) {
							setFocusedWidget(toUse);
						}
					}
					else if (toUse instanceof UserInputWidget) {
						setFocusedWidget(toUse);
						used = true;
					}
					else if      (toUse instanceof RichTextWidget
							   || toUse instanceof SimpleTextWidget) {
						used = super.widgetKeyPressed(keyCode);
						setFocusedWidget(toUse);
					}
				} while (!used && widgetsLeft > 0);
			}
			// Keep the focused widget near the middle of the screen
			if (focusedWidget != null) {
				
				keepYPositionNearCenter(getYOffset());
				Application.repaint();
			}
		}
		return used;
	}

	public boolean widgetKeyReleased(int keyCode)
	{
		boolean result = false;
		if(focusedWidget != null) {
			result = focusedWidget.widgetKeyReleased(keyCode);
		}
		return result;
	}
	
	public boolean widgetKeyRepeated(int keyCode)
	{
		boolean result = false;
		if(focusedWidget != null) {
			result = focusedWidget.widgetKeyRepeated(keyCode);
		}
		if(!result)
		{
			// An unhandled repeat counts as a new press, so holding an arrow keeps moving the
			// focus.
			result = widgetKeyPressed(keyCode);
		}
		return result;
	}

	/**
	 * Overrideable callback that is triggered when a widget is selected.
	 * @param widget the widget that was selected
	 */
	public void widgetSelected(Widget widget)
	{

	}
	
}
