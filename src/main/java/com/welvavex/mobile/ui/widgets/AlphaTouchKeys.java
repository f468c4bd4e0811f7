/*
 * Draws a four-row QWERTY touch keypad and turns taps on it into edits of a target text area.
 * paint recomputes the key geometry through setTouchRegions on every call, so the pointer handlers
 * always use the layout from the last paint. widgetPointerPressed and widgetPointerDragged record
 * which key is under the pointer, and paint highlights that key, then clears keySelected.
 * widgetPointerActivated maps the same positions to a character, shift, delete, a switch to
 * numeric mode or "Done". Shift acts as a one-shot uppercase, and a second tap within 500 ms locks
 * all caps.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.ui.BaseWidget;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.font.FontManager;

public class AlphaTouchKeys extends BaseWidget {
	private static final char firstRow[] = { 'Q', 'W', 'E', 'R', 'T', 'Y', 'U',
			'I', 'O', 'P' };
	private static final char secondRow[] = { 'A', 'S', 'D', 'F', 'G', 'H', 'J',
			'K', 'L' };
	/**
	 * Shift fills column 0 of the third row, so thirdRow[i] sits in column i + 1 and delete takes
	 * column 9.
	 */
	private static final char thirdRow[] = { 'Z', 'X', 'C', 'V', 'B', 'N', 'M',
			'.' };
	/**
	 * Receives append and deleteLastCharacter calls from widgetPointerActivated.
	 */
	TouchTextAreaWidget textAreaWidget;
	/**
	 * Receives setNumericMode(false) from the symbols key and done() from the "Done" key.
	 */
	TouchKeypad parent;
	/**
	 * Height of one keypad row
	 */
	int rowHeight;
	/**
	 * Height of the keypad, also used as its top y coordinate
	 */
	int keypadHeight;
	/**
	 * Width from the last paint; a key is width / 10 wide and width / 20 is half a key.
	 */
	int width;
	/**
	 * Determs the row of the key current pointer is pressed.
	 * */
	private int rowOfKeySelected;
	/**
	 * Index of the key current pointer is pressed.
	 * */
	private int indexOfKeySelected;
	/**
	 * Set by press or drag and cleared by paint once the highlight is drawn, so each press is
	 * highlighted on one repaint.
	 */
	private boolean keySelected;
	/**
	 * Indicates if the next key should be an upper case or lower case
	 * */
	private boolean upperCase;

	/**
	 * Time of the shift tap that turned upperCase on; it is compared with the next shift tap and
	 * reset to 0.
	 */
	private long uppercaseTime;

	/**
	 * Indicates for the sake of all uppercase mode
	 * */
	private boolean allUpperCase;

	// Touch main regions
	TouchRegion keypadRegion;
	/**
	 * The second-row region starts width / 20 in, matching that row's half-key left margin.
	 */
	TouchRegion firstRowRegion;
	TouchRegion secondRowRegion;
	TouchRegion thirdRowRegion;
	TouchRegion fourthRowRegion;

	private CustomFont keypadFont;
	

	/**
	 * Constructor
	 * @param touchTextAreaWidget
	 * 	Text area to target output of keypad
	 * @param touchKeypad
	 * 	Parent keypad that tracks display mode and "Done" requests
	 * */
	public AlphaTouchKeys(TouchTextAreaWidget touchTextAreaWidget,
			TouchKeypad touchKeypad) {
		parent = touchKeypad;
		textAreaWidget = touchTextAreaWidget;
		keypadFont = FontManager.getFont(1, CustomFont.STYLE_BOLD, CustomFont.SIZE_LARGE);

	}

	/**
	 * Finds the key of the second row at a horizontal position
	 * @param x
	 * 	Horizontal position
	 * @return
	 * 	Index of the key (and -1 if there is none)
	 * */
	private int getSecondRowIndex(int x) {
		// The keys start at width / 20, and key i covers (keyX, keyX + width / 10]. For width 240
		// the keys are 24 wide starting at 12, so x = 40 falls in (36, 60] and gives 1 ('S'). x <=
		// 12 or past the last key gives -1.
		int keyX = width / 20;
		for (int i = 0; i < secondRow.length; i++) {
			if (x > keyX && x <= keyX + width / 10) {
				return i;
			}
			keyX += width / 10;
		}
		return -1;
	}

	/**
	 * x and y are not used; keypadHeight is both the height and the top edge. For 150, rowHeight
	 * is 37 and the rows start at y 150, 187, 224 and 261.
	 */
	private void setTouchRegions(int x, int y, int width, int keypadHeight) {
		this.keypadHeight = keypadHeight;
		rowHeight = this.keypadHeight / 4;
		this.width = width;
		keypadRegion = new TouchRegion(0, this.keypadHeight, width, this.keypadHeight);
		firstRowRegion = new TouchRegion(0, this.keypadHeight, width, rowHeight);
		secondRowRegion = new TouchRegion(width / 20, this.keypadHeight + rowHeight, width
				- width / 20, rowHeight);
		thirdRowRegion = new TouchRegion(0, this.keypadHeight + rowHeight * 2, width,
				rowHeight);
		fourthRowRegion = new TouchRegion(0, this.keypadHeight + rowHeight * 3, width,
				rowHeight);
	}

	public LayoutInfo paint(GraphicsWrapper graphics, int x, int y, int width,
			int height) {

		// The height is always 150, so the keypad geometry ignores the x, y and height arguments.
		setTouchRegions(x, y, width, 150);

		graphics.setColor(0xBABABA);
		graphics.fillRect(0, keypadHeight, width,
				rowHeight);
		graphics.setColor(0x707070);
		// Draw borders and letters in keypad's first row
		for (int i = 0; i < firstRow.length; i++) {
			// Highlight key as it's being pressed
			if (keySelected && rowOfKeySelected == 1 && indexOfKeySelected == i) {
				keySelected = false;
				graphics.setColor(0x0198E1);
				graphics.fillRect((width / 10) * i, keypadHeight, width / 10,
						rowHeight);
				graphics.setColor(0x707070);
			}
			graphics.drawLine(width / 10 * (i + 1), keypadHeight,
					width / 10 * (i + 1),
					keypadHeight + rowHeight);
			// Each letter is drawn at its column's centre, column * width / 10 + width / 20,
			// halfway down the row.
			keypadFont.drawString(graphics, String.valueOf(firstRow[i]),
					(width / 10) * i + width / 20, keypadHeight
							+ (rowHeight) / 2, 3);

		}

		// Process and draw keypad's second row
		int y2 = keypadHeight + rowHeight;
		// draw left and right edge of second row
		graphics.setColor(0xBABABA);
		graphics.fillRect(0, y2, width, rowHeight);
		graphics.setColor(0x575757);
		// Dark margins half a key wide on both sides of the second row.
		graphics.fillRect(0, y2, width / 20, rowHeight);
		graphics.fillRect(width - width / 20, y2, width / 20,
				rowHeight);

		graphics.setColor(0x707070);
		// draw line at right side of key
		graphics.drawLine(width / 20, y2, width / 20, y2 + rowHeight);

		// draw borders and letters for keypad's second row
		int x2 = width / 20;
		for (int i = 0; i < secondRow.length; i++) {
			if (keySelected && rowOfKeySelected == 2 && indexOfKeySelected == i) {
				keySelected = false;
				graphics.setColor(0x0198E1);
				graphics.fillRect(x2, y2, width / 10, rowHeight);
				graphics.setColor(0x707070);
			}

			// Draw border lines
			graphics.drawLine(x2 + width / 10, y2,
					x2 + width / 10, y2 + rowHeight);

			// draw letters in second row
			keypadFont.drawString(graphics, String.valueOf(secondRow[i]), x2
					+ width / 20, y2 + (rowHeight) / 2,
					3);
			x2 += width / 10;

		}
		// Draw top line
		graphics.setColor(0x000000);
		graphics.drawLine(0, y2, width, y2);

		// Process and draw keypads third row
		int y3 = keypadHeight + (rowHeight * 2);
		graphics.setColor(0xBABABA);
		graphics.fillRect(0, y3, width,
				rowHeight);
		// draw caret key

		if (!allUpperCase && (!keySelected || rowOfKeySelected != 3 || indexOfKeySelected != 0)) {
			if (upperCase) {
				graphics.setColor(0x000000);
			} else {
				graphics.setColor(0x858585);
			}
		} else {
			if (keySelected) {
				keySelected = false;
			}
			graphics.setColor(0x0198E1);
		}
		graphics.fillRect(0, y3, width / 10, rowHeight);
		graphics.setColor(0x707070);
		graphics.drawLine(width / 10, y3, width / 10, y3 + rowHeight);

		graphics.setColor(0xFFFFFFFF);

		// draw up arrow
		graphics.drawLine(width / 20, y3 + rowHeight / 3, width / 20, y3
				+ rowHeight - rowHeight / 3);

		// draw up arrow head
		graphics.fillTriangle(width / 20, y3 + rowHeight / 3, width / 20 + 5, y3
				+ rowHeight / 3 + 5, width / 20 - 5, y3 + rowHeight / 3 + 5);

		// draw the 2nd to 9th key from the keypad's third row
		int x3 = width / 10;

		graphics.setColor(0x707070);
		// The highlight test uses i + 1 because the letters start at column 1.
		for (int i = 0; i < thirdRow.length; i++) {
			if (keySelected && rowOfKeySelected == 3 && indexOfKeySelected == i + 1) {
				keySelected = false;
				graphics.setColor(0x0198E1);
				graphics.fillRect(x3, y3, width / 10, rowHeight);
				graphics.setColor(0x707070);
			}
			// Draw border lines
			graphics.drawLine(x3 + width / 10, y3,
					x3 + width / 10, y3 + rowHeight);

			// draw letters in third row
			keypadFont.drawString(graphics, String.valueOf(thirdRow[i]),
					x3 + width / 20, y3 + (rowHeight) / 2,
					3);
			x3 += width / 10;

		}
		// draw delete key
		if(keySelected && rowOfKeySelected == 3 && indexOfKeySelected == 9) {
			keySelected = false;
			graphics.setColor(0x0198E1);
		} else {
			graphics.setColor(0x858585);
		}
		graphics.fillRect((width / 10) * 9, y3, width,
				rowHeight);

		graphics.setColor(0x707070);
		graphics.drawLine((width / 10) * 9, y3, (width / 10) * 9, y3 + rowHeight);

		graphics.setColor(0xFFFFFFFF);

		graphics.drawLine((width / 10) * 9 + width / 40, y3 + rowHeight / 2,
				width - width / 40, y3 + rowHeight / 2);

		graphics.fillTriangle((width / 10) * 9 + width / 40, y3 + rowHeight / 2,
				(width / 10) * 9 + width / 40 + 5, y3 + rowHeight / 2 - 5,
				(width / 10) * 9 + width / 40 + 5, y3 + rowHeight / 2 + 5);

		graphics.setColor(0x000000);
		graphics.drawLine(0, y3, width, y3);

		// Process and draw the keypad's last row

		int y4 = keypadHeight + (rowHeight * 3);
		graphics.setColor(0xBABABA);
		graphics.fillRect(0, y4, width,
				rowHeight);

		// Decide which bottom key to highlight
		if (keySelected && rowOfKeySelected == 4) {
			// Highlight action
			keySelected = false;
			graphics.setColor(0x0198E1);
			int highlightX = 0;
			int highlightWidth = 0;
			switch (indexOfKeySelected) {
			case 1:
				highlightX = 0;
				highlightWidth = (width * 2) / 10;
				break;
			case 2:
				// This case corresponds to Comma
			case 3:
				// This case corresponds to Apostrophe
				highlightX = (indexOfKeySelected* width) / 10;
				highlightWidth = width / 10;
				break;
			case 4:
				highlightX = (indexOfKeySelected * width) / 10;
				highlightWidth = (width * 3) / 10;
				break;
			case 5:
				highlightX = (7 * width) / 10;
				highlightWidth = width / 10;
				break;
			case 6:
				highlightX = (8 * width) / 10;
				highlightWidth = (width * 2) / 10;
				break;
			}

			graphics.fillRect(highlightX, y4,
					highlightWidth, rowHeight);

		}
		graphics.setColor(0x707070);
		// draw the symbols key border
		graphics.drawLine((width * 2) / 10, y4,
				(width * 2) / 10, y4 + rowHeight);

		// "123" and "!@#" are stacked inside the symbols key, one font height plus a pixel apart.
		keypadFont.drawString(graphics, "123", width / 10, y4
				+ (rowHeight) / 3, 3);

		keypadFont.drawString(graphics, "!@#", width / 10, y4
				+ (rowHeight) / 3 + keypadFont.getHeight() + 1,
				3);

		graphics.drawLine((width * 3) / 10, y4,
				(width * 3) / 10, y4 + rowHeight);
		keypadFont.drawString(graphics, ",", (width * 2) / 10 + width / 20, y4
				+ (rowHeight) / 2, 3);

		graphics.drawLine((width * 4) / 10, y4,
				(width * 4) / 10, y4 + rowHeight);
		keypadFont.drawString(graphics, "'", (width * 3) / 10 + width / 20, y4
				+ (rowHeight) / 2, 3);

		keypadFont.drawString(graphics, "Space", (width * 5) / 10 + width / 20,
				y4 + (rowHeight) / 2, 3);

		// Draw "Enter" and "Done" keys
		graphics.setColor(0x858585);
		graphics.fillRect((width * 7) / 10, y4,
				width / 10, rowHeight);
		graphics.setColor(0x707070);
		graphics.drawLine((width * 7) / 10, y4,
				(width * 7) / 10, y4 + rowHeight);

		graphics.drawLine((width * 8) / 10, y4,
				(width * 8) / 10, y4 + rowHeight);

		graphics.setColor(0xFFFFFFFF);
		// Drawing the horizontal part of the Enter key arrow
		graphics.drawLine((width / 10) * 7 + width / 40, y4 + rowHeight / 2,
				(width * 8) / 10 - width / 40, y4 + rowHeight / 2);

		graphics.drawLine((width * 8) / 10 - width / 40, y4 + rowHeight / 2,
				(width * 8) / 10 - width / 40, y4 + rowHeight / 2 - 10);

		graphics.fillTriangle((width / 10) * 7 + width / 40, y4 + rowHeight / 2,
				(width / 10) * 7 + width / 40 + 5, y4 + rowHeight / 2 - 5,
				(width / 10) * 7 + width / 40 + 5, y4 + rowHeight / 2 + 5);

		keypadFont
				.drawString(graphics, "Done", width * 9 / 10, y4 + rowHeight / 2,
						3);

		graphics.setColor(0x000000);
		graphics.drawLine(0, y4, width, y4);

		// Reports the fixed 150-pixel height used for the layout above.
		return new LayoutInfo(y, x, width, 150);
	}

	public boolean widgetPointerActivated(int x, int y) {
		String textToAppend = null;
		boolean shiftKeyPressed = false;
		if (keypadRegion.contains(x, y)) {
			if (firstRowRegion.contains(x, y)) {
				// Integer division gives the column; min keeps a tap at the right edge on the last
				// key. For width 240, x = 50 gives 2 ('E'), and x = 239 gives 9 ('P').
				int col = Math.min((int) Math.ceil(x / (width / 10)), firstRow.length - 1);
				textToAppend = String.valueOf(firstRow[col]);
			} else if (secondRowRegion.contains(x, y)) {
				int col = getSecondRowIndex(x);
				if (col != -1) {
					textToAppend = String.valueOf(secondRow[col]);
				}
			} else if (thirdRowRegion.contains(x, y)) {
				// Column 0 is shift, 9 is delete, and 1 to 8 map to thirdRow[col - 1]. For width
				// 240, x = 30 gives 1, which is 'Z'.
				int col = Math.min((int) Math.ceil(x / (width / 10)), 9);
				if (col == 0) {
					shiftKeyPressed = true;
					// The first tap turns on uppercase and stores the time. A second tap within
					// 500 ms locks caps; a later tap turns uppercase off. A tap while locked
					// clears everything.
					if (upperCase && !allUpperCase) {
						if (System.currentTimeMillis() - uppercaseTime < 500) {
							allUpperCase = true;
						} else {
							upperCase = false;
						}
						uppercaseTime = 0;
					} else if (allUpperCase) {
						allUpperCase = false;
						upperCase = false;
						uppercaseTime = 0;
					} else {
						upperCase = !upperCase;
						uppercaseTime = System.currentTimeMillis();
					}
				} else if (col == 9) {
					textAreaWidget.deleteLastCharacter();
				} else {
					textToAppend = String.valueOf(thirdRow[col - 1]);
				}
			} else if (fourthRowRegion.contains(x, y)) {
				// The comparisons are strict, so x exactly on a boundary such as 2/10 of the width
				// (48 at width 240) matches no key and produces nothing.
				if (x < (width * 2) / 10) {
					parent.setNumericMode(false);
				} else if (x > (width * 2) / 10 && x < (width * 3) / 10) {
					textToAppend = ",";
				} else if (x > (width * 3) / 10 && x < (width * 4) / 10) {
					textToAppend = "'";
				} else if (x > (width * 4) / 10 && x < (width * 7) / 10) {
					textToAppend = " ";
				} else if (x > (width * 7) / 10 && x < (width * 8) / 10) {
					char enterKey = '\n';
					textToAppend = String.valueOf(enterKey);
				} else if (x > (width * 8) / 10) {
					parent.done();
				}
			}
			// Letters are stored uppercase and lowercased unless upperCase is set; comma,
			// apostrophe, space and newline are unaffected.
			if (textToAppend != null) {
				if (!upperCase) {
					// Lower case
					textToAppend = textToAppend.toLowerCase();
				}
				textAreaWidget.append(textToAppend);
			}
		}
		Application.repaint();
		// Any tap that is not shift, even outside the keypad, ends one-shot uppercase; caps lock
		// stays.
		if (!shiftKeyPressed) {
			if (!allUpperCase) {
				upperCase = false;
			}
		}
		return true;
	}

	/**
	 * A drag is handled as a press, so the highlight follows the finger to the key it ends on.
	 */
	public boolean widgetPointerDragged(int x, int y) {
		return widgetPointerPressed(x, y);
	}

	public boolean widgetPointerPressed(int x, int y) {
		// Tells which key is pressed
		if (keypadRegion.contains(x, y)) {
			keySelected = true;
			if (firstRowRegion.contains(x, y)) {
				rowOfKeySelected = 1;
				// Uses the same integer column as widgetPointerActivated, which paint compares
				// against for the highlight.
				indexOfKeySelected = (int) Math.ceil(x / (width / 10));
			} else if (secondRowRegion.contains(x, y)) {
				rowOfKeySelected = 2;
				indexOfKeySelected = getSecondRowIndex(x);
				// A tap in the second row's margins highlights nothing.
				if (indexOfKeySelected == -1) {
					keySelected = false;
				}
			} else if (thirdRowRegion.contains(x, y)) {
				rowOfKeySelected = 3;
				indexOfKeySelected = (int) Math.ceil(x / (width / 10));
			} else if (fourthRowRegion.contains(x, y)) {
				rowOfKeySelected = 4;
				// Same boundaries as widgetPointerActivated, numbered as paint's switch expects.
				if (x < (width * 2) / 10) {
					indexOfKeySelected = 1;
				} else if (x > (width * 2) / 10 && x < (width * 3) / 10) {
					indexOfKeySelected = 2;
				} else if (x > (width * 3) / 10 && x < (width * 4) / 10) {
					indexOfKeySelected = 3;
				} else if (x > (width * 4) / 10 && x < (width * 7) / 10) {
					indexOfKeySelected = 4;
				} else if (x > (width * 7) / 10 && x < (width * 8) / 10) {
					indexOfKeySelected = 5;
				} else if (x > (width * 8) / 10) {
					indexOfKeySelected = 6;
				}
			} else {
				keySelected = false;
			}
		} else {
			keySelected = false;
		}
		// Repaints only when a key needs highlighting.
		if (keySelected) {
			// Only repaint if a key is selected
			Application.repaint();
		}
		return true;
	}

	/**
	 * Release does nothing here; text is produced in widgetPointerActivated.
	 */
	public boolean widgetPointerReleased(int x, int y) {
		return false;
	}
}
