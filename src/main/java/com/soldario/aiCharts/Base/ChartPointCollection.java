package com.soldario.aiCharts.Base;

/**
 * The points of a series. Each change attaches or detaches the point and tells the series.
 */
public final class ChartPointCollection {
    /** the points, in the order they were added. */
    final ChartCollection<ChartPoint> m_points;

    ChartPointCollection(final ChartSeries series) {
        m_points = new ChartCollection<ChartPoint>(new ChartCollection.IChangeListener<ChartPoint>() {
            @Override
            public void onChanged(ChartPoint current, ChartPoint previous, int index) {
                if (previous != null) {
                    previous.m_series = null;
                }

                if (current != null) {
                    current.m_series = series;
                }

                series.onPointsChanged();
            }
        });
    }

    /** @param point the point to append. */
    public void add(ChartPoint point) {
        m_points.add(point);
    }

    /** Removes all points. */
    public void clear() {
        m_points.clear();
    }

    /**
     * @param index the index.
     * @return the point at index.
     */
    public ChartPoint get(int index) {
        return m_points.get(index);
    }

    /**
     * @param point a point.
     * @return its index, or -1.
     */
    public int indexOf(Object point) {
        return m_points.indexOf(point);
    }

    /** @return the number of points. */
    public int size() {
        return m_points.size();
    }
}
