package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Enums.Alignment;

/**
 * Chart Annotation for drawing custom texts.
 */
public class ChartTextAnnotation extends ChartAnnotation {

    /** Root of 2; */
    private static final double ROOT_OF_TWO = Math.sqrt(2);

    /** Text. */
    private String m_text;
    /** Text Paint. */
    private TextPaint m_textPaint = new TextPaint();

    /** Connector Paint (line between center of annotation and "bound box"). */
    private Paint m_connectorPaint = new Paint();

    /** Annotation Graphic Background. */
    private Drawable m_drawable;
    /** Do we need to draw "connector line"?. */
    private boolean m_drawConnectingLine = true;
    /** Do we need to use smart positioning or just offset value. */
    private boolean m_smartPosition = true;

    /** Horizontal Alignment. */
    private Alignment m_horizontalAlignment;
    /** Vertical Alignment. */
    private Alignment m_verticalAlignment;

    /**
     * Initializes a new instance of the {@see ChartTextAnnotation} class (Text Only). This instance allow user to
     * display custom text (customize style) inside of the bounds (aka annotation visible area).
     * @param text Text to display
     */
    public ChartTextAnnotation(final String text) {
        // The description defaults to an empty string.
        this(text, "");
    }

    /**
     * Initializes a new instance of the {@see ChartTextAnnotation} class (Text Only). This instance allow user to
     * display custom text (customize style) inside of the bounds (aka annotation visible area).
     * @param text Text to display
     * @param description Description
     */
    public ChartTextAnnotation(final String text, final String description) {
        this(null, text, description);
    }

    /**
     * Initializes a new instance of the {@see ChartTextAnnotation} class with background.
     * @param drawable Annotation Graphic Background
     * @param text Text to display
     */
    public ChartTextAnnotation(final Drawable drawable, final String text) {
        this(drawable, text, "");
    }

    /**
     * Initializes a new instance of the {@see ChartTextAnnotation} class with background.
     * @param drawable Annotation Graphic Background
     * @param text Text to display
     * @param description Description
     */
    public ChartTextAnnotation(final Drawable drawable, final String text, final String description) {
        // Centre on both axes places the text block directly over the pin.
        this(drawable, text, description, Alignment.Center, Alignment.Center);
    }

    /**
     * Initializes a new instance of the {@see ChartTextAnnotation} class with background.
     * @param drawable Annotation Graphic Background
     * @param text Text to display
     * @param description Description
     * @param horizontal Horizontal Alignment
     * @param vertical Vertical Alignment
     */
    public ChartTextAnnotation(final Drawable drawable, final String text, final String description,
            final Alignment horizontal, final Alignment vertical) {
        m_drawable = drawable;
        m_text = text;
        m_description = description;
        m_verticalAlignment = vertical;
        m_horizontalAlignment = horizontal;

        m_textPaint.setAntiAlias(true);
        // draw() passes the block's centre x, so the paint must stay centre-aligned.
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_textPaint.setFakeBoldText(true);

        // Default connector is a white line one pixel wide.
        m_connectorPaint.setColor(Color.WHITE);
        m_connectorPaint.setStrokeWidth(1f);
    }

    /**
     * Draws the text annotation.
     */
    @Override
    public void draw(final Canvas canvas, final ChartEngine engine) {
        PointF coordinate = getPosition().getPin(engine);
        // A null pin skips drawing this annotation entirely.
        if (coordinate != null) {
            // diagonal placement shortens the offset per axis
            final int offset = (m_horizontalAlignment == Alignment.Center) || (m_verticalAlignment == Alignment.Center) ? m_offset
                    : (int) (m_offset / ROOT_OF_TWO);
            // Used only by the smart positioning step.
            final Rect chartBounds = engine.getBounds(); // chart bounds
            final Rect textBounds = new Rect(); // text block bounds
            // m_text must be non-null here, since its length is read. Measured bounds drive both
            // the radius and the baseline shift.
            m_textPaint.getTextBounds(m_text, 0, m_text.length(), textBounds);
            // Half of the larger text side plus spacing, so the block is treated as a square of
            // side 2 * radius. Example: text 40x12, spacing 10 gives radius (40 + 10) / 2 = 25.
            final int radius = (Math.max(textBounds.width(), textBounds.height()) + engine.getSpacing()) / 2;

            // Starts one radius past the pin on both axes. Center subtracts it back onto the pin.
            // Near ends at pin - radius - offset and Far at pin + radius + offset, leaving a gap
            // of offset between the pin and the block edge. Both alignments must be non-null,
            // because a switch on a null enum throws.
            Point position = new Point((int) coordinate.x + radius, (int) coordinate.y + radius); // center point

            // note: `position` point represent center of the text block and not top/left point.
            switch (m_horizontalAlignment) {
                case Near:
                    position.x -= radius * 2 + offset;
                    break;
                case Center:
                    position.x -= radius;
                    break;
                case Far:
                    position.x += offset;
                    break;
                default:
                    break;
            }
            switch (m_verticalAlignment) {
                case Near:
                    position.y -= radius * 2 + offset;
                    break;
                case Center:
                    position.y -= radius;
                    break;
                case Far:
                    position.y += offset;
                    break;
                default:
                    break;
            }

            // Apply "smart" positioning (text block should be visible)
            if (m_smartPosition) {
                // Doubling (radius + offset) mirrors a Near block to the Far side of the pin: pin
                // - r - o + 2(r + o) = pin + r + o. Only the block centre is tested against the
                // chart bounds, and each axis is shifted at most once, so the block may still lie
                // partly outside.
                final int offset2 = (radius + offset) * 2;

                if (position.x < chartBounds.left) {
                    position.x += offset2;
                } else if (position.x > chartBounds.right) {
                    position.x -= offset2;
                }

                if (position.y < chartBounds.top) {
                    position.y += offset2;
                } else if (position.y > chartBounds.bottom) {
                    position.y -= offset2;
                }
            }

            // Drawn first so the background and the text paint over the line's end at the block
            // centre.
            if (m_drawConnectingLine) {
                canvas.drawLine(coordinate.x, coordinate.y, position.x, position.y, m_connectorPaint);
            }

            if (m_drawable != null) {
                // The background fills the same square used for positioning, centred on the text
                // block.
                m_drawable.setBounds(position.x - radius, position.y - radius, position.x + radius, position.y + radius);
                m_drawable.draw(canvas);
            }

            // The y argument is the baseline. Adding half the text height lowers it so the glyphs
            // sit roughly centred on position.y, and Align.CENTER centres them on position.x.
            canvas.drawText(m_text, position.x, position.y + (textBounds.height() / 2), m_textPaint);
        }
    }

    /**
     * Annotation Graphic Background.
     * @return Drawable to be used as "mask"
     */
    public Drawable getBackground() {
        return m_drawable;
    }

    /**
     * Connector Paint (line between center of annotation and "bound box").
     * @return Paint object
     */
    public Paint getConnectorPaint() {
        // The live paint is returned, so changes to it apply on the next draw.
        return m_connectorPaint;
    }

    /**
     * Do we need to draw "connector line".
     * @return Redraw flag
     */
    public boolean getDrawConnector() {
        return m_drawConnectingLine;
    }

    /**
     * Horizontal Alignment.
     * @return alignment
     */
    public Alignment getHorizontalAlignment() {
        return m_horizontalAlignment;
    }

    /**
     * Do we need to use smart positioning or just offset value.
     * @return Smart positioning flag
     */
    public boolean getSmartPositioning() {
        return m_smartPosition;
    }

    /**
     * Text.
     * @return Text to display
     */
    public String getText() {
        return m_text;
    }

    /**
     * Text Color.
     * @return Color
     */
    public int getTextColor() {
        return m_textPaint.getColor();
    }

    /**
     * Text Paint.
     * @return Paint object
     */
    public TextPaint getTextPaint() {
        // The live paint is returned, so size or style changes alter the measured bounds on the
        // next draw.
        return m_textPaint;
    }

    /**
     * Vertical Alignment.
     * @return alignment
     */
    public Alignment getVerticalAlignment() {
        return m_verticalAlignment;
    }

    /**
     * Update both: horizontal and vertical alignment values.
     * @param horizontal New Horizontal Alignment
     * @param vertical New Vertical Alignment
     */
    public void setAlignment(final Alignment horizontal, final Alignment vertical) {
        setHorizontalAlignment(horizontal);
        setVerticalAlignment(vertical);
    }

    /**
     * Annotation Graphic Background.
     * @param value Drawable
     */
    public void setBackground(final Drawable value) {
        if (m_drawable != value) {
            m_drawable = value;
        }
    }

    /**
     * Show/Hide "connector line".
     * @param value Redraw flag
     */
    public void setDrawConnector(final boolean value) {
        if (m_drawConnectingLine != value) {
            m_drawConnectingLine = value;
        }
    }

    /**
     * Horizontal Alignment.
     * @param value alignment
     */
    public void setHorizontalAlignment(final Alignment value) {
        if (m_horizontalAlignment != value) {
            m_horizontalAlignment = value;
        }
    }

    /**
     * Use or Skip "smart" positioning. Note: "smart positioning" is the way to ensure that annotation is always visible even if position
     * in "value" is outside of the bounds of the chart / graph.
     * @param value true or false
     */
    public void setSmartPositioning(final boolean value) {
        if (m_smartPosition != value) {
            m_smartPosition = value;
        }
    }

    /**
     * Text Color.
     * @param value Color
     */
    public void setTextColor(final int value) {
        if (m_textPaint.getColor() != value) {
            m_textPaint.setColor(value);
        }
    }

    /**
     * Vertical Alignment.
     * @param value alignment
     */
    public void setVerticalAlignment(final Alignment value) {
        if (m_verticalAlignment != value) {
            m_verticalAlignment = value;
        }
    }
}
