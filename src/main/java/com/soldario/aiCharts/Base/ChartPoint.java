package com.soldario.aiCharts.Base;

import java.text.NumberFormat;

/**
 * A data point of a series: an X value, its Y values, and a border used to highlight it.
 */
public class ChartPoint {
    /** the X value. */
    double m_x;
    /** the Y values. */
    private final double[] m_y;
    /** the owner series, set while the point is in a series. */
    ChartSeries m_series = null;
    /** border colour, 0 for none. */
    private int m_borderColor = 0;
    /** border width in pixels, 0 for none. */
    private int m_lineWidth = 0;

    /**
     * @param x the X value.
     * @param y the Y value.
     */
    public ChartPoint(double x, double y) {
        m_x = x;
        m_y = new double[] { y };
    }

    /** @return the border colour. */
    public int getBorderColor() {
        return m_borderColor;
    }

    /** @return the label of the point: its Y value. */
    public String getFormatedLabel() {
        int yIndex = m_series == null ? 0 : m_series.getPointDeclaration().YValueIndex;

        return NumberFormat.getInstance().format(m_y[yIndex]);
    }

    /** @return the border width, in pixels. */
    public int getLineWidth() {
        return m_lineWidth;
    }

    /** @return the series holding this point, or null. */
    public ChartSeries getSeries() {
        return m_series;
    }

    /** @return the X value. */
    public double getX() {
        return m_x;
    }

    /**
     * @param index the index of the Y value.
     * @return the Y value.
     */
    public double getY(int index) {
        return m_y[index];
    }

    /** @param color the border colour, 0 for none. */
    public void setBorderColor(int color) {
        if (m_borderColor != color) {
            m_borderColor = color;
            repaint();
        }
    }

    /** @param width the border width in pixels, 0 for none. */
    public void setLineWidth(int width) {
        if (m_lineWidth != width) {
            m_lineWidth = width;
            repaint();
        }
    }

    /** Asks the chart of the owner series for a repaint. */
    private void repaint() {
        if (m_series != null && m_series.getChart() != null) {
            m_series.getChart().invalidate(0);
        }
    }
}
