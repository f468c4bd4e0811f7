package com.welvavex.mobile.ui.font;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class CustomFont {
    public static final int FACE_MONOSPACE = 32;
    public static final int FACE_PROPORTIONAL = 64;
    public static final int FACE_SYSTEM = 0;
    public static final int FONT_INPUT_TEXT = 1;
    public static final int FONT_STATIC_TEXT = 0;
    public static final int SIZE_HUGE = 128;
    public static final int SIZE_LARGE = 16;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_SMALL = 8;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_UNDERLINED = 4;

    public static int BLACK = 0x000000;
    public static int WHITE = 0xFFFFFF;
    public static int RED = 0xFF0000;

    public static int REPLACEMENT_CHARACTER = 0xFFFD;

    /**
     * The vertical position of baseline, measured in pixels from the top of the
     * font.
     */
    private int baseline;

    /**
     * identification of this font, for duplication purposes
     */
    private String filename;

    /**
     * The total height of the font expressed as pixels.
     */
    private int height;

    /**
     * The font bitmap itself
     */
    private ImageWrapper image;

    /**
     * metrics for each character
     */
    private Hashtable metrics = new Hashtable();

    /**
     * The size of the font.
     */
    protected int size;

    /**
     * The color of the font.
     */
    protected int color;

    /**
     * The style of the font.
     */
    protected int style;

    /**
     * Loads a bitmap strip and its metrics, both named by height: height 12 reads
     * /res/fonts/font-12.png and /res/fonts/font-12.widths. Style starts plain and color black.
     */
    public CustomFont(int size, int height) {
        this(STYLE_PLAIN, size, BLACK);
        this.height = height;
        this.filename = "/res/fonts/font-" + height + ".png";
        this.image = getFontImage(filename);
        String name = "/res/fonts/font-" + height + ".widths";
        InputStream is = null;
        try {
            is = Application.getPlatformProvider().getResource(name);
            DataInputStream dis = new DataInputStream(is);
            // File layout is an unsigned 16-bit glyph count and an unsigned byte baseline. Then
            // each glyph has an unsigned 16-bit code point and signed bytes for left space, width
            // and right space. A truncated file ends in the RuntimeException below.
            int numChars = dis.readUnsignedShort();
            this.baseline = dis.readUnsignedByte();
            int currentOffset = 0;
            for (int i = 0; i < numChars; i++) {
                int codepoint = dis.readUnsignedShort();
                byte left = dis.readByte();
                // Width is read signed, so only 0..127 works. A larger value turns negative and
                // shifts every later offset.
                byte width = dis.readByte();
                byte right = dis.readByte();
                metrics.put(new Integer(codepoint), new CustomGlyphMetrics(left,
                        width, right, currentOffset));
                // Glyphs sit side by side in the strip in file order, so a glyph's x offset is the
                // sum of earlier widths. Widths 5, 3 and 4 give offsets 0, 5 and 8.
                currentOffset += width;
            }
        } catch (IOException e) {
            throw new RuntimeException("Can't read font width data");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Leaves image unset and height and baseline zero, with an empty metrics table.
     */
    protected CustomFont(int style, int size, int color) {
        this.size = size;
        this.color = color;
        this.style = style;
    }

    /**
     * Shares the given image and metrics table. setColor replaces the image reference, so
     * recoloring one font leaves another font sharing the image unchanged.
     */
    public CustomFont(ImageWrapper image, int style, int size,
            Hashtable metrics, int color, int baseline, int height,
            String filename) {
        this.style = style;
        this.size = size;
        this.color = color;
        this.baseline = baseline;
        this.height = height;
        this.image = image;
        this.metrics = metrics;
        this.filename = filename;
    }

    /**
     * Places the whole strip so the glyph's slice lands at xLocation, then clips to the glyph's
     * box. A zero-width glyph draws nothing, not even underline.
     */
    private void drawCharInternal(GraphicsWrapper g, int charToDraw,
            int xLocation, int yLocation, int anchor, Clipper c) {
        int glyphWidth = getGlyphWidth(charToDraw);
        if (glyphWidth != 0) {
            int offset = getGlyphOffset(charToDraw);
            if ((style & STYLE_ITALIC) != 0) { // Draw italic

                // Italic is a one-pixel shear: the top half is drawn one pixel right of the bottom
                // half. With an odd height the last row falls outside both halves.
                c.setClip(xLocation + 1, yLocation, glyphWidth, height / 2);
                g.drawImage(image, xLocation - offset + 1, yLocation, anchor);
                c
                        .setClip(xLocation, yLocation + height / 2, glyphWidth,
                                height / 2);
                g.drawImage(image, xLocation - offset, yLocation, anchor);

                // Bold repeats each half one pixel further right, thickening strokes by one pixel.
                if ((style & STYLE_BOLD) != 0) {
                    c.setClip(xLocation + 2, yLocation, glyphWidth, height / 2);
                    g.drawImage(image, xLocation - offset + 2, yLocation,
                            anchor);
                    c.setClip(xLocation + 1, yLocation + height / 2, glyphWidth,
                            height / 2);
                    g.drawImage(image, xLocation - offset + 1, yLocation,
                            anchor);
                }
            } else { // Draw nonitalic
                c.setClip(xLocation, yLocation, glyphWidth, height);
                g.drawImage(image, xLocation - offset, yLocation, anchor);

                if ((style & STYLE_BOLD) != 0) {
                    c.setClip(xLocation + 1, yLocation, glyphWidth, height);
                    g.drawImage(image, xLocation - offset + 1, yLocation,
                            anchor);
                }
            }

            // Underline lies two pixels below the baseline and spans the glyph width only, not its
            // side spacing.
            if ((style & STYLE_UNDERLINED) != 0) {
                g.drawLine(xLocation, baseline + yLocation + 2, xLocation
                        + glyphWidth, baseline + yLocation + 2);
            }
        }
    }

    /*
     * FOR INTERNAL USE ONLY
     */
    private void drawChars(GraphicsWrapper g, char[] data, int offset,
            int length, int x, int y, int anchor) {

        // Anchor bits follow the MIDP Graphics constants. After these shifts x,y is the top-left
        // corner, which is why each glyph is drawn with TOP|LEFT.
        if ((anchor & 8) != 0) { // right
            x -= charsWidth(data, offset, length);
        } else if ((anchor & 1) != 0) { // horizontal center
            x -= charsWidth(data, offset, length) / 2;
        }
        if ((anchor & 0x20) != 0) { // bottom
            y -= this.height;
        } else if ((anchor & 2) != 0) { // vertical center
            y -= this.height / 2;
        } else if ((anchor & 0x40) != 0) { // baseline
            y -= this.baseline;
        }

        // Captures the caller's clip so each glyph clip is cut from it, and so it can be restored
        // after the string.
        Clipper c = new Clipper(g, g.getClipX(), g.getClipY(), g
                .getClipWidth(), g.getClipHeight());
        for (int i = 0; i < length; i++) {
            char current = data[i + offset];
            // 20 = top | left
            drawCharInternal(g, current, x
                    + getLeftSpace(current, i == 0), y, 20, c);
            // Side spacing may be negative for kerning. It is clamped to zero only at the string's
            // first and last characters.
            x += getAdvanceWidth(current, i == 0, i == (length - 1));
            // Matches the extra pixel bold drawing adds per glyph. charsWidth adds the same
            // amount.
            if (isBold()) {
                x += 1;
            }
        }
        c.resetClip();
    }

    /**
     * Returns the advance width of a character
     * 
     * @param ch
     *            character; exact equivalent to the first character in the UTF-16 string <code>new String(
     *         new char[]{ch})</code>.
     * @return The advance width of the char
     */
    private int getAdvanceWidth(int ch, boolean first, boolean last) {
        return getMetrics(ch).getAdvanceWidth(first, last);
    }

    private static ImageWrapper getFontImage(String filename2) {
    	try {
    		return ImageUtil.getCacheImage(filename2);
    	} catch (Throwable t) {
    		throw new IllegalArgumentException("Could not locate font: " + filename2 + " : " + t);
    	}
	}

    /*
     * FOR INTERNAL USE ONLY
     */
    private int getGlyphOffset(int charVal) {
        return getMetrics(charVal).getGlyphOffset();
    }

    /*
     * FOR INTERNAL USE ONLY
     */
    private int getGlyphWidth(int charVal) {
        return getMetrics(charVal).getGlyphWidth();
    }

    /*
     * FOR INTERNAL USE ONLY
     */
    private int getLeftSpace(int charVal, boolean first) {
        return getMetrics(charVal).getLeftSpace(first);
    }

    /**
     * Unknown code points fall back to the REPLACEMENT_CHARACTER metrics. If that glyph is also
     * absent the result is null, and callers get a NullPointerException.
     */
    private CustomGlyphMetrics getMetrics(int index) {
        CustomGlyphMetrics m = (CustomGlyphMetrics)metrics.get(new Integer(
                index));
        if (m == null) {
            m = ((CustomGlyphMetrics)metrics.get(new Integer(
                    REPLACEMENT_CHARACTER)));
        }
        return m;
    }

	/**
	 * Recolors by editing the PNG bytes instead of pixel alpha. A PNG starts with an 8-byte
	 * signature and a 25-byte IHDR chunk. A palette chunk right after it has its type at bytes
	 * 37..40 and its first RGB entry at 41..43. Only that first entry changes.
	 */
	private ImageWrapper tweakPalette(String filename2, int newColor) throws IOException {
		InputStream is = Application.getPlatformProvider().getResource(this.filename);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int c;
		try {
			while ((c = is.read(b, 0, b.length)) != -1){
				baos.write(b, 0, c);
			}
		} finally {
			is.close();
		}
		baos.flush();
		byte imageData[] = baos.toByteArray();

		// The PLTE chunk is expected at a fixed offset in the font image.
		if (
				imageData[37] != 'P' ||
				imageData[38] != 'L' ||
				imageData[39] != 'T' ||
				imageData[40] != 'E')
			throw new IOException();

		imageData[41] = (byte) ((newColor >> 16) & 0xFF);
		imageData[42] = (byte) ((newColor >> 8) & 0xFF);
		imageData[43] = (byte) (newColor & 0xFF);

		return Application.getPlatformProvider().createImage(imageData, 0, imageData.length);
	}

    /**
     * Gets the advance width of a character using this Font for rendering.
     * 
     * @param ch
     *            the character being measured
     * @return The width of the character using this Font for rendering
     */
    public int charWidth(int ch) {
        return getAdvanceWidth(ch, true, true);
    }

    /**
     * Gets the total advance width for showing the specified array of
     * characters using this Font. This is the sum of the advance widths of all
     * the characters in the array, including the effects of any kerning.
     * 
     * @param ch
     *            char array
     * @param offset
     *            The index of the first character to measure
     * @param length
     *            The number of characters to measure
     * 
     * @return The total advance width to show the characters ch using this Font
     */
    public int charsWidth(char[] ch, int offset, int length) {
        int total = 0;

        for (int i = 0; i < length; i++) {
            total += getAdvanceWidth(ch[offset + i], i == 0, i == (length - 1));
        }

        if (isBold()) {
            // One extra pixel per bold character, as in drawChars.
            total += length * 1;
        }

        if (isItalic()) {
            // Italic's shifted top half overhangs one pixel on the right.
            total += 1;
        }
        return total;
    }

    /**
     * Creates a clone of this CustomFont
     * 
     * @return a clone of this CustomFont
     */
    public CustomFont clone() {
        return new CustomFont(image, style, size, metrics, color, baseline,
                height, filename);
    }

    public void drawBorderedString(GraphicsWrapper g, String str, int x, int y,
            int anchor, CustomFont readableBackgroundFont) {

        if (readableBackgroundFont != null){
            readableBackgroundFont.drawString(g, str, x - 1, y + 1, anchor);
            readableBackgroundFont.drawString(g, str, x - 1, y, anchor);
            readableBackgroundFont.drawString(g, str, x - 1, y - 1, anchor);
            readableBackgroundFont.drawString(g, str, x, y + 1, anchor);
            readableBackgroundFont.drawString(g, str, x, y - 1, anchor);
            readableBackgroundFont.drawString(g, str, x + 1, y + 1, anchor);
            readableBackgroundFont.drawString(g, str, x + 1, y, anchor);
            readableBackgroundFont.drawString(g, str, x + 1, y - 1, anchor);
        }
        drawString(g, str, x, y, anchor);

    }

    /**
     * Draws the specified String using the current font and color. The
     * <code>x,y</code> position is the position of the anchor point. See
     * {@link javax.microedition.lcdui.Graphics anchor points}. This is
     * equivalent to calling
     * <code>drawChars(g, str.toCharArray(), 0, str.length(), x, y, anchor)</code>.
     * 
     * @param g
     * @param str
     * @param x
     * @param y
     * @param anchor
     */
    public void drawString(GraphicsWrapper g, String str, int x, int y,
            int anchor) {
        if (str != null) {
            drawChars(g, str.toCharArray(), 0, str.length(), x, y, anchor);
        }
    }

    /**
     * Draws the specified String using the current font and color. The
     * <code>x,y</code> position is the position of the anchor point. See
     * {@link javax.microedition.lcdui.Graphics anchor points}. This is
     * equivalent to calling
     * <code>drawChars(g, str.toCharArray(), offset, len, x, y, anchor)</code>.
     * 
     * @param g
     *            The graphics for drawing
     * @param str
     *            the string to be drawn
     * @param offset
     *            The offset of the first character
     * @param len
     *            The length of the substring
     * @param x
     *            The position x where to draw the font
     * @param y
     *            The position y where to draw the font
     * @param anchor
     *            anchor The anchor point for positioning the text. See
     *            Graphics anchor points;
     */
    public void drawSubstring(GraphicsWrapper g, String str, int offset,
            int len, int x, int y, int anchor) {
        drawChars(g, str.toCharArray(), offset, len, x, y, anchor);
    }

    /**
     * Returns the baseline of the font in pixels. This is the distance between
     * the top of the font and the baseline.
     * 
     * @return The baseline position of the font at current size
     */
    public int getBaselinePosition() {
        return baseline;
    }

    /**
     * Returns the color attribute.
     * 
     * @return color
     */
    public int getColor() {
        return color;
    }

    /**
     * Return the height of the font
     * 
     * @return height of font face
     */
    public int getHeight() {
        return height;
    }

    /**
     * Gets the render image.
     * 
     * @return render image
     */
    public ImageWrapper getImage() {
        return image;
    }

    /**
     * Returns the size of this font.
     * 
     * @return size of this font.
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns the style of this font.
     * 
     * @return style
     */
    public int getStyle() {
        return style;
    }

    /**
     * Returns the bold flag.
     * 
     * @return true if the font style is bold, false otherwise
     */
    public boolean isBold() {
        return (style & STYLE_BOLD) != 0;
    }

    /**
     * Returns the italic flag.
     * 
     * @return true if the font style is italic, false otherwise
     */
    public boolean isItalic() {
        return (style & STYLE_ITALIC) != 0;
    }

    /**
     * Returns the plain flag.
     * 
     * @return true if the font style is plain, false otherwise
     */
    public boolean isPlain() {
        return style == STYLE_PLAIN;
    }

    /**
     * Returns the underlined flag.
     * 
     * @return true if the font style is underlined, false otherwise
     */
    public boolean isUnderlined() {
        return (style & STYLE_UNDERLINED) != 0;
    }

    /**
     * An unchanged color returns at once and keeps the current image.
     */
    public void setColor(int newColor) {
        if (newColor == color)
            return;
        color = newColor;
        if (ConfigurationManager.brokenAlpha.get()) {
        	try{
        		image = tweakPalette(filename, color);
        	}catch(IOException e){
        		//punt
        	}
        } else {
        	// Get the base image
	        int[] rgb = new int[this.image.getWidth() * this.image.getHeight()];
	        this.image.getRGB(rgb, 0, this.image.getWidth(), 0,0, this.image.getWidth(), this.image.getHeight());
            // Keeps each pixel's alpha and replaces its RGB, so the glyph shape must be carried in
            // alpha. Pixel 0x80123456 with color 0xFF0000 becomes 0x80FF0000.
            int newRgb = color & 0x00FFFFFF;

	        for (int i = 0; i < rgb.length; i++) {
                rgb[i] = (rgb[i] & 0xFF000000) | newRgb;
	        }
	        // A new image is assigned rather than written in place, so fonts sharing the old image
	        // keep their color.
	        this.image = Application.getPlatformProvider().createImage(rgb, this.image.getWidth(), this.image.getHeight(), true);
        }
    }

    /**
     * Sets the style of the font, turning off the old style
     * 
     * @param newStyle
     *            new style of the font
     */
    public void setStyle(int newStyle) {
        style = newStyle;
    }

    /**
     * Returns the total advance width for showing the specified String in this
     * Font. This is the sum of the advance widths of all the characters in the
     * String, including the effects of any kerning.
     * 
     * @param str
     *            The String to be measured
     * @return The width of the String using this Font for rendering
     */
    public int stringWidth(String str) {
        return charsWidth(str.toCharArray(), 0, str.length());
    }

    /**
     * Gets the total advance width for showing the specified substring of the
     * String. This is the sum of the advance widths of all the characters in
     * the String, including the effects of any kerning.
     * 
     * @param str
     *            The String to be measured
     * @param offset
     *            The index of the first character to measure
     * @param len
     *            The number of characters to measure
     * @return The total advance width to show the specified substring
     */
    public int substringWidth(String str, int offset, int len) {
        return charsWidth(str.toCharArray(), offset, len);
    }

    private class CustomGlyphMetrics {
        private byte left, width, right;
        private int offset; // needs to be bigger

        public CustomGlyphMetrics(byte l, byte w, byte r, int o) {
            this.left = l;
            this.width = w;
            this.right = r;
            this.offset = o;
        }

        /**
         * With left -1, width 5 and right 1, a lone character advances 6 (left clamped to 0) and a
         * mid-string one advances 5.
         */
        public int getAdvanceWidth(boolean first, boolean last) {
            return getLeftSpace(first) + getGlyphWidth() + getRightSpace(last);
        }

        public int getGlyphOffset() {
            return offset;
        }

        public int getGlyphWidth() {
            return width;
        }

        public int getLeftSpace(boolean first) {
            return first ? (left < 0 ? 0 : left) : (left);
        }

        public int getRightSpace(boolean last) {
            return last ? (right < 0 ? 0 : right) : (right);
        }
    }

    private class Clipper {
        private GraphicsWrapper g;
        private int clipX;
        private int clipY;
        private int clipWidth;
        private int clipHeight;

        public Clipper(GraphicsWrapper g, int clipX, int clipY, int clipWidth,
                int clipHeight) {
            super();
            this.g = g;
            this.clipX = clipX;
            this.clipY = clipY;
            this.clipWidth = clipWidth;
            this.clipHeight = clipHeight;
        }

        public void resetClip() {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        /**
         * Restores the original clip before intersecting, so a glyph clip is never narrowed by the
         * previous glyph's clip.
         */
        public void setClip(int x, int y, int width, int height) {
            resetClip();
            g.clipRect(x, y, width, height);
        }
    }

}
