package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.util.ImageUtil;

/**
 * GUI Button List Widget
 */
public class RadioButtonHorizontalWidget extends RadioButtonWidget {

	private int radioButtonColWidth;
	
	/**
	 * Constructs a Horizontal List Button object
	 * 
	 * @param columnCount
	 *            Number of columns
	 * @param showHeader
	 *            whether or not the header should be shown
	 */
	public RadioButtonHorizontalWidget(int columnCount, boolean showHeader) {

		super(columnCount, showHeader);
		// Each item is this much wider than its text columns: the radio image width plus a 4-pixel
		// gap. Only the checked image is measured.
		radioButtonColWidth = ImageUtil.getCacheImage("/res/icons/radio-checked.png").getWidth() + 4;
		listItemBorder = false;
		setRowPadding(StyleSheet.PaddingTextBox);
		setMargin(StyleSheet.MarginTextBox);
	}	

	/**
	 * set the sizes that each column should be
	 * 
	 * @param width - the overall paint width
	 */
	protected int[] getColumnWidths(int width) {
		int[] colsize = new int[columnCount];

		for (int colx = 0; colx < columnCount; colx++) {
			// Columns claim width in colPriority order, each from what the earlier ones left. The
			// array is indexed by column, not by priority.
			colsize[colPriority[colx]] = getColumnWidth(colPriority[colx], width, false);
			width -= colsize[colPriority[colx]];
		}

		return colsize;
	}

	/**
	 * return the total list height
	 * 
	 * @return int
	 */
	public int getListHeight() {

		// Items sit side by side on one line, so the height is the tallest visible row, not a sum.
		// It is 0 when no row is visible.
		int height = 0;
		for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {	
			if(isVisible(rowIndex)){
				height = Math.max(height, getRowHeight(rowIndex));
			}
		}
		
		return height;
	}

	/**
	 * Returns the Y Offset of this widget
	 * 
	 * @return The Y Offset
	 */
	public int getYOffset() {

		return margin + (getListHeight() / 2);
	}

	public LayoutInfo scrollPaint(GraphicsWrapper g, int x, int y, int width, int height) {
		int currentx = x + margin;
		int currenty = y + margin;

		// set up the column widths
		// some of the width may belong to someone other than me
		// so take it into account
		int[] columnWidths = getColumnWidths(width - (margin * 2));

		int totalWidth = 0;
		for (int colx = 0; colx < columnCount; colx++) {
			totalWidth += columnWidths[colx];
		}
		
		// Example: columns of 30 and 20 with a 12-pixel image give 30 + 20 + 16 = 66 per item.
		totalWidth += radioButtonColWidth;		

		int rowHeight = getListHeight();
		
		g.setColor(bgColor);
		g.fillRect(x, y, width, rowHeight + (margin * 2));

		int rowNumber = 1;
		for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {			
			// Hidden rows get their touch region cleared, so a tap cannot hit a position from an
			// earlier paint. rowNumber counts only visible rows, starting at 1.
			if(isVisible(rowIndex)){

				if (g != null) {

					CustomFont currentFont;

					if (selectedIndex == rowIndex) {
						g.setColor(highlightBgColor);
						g.fillRect(currentx, currenty, totalWidth, rowHeight);
						currentFont = itemOnFont;
					} else {
						currentFont = itemOffFont;
					}
					drawRow(g, currentx, currenty, rowIndex, columnWidths, rowHeight, currentFont, rowNumber, selectedIndex == rowIndex);
					((TouchRegion) itemRegions.elementAt(rowIndex)).setX(currentx);
					((TouchRegion) itemRegions.elementAt(rowIndex)).setY(currenty);
					((TouchRegion) itemRegions.elementAt(rowIndex)).setRegionWidth(totalWidth);
					((TouchRegion) itemRegions.elementAt(rowIndex)).setRegionHeight(rowHeight);

				}
				currentx += totalWidth;
				if (listItemBorder) {
					g.setColor(borderColor);
					g.drawLine(currentx, currenty, currentx, currenty + rowHeight);
				}
				// A 4-pixel gap separates items. Any border is drawn at the item's right edge,
				// before the gap.
				currentx += 4;		
				rowNumber++;

			}
			else{
				((TouchRegion) itemRegions.elementAt(rowIndex)).clearRegion();
			}
		}

		// Width runs from x to the end of the last gap: the left margin plus a trailing 4 pixels,
		// but no right margin. Margin 2 and two 66-pixel items give 142.
		LayoutInfo layoutInfo = new LayoutInfo(y, x, currentx - x, (margin * 2)
				+ rowHeight);

		return layoutInfo;
	}
	
	/**
	 * This method is called when keyPress events occur
	 * @param keyCode 
	 *            The code of the key that was pressed
	 * @return boolean
     *            True if the widget processed the key pressed
	 */
	public boolean widgetKeyPressed(int keyCode) {
	    boolean keyHandled = false;
		
		// Up and down move focus in and out. Entering highlights the first item. Leaving clears
		// the highlight and returns false, so the container can pass focus on.
		if (keyCode == Keys.KEY_CODE_UP.keyCode || keyCode == Keys.KEY_CODE_DOWN.keyCode){
			if(selectedIndex == DEFAULT_UNSELECTED_INDEX) {
				selectedIndex = 0;
				setupYOffset();
				keyHandled = true;					
			}
			else {
				selectedIndex = DEFAULT_UNSELECTED_INDEX;
				keyHandled = false;				
			}
		} else if (keyCode == Keys.KEY_CODE_LEFT.keyCode){
			// Items run horizontally, so left and right step through them.
			keyHandled = upAction();			 
		} else if (keyCode == Keys.KEY_CODE_RIGHT.keyCode){			
			keyHandled = downAction();			 
		} else {
			keyHandled = super.widgetKeyPressed(keyCode);
		}
	    if(keyHandled) {
	    	Application.repaint();	        
	    }
	    return keyHandled;
	}
	
	/**
	 * widget for handling a key repeat
	 * @param keyCode The keycode
	 * @return widget handled the keyRepeat
	 */
	public boolean widgetKeyRepeated(int keyCode) {
        return widgetKeyPressed(keyCode);
    }
}
