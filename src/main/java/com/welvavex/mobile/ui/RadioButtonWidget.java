package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.widgets.UserInputWidget;
import com.welvavex.mobile.util.ImageUtil;

/**
 * GUI Button List Widget
 */
public class RadioButtonWidget extends ListWidget implements UserInputWidget{

	/**
	 * Index of the checked item, separate from the list's highlighted selectedIndex; -1 means none
	 * is checked.
	 */
	private int selected;

	//Used to maintain the version in the last "save"
	private int originalSelected;
	
	private int imageHeight;
	
	protected ImageWrapper radioButtonImage;
	
	private SelectionChangedListener selectionChangedListener;
	
	private Object selectionChangedIdentifier;


	/**
	 * Constructs a RadioButton object
	 * 
	 * @param columnCount
	 *            Number of columns
	 * @param showHeader
	 *            whether or not the header should be shown
	 */
	public RadioButtonWidget(int columnCount, boolean showHeader) {
		this(Application.getApplicationContainer(), columnCount, showHeader);
	}

	/**
	 * Constructs a Button object
	 * @param containerForDialogs This is the parent for this dialog
	 * @param columnCount
	 *            Number of columns
	 * @param showHeader
	 *            whether or not the header should be shown
	 */
	public RadioButtonWidget(ApplicationContainer containerForDialogs, int columnCount, boolean showHeader) {
		super(columnCount, showHeader);		
		selectionChangedListener = null;
		selectionChangedIdentifier =  null;
		imageHeight = ImageUtil.getCacheImage("/res/icons/radio-checked.png").getHeight();
	}

	/**
	 * Let the derived widgets know that the selection
	 * changed.  The selection must change before the
	 * SelectionChangedListener.onSelectionChanged is
	 * called.
	 * 
	 * @param index The index of the new selected item
	 */
	public void changeSelected(int index) {
		//on a change, make sure not to set the index if only one item
		//exists but the index equals that item
		if (getSize() == 1 && selected == index){
			// With a single item, choosing the checked item again unchecks it, so a lone button
			// toggles.
			selected = -1;
		} else {
			selected = index;
		}
		// Runs after the field is updated. It passes the requested index even when selected became
		// -1.
		if (selectionChangedListener != null){
			selectionChangedListener.onSelectionChanged(index, selectionChangedIdentifier);
		}
	}
	
	/**
	 * Draw the button at the left edge of the specified row.
	 * 
	 * @param g
	 *            The graphics object to use when painting
	 * @param x
	 *            Current X position
	 * @param y
	 *            Current Y position
	 * @param rowIndex
	 *            The row of data to display
	 * @param buttonHeight
	 *            The height of the button in this row
	 */
	protected void drawButton(GraphicsWrapper g, int x, int y, int rowIndex, int buttonHeight) {
		x += 1;
		
		if(isSelected(rowIndex)) {
			// drawRow reads this field right after to place the text, so the button must be drawn
			// before super.drawRow.
			radioButtonImage = ImageUtil.getCacheImage("/res/icons/radio-checked.png");
		}
		else {
			radioButtonImage = ImageUtil.getCacheImage("/res/icons/radio-unchecked.png");
		}
		// Centres the image vertically: a 20-pixel row and a 12-pixel image give y + 4.
		y +=  (buttonHeight - radioButtonImage.getHeight()) / 2;
		// top-left anchor
		g.drawImage(radioButtonImage, x, y, 20);
	}
	

	/**
	 * Draw a single row of data
	 * 
	 * @param g
	 *            The graphics object to use when painting
	 * @param x
	 *            Current X position
	 * @param y
	 *            Current Y position
	 * @param rowIndex
	 *            The row of data to display
	 * @param columnWidths
	 *            The width to display each column
	 * @param rowHeight
	 *            The height of the row
	 * @param font
	 *            The font used for this row
	 */
	protected void drawRow(GraphicsWrapper g, int x, int y, int rowIndex, int[] columnWidths, int rowHeight,
			CustomFont font) {
		drawButton(g, x, y, rowIndex, rowHeight);
		// Text starts 2 pixels after the image: a 12-pixel image at x = 10 puts it at 24.
		super.drawRow(g, radioButtonImage.getWidth() + x + 2, y, rowIndex, columnWidths, rowHeight, font);
	}
	
	protected int getCellHeight(int rowIndex, int colIndex, CustomFont font){
		int cellHeight = super.getCellHeight(rowIndex, colIndex, font);
		if (colIndex == 0){
			// Only the first column sits beside the button, so only it must be at least the
			// image's height.
			cellHeight = Math.max(cellHeight, imageHeight);
		}
		return cellHeight;
	}

	/**
	 * Returns the ID of the selected item
	 * 
	 * @return The ID of the selected item
	 */
	public int getSelected() {
		return selected;
	}
	
	/**
	 * get the button's text/value
	 * @return value/text
	 */
	public String getText() {
		// The checked index as decimal text, "-1" when nothing is checked.
		return ""+selected;
	}
	
	/**
	 * @see com.welvavex.mobile.ui.widgets.Widget#isChanged()
	 */
	public boolean isChanged() {
		return (selected != originalSelected);
	}

	/**
	 * Is the specified item selected?
	 * 
	 * @param index
	 *            The 0-based index of the item in question
	 * @return TRUE if selected
	 */
	public boolean isSelected(int index) {
		return (index == selected);
	}

	public void setSelected(int index){
		changeSelected(index);
		// Moves the isChanged baseline, so isChanged is false right after this. The select key
		// goes through changeSelected and leaves the baseline alone.
		originalSelected = getSelected();
	}

	/**
	 * Let's allow the user to define a listener to notify them of selection changes.
	 * 
	 * @param selectionChangedListener
	 * 				The listener that they would like to register.
	 * @param identifier
	 * 				The identifier to pass back to that listener.
	 */
	public void setSelectionChangedListener(SelectionChangedListener selectionChangedListener, Object identifier){
		this.selectionChangedListener = selectionChangedListener;
		this.selectionChangedIdentifier = identifier;
	}

	/**
	 * Override so select key selects the current item
	 */
	public boolean widgetKeyPressed(int keyCode) {
	    // The superclass handles the key first and may move the highlight; select then checks
	    // whichever row is highlighted.
	    boolean keyHandled = super.widgetKeyPressed(keyCode);
		if (keyCode == Keys.KEY_CODE_SELECT.keyCode) {
			changeSelected(getSelectedIndex());
			Application.repaint();
			keyHandled = true;
		}
		return keyHandled;
	}

	/**
	 * Override to change selection on mouse click
	 */
	public boolean widgetPointerActivated(int x, int y) {
		int selectIndex = getRowIndex(x, y);
		boolean pointerHandled = false;
		
		// A tap outside every row is left unhandled.
		if(selectIndex > -1){
			// Like the select key, a tap leaves the isChanged baseline alone.
			changeSelected(selectIndex);
			Application.repaint();
			pointerHandled = true;
		}
		return pointerHandled;
	}

	public boolean widgetPointerReleased(int x, int y) {
		// Releases are never consumed; selection happens on activation.
		return false;
	}

}
