/*
 * Defines the framework's look as static members: RGB colour constants, pixel sizes and a set of
 * CustomFont fields. The static initializer asks FontManager for eight distinct fonts through
 * font(), always in the proportional face, and points the remaining font fields at those same
 * objects. FontBlack, FontAlertMessage and FontPopup share FontDefault's object, and FontSoftKey
 * shares FontTitle's. The font fields are not final. Reassigning one of them therefore leaves its
 * aliases pointing at the old object.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.font.FontManager;

/**
 * The colours (0xRRGGBB), fonts and sizes (pixels) of the widget framework: dark text on light
 * backgrounds and light blue highlights, white text on the dark title, softkey and calendar
 * header bars.
 * <p>
 * The ints are constants, so reading them loads nothing. The fonts come from the
 * {@link FontManager}, which serves fonts only once the container has initialized it
 * (DisplayScreen.initFonts() in the FrameApplicationContainer constructor); the first read of a
 * font must come after that.
 */
public final class StyleSheet {

	/**
	 * Each colour is its own constant even where values repeat. The light blue 0xB8D4F8 appears in
	 * six fields, and 0x2E4A6E in both the calendar header and the title bar. Changing one field
	 * does not change the others.
	 */
	public static final int ColorAlertBackground = 0xF4F4F4;
	public static final int ColorAlertButtonBackground = 0xD8D8D8;
	public static final int ColorAlertHighlight = 0xB8D4F8;
	public static final int ColorBackground = 0xFFFFFF;
	public static final int ColorBlack = 0x000000;
	public static final int ColorButtonBackground = 0xE0E0E0;
	public static final int ColorButtonBackgroundHighlight = 0xB8D4F8;
	public static final int ColorButtonBorder = 0x606060;
	public static final int ColorCalendarBackground = 0xFFFFFF;
	public static final int ColorCalendarDateBackground = 0xEEF2F8;
	/**
	 * Read as 0xRRGGBB, this is red 0x2E = 46, green 0x4A = 74 and blue 0x6E = 110.
	 */
	public static final int ColorCalendarHeaderBackground = 0x2E4A6E;
	public static final int ColorCompassArrow = 0xC00000;
	public static final int ColorCompassBackgroundInner = 0xFFFFFF;
	public static final int ColorCompassBackgroundOuter = 0xC8C8C8;
	public static final int ColorCompassForeground = 0x000000;
	public static final int ColorFontDefault = 0x000000;
	public static final int ColorFrameBackground = 0x2A3A4C;
	public static final int ColorFrameBorder = 0x101820;
	public static final int ColorMenuBackground = 0xFFFFFF;
	public static final int ColorMenuBackgroundActive = 0xB8D4F8;
	public static final int ColorMenuBackgroundInactive = 0xE8E8E8;
	public static final int ColorMenuBackgroundSkipped = 0xF0F0F0;
	public static final int ColorMenuBorder = 0x808080;
	public static final int ColorMenuHeader = 0xD6DEEA;
	public static final int ColorMenuHeaderBorder = 0x8090A8;
	public static final int ColorNavPointCurrent = 0x00A000;
	public static final int ColorNavPointDefault = 0x0000FF;
	public static final int ColorNavPointNext = 0xFF8000;
	public static final int ColorNavPointPrevious = 0x808080;
	public static final int ColorNotifierBackground = 0xFFF8C0;
	public static final int ColorNotifierBackgroundExternal = 0xFFFFE0;
	public static final int ColorNotifierBorderExternal = 0x404040;
	public static final int ColorPopupBackground = 0xF4F4F4;
	public static final int ColorPopupBackgroundActive = 0xB8D4F8;
	public static final int ColorPopupBorder = 0x505050;
	public static final int ColorProgressBarBackground = 0xFFFFFF;
	public static final int ColorProgressBarBorder = 0x606060;
	public static final int ColorProgressBarInner = 0x3C78D8;
	public static final int ColorProgressBarOuter = 0xD8D8D8;
	public static final int ColorScrollIndicator = 0x606060;
	public static final int ColorScrollbarInner = 0x808080;
	public static final int ColorScrollbarOuter = 0xE0E0E0;
	public static final int ColorTabBackground = 0xE0E0E0;
	public static final int ColorTabBackgroundActive = 0xB8D4F8;
	public static final int ColorTabBarBackground = 0xF4F4F4;
	public static final int ColorTabBorder = 0x808080;
	public static final int ColorTextBoxBackground = 0xFFFFFF;
	public static final int ColorTextBoxBackgroundActive = 0xEEF4FF;
	public static final int ColorTextBoxBackgroundDisabled = 0xE0E0E0;
	public static final int ColorTextBoxBorder = 0x606060;
	public static final int ColorTitlebarBackground = 0x2E4A6E;
	public static final int ColorTitlebarBorder = 0x101820;
	public static final int ColorTouchIconBackgroundActive = 0xB8D4F8;
	public static final int ColorWhite = 0xFFFFFF;

	/** Title bar height; greater than twice MarginTitleBar. */
	public static final int MarginFrameTop = 32;
	/** Softkey bar height. */
	public static final int MarginFrameBottom = 32;
	public static final int MarginLabel = 4;
	public static final int MarginMenu = 4;
	public static final int MarginMenuItem = 4;
	public static final int MarginMenuItemCol = 4;
	public static final int MarginSoftkey = 4;
	public static final int MarginTab = 2;
	public static final int MarginTabbedWidget = 2;
	public static final int MarginTextBox = 3;
	/**
	 * This must stay under half of MarginFrameTop. With 32 and 3, the space between the two
	 * margins is 32 - 2 * 3 = 26 pixels.
	 */
	public static final int MarginTitleBar = 3;
	public static final int PaddingAlertButtonHorizontal = 8;
	public static final int PaddingAlertButtonVertical = 4;
	public static final int PaddingCalendar = 2;
	public static final int PaddingPopupMenuItem = 4;
	public static final int PaddingTab = 4;
	public static final int PaddingTextBox = 3;
	/**
	 * The corner rounding of tabs in pixels, next to their fixed 24 by 24 size.
	 */
	public static final int ArcDiameterTab = 8;
	public static final int HeightTab = 24;
	public static final int WidthTab = 24;
	/** Border around lists, in pixels. */
	public static final int BorderMenu = 1;
	/** Whether list items are drawn with a border. */
	public static final boolean BorderMenuItem = false;

	/**
	 * These fields are filled only by the static block below.
	 */
	public static CustomFont FontAlertMessage;
	public static CustomFont FontBlack;
	public static CustomFont FontCompassDirection;
	public static CustomFont FontDefault;
	public static CustomFont FontEmptyTextBox;
	public static CustomFont FontHighlight;
	public static CustomFont FontLarge;
	public static CustomFont FontPopup;
	public static CustomFont FontPopupHighlight;
	public static CustomFont FontSmall;
	public static CustomFont FontSmallBlack;
	public static CustomFont FontSmallWhite;
	public static CustomFont FontSoftKey;
	public static CustomFont FontTab;
	public static CustomFont FontTabActive;
	public static CustomFont FontTitle;
	public static CustomFont FontWhite;
	public static CustomFont MediumBoldBlackFont;
	public static CustomFont MediumBoldWhiteFont;
	public static CustomFont SmallBlackFont;
	public static CustomFont SmallBoldBlackFont;
	public static CustomFont SmallBoldRedFont;
	public static CustomFont SmallBoldWhiteFont;

	static {
		// These locals only shorten the font() calls that follow.
		int small = CustomFont.SIZE_SMALL, medium = CustomFont.SIZE_MEDIUM;
		int plain = CustomFont.STYLE_PLAIN, bold = CustomFont.STYLE_BOLD;
		int black = FontManager.BLACK, white = FontManager.WHITE;

		// An alias line must come after the line that creates its font. Otherwise it would copy
		// the field's null default.
		FontDefault = font(medium, plain, black);
		FontBlack = FontDefault;
		FontAlertMessage = FontDefault;
		FontPopup = FontDefault;
		FontWhite = font(medium, plain, white);
		FontHighlight = font(medium, bold, black);
		FontPopupHighlight = FontHighlight;
		MediumBoldBlackFont = FontHighlight;
		FontTitle = font(medium, bold, white);
		FontSoftKey = FontTitle;
		MediumBoldWhiteFont = FontTitle;
		// Unlike the others, this colour is a literal grey rather than a FontManager constant, and
		// the style is italic.
		FontEmptyTextBox = font(medium, CustomFont.STYLE_ITALIC, 0x707070);
		FontLarge = font(CustomFont.SIZE_LARGE, plain, black);
		FontSmall = font(small, plain, black);
		FontSmallBlack = FontSmall;
		SmallBlackFont = FontSmall;
		FontTab = FontSmall;
		FontSmallWhite = font(small, plain, white);
		// The tab and compass fonts below reuse this one object, so any change here applies to all
		// three.
		SmallBoldBlackFont = font(small, bold, black);
		FontTabActive = SmallBoldBlackFont;
		FontCompassDirection = SmallBoldBlackFont;
		SmallBoldWhiteFont = font(small, bold, white);
		SmallBoldRedFont = font(small, bold, FontManager.RED);
	}

	/**
	 * A private constructor means the class is never instantiated, since every member is static.
	 */
	private StyleSheet() {
	}

	/**
	 * The helper takes size before style, but FontManager.getFont takes style before size. Keep
	 * the arguments in this order when editing it.
	 */
	private static CustomFont font(int size, int style, int color) {
		return FontManager.getFont(CustomFont.FACE_PROPORTIONAL, style, size, color);
	}
}
