package com.soldario.aiCharts.Base;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * Straight lines between the points, with the space down to the base line filled. The base line is
 * Y = 0, or the nearest visible Y when 0 is out of view.
 */
public final class AreaChartType extends LineChartType {
    @Override
    void drawLine(ChartRenderArgs args, PointF[] pixels) {
        ChartAxisScale yScale = args.series.getActualYAxis().getScale();
        double baseValue = MathUtils.clamp(0, yScale.getVisibleMinimum(), yScale.getVisibleMaximum());
        ChartPoint[] points = args.series.getPointsCache();
        PointF first = new PointF();
        PointF last = new PointF();
        Path line = new Path();
        Paint paint = args.paint;
        int color = args.series.getColor();

        args.transform.getPoint(points[0].m_x, baseValue, first);
        args.transform.getPoint(points[points.length - 1].m_x, baseValue, last);

        line.moveTo(pixels[0].x, pixels[0].y);
        for (int index = 1; index < pixels.length; index++) {
            line.lineTo(pixels[index].x, pixels[index].y);
        }

        Path area = new Path(line);
        area.lineTo(last.x, last.y);
        area.lineTo(first.x, first.y);
        area.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        args.canvas.drawPath(area, paint);

        // the edge in the opaque series colour
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color | 0xFF000000);
        paint.setStrokeWidth(args.series.getLineWidth());
        args.canvas.drawPath(line, paint);
    }
}
