/*
 * Single-line text field widget that draws a bordered box with its text, normalizes values
 * according to a numeric, decimal, alpha or password mode, and hands editing over to the platform
 * text input. The constructor and setText store both the current text and a baseline copy, so
 * isChanged reports later edits made through changeText. paint must run before pointer input has
 * any effect, because it records the touch region and the box size. A pointer press marks the box
 * active, and pointer activation or the select key opens the platform input.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;

public class CustomTextBoxWidget implements UserInputWidget {

	/**
	 * Input mode codes passed as argMode; the first five count up from zero, while the line modes
	 * start at 10 and are stored separately in lineMode.
	 */
	public static int PHONE_NUMER_MODE = 0;

	public static int NUMERIC_MODE = PHONE_NUMER_MODE + 1;

	public static int DECIMAL_MODE = NUMERIC_MODE + 1;

	public static int ALPHA_MODE = DECIMAL_MODE + 1;
	
	public static int PASSWORD_MODE = ALPHA_MODE + 1;

	public static int TEXT_MODE_SINGLE_LINE = 10;

	public static int TEXT_MODE_MULTI_LINE = TEXT_MODE_SINGLE_LINE + 1;

	protected String fieldName;

	protected int mode;

	protected int lineMode = TEXT_MODE_SINGLE_LINE;

	/**
	 * Set on each paint to the available width minus both margins, and narrowed further when
	 * shrinking is allowed.
	 */
	protected int boxWidth;

	protected int boxHeight;

	/**
	 * Null until the first paint, so every pointer handler ignores touches until the box has been
	 * drawn.
	 */
	protected TouchRegion touchRegion = null;

	protected StringBuffer text;

	protected CustomFont font;
	
	protected CustomFont emptyFont;

	private Widget widgetHandler;

	private boolean allowTextboxToShrink;

	protected boolean active = false;

	protected boolean enabled = true;

	private boolean pureTouchScreenHandset;

	private int maxLength;

	/**
	 * Baseline that isChanged compares against; only the constructor and setText update it.
	 */
	private String originalText;

	public CustomTextBoxWidget(String fieldName, String initialText,
			int maxLength, int argMode) {
		this.fieldName = fieldName;
		mode = argMode;
		this.maxLength = maxLength;
		// A null initial text becomes an empty baseline, which setText then replaces with the
		// normalized value.
		originalText = (initialText == null) ? "" : initialText;
		setText(initialText);
		font = StyleSheet.FontDefault;
		emptyFont = StyleSheet.FontEmptyTextBox;
		// One line of the default font plus padding and margin on both sides; e.g. a 14-pixel font
		// with padding 3 and margin 2 gives 14 + 6 + 4 = 24.
		boxHeight = font.getHeight() + StyleSheet.PaddingTextBox * 2
				+ StyleSheet.MarginTextBox * 2;
		pureTouchScreenHandset = ConfigurationManager.getPureTouchHandset();
	}

	/**
	 * Width of maxLength copies of the widest expected character: 'W' for alpha input, '0'
	 * otherwise; e.g. maxLength 8 with a 7-pixel '0' gives 56.
	 */
	private int getMaxTextWidth() {
		int charWidth;

		if (mode == ALPHA_MODE) {
			charWidth = font.charWidth('W');
		} else {
			charWidth = font.charWidth('0');
		}
		return maxLength * charWidth;
	}

	public void allowTextboxToShrink() {
		allowTextboxToShrink = true;
	}

	/**
	 * Replaces the text but leaves the baseline, so the result counts as a change; input is cut to
	 * maxLength before any numeric check.
	 */
	public void changeText(String textUpdate) {
		if (textUpdate == null || "".equals(textUpdate)) {
			text = new StringBuffer("");
			return;
		}
		String t = textUpdate;
		if (textUpdate.length() > maxLength) {
			t = textUpdate.substring(0, maxLength);
		}
		// Numeric modes keep only parseable values: a failed parse stores "0", and decimal input
		// is rewritten as its absolute value without a trailing ".0", e.g. "-3.0" becomes "3",
		// "12.50" becomes "12.5" and "abc" becomes "0".
		if (mode == NUMERIC_MODE || mode == DECIMAL_MODE) {
			try {
				if (mode == DECIMAL_MODE) {
					double d = Math.abs(Double.parseDouble(t));
					t = String.valueOf(d);
					if (t.endsWith(".0")) {
						t = t.substring(0, t.length() - 2);
					}
				} else {
					Long.parseLong(t);
				}
			} catch (NumberFormatException nfe) {
				t = "0";
			}
		}
		text = new StringBuffer(t);
	}

	public int getBoxHeight() {
		return boxHeight;
	}

	public int getBoxWidth() {
		return boxWidth;
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getLineMode() {
		return lineMode;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Creates an empty buffer when text is null, so callers always receive a non-null string.
	 */
	public String getText() {
		if (text == null || "".equals(text)) {
			text = new StringBuffer("");
		}
		return text.toString();
	}

	public Widget getWidgetHandler() {
		return widgetHandler;
	}

	public int getYOffset() {
		return boxHeight / 2;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isChanged() {
		return !originalText.equals(getText());
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Alpha, password and phone modes always pass; only numeric and decimal text is checked by
	 * parsing.
	 */
	public boolean isInLegalFormat() {
		boolean isLegal = true;
		if (mode == NUMERIC_MODE) {
			try {
				Long.parseLong(text.toString());
			} catch (NumberFormatException nfe) {
				isLegal = false;
			}
		} else if (mode == DECIMAL_MODE) {
			try {
				Double.parseDouble(text.toString());
			} catch (NumberFormatException nfe) {
				isLegal = false;
			}
		}
		return isLegal;
	}

	/**
	 * @see Widget#paint(GraphicsWrapper, int, int, int, int)
	 */
	public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width,
			int height) {
		int bg = StyleSheet.ColorTextBoxBackground;
		int border = StyleSheet.ColorTextBoxBorder;
		int activeBg = StyleSheet.ColorTextBoxBackgroundActive;

		int margin = StyleSheet.MarginTextBox;
		int padding = StyleSheet.PaddingTextBox;

		x += margin;
		y += margin;
		boxWidth = width - margin * 2;
		// The font changes with focus, so the inner height is recomputed on every paint from the
		// current font.
		if (active) {
			font = StyleSheet.FontHighlight;
		} else {
			font = StyleSheet.FontDefault;
		}
		if (boxHeight < font.getHeight() + padding * 2) {
			boxHeight = font.getHeight() + padding * 2;
		} else {
			boxHeight = font.getHeight() + padding * 2;
		}
		// Narrows the box to fit maxLength characters plus padding, but never widens it past the
		// available width.
		if (allowTextboxToShrink) {
			if (getMaxTextWidth() + padding * 2 < boxWidth) {
				boxWidth = getMaxTextWidth() + padding * 2;
			}
		}
		// The whole box is filled with the border colour, then the inner fill is inset one pixel
		// at top and left and two at right and bottom, leaving that border showing.
		g.setColor(border);
		g.fillRect(x, y, boxWidth, boxHeight);
		if (active) {
			g.setColor(activeBg);
		} else if (!enabled) {
			g.setColor(StyleSheet.ColorTextBoxBackgroundDisabled);
		} else {
			g.setColor(bg);
		}
		g.fillRect(x + 1, y + 1, boxWidth - 3, boxHeight - 3);
		// Covers the drawn box without its margins and is rebuilt every paint, so it follows
		// layout moves.
		touchRegion = new TouchRegion(x, y, boxWidth, boxHeight);
		writeText(g, x + padding, y + padding, boxWidth - padding * 2, font
				.getHeight());
		// Margins are added back so getBoxHeight and the returned layout cover the full footprint,
		// matching the constructor's value.
		boxHeight += margin * 2;
		return new LayoutInfo(y - margin, x - margin, boxWidth + margin * 2, boxHeight);
	}

	public void setActive(boolean activeState) {
		active = activeState;
	}

	public void setEnabled(boolean en) {
		enabled = en;
	}

	public void setFieldName(String fieldNameUpdate) {
		fieldName = fieldNameUpdate;
	}

	public void setLineMode(int mode) {
		lineMode = mode;
	}

	/**
	 * Change text box content. This will change real box content and original
	 * field used for change state check is updated
	 * 
	 * @param textUpdate
	 */
	public void setText(String textUpdate) {
		changeText(textUpdate);
		originalText = getText();
	}

	public void setWidgetHandler(Widget widgetHandler) {
		this.widgetHandler = widgetHandler;
	}

	/**
	 * Only the select action is consumed, opening the platform text input for this widget; every
	 * key still triggers a repaint.
	 */
	public boolean widgetKeyPressed(int keyCode) {
		boolean keyAccepted = false;
		if (Keys.performsAction(Keys.ACTION_SELECT, keyCode)) {
			Application.getPlatformProvider().getTextInput(this);
			keyAccepted = true;
		}
		Application.repaint();
		return keyAccepted;
	}

	public boolean widgetKeyReleased(int keyCode) {
		return false;
	}

	public boolean widgetKeyRepeated(int keyCode) {
		return false;
	}

	/**
	 * A tap inside an enabled box opens the platform text input; a tap elsewhere clears the active
	 * state.
	 */
	public boolean widgetPointerActivated(int x, int y) {
		boolean eventConsumed = false;
		if (enabled && touchRegion != null && touchRegion.contains(x, y)) {
			Application.getPlatformProvider().getTextInput(this);
				eventConsumed = true;
		} else {
			active = false;
			Application.repaint();
		}
		return eventConsumed;
	}

	public boolean widgetPointerDragged(int x, int y) {
		// Reuses the press logic, so the active state follows whether the pointer stays inside the
		// box.
		return widgetPointerPressed(x, y);
	}

	public boolean widgetPointerPressed(int x, int y) {
		boolean eventConsumed = false;
		if (enabled && touchRegion != null && touchRegion.contains(x, y)) {
			active = true;
			eventConsumed = true;
		} else {
			active = false;
		}
		Application.repaint();
		return eventConsumed;
	}

	public boolean widgetPointerReleased(int x, int y) {
		return false;
	}

	/**
	 * Saves the caller's clip, clips to the padded content area and restores the clip at the end
	 * so later drawing is not confined to this box.
	 */
	protected void writeText(GraphicsWrapper g, final int x, final int y,
			final int width, final int height) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int wclip = g.getClipWidth();
		int hclip = g.getClipHeight();

		g.clipRect(x, y, width, height);
		g.setColor(StyleSheet.ColorBlack);
		String out = text.toString();

		// Password mode shows one asterisk per character instead of the text.
		if (mode == PASSWORD_MODE) {
			out = "";
			for (int q = 0; q < text.length(); q++) {
				out += "*";
			}
		}
		// An empty active box on handsets that are not pure touch shows a placeholder, falling
		// back to the short version when the long one is too wide, and to nothing when both are.
		if (active && text.length() == 0 && !pureTouchScreenHandset) {
			String emptyText = ResourceManager.getString("emptyTextBox");
			if (emptyFont.stringWidth(emptyText) > width) {
				if (emptyFont.stringWidth(ResourceManager
						.getString("emptyTextBoxShort")) > width) {
					emptyText = "";
				} else {
					emptyText = ResourceManager.getString("emptyTextBoxShort");
				}
			}
			emptyFont.drawString(g, emptyText,
					x, y, 20);
		}
		// Disabled boxes draw their text in the empty-box font.
		if (enabled) {
			font.drawString(g, out, x, y, 20);
		} else {
			emptyFont.drawString(g, out,
				x, y, 20);
		}
		g.setClip(cx, cy, wclip, hclip);
	}
}
