/*
 * Draws a text label, either wrapped over several lines or cut to one, with a margin, an optional
 * one-pixel border and an optional shrink-to-fit width, and reports the size it used as a
 * LayoutInfo. paint does both the drawing and the measuring, and getHeight reuses it against a
 * NullGraphicsWrapper with a 10000-pixel height. The setters only store values, which take effect
 * at the next paint, and every input handler returns false.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.NullGraphicsWrapper;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.util.TextUtil;

public class SimpleTextWidget implements Widget {
    protected String text;
    protected CustomFont font;
    protected boolean active = false;
    protected boolean border = false;
    protected int bgColor = 0xFFFFFF;
    protected int borderColor = 0x0;
    protected int foreColor = 0x0;
    /**
     * Space in pixels on each side of the text; it starts at StyleSheet.MarginLabel.
     */
    protected int margin;
    /**
     * truncate forces single-line output; shrinkToFit makes the reported width follow the text.
     */
    protected boolean truncate = false;
    protected boolean shrinkToFit = false;
    
    public SimpleTextWidget(String text) {    
        this(text, StyleSheet.FontDefault);
    } 
    
    public SimpleTextWidget(String text, CustomFont font) {
        this.text = text;
        this.font = font;
        margin = StyleSheet.MarginLabel;
    }
    
    public int getBgColor() {
        return bgColor;
    }

    public CustomFont getFont() {
        return font;
    }

    /**
     * Example: a one-line text in a 12-pixel font with margin 2 reports 12 + 2 + 2 = 16.
     */
    public int getHeight(int width) {
        return paint(new NullGraphicsWrapper(), 0, 0, width, ScrollContainer.FAKE_PAINT_HEIGHT_OR_WIDTH).getHeight();
    }

    public String getIconPath() {
        return null;
    }
    
    public String getText() {
        return text;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public boolean isBorder() {
        return border;
    }

    @Override
    public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height) {
        // The colour is saved and restored so the caller's graphics state is left unchanged.
        int color = g.getColor();
        int actualWidth = 0;
        int maxWidth = width-margin-margin;
        int heightOfCaption = 0;
        int mx = x + margin;
        int my = y + margin;
        boolean fitsOnOneLine = false;

        // With a border, the usable width becomes width - 2, replacing the margin-based width, and
        // the text shifts 1 pixel right and down.
        if (border) {
            maxWidth = width - 2;
            mx += 1;
            my += 1;
        }

        if (!truncate) {
            // This first call passes null instead of g; its returned height decides whether the
            // text needs more than one line before anything is drawn with g.
            heightOfCaption = TextUtil.writeTextSafely(null, mx, my, maxWidth, height, font, text);

            if (heightOfCaption > font.getHeight()) {
                heightOfCaption = TextUtil.writeTextSafely(g, mx, my, maxWidth, height, font, text);
                // Wrapped text reports the full usable width, not the width of its longest line.
                actualWidth = maxWidth;
            } else {
                fitsOnOneLine = true;
            }
        }

        // Single-line path for truncated text or text that fits: the string is cut to fit maxWidth
        // before it is drawn.
        if (truncate || fitsOnOneLine) {
            String shortText = TextUtil.getStringThatFits(text, font, maxWidth);
            // anchor: top | left
            font.drawString(g, shortText, mx, my, 20);
            heightOfCaption = font.getHeight();
            actualWidth = font.stringWidth(shortText);
        }

        // The reported width becomes the text width plus both margins, plus 1 with a border;
        // without shrinkToFit the passed width is kept.
        if (shrinkToFit) {
            width = actualWidth+margin+margin;
            if (border) {
                width += 1;
            }
        }

        // The height always comes from the text plus both margins, ignoring the height passed in.
        height = heightOfCaption+margin+margin;
        if (border) {
            g.setColor(borderColor);
            g.drawRect(x, y, width, height);
        }
        g.setColor(color);
        return new LayoutInfo(y, x, width, height);
    }


    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setFont(CustomFont font) {
        this.font = font;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setShrinktoFit(boolean shrink) {
        this.shrinkToFit = shrink;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTruncate(boolean truncate) {
        this.truncate = truncate;
    }

    @Override
    public boolean widgetKeyPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean widgetKeyReleased(int keyCode) {
        return false;
    }

    @Override
    public boolean widgetKeyRepeated(int keyCode) {
        return false;

    }

    @Override
    public boolean widgetPointerActivated(int x, int y) {
        return false;
    }

    @Override
    public boolean widgetPointerDragged(int x, int y) {
        return false;
    }

    @Override
    public boolean widgetPointerPressed(int x, int y) {
        return false;
    }

    @Override
    public boolean widgetPointerReleased(int x, int y) {
        return false;
    }


}
