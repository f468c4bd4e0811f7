package com.soldario.aiCharts.Base;

import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Base of the chart types that join the points by a line. A point with a border is marked by a
 * ring in the border colour.
 */
abstract class LineChartType extends ChartType {
    @Override
    final void draw(ChartRenderArgs args) {
        ChartPoint[] points = args.series.getPointsCache();
        PointF[] pixels = args.getPixels(points);

        if (pixels.length > 0) {
            drawLine(args, pixels);

            for (int index = 0; index < points.length; index++) {
                args.addRegion(pixels[index], points[index]);
            }
        }
    }

    /**
     * Draws the line through the points.
     * 
     * @param args the render arguments.
     * @param pixels the points in pixels, sorted by X.
     */
    abstract void drawLine(ChartRenderArgs args, PointF[] pixels);

    @Override
    void drawMarkers(ChartRenderArgs args) {
        ChartPoint[] points = args.series.getPointsCache();
        PointF pixel = new PointF();
        Paint paint = args.paint;

        paint.setStyle(Paint.Style.STROKE);
        for (ChartPoint point : points) {
            if (point.getLineWidth() > 0) {
                args.transform.getPoint(point.m_x, point.getY(getPointDeclaration().YValueIndex), pixel);
                paint.setColor(point.getBorderColor());
                paint.setStrokeWidth(point.getLineWidth());
                args.canvas.drawCircle(pixel.x, pixel.y, 2 * point.getLineWidth(), paint);
            }
        }
    }
}
