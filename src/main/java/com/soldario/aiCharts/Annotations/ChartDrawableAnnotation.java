package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Enums.Alignment;

/**
 * Annotation that paints a Drawable at its position.
 * 
 */
public class ChartDrawableAnnotation extends ChartAnnotation {
    /**
     * Drawable object to paint as annotation.
     */
    private Drawable m_drawable;

    /**
     * Defines type of Y alignment pointed to the Drawable system rectangle.
     */
    private Alignment m_verticalAlignment = Alignment.Center;

    /**
     * Defines type of X alignment pointed to the Drawable system rectangle.
     */
    private Alignment m_horizontalAlignment = Alignment.Center;

    /**
     * Instantiates a new chart drawable annotation.
     * 
     * @param icon
     *            Drawable
     */
    public ChartDrawableAnnotation(Drawable icon) {
        this(icon, null);
    }

    /**
     * Instantiates a new chart drawable annotation.
     * 
     * @param icon
     *            Drawable
     * @param description
     *            Annotation description
     */
    public ChartDrawableAnnotation(Drawable icon, String description) {
        m_description = description;

        if (icon == null) {
            throw new NullPointerException("Drawable cannot be null");
        }

        m_drawable = icon;
    }

    /** {@inheritDoc} */
    @Override
    public void draw(Canvas canvas, ChartEngine chart) {
        // The position must already be set. A null pin (unresolved owner, series or index) skips
        // drawing.
        PointF point = getPosition().getPin(chart);

        if (point != null) {
            int left = (int) point.x;
            int top = (int) point.y;
            // Intrinsic sizes are -1 for drawables that have none, which would give negative-size
            // bounds.
            int width = m_drawable.getIntrinsicWidth();
            int height = m_drawable.getIntrinsicHeight();

            // Near puts the drawable left of the pin and Center centres it on the pin. Any other
            // value leaves its left edge at the pin. With width 24 and pin x 100: Near gives
            // 76..100, Center 88..112, other 100..124.
            switch (m_horizontalAlignment) {
            case Near:
                left -= width;
                break;

            case Center:
                left -= (width / 2);
                break;
            }

            // Near puts the drawable above the pin and Center centres it vertically. Any other
            // value leaves its top at the pin.
            switch (m_verticalAlignment) {
            case Near:
                top -= height;
                break;

            case Center:
                top -= (height / 2);
                break;
            }

            // Bounds are reset on every draw because the pin may move between frames.
            m_drawable.setBounds(left, top, left + width, top + height);
            m_drawable.draw(canvas);
        }
    }

    /**
     * Gets the drawable.
     * 
     * @return the drawable
     */
    public Drawable getDrawable() {
        return m_drawable;
    }

    /**
     * Gets the horizontal alignment.
     * 
     * @return the horizontal alignment
     */
    public Alignment getHorizontalAlignment() {
        return m_horizontalAlignment;
    }

    /**
     * Gets the vertical alignment.
     * 
     * @return the vertical alignment
     */
    public Alignment getVerticalAlignment() {
        return m_verticalAlignment;
    }

    /**
     * Sets the alignment.
     * 
     * @param xAlign
     *            The X alignment
     * @param yAlign
     *            The Y alignment
     */
    public void setAlignment(Alignment xAlign, Alignment yAlign) {
        setHorizontalAlignment(xAlign);
        setVerticalAlignment(yAlign);
    }

    /**
     * Sets the horizontal alignment.
     * 
     * @param alignment
     *            The Horizontal Alignment
     */
    public void setHorizontalAlignment(Alignment alignment) {
        if (m_horizontalAlignment != alignment) {
            m_horizontalAlignment = alignment;
        }
    }

    /**
     * Sets the vertical alignment.
     * 
     * @param alignment
     *            The Vertical Alignment
     */
    public void setVerticalAlignment(Alignment alignment) {
        if (m_verticalAlignment != alignment) {
            m_verticalAlignment = alignment;
        }
    }
}
