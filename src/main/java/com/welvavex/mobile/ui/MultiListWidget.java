/*
 * Lets the user tick any number of list rows, keeping the ticked row indices in selectedIndices.
 * Touch activation and the select key both toggle a row, which marks the list changed and notifies
 * an optional SelectionChangedListener with its identifier. drawRow draws a checked or unchecked
 * box before each row.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.widgets.UserInputWidget;
import com.welvavex.mobile.util.ImageUtil;

import java.util.Vector;

public class MultiListWidget extends ListWidget implements UserInputWidget {
	private boolean changed;
	/**
	 * Holds Integer row indices without duplicates, since toggleSelection and setSelected both
	 * check contains before adding.
	 */
	private Vector selectedIndices = new Vector();
	private SelectionChangedListener selectionChangedListener = null;
	private Object selectionChangedIdentifier = null;

	public MultiListWidget(ApplicationContainer applicationContainer,
			int style, boolean autoSize) {
		super(applicationContainer, style, autoSize);
	}

	private void toggleSelection(int index) {
		changed = true;
		Integer indexInt = new Integer(index);
		if (selectedIndices.contains(indexInt)) {
			selectedIndices.removeElement(indexInt);
		} else {
			selectedIndices.addElement(indexInt);
		}
		
		if (selectionChangedListener != null) {
			selectionChangedListener.onSelectionChanged(index, selectionChangedIdentifier);
		}
	}

	protected void drawRow(GraphicsWrapper g, int x, int y, int row, int[] widths, int h, CustomFont f) {
		ImageWrapper selectImage;
		if (selectedIndices.contains(new Integer(row))) {
			selectImage = ImageUtil.getCacheImage("/res/icons/checked.png");
		} else {
			selectImage = ImageUtil.getCacheImage("/res/icons/unchecked.png");
		}
		g.drawImage(selectImage, x, y + ((h - selectImage.getHeight()) / 2), 20);	
		// Row content is shifted right by the check image width plus one pixel.
		super.drawRow(g, x + selectImage.getWidth() + 1, y, row, widths, h, f);
	}

	public String getText() {
		return null;
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isSelected(int index) {
		return selectedIndices.contains(new Integer(index));
	}

	public boolean scrollPointerActivated(int x, int y) {
		boolean captured = false;
		int row = getRowIndex(x, y);
		if (row != ListWidget.NOT_ON_LIST) {
			toggleSelection(row);
			Application.repaint();
			captured = true;
		}
		return captured;
	}

	/**
	 * Unlike the base class, releases are not reported as handled.
	 */
	public boolean scrollPointerReleased(int x, int y) {
		return false;
	}

	/**
	 * Unlike toggling, this only adds a row and does not mark the list changed. It also notifies
	 * the listener even when the row was already ticked.
	 */
	public void setSelected(int index) {
		Integer indexInt = new Integer(index);
		if (!selectedIndices.contains(indexInt)) {
			selectedIndices.addElement(indexInt);
		}
		
		if (selectionChangedListener != null) {
			selectionChangedListener.onSelectionChanged(index, selectionChangedIdentifier);
		}
	}
	
	public void setSelectionChangedListener(SelectionChangedListener listener, Object identifier)
	{
		this.selectionChangedListener = listener;
		this.selectionChangedIdentifier = identifier;
	}

	public boolean widgetKeyPressed(int keyCode) {
		boolean captured = super.widgetKeyPressed(keyCode);
		// The select key toggles the highlighted row whether or not the base class captured it;
		// other keys only move the highlight.
		if (keyCode == Keys.KEY_CODE_SELECT.keyCode) {
			toggleSelection(getSelectedIndex());
			Application.repaint();
			captured = true;
		}
		return captured;
	}
}
