/*
 * Draws list rows as a label followed by its value inside a bordered box, with row heights that
 * grow with the number of lines in the value. The selected row, and every row in narrow layout,
 * puts the label above the box; other rows put the label in the first column and the box in the
 * second. getRowHeight reserves the same label space that drawRow uses in each case, so the two
 * methods must change together.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.util.TextUtil;

import java.util.Vector;

/**
 * A ListWidget whose rows show a label with its value drawn in a box.
 */
public class ListWidgetEmphasized extends ListWidget {
	protected boolean narrowLayout;

	public ListWidgetEmphasized(ApplicationContainer applicationContainer, boolean autoSize) {
		super(applicationContainer, 2, autoSize);


		// The same large font is used for selected and unselected values, and the highlight color
		// equals the background, so the selected row stands out by its filled box rather than by a
		// highlight.
		itemOffFont = StyleSheet.FontLarge;
		itemOnFont = StyleSheet.FontLarge;
		highlightBgColor = bgColor;
		rowPad = 3;
		listItemBorder = false;
	}
	
    private int getNumberOfLines(String text) {
        int lines = 1;
        
        // Returns 1 for null or single-line text; otherwise it returns the number of pieces split
        // on newlines, e.g. 2 for a value with one line break.
        if (text != null && text.indexOf("\n") != -1) {
        	lines = TextUtil.split(text, "\n").size();
        }
        
        return lines;
    }
    
	protected void drawRow(GraphicsWrapper g, int startX, int startY, int row, int[] widths, int rowHeight, CustomFont f, int number, boolean drawSelectedIndex) {
        
        // Get row data
		
		Object[] data = (Object[])rows.elementAt(row);
        // The row's padding is taken off top and bottom. For example, a 40-pixel row with rowPad 3
        // leaves 34, and with a 12-pixel header font the box is 22 high.
        startY += rowPad;
        rowHeight -= rowPad * 2;
		int boxHeight = rowHeight - headerFont.getHeight();
		int boxWidth = widths[0] + widths[1];

        if (data.length >= 2 && widths.length >=2) {
        	
        	if (drawSelectedIndex) {
        		
        		headerFont.drawString(g, data[0].toString() + ":", startX, startY, 20);
        		startY += headerFont.getHeight();
        		g.setColor(StyleSheet.ColorMenuBorder);
        		g.setStrokeStyle(1);
        		g.drawRect(startX, startY, boxWidth, boxHeight);
        		g.setStrokeStyle(0);
        		g.setColor(StyleSheet.ColorMenuBackgroundActive);
        		g.fillRect(startX + 1, startY + 1, boxWidth -1, boxHeight - 1);
                
        		if (data[1].toString().indexOf("\n") != -1) {
            		Vector elements = TextUtil.split(data[1].toString(), "\n");
            		// Each line is offset by the free box height divided by twice the line count
            		// and stacked one font height apart. For example, two 16-pixel lines in a
            		// 44-pixel box each get (44-16)/4 = 7 added to their running y.
            		int verticalSpacing = elements.size() * 2;
            		for (int x = 0; x < elements.size(); x++) {
            			String drawString = TextUtil.getStringThatFits((String)elements.elementAt(x), itemOnFont, boxWidth);
            			itemOnFont.drawString(g, drawString, startX + ((boxWidth - itemOnFont.stringWidth(drawString)) / 2), 
            					startY + ((boxHeight - itemOnFont.getHeight()) / verticalSpacing),
            					20);
            			startY += itemOnFont.getHeight();
            		}
        		} else {
        			String drawString = TextUtil.getStringThatFits(data[1].toString(), itemOnFont, boxWidth);
        			itemOnFont.drawString(g, drawString, startX + ((boxWidth - itemOnFont.stringWidth(drawString)) / 2), 
        					startY + ((boxHeight - itemOnFont.getHeight()) / 2),
        					20);
        		}

        		
        	} else {
        		
        		if (!narrowLayout) {
            		String chopped = data[0].toString() + ":";
                    // Drops one character at a time from the end until the label fits the first
                    // column.
                    while (headerFont.stringWidth(chopped) > widths[0]) {
                        chopped = chopped.substring(0, chopped.length() - 1);
                    }
                    headerFont.drawString(g, chopped, startX + widths[0], startY - (headerFont.getHeight() / 2) + (rowHeight / 2), 24);
                    startX += widths[0] + StyleSheet.MarginTextBox;
                    // In wide layout the box fills the whole padded row height and the second
                    // column, less the text-box margin.
                    boxHeight = rowHeight;
                    boxWidth = widths[1] - StyleSheet.MarginTextBox;
        		} else {
        			headerFont.drawString(g, data[0].toString() + ":", startX, startY, 20);
        			startY += headerFont.getHeight();
        		}
        		
        		g.setColor(StyleSheet.ColorMenuBorder);
        		g.setStrokeStyle(1);
        		g.drawRect(startX, startY, boxWidth, boxHeight);
        		g.setStrokeStyle(0);
        		g.setColor(StyleSheet.ColorMenuBackgroundInactive);
        		g.fillRect(startX + 1, startY + 1, boxWidth -1, boxHeight - 1);

        		if (data[1].toString().indexOf("\n") != -1) {
            		Vector elements = TextUtil.split(data[1].toString(), "\n");
            		int verticalSpacing = elements.size() * 2;
            		for (int x = 0; x < elements.size(); x++) {
            			// Unselected values are left-aligned with PaddingTextBox on each side,
            			// while the selected row centers its value across the full box width.
            			String drawString = TextUtil.getStringThatFits((String)elements.elementAt(x), itemOffFont, boxWidth - StyleSheet.PaddingTextBox * 2);
            			itemOffFont.drawString(g, drawString, startX + StyleSheet.PaddingTextBox, 
            					startY + (boxHeight / verticalSpacing) - (itemOffFont.getHeight()/ verticalSpacing),
            					20);
            			startY += itemOffFont.getHeight();
            		}
        		} else {
        			String drawString = TextUtil.getStringThatFits(data[1].toString(), itemOffFont, boxWidth - StyleSheet.PaddingTextBox * 2);
        			itemOffFont.drawString(g, drawString, startX + StyleSheet.PaddingTextBox, 
        					startY + (boxHeight / 2) - (itemOffFont.getHeight() / 2),
        					20);
        		}
            }
        }
    }
	
	public int getRowHeight(int row) {
        Object[] properties = (Object[])rows.elementAt(row);
        int numberOfLines = 1;
        
        if (properties[1] != null && properties[1] instanceof String) {
            numberOfLines = getNumberOfLines(properties[1].toString());
        }
        
        int rowHeight = 0;

        // Height is the value lines times the value font, plus row and text-box padding on both
        // sides, plus a header line only when the label sits above the box. For example, two
        // 16-pixel lines, a 12-pixel header, rowPad 3 and padding 2 give 32 + 12 + 6 + 4 = 54.
        if (selectedIndex == row) {
            rowHeight = itemOnFont.getHeight() * numberOfLines + headerFont.getHeight() + rowPad * 2  + StyleSheet.PaddingTextBox * 2;
        } else if (narrowLayout) {
            rowHeight = itemOffFont.getHeight() * numberOfLines + headerFont.getHeight() + rowPad * 2 + StyleSheet.PaddingTextBox * 2;
        } else {
        	rowHeight = itemOffFont.getHeight() * numberOfLines + rowPad * 2 + StyleSheet.PaddingTextBox * 2;
        }

        return rowHeight;
    }
}
