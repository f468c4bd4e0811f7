package com.welvavex.mobile.util;

import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.font.FontManager;

import java.util.Vector;

/**
 * A class that is used to show and format text items
 */
public class RichText {
    // Font Constants
    static final String ID_FACE = "face";

    // Face help constants
    static final String FACE_PROPORTIONAL = "propertional";
    static final String FACE_MONOSPACE = "monospace";
    static final String FACE_SYSTEM = "system";

    // Style constants
    static final String ID_STYLE = "style";
    static final String STYLE_PLAIN = "plain";
    static final String STYLE_BOLD = "bold";
    static final String STYLE_ITALIC = "italic";
    static final String STYLE_UNDERLINED = "underlined";

    // Size constants
    static final String ID_SIZE = "size";
    static final String SIZE_MEDIUM = "medium";
    static final String SIZE_SMALL = "small";
    static final String SIZE_LARGE = "large";

    // Color constants
    static final String ID_COLOR = "color";
    static final String COLOR_BLACK = "black";
    static final String COLOR_WHITE = "white";
    static final String COLOR_RED = "red";

    static final String DEFAULT = "default";

    // Defaults (proportional face, plain style, medium size)
    private static final int DEFAULT_FACE = CustomFont.FACE_PROPORTIONAL;
    private static final int DEFAULT_STYLE = CustomFont.STYLE_PLAIN;
    private static final int DEFAULT_SIZE = CustomFont.SIZE_MEDIUM;

    /**
     * Retuns a font from the font manager based on the String text passed in
     *
     * @param text - String text of the formatting,
     *             where face, style, size, and color are seperated by semi
     *             colons and contain name and value seperated by colons
     * @return CustomFont - Font object corresponding to the text passed in
     */
    public static CustomFont getFont(String text) {
        // Absent or unrecognised values leave these defaults unchanged.
        int face = DEFAULT_FACE;
        int style = DEFAULT_STYLE;
        int size = DEFAULT_SIZE;
        int colour = StyleSheet.ColorFontDefault;

        String faceStr = getValue(ID_FACE, text);

        if (faceStr != null) {
            // Matching is exact, so a face value is recognised only when it equals one of the
            // FACE_ constants character for character.
            if (faceStr.equals(FACE_MONOSPACE)) {
                face = CustomFont.FACE_MONOSPACE; // monospace
            } else if (faceStr.equals(FACE_PROPORTIONAL)) {
                face = CustomFont.FACE_PROPORTIONAL; // proportional
            } else if (faceStr.equals(FACE_SYSTEM)) {
                face = CustomFont.FACE_SYSTEM; // system
            }
        }

        String styleStr = getValue(ID_STYLE, text);
        if (styleStr != null) {
            // Only one style is taken, so a combination such as "bold italic" falls back to the
            // default.
            if (styleStr.equals(STYLE_BOLD)) {
                style = CustomFont.STYLE_BOLD; // bold
            } else if (styleStr.equals(STYLE_ITALIC)) {
                style = CustomFont.STYLE_ITALIC; // italic
            } else if (styleStr.equals(STYLE_PLAIN)) {
                style = CustomFont.STYLE_PLAIN; // plain
            } else if (styleStr.equals(STYLE_UNDERLINED)) {
                style = CustomFont.STYLE_UNDERLINED; // underlined
            } else if (styleStr.equals(DEFAULT)) {
                style = DEFAULT_STYLE;
            }
        }

        String sizeStr = getValue(ID_SIZE, text);
        if (sizeStr != null) {
            if (sizeStr.equals(SIZE_LARGE)) {
                size = CustomFont.SIZE_LARGE; // large
            } else if (sizeStr.equals(SIZE_MEDIUM)) {
                size = CustomFont.SIZE_MEDIUM; // medium
            } else if (sizeStr.equals(SIZE_SMALL)) {
                size = CustomFont.SIZE_SMALL; // small
            } else if (sizeStr.equals(DEFAULT)) {
                size = DEFAULT_SIZE;
            }
        }

        String colorStr = getValue(ID_COLOR, text);
        // An unknown colour keeps StyleSheet.ColorFontDefault.
        if (colorStr != null) {
            if (colorStr.equals(COLOR_BLACK)) {
                colour = CustomFont.BLACK;
            } else if (colorStr.equals(COLOR_WHITE)) {
                colour = CustomFont.WHITE;
            } else if (colorStr.equals(COLOR_RED)) {
                colour = CustomFont.RED;
            }
        }

        return FontManager.getFont(face, style, size, colour);
    }

    /**
     * Gets the value of a name value pair given the name and the larger text field
     *
     * @param name the name of the name/value pair
     * @param text the text field that has the name/value pai as "name:value;"
     * @return the value
     */
    private static String getValue(String name, String text) {
        String value = null;
        // Takes the first occurrence of name anywhere in text, which could be inside another
        // pair's value. For "style: bold; size: small", looking up size yields "small".
        int ind = text.indexOf(name);
        if (ind >= 0) {
            int colonLoc = text.indexOf(":", ind);
            if (colonLoc >= ind) {
                int semicolonLoc = text.indexOf(";", ind);
                // A last pair with no trailing semicolon runs to the end of text.
                if (semicolonLoc < colonLoc) {
                    semicolonLoc = text.length();
                }
                // The value is trimmed but compared case-sensitively. writeRichText lowercases the
                // font part first.
                value = text.substring(colonLoc + 1, semicolonLoc).trim();
            }
        }

        return value;
    }

    /**
     * Writes the text using the formatting and font information set in text. Uses TextUtil.writeTextSafely()
     * to write the lines. The font must be set in each part of text seperated by new line and formatted as follows:
     * <p>
     * font|first line of text\n
     * font|secondline of text
     * <p>
     * where font is formatted "face: (proportional, monospace, or system); style: (bold, italic, plain, or underlined); size: (large, medium, or small)"
     *
     * @param g      the GraphicsWrapper to write to
     * @param x      the left bounding X coordinate of the text within the container
     * @param y      the top Y coodinate of the text withint the conatiner
     * @param width  The maximum width text can span on 1 line
     * @param height the maximum number of pixels high that the text can occupy in the y direction.
     *               This is more like a suggested max because on the last line the top of the text
     *               must be <= height, but the physical text can exceed height because of baseline and
     *               decents.
     * @param text   the formatted text to write
     * @return the number of pixels in the y direction that the written text occupies
     */
    public static int writeRichText(GraphicsWrapper g, int x, int y, int width, int height, String text) {
        int top = y;

        // A line without a font prefix reuses the previous line's font. The first such line uses
        // StyleSheet.FontDefault.
        CustomFont font = StyleSheet.FontDefault;

        //each font|string is seperated by \n
        Vector v = TextUtil.split(text, "\n");
        int len = v.size();
        for (int i = 0; i < len; i++) {
            String s = (String) v.elementAt(i);
            //the font is proceeded by | in each font string pair
            int mark = s.indexOf("|");
            String fontStr = null;
            if (mark >= 0) {
                //before the mark is the font str
                fontStr = s.substring(0, mark).toLowerCase();

                //after the mark is the text for this line
                s = s.substring(mark + 1);
            }

            //if we were able to get a font desctiption for this line, use it
            if (fontStr != null) {
                font = getFont(fontStr);
            }

            //write the text with the present font
            y += TextUtil.writeTextSafely(g, x, y, width, height - y, font, s);

            //if we have written past the max height, dont write any more text
            if (y > height) {
                break;
            }
        }

        // Returns the total vertical advance from the starting y.
        return y - top;
    }

    /**
     * Writes text to the provided Graphics at the provided x,y coordinates with
     * the fonts given in a parallel Vector. Uses TextUtil.writeTextSafely() to write
     * the lines. The fonts must be set up in a mirrored collection to represent
     * their respective parallel value in the Vector of Strings (vText).
     * <p>
     * This allows 1:1 mapping of font information to the text itself without
     * having to attach and parse a string-based representation of the font.
     * In order for 1:1, the collections MUST BE EXACTLY MIRRORING AND THE SIZE OF
     * BOTH MUST BE THE SAME. Care has not been taken to handle exceptions in these colletions.
     *
     * @param g      the GraphicsWrapper to write to
     * @param x      the left bounding X coordinate of the text within the container
     * @param y      the top Y coodinate of the text withint the conatiner
     * @param width  The maximum width text can span on 1 line
     * @param height the maximum number of pixels high that the text can occupy in the y direction.
     *               This is more like a suggested max because on the last line the top of the text
     *               must be <= height, but the physical text can exceed height because of baseline and
     *               decents.
     * @param vFonts Vector that mirrors the fonts of the respective string in Vector vText
     * @param vText  the lines of text to write
     * @return the number of pixels in the y direction that the written text occupies
     */
    public static int writeRichText(GraphicsWrapper g, int x, int y, int width, int height, Vector vFonts, Vector vText) {
        int top = y;
        int len = vText.size();
        for (int i = 0; i < len; i++) {
            String s = (String) vText.elementAt(i);
            //write the text with the present font
            y += TextUtil.writeTextSafely(g, x, y, width, height - y, (CustomFont) vFonts.elementAt(i), s);

            //if we have written past the max height, dont write any more text
            if (y > height) {
                break;
            }
        }

        return y - top;
    }
}
