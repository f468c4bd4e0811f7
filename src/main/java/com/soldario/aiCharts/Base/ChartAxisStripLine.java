/*
 * Draws repeated bands across a chart axis's plot area, each spanning width axis units and
 * starting every period units between start and end. draw maps axis values to fractions of the
 * bounds through the axis's ChartAxisScale, fills each band with the paint or a background
 * drawable, then places the optional text inside the band using the two alignments. A NaN start or
 * end falls back to the scale's visible range at draw time; the setters only store values.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.soldario.aiCharts.Enums.Alignment;

public final class ChartAxisStripLine {
    /**
     * NaN means the band begins at the scale's visible minimum when drawn; m_end likewise falls
     * back to the visible maximum.
     */
    private double m_start = Double.NaN;
    private double m_end = Double.NaN;
    /**
     * Positive infinity makes one band cover the whole start-to-end span.
     */
    private double m_width = Double.POSITIVE_INFINITY;
    /**
     * Zero draws a single band; any other value is the distance between successive band starts.
     */
    private double m_period = 0;
    private Drawable m_background = null;
    private Paint m_paint = new Paint();
    private String m_text = null;

    private Alignment m_horizontalAlignment = Alignment.Center;
    private Alignment m_verticalAlignment = Alignment.Center;
    private Paint m_textPaint = new Paint();
    
    public ChartAxisStripLine() {
        // Default fill is white with alpha 100 of 255, so bands tint what is beneath them.
        m_paint.setColor(Color.argb(100, 255, 255, 255));
        m_paint.setAntiAlias(true);
    }
    
    public ChartAxisStripLine(double width, double period) {
        this();
        
        m_width = width;
        m_period = period;
    }
    
    protected void draw(Canvas canvas, Rect bounds, ChartAxis axis) {
        final boolean showText = !TextUtils.isEmpty(m_text);
        final ChartAxisScale scale = axis.getScale();
        final boolean isVertical = axis.getPosition().IsVertical;
        final Rect canvasRect = new Rect();
        final Rect textRect = new Rect();
        final RectF rect = new RectF(bounds);
        double start = Double.isNaN(m_start) ? scale.getVisibleMinimum(): m_start;
        double end = Double.isNaN(m_end) ? scale.getVisibleMaximum(): m_end;
        double width = Double.isInfinite(m_width) ? (end - start) : m_width;

        if(showText) {
            // Measured once before the loop, because the text and its paint are the same for every
            // band.
            m_textPaint.getTextBounds(m_text, 0, m_text.length(), textRect);
        }
        
        // Example: visible range 0..10, width 2, period 5 gives bands 0..2 and 5..7; the next
        // start, 10, fails start < end. Only the band start is checked, so a band can reach past
        // end.
        while(start < end) {
            double begin = scale.valueToCoefficient(start);
            double finish = scale.valueToCoefficient(start + width);

            rect.set(bounds);
            // Coefficient 0 is the scale's start and 1 its end; vertical bands grow up from
            // bounds.bottom, or down from bounds.top when inverted, and horizontal bands grow
            // right from bounds.left, or left from bounds.right when inverted.
            if(isVertical) {
                if(axis.isInverted()) {
                    rect.top = (float)(bounds.top + bounds.height() * begin);
                    rect.bottom = (float)(bounds.top + bounds.height() * finish);
                }
                else {
                    rect.bottom = (float)(bounds.bottom - bounds.height() * begin);
                    rect.top = (float)(bounds.bottom - bounds.height() * finish);
                }
            }
            else {
                if(axis.isInverted()) {
                    rect.right = (float)(bounds.right - bounds.width() * begin);
                    rect.left = (float)(bounds.right - bounds.width() * finish);
                }
                else {
                    rect.left = (float)(bounds.left + bounds.width() * begin);
                    rect.right = (float)(bounds.left + bounds.width() * finish);
                }
            }
            
            if(m_background == null) {
                canvas.drawRect(rect, m_paint);
            }
            else {
                rect.round(canvasRect);
                m_background.setBounds(canvasRect);
                m_background.draw(canvas);
                
                // getPadding overwrites canvasRect with the drawable's insets, which then shrink
                // rect so the text sits inside the background's content area.
                m_background.getPadding(canvasRect);
                rect.left = rect.left + canvasRect.left;
                rect.top = rect.top + canvasRect.top;
                rect.right = rect.right - canvasRect.right;
                rect.bottom = rect.bottom - canvasRect.bottom;
            }
            
            if(showText) {
                // rect is both the container and the output, so afterwards it holds the text's own
                // box.
                LayoutUtils.layoutInsideRect(rect, textRect.width(), textRect.height(), this.m_horizontalAlignment, this.m_verticalAlignment, rect);
                
                // drawText takes y as the baseline, so the bottom of the laid-out text box is
                // passed.
                canvas.drawText(m_text, rect.left, rect.bottom, m_textPaint);
            }
            
            if(m_period == 0) {
                break;
            }
            start += m_period;
        }
    }

    //<editor-fold desc="public properties">
    public int getColor() {
        return m_paint.getColor();
    }

    public void setColor(int value) {
        m_paint.setColor(value);
    }

    public Drawable getBackground() {
        return m_background;
    }

    public void setBackground(Drawable value) {
        m_background = value;
    }

    public Paint getTextPaint() {
        return m_textPaint;
    }

    public Alignment getHorizontalAlignment() {
        return m_horizontalAlignment;
    }

    public void setHorizontalAlignment(Alignment value) {
        if (m_horizontalAlignment != value) {
            m_horizontalAlignment = value;
        }
    }

    public Alignment getVerticalAlignment() {
        return m_verticalAlignment;
    }

    public void setVerticalAlignment(Alignment value) {
        if (m_verticalAlignment != value) {
            m_verticalAlignment = value;
        }
    }

    public void setAlignment(Alignment horizontal, Alignment vertical) {
        setHorizontalAlignment(horizontal);
        setVerticalAlignment(vertical);
    }

    public String getText() {
        return m_text;
    }

    public void setText(String value) {
        m_text = value;
    }

    public double getWidth() {
        return m_width;
    }

    public void setWidth(double value) {
        m_width = value;
    }

    public double getStart() {
        return m_start;
    }

    public void setStart(double value) {
        m_start = value;
    }

    public double getEnd() {
        return m_end;
    }

    public void setEnd(double value) {
        m_end = value;
    }

    public double getPeriod() {
        return m_period;
    }

    public void setPeriod(double value) {
        m_period = value;
    }
    //</editor-fold>
}
