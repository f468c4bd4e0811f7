/*
 * Adds a numbered badge column to the left of the first nine rows on devices without touch input,
 * and lets the matching number-key actions pick those rows. drawRow paints the badge and then the
 * normal row shifted right by boxColumnWidth. getColumnWidths takes that same width out of the
 * space given to the columns.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.font.CustomFont;

/**
 * A ListWidget whose first nine rows can be chosen with the number keys.
 */
public class ListWidgetNumbered extends ListWidget implements Widget {
	
	public CustomFont numberFont = StyleSheet.FontSmallBlack;
    /**
     * Badge size follows the number font: one digit wide plus 2, and baseline plus 3 high; the
     * column adds 2 more pixels of gap.
     */
    protected int boxHeight = numberFont.getBaselinePosition()+ 3;
    protected int boxWidth = numberFont.stringWidth("0") + 2;
    protected int boxColumnWidth = boxWidth + 2;
    protected boolean supportsTouch;
    
	public ListWidgetNumbered(int style, boolean autoSize) {
		super(style, autoSize);
		supportsTouch = Application.getPlatformProvider().supportsTouchEvents();
	}

	protected void drawRow(GraphicsWrapper g, int x, int y, int row,
                  int[] widths, int rowHeight, CustomFont f, int number, boolean drawSelectedIndex) {

      // Only rows numbered 1 to 9 get a badge, matching the nine number-key actions in
      // widgetKeyPressed; on touch devices no badge is drawn.
      if((number >= 1) && (number <= 9) && !supportsTouch) {
            int tempY = y + (rowHeight/2) - (numberFont.getHeight() / 2);
            
            	if (drawSelectedIndex) {
            		 g.setColor(0x0000FFFF);
            	} else {
            		g.setColor(0x00FFFF00);
            	}
            	g.fillRoundRect(x, tempY - 1, boxWidth + 1, boxHeight + 1, 4, 10);
                g.setColor(0);
                g.drawRoundRect(x, tempY - 1, boxWidth, boxHeight, 4, 10);
                numberFont.drawString(g, "" + number, x + 2, tempY, 20);
            
        }
        super.drawRow(g,x,y,row,widths,rowHeight,f,number,drawSelectedIndex);
    }
	
    protected void drawRow(GraphicsWrapper g, int x, int y,
            Object[] data, int[] widths, int rowHeight,
            CustomFont f) {
		// Row content starts after the badge column so its text does not overlap the badge.
		super.drawRow(g,x+boxColumnWidth,y,data,widths,rowHeight,f);
    }
	
	protected int[] getColumnWidths(int totalWidth) {
		return super.getColumnWidths(totalWidth - boxColumnWidth, center, false);
	} 

	public boolean selectNumber(int number) {
		// After the base class selects the row, a select key press is sent to the application
		// container, so the chosen row is acted on as if selected from the keypad.
		if(super.selectNumber(number)) {
			Application.repaint();
			Application.getApplicationContainer().keyPressed(Keys.KEY_CODE_SELECT.keyCode);
		}
		
		return false;
	}
	
    public boolean widgetKeyPressed(int keyCode) {
        boolean captured = super.widgetKeyPressed(keyCode);
        // Number actions are tried only when base navigation did not capture the key; for example,
        // a key bound to ACTION_CUSTOM_3 calls selectNumber(3).
        if(!captured) {
		  if(Keys.performsAction(Keys.ACTION_CUSTOM_1, keyCode)){
				captured=selectNumber(1);
			}else if(Keys.performsAction(Keys.ACTION_CUSTOM_2, keyCode)){
				captured=selectNumber(2);
			}else if(Keys.performsAction(Keys.ACTION_CUSTOM_3, keyCode)){
				captured=selectNumber(3);
			}else if(Keys.performsAction(Keys.ACTION_CUSTOM_4, keyCode)){
				captured=selectNumber(4);
			}else if(Keys.performsAction(Keys.ACTION_CUSTOM_5, keyCode)){
				captured=selectNumber(5);
			}else if(Keys.performsAction(Keys.ACTION_CUSTOM_6, keyCode)){
				captured=selectNumber(6);
			}else if(Keys.performsAction(Keys.ACTION_CUSTOM_7, keyCode)){
				captured=selectNumber(7);
			}else if(Keys.performsAction(Keys.ACTION_CUSTOM_8, keyCode)){
				captured=selectNumber(8);
			}else if(Keys.performsAction(Keys.ACTION_CUSTOM_9, keyCode)){
				captured=selectNumber(9);
			}
        }

        return captured;
    }

}
