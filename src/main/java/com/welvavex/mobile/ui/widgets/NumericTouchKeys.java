/*
 * Draws a four-row on-screen keypad for digits and punctuation, or for a second symbol set, and
 * turns touches on it into edits of a text area or into calls on the parent keypad. paint lays out
 * the touch regions and draws the keys. widgetPointerPressed records which key is under the
 * pointer so the next paint can highlight it. widgetPointerActivated maps the same coordinates to
 * a character, a backspace, a mode switch or done. The key layout is held in static row arrays
 * that each constructor call overwrites.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.ui.BaseWidget;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.font.FontManager;

public class NumericTouchKeys extends BaseWidget {
	/**
	 * Static, so the mode of the most recently constructed instance decides which characters every
	 * instance draws and types.
	 */
	private static char[] firstRow;
	private static char[] secondRow;
	private static char[] thirdRow;
	private static final char[] numericFirstRow = new char[] { '1', '2', '3',
			'4', '5', '6', '7', '8', '9', '0' };
	private static final char[] numericSecondRow = new char[] { '!', '@', '(',
			')', '-', '/', ':', ';', '\"', '&' };
	private static final char[] numericThirdRow = new char[] { '$', '~', '_',
			'*', '?', ',', '\'', '.' };

	private static final char[] symbolFirstRow = new char[] { '[', ']', '{',
			'}', '+', '=', '^', '|', '<', '>' };
	private static final char[] symbolSecondRow = new char[] { '#', '%', '`',
			'\\', '-', '/', ':', ';', '\"', '&' };
	private static final char[] symbolThirdRow = new char[] { '$', '~', '_',
			'*', '?', ',', '\'', '.' };

	private TouchTextAreaWidget textAreaWidget;
	private TouchKeypad parent;
	private TouchRegion keypadRegion;
	private TouchRegion firstRowRegion;
	private TouchRegion secondRowRegion;
	private TouchRegion thirdRowRegion;
	private TouchRegion fourthRowRegion;

	/**
	 * Set by setTouchRegions on each paint; the touch handlers read them, so a touch is mapped
	 * only after at least one paint.
	 */
	int keypadHeight;
	int rowHeight;
	int width;
	/**
	 * Together with rowOfKeySelected, identifies the pressed key: rows are numbered 1 to 4, and in
	 * row 4 the index is 1 to 4 for ABC, Space, newline and Done.
	 */
	private int indexOfKeySelected;
	private int rowOfKeySelected;
	/**
	 * Set by a press and cleared by paint once the key has been highlighted, so each highlight
	 * lasts for a single repaint.
	 */
	private boolean keySelected;
	private CustomFont keypadFont;
	private boolean isSymbolMode;

	public NumericTouchKeys(TouchTextAreaWidget textAreaWidget,
			TouchKeypad parent, boolean symbolMode) {
		this.parent = parent;
		this.textAreaWidget = textAreaWidget;
		isSymbolMode = symbolMode;
		// The first three arguments of the constructor choose which static rows become active; the
		// font is fetched once and reused on every paint.
		keypadFont = FontManager.getFont(1, CustomFont.STYLE_BOLD, CustomFont.SIZE_LARGE);
		if (isSymbolMode) {
			firstRow = symbolFirstRow;
			secondRow = symbolSecondRow;
			thirdRow = symbolThirdRow;
		} else {
			firstRow = numericFirstRow;
			secondRow = numericSecondRow;
			thirdRow = numericThirdRow;
		}
	}

	/**
	 * The x and y parameters are unused, and every region is placed from y = keypadHeight. With a
	 * height of 150, rowHeight is 37, so the rows start at y = 150, 187, 224 and 261.
	 */
	private void setTouchRegions(int x, int y, int width, int keypadHeight) {
		this.keypadHeight = keypadHeight;
		rowHeight = keypadHeight / 4;

		this.width = width;
		keypadRegion = new TouchRegion(0, keypadHeight, width, keypadHeight);
		firstRowRegion = new TouchRegion(0, keypadHeight, width, rowHeight);
		// The second-row region starts half a key (width/20) in from the left edge.
		secondRowRegion = new TouchRegion(width / 20, keypadHeight + rowHeight,
				width - width / 20, rowHeight);
		thirdRowRegion = new TouchRegion(0, keypadHeight + rowHeight * 2,
				width, rowHeight);
		fourthRowRegion = new TouchRegion(0, keypadHeight + rowHeight * 3,
				width, rowHeight);
	}

	public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width,
			int height) {
		// Uses a fixed keypad height of 150, whatever height the caller passes.
		setTouchRegions(x, y, width, 150);

		g.setColor(0xBABABA);
		g.fillRect(0, keypadHeight, width, rowHeight);
		g.setColor(0x707070);
		for (int index = 0; index < firstRow.length; index++) {
			if (keySelected && rowOfKeySelected == 1
					&& indexOfKeySelected == index) {
				keySelected = false;
				g.setColor(0x0198e1);
				g.fillRect(width / 10 * index, keypadHeight, width / 10,
						rowHeight);
				g.setColor(0x707070);
			}
			g.drawLine(width / 10 * (index + 1), keypadHeight, width / 10
					* (index + 1), (keypadHeight + rowHeight));
			// anchor 3: centred horizontally and vertically
			keypadFont.drawString(g, String.valueOf(firstRow[index]), width
					/ 10 * index + width / 20, keypadHeight + rowHeight / 2,
					3);
		}

		int rowY = keypadHeight + rowHeight;
		g.setColor(0xBABABA);
		g.fillRect(0, rowY, width, rowHeight);
		g.setColor(0x707070);
		for (int index = 0; index < secondRow.length; index++) {
			if (keySelected && rowOfKeySelected == 2
					&& indexOfKeySelected == index) {
				keySelected = false;
				g.setColor(0x0198e1);
				g.fillRect(width / 10 * index, rowY, width / 10, rowHeight);
				g.setColor(0x707070);
			}
			g.drawLine(width / 10 * (index + 1), rowY, width / 10 * (index + 1),
					(rowY + rowHeight));
			keypadFont.drawString(g, String.valueOf(secondRow[index]), width
					/ 10 * index + width / 20, rowY + rowHeight / 2,
					3);
		}
		g.setColor(0x00000000);
		g.drawLine(0, rowY, width, rowY);

		rowY = keypadHeight + rowHeight * 2;
		g.setColor(0xBABABA);
		g.fillRect(0, rowY, width, rowHeight);
		// Third-row index 0 is the mode toggle. Index 1 to 8 are characters, drawn from x =
		// width/10 onward, and index 9 is backspace.
		if (keySelected && rowOfKeySelected == 3 && indexOfKeySelected == 0) {
			keySelected = false;
			g.setColor(0x0198e1);
		} else {
			g.setColor(0x858585);
		}

		g.fillRect(0, rowY, width / 10, rowHeight);

		g.setColor(0x707070);
		g.drawLine(width / 10, rowY, width / 10, (rowY + rowHeight));
		// The toggle shows the mode it leads to: "123" in symbol mode and "+=" in numeric mode.
		if (isSymbolMode) {
			keypadFont.drawString(g, "123", width / 20, rowY + rowHeight / 2,
					3);

		} else {
			keypadFont.drawString(g, "+=", width / 20, rowY + rowHeight / 2,
					3);
		}

		int startWidthX = width / 10;
		g.setColor(0x707070);
		for (int index = 0; index < thirdRow.length; index++) {
			if (keySelected && rowOfKeySelected == 3
					&& indexOfKeySelected == index + 1) {
				keySelected = false;
				g.setColor(0x0198e1);
				g.fillRect(startWidthX, rowY, width / 10, rowHeight);
				g.setColor(0x707070);
			}
			g.drawLine(width / 10 + startWidthX, rowY, width / 10 + startWidthX,
					(rowY + rowHeight));
			keypadFont.drawString(g, String.valueOf(thirdRow[index]),
					startWidthX + width / 20, rowY + rowHeight / 2,
					3);
			startWidthX = startWidthX + (width / 10);
		}

		if (keySelected && rowOfKeySelected == 3 && indexOfKeySelected == 9) {
			keySelected = false;
			g.setColor(0x0198e1);
		} else {
			g.setColor(0x858585);
		}
		g.fillRect(width / 10 * 9, rowY, width, rowHeight);

		g.setColor(0x707070);
		g.drawLine(width / 10 * 9, rowY, width / 10 * 9, rowY + rowHeight);
		g.setColor(0xffffffff);
		// sliner is the x where the backspace arrow begins, a quarter key right of the key's left
		// edge; for width 320 it is 288 + 8 = 296.
		int sliner = width / 10 * 9 + (width / 40);
		g.drawLine(sliner, rowY + rowHeight / 2, width - (width / 40), rowY
				+ rowHeight / 2);
		g.fillTriangle(sliner, rowY + rowHeight / 2, sliner + 5, rowY
				+ rowHeight / 2 - 5, sliner + 5, rowY + rowHeight / 2 + 5);

		g.setColor(0x00000000);
		g.drawLine(0, rowY, width, rowY);
		
		rowY = keypadHeight + rowHeight * 3;
		g.setColor(0xBABABA);
		g.fillRect(0, rowY, width, rowHeight);

		// The fourth row has keys of unequal width: ABC fills the first two tenths, Space five
		// tenths, newline one tenth and Done two tenths. The highlight box is chosen by the index
		// that widgetPointerPressed stored.
		if (keySelected && rowOfKeySelected == 4) {
			keySelected = false;
			g.setColor(0x0198e1);
			int startX = 0;
			int boxLength = 0;
			switch (indexOfKeySelected) {
			case 1:
				startX = 0;
				boxLength = width * 2 / 10;
				break;
			case 2:
				startX = width * 2 / 10;
				boxLength = width * 5 / 10;
				break;
			case 3:
				startX = width * 7 / 10;
				boxLength = width * 1 / 10;
				break;
			case 4:
				startX = width * 8 / 10;
				boxLength = width * 2 / 10;
				break;
			}
			g.fillRect(startX, rowY, boxLength, rowHeight);
		}
		
		
		g.setColor(0x707070);
		g.drawLine(width * 2 / 10, rowY, width * 2 / 10, (rowY + rowHeight));
		keypadFont.drawString(g, "ABC", width / 10, rowY + rowHeight / 2,
				3);
		keypadFont.drawString(g, "Space", width * 4 / 10 + width / 20, rowY
				+ rowHeight / 2, 3);
		g.setColor(0x858585);
		g.fillRect(width * 7 / 10, rowY, width / 10, rowHeight);
		g.setColor(0x707070);
		g.drawLine(width * 7 / 10, rowY, width * 7 / 10, (rowY + rowHeight));
		g.drawLine(width * 8 / 10, rowY, width * 8 / 10, (rowY + rowHeight));

		g.setColor(0xffffffff);
		// Same arrow start as backspace, plus a short upward stroke at the right end that forms
		// the newline key's return symbol.
		sliner = width / 10 * 7 + (width / 40);
		g.drawLine(sliner, rowY + rowHeight / 2, width * 8 / 10
				- (width / 40), rowY + rowHeight / 2);
		g.drawLine(width * 8 / 10 - (width / 40), rowY + rowHeight / 2,
				width * 8 / 10 - (width / 40), rowY + rowHeight / 2 - 10);
		g.fillTriangle(sliner, rowY + rowHeight / 2, sliner + 5, rowY
				+ rowHeight / 2 - 5, sliner + 5, rowY + rowHeight / 2 + 5);

		keypadFont.drawString(g, "Done", width * 9 / 10,
				rowY + rowHeight / 2, 3);
		g.setColor(0x00000000);
		g.drawLine(0, rowY, width, rowY);
		// The arguments are passed as y then x, and the reported height is the fixed 150.
		return new LayoutInfo(y, x, width, 150);
	}

	public boolean widgetPointerActivated(int x, int y) {
		if (keypadRegion.contains(x, y)) {
			String input = null;
			if (firstRowRegion.contains(x, y)) {
				// Integer division picks the key: for width 320 each key is 32 wide, so x = 100
				// gives 3 and, in numeric mode, '4'. Math.min keeps x at the far right edge inside
				// the 10-key row.
				int index = Math.min(9, (int) Math.ceil(x / (width / 10)));
				input = String.valueOf(firstRow[index]);
			} else if (secondRowRegion.contains(x, y)) {
				int index = Math.min(9, (int) Math.ceil(x / (width / 10)));
				input = String.valueOf(secondRow[index]);
			} else if (thirdRowRegion.contains(x, y)) {
				int index = Math.min(9, (int) Math.ceil(x / (width / 10)));
				if (index == 0) {
					// toggle between numeric and symbol mode
					parent.setNumericMode(!isSymbolMode);
				} else {
					if (index == 9) {
						// Backspace selection
						textAreaWidget.deleteLastCharacter();
					} else {
						// The third row is offset by the toggle key, so for width 320 an x of 100
						// gives index 3, which maps to thirdRow[2], '_'.
						input = String.valueOf(thirdRow[index - 1]);
					}
				}
			} else if (fourthRowRegion.contains(x, y)) {

				// Comparisons are strict, so an x exactly on a boundary, such as 64 or 224 for
				// width 320, matches no branch and nothing happens.
				if (x < width * 2 / 10) {

					parent.setAlphaMode();
				} else if (x > width * 2 / 10 && x < width * 7 / 10) {

					input = " ";
				} else if (x > width * 7 / 10 && x < width * 8 / 10) {

					input = String.valueOf('\n');
				} else if (x > width * 8 / 10) {
					parent.done();
				}

			}

			if (input != null) {
				textAreaWidget.append(input);
			}
		}
		// Repaints and reports the touch as handled even when it falls outside the keypad.
		Application.repaint();
		return true;
	}

	/**
	 * A drag moves the highlight with the pointer in the same way a press does, without typing
	 * anything.
	 */
	public boolean widgetPointerDragged(int x, int y) {
		return widgetPointerPressed(x, y);
	}

	public boolean widgetPointerPressed(int x, int y) {
		if (keypadRegion.contains(x, y)) {
			keySelected = true;
			if (firstRowRegion.contains(x, y)) {
				rowOfKeySelected = 1;
				// Stores the raw index with no clamp, and paint highlights only the key whose
				// index matches.
				indexOfKeySelected = (int) Math.ceil(x / (width / 10));
			} else if (secondRowRegion.contains(x, y)) {
				rowOfKeySelected = 2;
				indexOfKeySelected = (int) Math.ceil(x / (width / 10));
			} else if (thirdRowRegion.contains(x, y)) {
				rowOfKeySelected = 3;
				indexOfKeySelected = (int) Math.ceil(x / (width / 10));
			} else if (fourthRowRegion.contains(x, y)) {
				rowOfKeySelected = 4;
				if (x < width * 2 / 10) {

					indexOfKeySelected = 1;
				} else if (x > width * 2 / 10 && x < width * 7 / 10) {

					indexOfKeySelected = 2;
				} else if (x > width * 7 / 10 && x < width * 8 / 10) {

					indexOfKeySelected = 3;
				} else if (x > width * 8 / 10) {

					indexOfKeySelected = 4;
				}
			} else
				keySelected = false;
		} else
			keySelected = false;

		// Repaints only when a key was hit, so the highlight paint clears keySelected; a touch
		// outside the keypad needs no redraw.
		if (keySelected)
			Application.repaint();

		return true;
	}

	/**
	 * Releases are left unhandled; typing happens in widgetPointerActivated.
	 */
	public boolean widgetPointerReleased(int x, int y) {
		return false;
	}
}
