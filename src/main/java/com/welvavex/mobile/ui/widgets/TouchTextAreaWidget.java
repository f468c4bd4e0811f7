package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.ui.BaseWidget;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.font.FontManager;

public class TouchTextAreaWidget extends BaseWidget {
	private static final int CHARS_PER_ROW = 30;

	private StringBuffer userInput = new StringBuffer();	// input string
	
	private TouchRegion touchRegion;	// touch region of this widget
	
	private CustomTextBoxWidget textWidget;	// reference to the textWidget that created this widget

	/**
	 * Constructs a TouchTextAreaWidget based on the given CustomTextBoxWidget
	 * @param widget the CustomTextBoxWidget that created this widget
	 */
	public TouchTextAreaWidget(CustomTextBoxWidget widget) {
		super();
		textWidget = widget;
		userInput.append(textWidget.getText());
	}	

	/**
	 * Draws the string left-aligned within the given area, wrapping after CHARS_PER_ROW
	 * characters or at each '\n' character, and draws a cursor after the last character.
	 * 
	 * @param g The graphics object
	 * @param x The x position of the rectangle
	 * @param y The y position of the rectangle
	 * @param width The width of the rectangle
	 * @param height The height of the rectangle
	 * @param title The display string
	 */
	private void writeText(GraphicsWrapper g, int x, int y, int width, int height, String title) {
		int titlex = x + 4;
		int titley = y + 1;
		int HEIGHT;  //Height of the text area...
		CustomFont FONT = FontManager.getFont(CustomFont.FACE_PROPORTIONAL, CustomFont.STYLE_PLAIN, CustomFont.SIZE_MEDIUM, 16777215);
		int charsLeftThisLine = CHARS_PER_ROW;

		//Put the cursor on the next line if at the end of the line...
		for(int i=0; i<=title.length(); i++){
			// Wrapping counts characters, not pixels, so the width parameter is not used here.
			if(charsLeftThisLine <= 0 || (i < title.length() && title.charAt(i) == '\n')){
				titley += FONT.getHeight();
				titlex = x + 4;
				charsLeftThisLine = CHARS_PER_ROW;
			}
			//Draw the letter and increase the x position.
			if (i < title.length()){
				titlex += FONT.charWidth(title.charAt(i));

				// x was already advanced, so the character is drawn at its previous position.
				FONT.drawSubstring(g, title.toString(), i, 1, titlex-FONT.charWidth(title.charAt(i)), titley, 20);
			}
			charsLeftThisLine--;
		}
		g.setColor(-1);	//Draw the Cursor
		HEIGHT = FONT.getHeight();
		// The cursor is 2 px wide and one font height tall, set 1 px left of and above the next
		// character position.
		g.fillRect(titlex-1, titley-1, 2,HEIGHT);	//X, Y, Width, Height
	}

	/**
	 * Appends a string to the input string
	 * @param s the string to append
	 */
	public void append(String s) {
		// don't allow overflow
		if (s != null && userInput.length() < textWidget.getMaxLength()) {
			userInput.append(s);
		}
	}

	/**
	 * Deletes the last character of the input string
	 */
	public void deleteLastCharacter() {
		// On empty input this is a no-op.
		if (userInput.length() > 0) {
			userInput.deleteCharAt(userInput.length() - 1);
		}
	}

	/**
	 * Sets the final text to be passed back to the text widget
	 */
	public void done() {
		textWidget.setText(userInput.toString());
	}

	/**
	 * Paints the text area using the given graphics wrapper and rectangle information
	 * @param g The graphics object
	 * @param x The x position of the rectangle
	 * @param y The y position of the rectangle
	 * @param width The width of the rectangle
	 * @param height The height of the rectangle
	 * @return the layout info object
	 */
	public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height) {
		if (touchRegion != null) {
			touchRegion = new TouchRegion(x, y, width, 50);
		}

		// draw background
		g.setColor(0x000000);
		// The area is always 50 px tall, whatever height is passed in.
		g.fillRect(x, y, width, 50);		
		
		// draw text
		writeText(g, x, y, width, 50, userInput.toString());

		// return layout information
		return new LayoutInfo(y, x, width, 50);
	}

	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.BaseWidget#widgetPointerDragged(int, int)
	 */
	public boolean widgetPointerDragged(int x, int y) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.BaseWidget#widgetPointerPressed(int, int)
	 */
	public boolean widgetPointerPressed(int x, int y) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.BaseWidget#widgetPointerReleased(int, int)
	 */
	public boolean widgetPointerReleased(int x, int y) {
		return false;
	}

}
