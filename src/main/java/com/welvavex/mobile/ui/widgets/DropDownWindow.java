/*
 * Drop-down selector built on the text box: the box shows the current value, and a ListWidget
 * holding the given strings opens below it when expanded. The select key, taps and list activation
 * toggle the expanded state; closing through the select key or a tap outside the box commits the
 * list's highlighted index into the text and notifies the optional SelectionChangedListener. paint
 * places the list from the text box layout and records the combined bounds in x, y, w and h, which
 * callers can also overwrite through the store methods.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.ListEventListener;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.SelectionChangedListener;
import com.welvavex.mobile.ui.StyleSheet;

public class DropDownWindow extends CustomTextBoxWidget implements
		ListEventListener {

	private ListWidget dropDown = null;

	private boolean expanded = false;
	
	/**
	 * Set by setNumberOfElementsToDropDown; on the non-Android path it stops paint from
	 * recomputing the list height from the free space.
	 */
	private boolean forcedDropDownHeight;
	
	private boolean useItemWidth;

	private String[] values;

	private SelectionChangedListener selectionChangedListener;
	private Object selectionChangedIdentifier;

	private int dropDownTop;
	private int dropDownHeight;

	/**
	 * Bounds from the last paint, list included when it was counted; the store methods can
	 * overwrite them.
	 */
	protected int x;
	protected int y;
	protected int w;
	protected int h;
	
	public DropDownWindow(String fieldName, String value,
			String[] values) {
		// Fixed max length of 20 in alpha mode, so a shrinkable box is sized from the width of
		// 'W'.
		super(fieldName, value, 20, ALPHA_MODE);
		selectionChangedListener = null;
		selectionChangedIdentifier = null;
		useItemWidth = false;
		forcedDropDownHeight = false;
		this.values = values;
		font = StyleSheet.FontDefault;
		dropDown = new ListWidget(1, false);
		dropDown.bgColor = StyleSheet.ColorTextBoxBackground;
		dropDown.setBorderWidth(1);
		dropDown.setMargin(StyleSheet.PaddingTextBox);
		dropDown.setListEventListener(this);
		dropDown.setMultiplier(1.0d);
		dropDown.skippedBgColor = dropDown.bgColor;
		dropDown.itemSkippedFont = StyleSheet.FontEmptyTextBox;
		// Each row's identifier is its index, matching the position setSelected reads back from
		// values.
		for (int i = 0; i < this.values.length; i++) {
			dropDown.append(new Object[]{this.values[i]}, new Integer(i));
		}
	}

	/**
	 * Widest value in the current font, used on Android when the items decide the box width.
	 */
	private int getMaxItemWidth(){
		int maxItemWith = 0;
		for (int i = 0; i < this.values.length; i++) {
			if (font.stringWidth(this.values[i]) > maxItemWith) {
				maxItemWith = font.stringWidth(this.values[i]);
			}
		}
		return maxItemWith;
	}
	/**
	 * Copies values[e] into the text without updating the baseline, so isChanged reports the
	 * choice; an empty values array is ignored.
	 */
	private void setSelected(int e) {
		if (this.values.length == 0) {
			return;
		}
		text = new StringBuffer(this.values[e]);
		if (selectionChangedListener != null) {
			selectionChangedListener
				.onSelectionChanged(e, selectionChangedIdentifier);
		}
	}

	public void centerDropDownOnSelectedElement() {
		dropDown.setupYOffset();
	}

	public void collapse() {
		active = false;
		expanded = false;
		Application.repaint();
	}

	public int getDropDownHeight() {
		return dropDownHeight;
	}

	public int getDropDownTop() {
		return dropDownTop;
	}

	public int getElementHeight() {
		if (dropDown != null && values != null && values.length > 0) {
			return dropDown.getRowHeight(0);
		}
		return 0;
	}

	public int getH() {
		return h;
	}

	public int getSelectedDropDownElementIndex() {
		return dropDown.getSelectedIndex();
	}

	public int getW() {
		return w;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean isExpanded() {
		return expanded;
	}
	
	public void makeItemsFitWindow(boolean makeItemsFitWindow){
		useItemWidth = makeItemsFitWindow;
	}

	/**
	 * @see com.welvavex.mobile.ui.ListEventListener#onItemActivated()
	 */
	public void onItemActivated() {
		// Acts like the select key, so activating an item commits it and toggles the list closed.
		widgetKeyPressed(Keys.KEY_CODE_SELECT.keyCode);
	}

	public void onItemSelected() {
	}

	public void onItemUnselected() {
	}

	/**
	 * @see Widget#paint(GraphicsWrapper, int, int, int, int)
	 */
	public LayoutInfo paint(GraphicsWrapper g, int x, int y, final int width,
			int height) {
		LayoutInfo info;
		// On Android the list height is reserved in the returned layout even while collapsed;
		// elsewhere it is added only when expanded, and only there is a forced height kept.
		if (ConfigurationManager.isAndroid.get()) {
			if (useItemWidth) {
				info = super.paint(g, x, y, getMaxItemWidth()
						+ StyleSheet.MarginTextBox * 2 + 3, height);
			} else {
				info = super.paint(g, x, y, width, height);
			}

			// Free space under the box, capped at the list's own height plus one; e.g. 200 free
			// pixels and a 90-pixel list give 91.
			dropDownHeight = height - info.getHeight();
			if (dropDown.getListHeight() + 1 < dropDownHeight) {
				dropDownHeight = dropDown.getListHeight() + 1;
			}
			if (expanded) {
				// Top plus height minus two margins puts the list one margin above the bottom edge
				// of the drawn box.
				dropDownTop = info.getTop() + info.getHeight()
						- StyleSheet.MarginTextBox * 2;
				dropDown.paint(g, info.getLeft(), dropDownTop, info.getWidth(),
						dropDownHeight);
			}
			info.setHeight(info.getHeight() + dropDownHeight);
		} else {
			info = super.paint(g, x, y, width, height);
			if (expanded) {
				if (!forcedDropDownHeight) {
					dropDownHeight = height - info.getHeight();
				}
				if (dropDown.getListHeight() + 1 < dropDownHeight) {
					dropDownHeight = dropDown.getListHeight() + 1;
				}
				dropDownTop = info.getTop() + info.getHeight()
					- StyleSheet.MarginTextBox * 2;
				dropDown.paint(g, info.getLeft(), dropDownTop, info.getWidth(),
					dropDownHeight);
				info.setHeight(info.getHeight() + dropDownHeight);
			}
		}
		this.x = info.getLeft();
		this.y = info.getTop();
		w = info.getWidth();
		h = info.getHeight();
		return info;
	}

	/**
	 * Losing focus also collapses the list and repaints.
	 */
	public void setActive(boolean activeState) {
		active = activeState;
		if (!activeState) {
			collapse();
		}
	}

	public void setNumberOfElementsToDropDown(int numberOfElements) {
		// Asking for more rows than the list holds is rejected; the height is the requested rows
		// times the selected row's height.
		if (numberOfElements > dropDown.getSize()) {
			throw new IllegalArgumentException(
					"DDW::SNOETDD Incorrect Parameters!");
		}
		dropDownHeight = dropDown.getSelectedRowHeight() * numberOfElements;
		forcedDropDownHeight = true;
	}
	
	public void setSelectable(int index, boolean value) {
		dropDown.setSelectable(index, value);
	}

	public void setSelectedDropDownElement(int e) {
		Debug.debugWrite("DDW setSelectedDropDownElement e=" + e);
		dropDown.selectNumber(e);
		setSelected(e);
	}

	public void setSelectionChangedListener(
		SelectionChangedListener selectionChangedListener,
		Object selectionChangedIdentifier) {
		
		this.selectionChangedListener = selectionChangedListener;
		this.selectionChangedIdentifier = selectionChangedIdentifier;
	}

	public void setWrapCursor(boolean wrapCursor){
		dropDown.setWrapCursor(wrapCursor);
	}
	
	public void storeH(int h) {
		this.h = h;
	}

	public void storeW(int w) {
		this.w = w;
	}

	public void storeX(int x) {
		this.x = x;
	}

	public void storeY(int y) {
		this.y = y;
	}

	/**
	 * @see com.welvavex.mobile.ui.widgets.CustomTextBoxWidget#widgetKeyPressed(int)
	 */
	public boolean widgetKeyPressed(int keyCode) {
		boolean keyAccepted = false;
		if (Keys.performsAction(Keys.ACTION_SELECT, keyCode)) {
			// Select while expanded commits the highlighted item before toggling, so the same key
			// opens the list and confirms a choice.
			if (dropDown != null && expanded) {
				setSelected(dropDown.getSelectedIndex());
			}
			if (dropDown != null) {
				expanded = !expanded;
			}
			keyAccepted = true;
		} else {
			// Other keys reach the list only while it is open; any key not accepted collapses the
			// list and clears focus.
			if (dropDown != null && expanded) {
				keyAccepted = dropDown.widgetKeyPressed(keyCode);
			}
		}
		if (!keyAccepted) {
			expanded = false;
		}
		active = keyAccepted;
		Application.repaint();
		return keyAccepted;
	}

	public boolean widgetPointerActivated(int x, int y) {
		boolean eventConsumed = false;
		// A tap on the box toggles the list; a tap elsewhere while expanded goes to the list, the
		// highlighted item is committed whether or not the list consumed it, and the list closes.
		if (touchRegion != null && touchRegion.contains(x, y)) {
			expanded = !expanded;
			active = true;
			eventConsumed = true;
		} else {
			if (expanded) {
				active = true;
				eventConsumed = dropDown.widgetPointerActivated(x, y);
				if (dropDown != null) {
					setSelected(dropDown.getSelectedIndex());
				}
			} else {
				active = false;
			}
			expanded = false;
		}
		return eventConsumed;
	}

	public boolean widgetPointerDragged(int x, int y) {
		boolean eventConsumed = false;
		if (dropDown != null && expanded) {
			eventConsumed = dropDown.widgetPointerDragged(x, y);
		}
		active = true;
		return eventConsumed;
	}

	/**
	 * The base class handles presses on the box; presses outside it reach the list only while
	 * expanded, otherwise the widget loses focus.
	 */
	public boolean widgetPointerPressed(int x, int y) {
		boolean eventConsumed = super.widgetPointerPressed(x, y);
		if (!eventConsumed) {
			if (expanded) {
				active = true;
				eventConsumed = dropDown.widgetPointerPressed(x, y);
			} else {
				active = false;
				expanded = false;
			}
		}
		return eventConsumed;
	}

	/**
	 * Releases are passed on only while the list is open.
	 */
	public boolean widgetPointerReleased(int x, int y) {
		boolean eventConsumed = false;
		if (dropDown != null && expanded) {
			eventConsumed = dropDown.widgetPointerReleased(x, y);
		}
		return eventConsumed;
	}
}
