package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

/**
 * What a chart type needs to draw one series in its area. While hit testing is on, the drawn
 * points are recorded as regions of the area.
 */
final class ChartRenderArgs {
    /** half the side of the square that hits a line point, in pixels. */
    private static final int c_hitRadius = 10;

    final Canvas canvas;
    final ChartSeries series;
    final ChartArea area;
    final ChartTransform transform;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean m_hitTest;

    private ChartRenderArgs(Canvas canvas, ChartSeries series, Rect seriesBounds) {
        this.canvas = canvas;
        this.series = series;
        this.area = series.getAreaInst();
        this.transform = new ChartTransform(series.getActualXAxis(), series.getActualYAxis(), seriesBounds);

        ChartEngine chart = series.getChart();
        m_hitTest = chart != null && chart.isHitTestEnabled();
    }

    /**
     * @param canvas the canvas to draw on.
     * @param series the series to draw.
     * @param seriesBounds the series bounds of its area.
     * @return the render arguments.
     */
    static ChartRenderArgs create(Canvas canvas, ChartSeries series, Rect seriesBounds) {
        return new ChartRenderArgs(canvas, series, seriesBounds);
    }

    /** Records a drawn rectangle as the place of a point. */
    void addRegion(Rect rect, ChartPoint point) {
        if (m_hitTest && !rect.isEmpty()) {
            area.Regions.put(new Region(rect), point);
        }
    }

    /** Records the square around a pixel as the place of a point. */
    void addRegion(PointF pixel, ChartPoint point) {
        int x = Math.round(pixel.x);
        int y = Math.round(pixel.y);

        addRegion(new Rect(x - c_hitRadius, y - c_hitRadius, x + c_hitRadius, y + c_hitRadius), point);
    }

    /** Draws the series. */
    void draw() {
        series.getType().draw(this);
    }

    /** Draws the markers of the series. */
    void drawMarkers() {
        series.getType().drawMarkers(this);
    }

    /**
     * @param points points of the series.
     * @return their pixel positions.
     */
    PointF[] getPixels(ChartPoint[] points) {
        PointF[] pixels = new PointF[points.length];
        int yIndex = series.getPointDeclaration().YValueIndex;

        for (int index = 0; index < points.length; index++) {
            pixels[index] = new PointF();
            transform.getPoint(points[index].m_x, points[index].getY(yIndex), pixels[index]);
        }

        return pixels;
    }
}
