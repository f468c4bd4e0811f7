/*
 * A rounded-rectangle button that draws its label text and records the drawn rectangle in a
 * TouchRegion, which the pointer handlers then test to detect presses. The constructor sets the
 * padding for touch platforms and sizes the region from the default font, and the optional width
 * limit trims the label to fit. Each paint then redraws with the default or highlight font and
 * resets the region to the painted bounds.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.ui.BaseWidget;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.util.TextUtil;

public class ButtonWidget extends BaseWidget implements UserInputWidget {

    private String text;

    /**
     * Padding in pixels around the label; raised to 6 on touch-capable platforms so the tap target
     * is larger.
     */
    private int pad = 3;
    private int currentMaxWidth = -1;

    private TouchRegion touchRegion;

    public ButtonWidget(String text) {
        if (Application.getPlatformProvider().supportsTouchEvents())
            pad = 6;

        touchRegion = new TouchRegion();

        setText(text);

    }

    public ButtonWidget(String text, int maxWidth) {
        this(text);
        setMaxWidth(maxWidth);
    }

    private void setMaxWidth(int maxWidth) {
        if (maxWidth == currentMaxWidth) {
            return;
        } else if (maxWidth > 0) {
            CustomFont f = StyleSheet.FontHighlight;
            // Measuring with whichever font has the wider 'O' keeps the trimmed label within the
            // limit whether it is later drawn plain or highlighted.
            if (StyleSheet.FontDefault.charWidth('O') > StyleSheet.FontHighlight.charWidth('O')) {
                // make sure that default font and highlight font ( if used ) doesn't
                // mess up the max width
                f = StyleSheet.FontDefault;
            }
            // Both sides lose the pad, so e.g. maxWidth 100 with pad 6 leaves 88 pixels for the
            // text, and a wider label is shortened by TextUtil.getStringThatFits.
            maxWidth = maxWidth - (pad * 2);
            if (f.stringWidth(text) > maxWidth) {
                text = TextUtil.getStringThatFits(text, f, maxWidth);

            }
            currentMaxWidth = maxWidth;
        }
    }

    public String getText() {
        return null;
    }

    public TouchRegion getTouchRegion() {
        return touchRegion;
    }

    public boolean isChanged() {
        return false;
    }

    public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height) {
        // A hidden button empties its touch region so taps where it was last drawn are not
        // matched, and it reports zero size.
        if (!visibility) {
            touchRegion.clearRegion();
            return new LayoutInfo(y, x, 0, 0);
        }

        int xValue = StyleSheet.MarginTextBox;
        int yValue = xValue;

        CustomFont drawFont = StyleSheet.FontDefault;
        if (isActive()) {
            drawFont = StyleSheet.FontHighlight;
        }
        int textWidth = drawFont.stringWidth(text);

        // Example: pad 3, font height 12 and text width 40 give a 52 by 18 box with corner arcs of
        // 13, three quarters of the height.
        int h = drawFont.getHeight() + (pad * 2);
        int w = textWidth + (pad * 4);

        int arcs = h * 3 / 4;

        if (isActive()) {
            g.setColor(StyleSheet.ColorButtonBackgroundHighlight);
        } else {
            g.setColor(StyleSheet.ColorButtonBackground);
        }
        g.fillRoundRect(x + xValue, y + yValue, w, h, arcs, arcs);
        g.setColor(StyleSheet.ColorButtonBorder);
        g.drawRoundRect(x + xValue, y + yValue, w, h, arcs, arcs);
        // The text is inset by twice the pad horizontally and by one pad vertically inside the
        // box.
        xValue += (pad * 2);
        yValue += pad;
        // anchor 20: left | top
        drawFont.drawString(g, text, x + xValue, y + yValue, 20);

        // update touch region
        touchRegion.setRegion(x + xValue - (pad * 2), y + yValue - pad, w, h);

        return new LayoutInfo(touchRegion.getY(), touchRegion.getX(), touchRegion
                .getRegionWidth(), touchRegion.getRegionHeight());
    }

    public void setText(String text) {
        this.text = text;
        if (this.text != null) {
            // Sizing the region here from the default font gives it a width and height before the
            // first paint; paint later recomputes it with the font actually used.
            int h = StyleSheet.FontDefault.getHeight() + (pad * 2);
            int w = StyleSheet.FontDefault.stringWidth(this.text) + (pad * 4);

            touchRegion.setRegionWidth(w);
            touchRegion.setRegionHeight(h);
        }
    }

    public void setVisible(boolean visible) {
        this.visibility = visible;
    }

    public boolean widgetPointerActivated(int x, int y) {
        if (touchRegion.contains(x, y)) {
            return true;
        }

        return super.widgetPointerActivated(x, y);
    }

    public boolean widgetPointerPressed(int x, int y) {
        boolean handled;
        // A press inside the region marks the button active and repaints so it shows the highlight
        // colours and font; a press elsewhere clears the active state.
        if (touchRegion.contains(x, y)) {
            active = true;
            Application.repaint();
            handled = true;
        } else {
            active = false;
            handled = super.widgetPointerActivated(x, y);
        }
        return handled;
    }

}
