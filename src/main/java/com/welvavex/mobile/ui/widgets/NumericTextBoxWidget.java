/*
 * Keeps digit-only text in a StringBuffer with a cursor index that key presses edit and move.
 * widgetKeyPressed turns arrow keys into traverse calls and digit or backspace keys into edits at
 * the cursor; traverse also hands focus back by clearing active when the cursor would leave the
 * box. paint wraps the text every 20 characters and draws the cursor bar only while active, but
 * reports the height of the full maxLength rows. isChanged compares the text with the text present
 * at construction.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.font.FontManager;

/**
 * Text box for entering numbers only, laid out in rows of up to 20 characters.
 */
public class NumericTextBoxWidget implements UserInputWidget
{
	
	/**
	 * Row width shared by the wrapping in paint, the size methods and the UP/DOWN steps of 20
	 * positions in traverse.
	 */
	private static final int CHARS_PER_ROW = 20;
	/**
	 * Direction codes used only between widgetKeyPressed and traverse.
	 */
	private static final int DOWN = 2;
	private static final int LEFT = 3;
	private static final int RIGHT = 4;
	private static final int UP = 1;

	protected boolean active;
	protected CustomFont font;
	private Widget widgetHandler;
	protected int maxLength;
	protected StringBuffer text;
	protected String originalText;
	/**
	 * Cursor position between characters, from 0 to text.length(); digits are inserted and deleted
	 * at it.
	 */
	protected int selectedIndex = 0;

	/**
	 * Creates a numeric text box.
	 * 
	 * @param name
	 *            the form label
	 */
	public NumericTextBoxWidget(String name, String initialText, int length) {
		active = false;
		maxLength = length;
		if (initialText == null) {
			text = new StringBuffer();
		} else {
			text = new StringBuffer(initialText);
		}
		originalText = text.toString();
		// The cursor starts after the last initial character.
		selectedIndex = text.length();
		font = FontManager.getFont(64, 0, 0);
	}

	protected int getContentHeight() {
		// updates with text length, +1 for the cursor padding
		int lineCount = (int) Math.ceil(((double) Math.min(text.length() + 1, maxLength)) / CHARS_PER_ROW);
		return (font.getHeight() * lineCount) + 2;
	}

	protected int getContentWidth() {
		// Sized for one row of '0'-wide digits plus padding: maxLength 8 and 6-pixel digits give 4
		// + 48 + 4 + 1 = 57.
		return 4 /* text padding */ + font.charWidth('0') * Math.min(maxLength, CHARS_PER_ROW) + 4 + 1;
	}

	protected int getMaxContentHeight() {
		// Layout height for all rows maxLength allows, so the reserved space does not change as
		// digits are typed.
		int lineCount = (int) Math.ceil((double) maxLength / CHARS_PER_ROW);
		return (font.getHeight() * lineCount) + 2;
	}

	public String getText() {
		return text.toString();
	}

	/**
	 * Gets the handler for a numeric text box traversal.
	 * @return the handler widget
	 */
	public Widget getWidgetHandler()
	{
		return widgetHandler;
	}

	public int getYOffset()
	{
		return 0;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean isChanged() {
		// A null initial text was stored as "", so typing into an empty box counts as a change.
		return !originalText.equals(text.toString());
	}

	
	public LayoutInfo paint(GraphicsWrapper g, int pxOffset, int pyOffset, int availWidth, int availHeight) {
		g.setColor(0x000000);
		g.fillRect(pxOffset, pyOffset, getContentWidth(), getContentHeight());
		g.setColor(0xffffff);
		g.fillRect(pxOffset + 1, pyOffset + 1, getContentWidth() - 3, getContentHeight() - 3);
		g.setColor(0x000000);
		int currentX = pxOffset + 1 + 3;
		int currentY = pyOffset + 1 + 1;
		int lineHeight = font.getHeight();
		int charsPainted = 0;
		// Runs one step past the last character so the cursor can be drawn after it.
		for (int i = 0; i <= text.length(); i++) {
			// The i < maxLength test keeps the cursor of a full box on the last row: maxLength 20
			// with 20 digits does not start a second row at i = 20.
			if (charsPainted >= CHARS_PER_ROW && i < maxLength) {
				currentY = currentY + font.getHeight();
				currentX = pxOffset + 1 + 3;
				charsPainted = 0;
			}

			// draw cursor
			if (active && selectedIndex == i) {
				g.setColor(0x669933);
				g.fillRect(currentX - 1, currentY - 1, 2, lineHeight);
				g.setColor(0);
			} else {
				g.setColor(0);
			}

			if (i < text.length()) {
				int currentWidth = font.charWidth(text.charAt(i));
				font.drawSubstring(g, text.toString(), i, 1, currentX, currentY, 20);
				currentX = currentX + currentWidth;
			}

			charsPainted++;
		}
		// Reports the maximum height, not the current one, matching getMaxContentHeight.
		LayoutInfo layout = new LayoutInfo(pyOffset, pxOffset, getContentWidth(), getMaxContentHeight());
		return layout;

	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Sets the handler of the text box
	 * @param handler  the widget for handling of the text box
	 */
	public void setWidgetHandler(Widget handler) {
		this.widgetHandler = handler;
	}

	/**
	 * An inactive box only becomes active; an active box that would move past an edge clears
	 * active instead of moving, and the new active state is returned.
	 */
	protected boolean traverse(int direction) {
		if (active) {
			// With the brokenHorizontalTraversal flag set, UP and DOWN step one character like
			// LEFT and RIGHT.
			boolean bridgeTraversal = !ConfigurationManager.Bugs.brokenHorizontalTraversal.get();
			if (direction == LEFT || (!bridgeTraversal && direction == UP)) {
				if (selectedIndex == 0) {
					active = false;
				} else {
					selectedIndex--;
				}
			} else if (direction == RIGHT || (!bridgeTraversal && direction == DOWN)) {
				if (selectedIndex >= text.length()) {
					active = false;
				} else {
					selectedIndex++;
				}
			}
			
			else if (direction == UP) {
				// From the first row, with index below 20, UP leaves the box.
				if (selectedIndex < CHARS_PER_ROW) {
					active = false;
				} else {
					selectedIndex -= CHARS_PER_ROW;
				}
			} 
			
			else if (direction == DOWN) {
				// With maxLength 30, any index of 10 or more leaves the box; otherwise the cursor
				// moves 20 ahead.
				if (selectedIndex >= maxLength - CHARS_PER_ROW) {
					active = false;
				} else {
					selectedIndex += CHARS_PER_ROW;
					// Clamps the cursor so it never passes the end of the text.
					if (selectedIndex > text.length()) {
						selectedIndex = text.length();
					}
				}
			}
		} else {
			active = true;
		}
		return active;
	}

	public boolean widgetKeyPressed(int keyCode) {
		boolean used = false;
		// Arrow keys are always reported as used, even when traverse has just made the box
		// inactive.
		if (keyCode == Keys.KEY_CODE_UP.keyCode) {
			traverse(UP);
			used = true;
		} else if (keyCode == Keys.KEY_CODE_DOWN.keyCode) {
			traverse(DOWN);
			used = true;
		} else if (keyCode == Keys.KEY_CODE_LEFT.keyCode) {
			traverse(LEFT);
			used = true;
		} else if (keyCode == Keys.KEY_CODE_RIGHT.keyCode) {
			traverse(RIGHT);
			used = true;
		}
		else if (keyCode == Keys.KEY_CODE_BACKSPACE.keyCode
				|| (keyCode == Keys.KEY_CODE_BACK.keyCode && Keys
						.isNonexistentKeyCode(Keys.KEY_CODE_BACKSPACE.keyCode))) {
			// Deletes the character before the cursor; at index 0 nothing is deleted.
			if (selectedIndex > 0) {
				text.deleteCharAt(selectedIndex - 1);
				selectedIndex--;
				used = true;
				
			}
			// On devices with a separate BACK key, a backspace is consumed even at index 0, while
			// BACK itself stays unused there.
			if (!Keys.isNonexistentKeyCode(Keys.KEY_CODE_BACK.keyCode) && keyCode != Keys.KEY_CODE_BACK.keyCode) {
				used = true;
			}
		} else if (text.length() < this.maxLength){
			// Action ids 26 to 35 map in order to the digits '0' to '9'; each digit is inserted at
			// the cursor and traverse(RIGHT) moves an active cursor past it.
			if (Keys.performsAction(26, keyCode)) {
				text.insert(selectedIndex, '0');
				traverse(RIGHT);
				used = true;
			}
			else if (Keys.performsAction(27, keyCode)) {
				text.insert(selectedIndex, '1');
				traverse(RIGHT);
				used = true;
			}
			else if (Keys.performsAction(28, keyCode)) {
				text.insert(selectedIndex, '2');
				traverse(RIGHT);
				used = true;
			}
			else if (Keys.performsAction(29, keyCode)) {
				text.insert(selectedIndex, '3');
				traverse(RIGHT);
				used = true;
			}
			else if (Keys.performsAction(30, keyCode)) {
				text.insert(selectedIndex, '4');
				traverse(RIGHT);
				used = true;
			}
			else if (Keys.performsAction(31, keyCode)) {
				text.insert(selectedIndex, '5');
				traverse(RIGHT);
				used = true;
			}
			else if (Keys.performsAction(32, keyCode)) {
				text.insert(selectedIndex, '6');
				traverse(RIGHT);
				used = true;
			}
			else if (Keys.performsAction(33, keyCode)) {
				text.insert(selectedIndex, '7');
				traverse(RIGHT);
				used = true;
			}
			else if (Keys.performsAction(34, keyCode)) {
				text.insert(selectedIndex, '8');
				traverse(RIGHT);
				used = true;
			}
			else if (Keys.performsAction(35, keyCode)) {
				text.insert(selectedIndex, '9');
				traverse(RIGHT);
				used = true;
			}
		}
		// Repaints after every key, whether it was used or not.
		Application.repaint();
		return used;
	}

	/**
	 * Key release, key repeat and pointer events are not handled, so each returns false.
	 */
	public boolean widgetKeyReleased(int keyCode) {
		return false;
	}

	public boolean widgetKeyRepeated(int keyCode) {
		return false;
	}

	public boolean widgetPointerActivated(int x, int y) {
		return false;
	}

	public boolean widgetPointerDragged(int x, int y) {
		return false;
	}

	public boolean widgetPointerPressed(int x, int y) {
		return false;
	}

	public boolean widgetPointerReleased(int x, int y) {
		return false;
	}
}
