package com.soldario.aiCharts.Base;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * A smooth line through the points: each segment is the cubic curve of a Catmull-Rom spline.
 */
public final class SplineChartType extends LineChartType {
    @Override
    void drawLine(ChartRenderArgs args, PointF[] pixels) {
        Path path = new Path();
        Paint paint = args.paint;
        int last = pixels.length - 1;

        path.moveTo(pixels[0].x, pixels[0].y);
        for (int index = 0; index < last; index++) {
            PointF p0 = pixels[Math.max(index - 1, 0)];
            PointF p1 = pixels[index];
            PointF p2 = pixels[index + 1];
            PointF p3 = pixels[Math.min(index + 2, last)];

            // tangents from the neighbours: the curve passes every point without corners
            path.cubicTo(p1.x + (p2.x - p0.x) / 6, p1.y + (p2.y - p0.y) / 6, p2.x - (p3.x - p1.x) / 6, p2.y
                    - (p3.y - p1.y) / 6, p2.x, p2.y);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(args.series.getLineWidth());
        paint.setColor(args.series.getColor());
        args.canvas.drawPath(path, paint);
    }
}
