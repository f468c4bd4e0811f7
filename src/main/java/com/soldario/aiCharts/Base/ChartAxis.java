package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis of a chart area: its scale, its labels, ticks, title and grid lines. A Cartesian axis is
 * a band beside the series bounds; its labels come from the scale intervals (unless switched off)
 * and from the custom labels.
 */
public final class ChartAxis extends ChartElement {
    /** the axis values are plain numbers. */
    static final int c_doubleValues = 0;
    /** the axis values are dates, in milliseconds. */
    static final int c_dateValues = 1;

    /** length of a tick mark, in pixels. */
    private static final float c_tickSize = 4;
    /** most ticks taken from the scale, so that a tiny interval cannot run away. */
    private static final int c_maxTicks = 100;

    /** thickness of the axis band, from the last measure. */
    float dimention = 0;

    private final Position m_position;
    private final ChartAxisScale m_scale = new ChartAxisScale(this);
    private final ChartAxisFormatWrapper m_format = new ChartAxisFormatWrapper(this);
    private final ChartCollection<Label> m_customLabels = new ChartCollection<Label>(
            new ChartCollection.IChangeListener<Label>() {
                @Override
                public void onChanged(Label current, Label previous, int index) {
                    invalidateLayout();
                }
            });
    private final ArrayList<ChartAxisStripLine> m_stripLines = new ArrayList<ChartAxisStripLine>();
    private final Rect m_bounds = new Rect();

    private final TextPaint m_labelPaint = new TextPaint();
    private final TextPaint m_titlePaint = new TextPaint();
    private final Paint m_linePaint = new Paint();
    private final Paint m_gridPaint = new Paint();

    /** scale values of the last measure that get ticks and grid lines. */
    private final ArrayList<Double> m_ticks = new ArrayList<Double>();
    /** labels of the last measure. */
    private final ArrayList<Label> m_labels = new ArrayList<Label>();

    private ChartArea m_area = null;
    private String m_title = null;
    private LabelsMode m_labelsMode = LabelsMode.Auto;
    private int m_spacing = 2;
    private boolean m_visible = true;
    private boolean m_gridVisible = true;

    /**
     * @param position the side of the series bounds the axis lies on.
     */
    public ChartAxis(Position position) {
        m_position = position;

        m_labelPaint.setColor(Color.WHITE);
        m_labelPaint.setAntiAlias(true);
        m_titlePaint.setColor(Color.WHITE);
        m_titlePaint.setAntiAlias(true);
        m_linePaint.setColor(Color.LTGRAY);
        m_gridPaint.setColor(Color.argb(64, 255, 255, 255));
    }

    private static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /** Takes the ticks and labels of the current scale. */
    private void collectLabels() {
        m_ticks.clear();
        m_labels.clear();

        if (m_scale.getVisibleInterval() > 0) {
            ChartAxisScale.IntervalIterator iterator = m_scale.createIterator();
            int count = 0;

            do {
                double value = iterator.current();
                if (m_scale.contains(value)) {
                    m_ticks.add(value);
                }
            } while (iterator.next() && ++count < c_maxTicks);
        }

        if (m_labelsMode != LabelsMode.NoLabels) {
            m_format.prepeare();

            for (double value : m_ticks) {
                m_labels.add(new Label(m_format.format(value), value));
            }
        }

        for (Label label : m_customLabels) {
            if (m_scale.contains(label.value)) {
                m_labels.add(label);
            }
        }
    }

    /**
     * Draws the axis line, ticks, labels and title in the axis band.
     */
    void drawCartesian(Canvas canvas) {
        final Rect b = m_bounds;
        final boolean vertical = m_position.IsVertical;
        final Rect limits = m_area != null ? m_area.getBounds() : b;
        final Paint.FontMetrics metrics = m_labelPaint.getFontMetrics();
        final float labelHeight = metrics.descent - metrics.ascent;
        // the edge that touches the series bounds, and the direction away from them
        float edge;
        int outward;

        switch (m_position) {
        case Left:
        case VerticalCenter:
            edge = b.right;
            outward = -1;
            break;
        case Right:
            edge = b.left;
            outward = 1;
            break;
        case Top:
            edge = b.bottom;
            outward = -1;
            break;
        default:
            edge = b.top;
            outward = 1;
            break;
        }

        if (vertical) {
            canvas.drawLine(edge, b.top, edge, b.bottom, m_linePaint);
        } else {
            canvas.drawLine(b.left, edge, b.right, edge, m_linePaint);
        }

        for (Label label : m_labels) {
            float position = valueToPixel(label.value, b);
            float width = m_labelPaint.measureText(label.text);
            float left;
            float top;

            // labels stay inside the area, even at the ends of the axis
            if (vertical) {
                canvas.drawLine(edge, position, edge + outward * c_tickSize, position, m_linePaint);
                left = outward < 0 ? edge - c_tickSize - m_spacing - width : edge + c_tickSize + m_spacing;
                top = (float) MathUtils.clamp(position - labelHeight / 2, limits.top, limits.bottom - labelHeight);
            } else {
                canvas.drawLine(position, edge, position, edge + outward * c_tickSize, m_linePaint);
                left = (float) MathUtils.clamp(position - width / 2, limits.left, limits.right - width);
                top = outward > 0 ? edge + c_tickSize + m_spacing : edge - c_tickSize - m_spacing - labelHeight;
            }

            canvas.drawText(label.text, left, top - metrics.ascent, m_labelPaint);
        }

        if (!TextUtils.isEmpty(m_title)) {
            Paint.FontMetrics titleMetrics = m_titlePaint.getFontMetrics();
            float titleHeight = titleMetrics.descent - titleMetrics.ascent;
            float width = m_titlePaint.measureText(m_title);

            // the title lies along the outer side of the band; on vertical axes it reads upwards
            if (vertical) {
                float x = outward < 0 ? b.left : b.right - titleHeight;

                canvas.save();
                canvas.rotate(-90, x, b.centerY());
                canvas.drawText(m_title, x - width / 2, b.centerY() - titleMetrics.ascent, m_titlePaint);
                canvas.restore();
            } else {
                float y = outward > 0 ? b.bottom - titleHeight : b.top;

                canvas.drawText(m_title, b.centerX() - width / 2, y - titleMetrics.ascent, m_titlePaint);
            }
        }
    }

    /**
     * Draws a grid line across the series bounds at each tick.
     */
    void drawCartesianGrid(Canvas canvas, Rect bounds) {
        for (double value : m_ticks) {
            float position = valueToPixel(value, bounds);

            if (m_position.IsVertical) {
                canvas.drawLine(bounds.left, position, bounds.right, position, m_gridPaint);
            } else {
                canvas.drawLine(position, bounds.top, position, bounds.bottom, m_gridPaint);
            }
        }
    }

    /**
     * Draws the axis of a polar area: the outer circle with the labels around it, clockwise from
     * the top.
     */
    void drawPolar(Canvas canvas) {
        final float cx = m_bounds.exactCenterX();
        final float cy = m_bounds.exactCenterY();
        final float radius = Math.min(m_bounds.width(), m_bounds.height()) / 2f;
        final float labelHeight = getTextHeight(m_labelPaint);

        m_linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, m_linePaint);

        for (Label label : m_labels) {
            double angle = m_scale.valueToCoefficient(label.value) * MathUtils.TwoPI - MathUtils.PIOver2;
            float width = m_labelPaint.measureText(label.text);
            float distance = radius + c_tickSize + m_spacing + Math.max(width, labelHeight) / 2;
            float x = cx + (float) Math.cos(angle) * distance;
            float y = cy + (float) Math.sin(angle) * distance;

            canvas.drawText(label.text, x - width / 2, y + labelHeight / 2 - m_labelPaint.getFontMetrics().descent,
                    m_labelPaint);
        }
    }

    /**
     * Draws the grid of a polar area: spokes for the angle (X) axis, circles for a radius axis.
     */
    void drawPolarGrid(Canvas canvas, Rect bounds, boolean isAngleAxis) {
        final float cx = bounds.exactCenterX();
        final float cy = bounds.exactCenterY();
        final float radius = Math.min(bounds.width(), bounds.height()) / 2f;

        m_gridPaint.setStyle(Paint.Style.STROKE);
        for (double value : m_ticks) {
            double coefficient = m_scale.valueToCoefficient(value);

            if (isAngleAxis) {
                double angle = coefficient * MathUtils.TwoPI - MathUtils.PIOver2;
                canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius,
                        m_gridPaint);
            } else {
                canvas.drawCircle(cx, cy, (float) coefficient * radius, m_gridPaint);
            }
        }
    }

    /** Draws the strip lines of this axis across the series bounds. */
    void drawStriplines(Canvas canvas, Rect bounds) {
        for (ChartAxisStripLine stripLine : m_stripLines) {
            stripLine.draw(canvas, bounds, this);
        }
    }

    /** @return the area of this axis, or null. */
    public ChartArea getArea() {
        return m_area;
    }

    /** @return the band the axis is drawn in. */
    public Rect getBounds() {
        return m_bounds;
    }

    @Override
    protected ChartEngine getChart() {
        return m_area == null ? null : m_area.getChart();
    }

    /** @return labels shown at given values, in every labels mode. */
    public List<Label> getCustomLabels() {
        return m_customLabels;
    }

    /** @return true if grid lines are drawn. */
    public boolean getGridVisible() {
        return m_gridVisible;
    }

    /** @return the paint of the labels. */
    public TextPaint getLabelPaint() {
        return m_labelPaint;
    }

    /** @return the side of the series bounds the axis lies on. */
    public Position getPosition() {
        return m_position;
    }

    /** @return the scale of the axis. */
    public ChartAxisScale getScale() {
        return m_scale;
    }

    /** @return the paint of the title. */
    public TextPaint getTitlePaint() {
        return m_titlePaint;
    }

    /** @return c_dateValues when the axis is formatted by a DateFormat, else c_doubleValues. */
    int getValueTypeInternal() {
        return m_format.getFormat() instanceof DateFormat ? c_dateValues : c_doubleValues;
    }

    @Override
    protected void inflateAttributes(Resources resources, String attrName, int attrID, AttributeSet attrs) {
        if ("title".equalsIgnoreCase(attrName)) {
            setTitle(attrs.getAttributeValue(attrID));
        } else if ("visible".equalsIgnoreCase(attrName)) {
            m_visible = Boolean.parseBoolean(attrs.getAttributeValue(attrID));
            invalidateLayout();
        } else if ("grid".equalsIgnoreCase(attrName)) {
            setGridVisible(Boolean.parseBoolean(attrs.getAttributeValue(attrID)));
        }
    }

    /** Asks the area to measure and lay out again. */
    private void invalidateLayout() {
        if (m_area != null) {
            m_area.invalidate(ChartArea.FLAG_RELAYOUT);
        }
    }

    /** @return true if the scale runs from its maximum to its minimum. */
    public boolean isInverted() {
        return m_scale.isInverted();
    }

    /** @return true for the default X axis of the area. */
    boolean isPrimaryAxis() {
        return m_area != null && m_area.getDefaultXAxis() == this;
    }

    /** @return true if the axis is drawn. */
    public boolean isVisible() {
        return m_visible;
    }

    /**
     * Places the band of a Cartesian axis.
     */
    void layoutCartesian(float left, float top, float right, float bottom) {
        m_bounds.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }

    /**
     * Places the square of the series of a polar area.
     */
    void layoutPolar(float left, float top, float right, float bottom) {
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float radius = Math.min(right - left, bottom - top) / 2;

        m_bounds.set(Math.round(cx - radius), Math.round(cy - radius), Math.round(cx + radius), Math.round(cy + radius));
    }

    /**
     * Measures the band of a Cartesian axis: tick, spacing, labels and title. It takes at most half
     * of the area across the axis.
     * 
     * @return the thickness of the band, in pixels.
     */
    int measureCartesian(int width, int height) {
        collectLabels();

        float labels = 0;
        for (Label label : m_labels) {
            labels = Math.max(labels, m_position.IsVertical ? m_labelPaint.measureText(label.text)
                    : getTextHeight(m_labelPaint));
        }

        float size = c_tickSize + m_spacing + labels;
        if (!TextUtils.isEmpty(m_title)) {
            size += m_spacing + getTextHeight(m_titlePaint);
        }

        dimention = (float) Math.ceil(Math.min(size, (m_position.IsVertical ? width : height) / 2f));
        return (int) dimention;
    }

    /**
     * Measures a polar angle axis, whose labels lie around the circle.
     * 
     * @return the radius left for the series.
     */
    float measurePolar(int width, int height) {
        collectLabels();

        float labels = 0;
        for (Label label : m_labels) {
            labels = Math.max(labels, Math.max(m_labelPaint.measureText(label.text), getTextHeight(m_labelPaint)));
        }

        dimention = c_tickSize + m_spacing + labels;
        return Math.max(0, Math.min(width, height) / 2f - dimention);
    }

    /** Called by the scale after each change of its range. */
    void onScaleChanged() {
        invalidateLayout();
    }

    /** Attaches the axis to an area, or detaches it (null). */
    void setArea(ChartArea area) {
        m_area = area;
    }

    /**
     * @param format the format of the scale labels (it receives Double values, or Date values when
     *            it is a DateFormat), or null for the default.
     */
    public void setFormat(Format format) {
        m_format.setFormat(format);
        invalidateLayout();
    }

    /** @param visible true to draw grid lines. */
    public void setGridVisible(boolean visible) {
        m_gridVisible = visible;

        if (m_area != null) {
            m_area.invalidate(ChartArea.FLAG_NONE);
        }
    }

    /** @param mode whether the scale labels are shown. */
    public void setLabelsMode(LabelsMode mode) {
        m_labelsMode = mode;
        invalidateLayout();
    }

    /** @param spacing the space between ticks, labels and title, in pixels. */
    public void setSpacing(int spacing) {
        m_spacing = spacing;
        invalidateLayout();
    }

    /** @param title the axis title, or null for none. */
    public void setTitle(String title) {
        m_title = title;
        invalidateLayout();
    }

    /**
     * @return the pixel of a value along this axis inside bounds: from the bottom up on vertical
     *         axes, from the left on horizontal ones.
     */
    float valueToPixel(double value, Rect bounds) {
        double coefficient = m_scale.valueToCoefficient(value);

        return m_position.IsVertical ? (float) (bounds.bottom - coefficient * bounds.height())
                : (float) (bounds.left + coefficient * bounds.width());
    }

    /**
     * A text shown at a value of the axis.
     */
    public static final class Label {
        final String text;
        final double value;

        /**
         * @param text the text.
         * @param value the axis value it is shown at.
         */
        public Label(String text, double value) {
            this.text = text;
            this.value = value;
        }
    }

    /** Which labels an axis shows. */
    public enum LabelsMode {
        /** the scale labels and the custom labels. */
        Auto,
        /** the custom labels only. */
        NoLabels
    }

    /** Side of the series bounds an axis lies on. */
    public enum Position {
        Left(true), Top(false), Right(true), Bottom(false), HorizontalCenter(false), VerticalCenter(true);

        /** true when the axis runs up and down. */
        public final boolean IsVertical;

        private Position(boolean vertical) {
            IsVertical = vertical;
        }
    }
}
