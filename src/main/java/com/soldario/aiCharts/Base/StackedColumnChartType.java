package com.soldario.aiCharts.Base;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Bars stacked on the bars of the series before it (same type and stack group) at the same X.
 * Bars of other side-by-side items share the X slot. A bar is filled with the series drawable, or
 * the series colour, and outlined by its point's border.
 */
public final class StackedColumnChartType extends ChartType {
    /** part of the distance between neighbouring X values that the bars of one X take. */
    private static final double c_groupWidth = 0.8;

    /**
     * @return the sum of the Y values at x of the series stacked below the given one.
     */
    private static double getStackBase(ChartArea area, ChartSeries series, double x) {
        double base = 0;

        if (area != null) {
            ChartArea.SideBySideItem stack = new ChartArea.SideBySideItem(series);
            int yIndex = series.getPointDeclaration().YValueIndex;

            for (ChartSeries below : area.m_visibleSeries) {
                if (below == series) {
                    break;
                }

                if (stack.equals(below)) {
                    for (ChartPoint point : below.getPointsCache()) {
                        if (point.m_x == x) {
                            base += point.getY(yIndex);
                        }
                    }
                }
            }
        }

        return base;
    }

    @Override
    public boolean isSideBySide() {
        return true;
    }

    @Override
    public boolean isStacked() {
        return true;
    }

    @Override
    void draw(ChartRenderArgs args) {
        ChartArea area = args.area;
        ChartSeries series = args.series;
        ArrayList<ChartArea.SideBySideItem> items = area.getSbsItems();
        int count = Math.max(items.size(), 1);
        int slot = 0;

        for (int index = 0; index < items.size(); index++) {
            if (items.get(index).equals(series)) {
                slot = index;
                break;
            }
        }

        double distance = area.getMinXDistance();
        if (distance == Double.MAX_VALUE) {
            distance = series.getActualXAxis().getScale().getVisibleSize();
        }

        double groupWidth = distance * c_groupWidth;
        double barWidth = groupWidth / count;
        int yIndex = getPointDeclaration().YValueIndex;
        PointF corner1 = new PointF();
        PointF corner2 = new PointF();
        RectF barF = new RectF();
        Paint paint = args.paint;

        for (ChartPoint point : series.getPointsCache()) {
            double left = point.m_x - groupWidth / 2 + slot * barWidth;
            double base = getStackBase(area, series, point.m_x);

            args.transform.getPoint(left, base, corner1);
            args.transform.getPoint(left + barWidth, base + point.getY(yIndex), corner2);
            barF.set(corner1.x, corner1.y, corner2.x, corner2.y);
            barF.sort();

            Rect bar = new Rect();
            barF.round(bar);

            if (series.getBackDrawable() != null) {
                series.getBackDrawable().setBounds(bar);
                series.getBackDrawable().draw(args.canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(series.getColor());
                args.canvas.drawRect(bar, paint);
            }

            if (point.getLineWidth() > 0) {
                float inset = point.getLineWidth() / 2f;

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(point.getLineWidth());
                paint.setColor(point.getBorderColor());
                args.canvas.drawRect(bar.left + inset, bar.top + inset, bar.right - inset, bar.bottom - inset, paint);
            }

            args.addRegion(bar, point);
        }
    }

    @Override
    DoubleRange getYRange(ChartSeries series) {
        DoubleRange range = new DoubleRange(Double.MAX_VALUE, -Double.MAX_VALUE);
        ChartArea area = series.getAreaInst();
        int yIndex = getPointDeclaration().YValueIndex;

        // a bar spans its stack base to its top, so both ends count
        for (ChartPoint point : series.getPointsCache()) {
            double base = getStackBase(area, series, point.m_x);
            double top = base + point.getY(yIndex);

            range.Minimum = Math.min(range.Minimum, Math.min(base, top));
            range.Maximum = Math.max(range.Maximum, Math.max(base, top));
        }

        return range;
    }
}
