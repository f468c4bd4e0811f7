package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A series of data points drawn by one chart type in one chart area.
 */
public class ChartSeries implements INamedChartItem {
    /** notification: a point was added, removed or replaced. */
    static final int NOTIFY_POINTS = 0x20;
    /** notification: a property of the series changed. */
    static final int NOTIFY_PROPERTY = 0x40;

    /** orders points by X; the sort is stable, so equal X values keep their order. */
    private static final Comparator<ChartPoint> c_xComparator = new Comparator<ChartPoint>() {
        @Override
        public int compare(ChartPoint a, ChartPoint b) {
            return Double.compare(a.m_x, b.m_x);
        }
    };

    private final ChartType m_type;
    private final ChartPointCollection m_points = new ChartPointCollection(this);
    /** points sorted by X, rebuilt after each change. */
    private ChartPoint[] m_pointsCache = null;

    private String m_name = null;
    private String m_areaName = null;
    private ChartEngine m_chart = null;

    private int m_lineWidth = 2;
    private Drawable m_backDrawable = null;

    /**
     * @param type the chart type that draws the series.
     */
    public ChartSeries(ChartType type) {
        if (type == null) {
            throw new NullPointerException("type");
        }

        m_type = type;
    }

    /**
     * @return the X axis of the series' area, or null without an area.
     */
    public ChartAxis getActualXAxis() {
        ChartArea area = getAreaInst();

        return area == null ? null : area.getDefaultXAxis();
    }

    /**
     * @return the Y axis of the series' area, or null without an area.
     */
    public ChartAxis getActualYAxis() {
        ChartArea area = getAreaInst();

        return area == null ? null : area.getDefaultYAxis();
    }

    /**
     * The area is found by the name given to setArea. Without a name the series goes to the first
     * area of the chart.
     * 
     * @return the area that plots this series, or null.
     */
    public ChartArea getAreaInst() {
        if (m_chart == null) {
            return null;
        }

        ChartNamedCollection<ChartArea> areas = m_chart.getAreas();
        if (m_areaName == null) {
            return areas.isEmpty() ? null : areas.get(0);
        }

        return areas.get(m_areaName);
    }

    /**
     * @param attribute a custom attribute.
     * @return its value for this series; series hold no values of their own, so the default.
     */
    public <T> T getAttribute(ChartCustomAttribute<T> attribute) {
        return attribute.DefaultValue;
    }

    /** @return the drawable that fills the series, or null. */
    Drawable getBackDrawable() {
        return m_backDrawable;
    }

    /** @return the chart of this series, or null. */
    ChartEngine getChart() {
        return m_chart;
    }

    /** @return the palette colour of this series. */
    int getColor() {
        return m_chart == null ? 0xFF000000 : m_chart.getPalette().getColor(m_chart.getSeries().indexOf(this));
    }

    /** @return the legend showing this series: the first legend of the chart, or null. */
    public ChartLegend getLegendInst() {
        return m_chart == null || m_chart.getLegends().isEmpty() ? null : m_chart.getLegends().get(0);
    }

    /** @return the line width, in pixels. */
    int getLineWidth() {
        return m_lineWidth;
    }

    @Override
    public String getName() {
        return m_name;
    }

    /** @return how the values of the points are used. */
    public ChartPointDeclaration getPointDeclaration() {
        return m_type.getPointDeclaration();
    }

    /** @return the points of this series. */
    public ChartPointCollection getPoints() {
        return m_points;
    }

    /** @return the points sorted by X. */
    public ChartPoint[] getPointsCache() {
        if (m_pointsCache == null) {
            ChartPoint[] points = m_points.m_points.toArray(new ChartPoint[m_points.size()]);
            Arrays.sort(points, c_xComparator);
            m_pointsCache = points;
        }

        return m_pointsCache;
    }

    /** @return the chart type. */
    public ChartType getType() {
        return m_type;
    }

    /** @return the range of the X values. */
    public DoubleRange getXRange() {
        return m_type.getXRange(this);
    }

    /** @return the range of the Y values, stacking included. */
    public DoubleRange getYRange() {
        return m_type.getYRange(this);
    }

    /** Drops the sorted points and tells the chart that the points changed. */
    void onPointsChanged() {
        m_pointsCache = null;

        if (m_chart != null) {
            m_chart.sendNotification(NOTIFY_POINTS);
            m_chart.sendNotification(NOTIFY_PROPERTY);
        }
    }

    /**
     * @param name the name of the area that plots this series; null for the first area.
     */
    public void setArea(String name) {
        m_areaName = name;

        if (m_chart != null) {
            m_chart.sendNotification(NOTIFY_PROPERTY);
        }
    }

    /** @param drawable the drawable that fills the series (bars), or null for the palette colour. */
    public void setBackDrawable(Drawable drawable) {
        m_backDrawable = drawable;

        if (m_chart != null) {
            m_chart.invalidate(0);
        }
    }

    /** Attaches the series to a chart or detaches it (null). */
    void setChart(ChartEngine chart) {
        m_chart = chart;
    }

    /** @param width the line width, in pixels. */
    public void setLineWidth(int width) {
        m_lineWidth = width;

        if (m_chart != null) {
            m_chart.invalidate(0);
        }
    }

    @Override
    public void setName(String name) {
        if (m_chart != null) {
            m_chart.getSeries().validateName(name);
        }

        m_name = name;

        if (m_chart != null) {
            m_chart.sendNotification(NOTIFY_PROPERTY);
        }
    }

    /**
     * Legend icon of a series or of one of its points: the series fill in a small square.
     */
    public static class LegendIconCell extends ChartLegendItem.Cell {
        /** side of the icon, in pixels. */
        private static final int ICON_SIZE = 16;

        private final ChartSeries m_series;
        private final Paint m_paint = new Paint();

        public LegendIconCell(ChartSeries series) {
            m_series = series;
        }

        public LegendIconCell(ChartPoint point) {
            this(point.getSeries());
        }

        @Override
        protected void draw(Canvas canvas, Rect bounds) {
            if (m_series == null) {
                return;
            }

            int half = Math.min(ICON_SIZE, Math.min(bounds.width(), bounds.height())) / 2;
            Rect icon = new Rect(bounds.centerX() - half, bounds.centerY() - half, bounds.centerX() + half,
                    bounds.centerY() + half);

            if (m_series.getBackDrawable() != null) {
                m_series.getBackDrawable().setBounds(icon);
                m_series.getBackDrawable().draw(canvas);
            } else {
                m_paint.setColor(m_series.getColor());
                canvas.drawRect(icon, m_paint);
            }
        }

        @Override
        protected void measure(Point desiredSize) {
            desiredSize.set(ICON_SIZE, ICON_SIZE);
        }
    }
}
