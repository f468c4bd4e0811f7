package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A single line of text that is measured, placed in a rectangle by gravity and drawn.
 */
final class ChartTextBlock {
    /** the text, or null for none. */
    String text;
    /** the paint used to measure and draw. */
    Paint paint;
    /** the measured size. */
    final PointF size = new PointF();
    /** the placed text box. */
    private final RectF m_rect = new RectF();

    ChartTextBlock(String text) {
        this.text = text;
    }

    /** Measures the text into size. */
    void measure() {
        if (text == null || paint == null) {
            size.set(0, 0);
        } else {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            size.set(paint.measureText(text), metrics.descent - metrics.ascent);
        }
    }

    /**
     * Places the text box inside bounds.
     * 
     * @param bounds the space for the text.
     * @param gravity alignment packed by {@link LayoutUtils#toGravity}.
     */
    void layout(Rect bounds, int gravity) {
        measure();
        LayoutUtils.layoutInsideRect(bounds, size.x, size.y, gravity, m_rect);
    }

    /** Draws the text at the place chosen by layout. */
    void draw(Canvas canvas) {
        if (text != null && paint != null) {
            // the box top is the ascent line, so the baseline lies one ascent lower
            canvas.drawText(text, m_rect.left, m_rect.top - paint.getFontMetrics().ascent, paint);
        }
    }
}
