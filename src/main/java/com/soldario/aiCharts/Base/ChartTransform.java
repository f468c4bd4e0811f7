package com.soldario.aiCharts.Base;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Turns data values of a series into pixels of its area's series bounds.
 */
public final class ChartTransform {
    private final ChartAxis m_xAxis;
    private final ChartAxis m_yAxis;
    private final Rect m_bounds;

    ChartTransform(ChartAxis xAxis, ChartAxis yAxis, Rect bounds) {
        m_xAxis = xAxis;
        m_yAxis = yAxis;
        m_bounds = bounds;
    }

    /**
     * @param series a series that belongs to an area.
     * @return the transform of the series.
     */
    public static ChartTransform create(ChartSeries series) {
        return new ChartTransform(series.getActualXAxis(), series.getActualYAxis(), series.getAreaInst()
                .getSeriesBounds());
    }

    /**
     * @param x the X value.
     * @param y the Y value.
     * @param result receives the pixel position.
     */
    public void getPoint(double x, double y, PointF result) {
        float px = m_xAxis.valueToPixel(x, m_bounds);
        float py = m_yAxis.valueToPixel(y, m_bounds);

        // a vertical X axis (bars drawn sideways) swaps the roles
        if (m_xAxis.getPosition().IsVertical) {
            result.set(py, px);
        } else {
            result.set(px, py);
        }
    }
}
