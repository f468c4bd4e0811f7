package com.soldario.aiCharts.Base;

import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * A way of drawing a series: the coordinate system it needs, how it combines with other series
 * and how its points are painted. The instances are shared; see Types.ChartTypes.
 */
public abstract class ChartType {
    /** Stack group of a series; stacked series of one type and group are stacked together. */
    public static final ChartCustomAttribute<String> INTERNAL_STACK_GROUP = ChartCustomAttribute.register(
            "InternalStackGroup", ChartSeries.class, String.class, null);

    /** one Y value per point. */
    private static final ChartPointDeclaration c_pointDeclaration = new ChartPointDeclaration(0);

    /** @return the coordinate system the type is drawn in. */
    public CoordinateSystem getRequiredCoordinateSystem() {
        return CoordinateSystem.Cartesian;
    }

    /**
     * @param type another chart type.
     * @return true if series of both types can share an area.
     */
    public boolean isCompatible(ChartType type) {
        return getRequiredCoordinateSystem() == type.getRequiredCoordinateSystem();
    }

    /** @return true if series of this type are placed side by side at the same X. */
    public boolean isSideBySide() {
        return false;
    }

    /** @return true if series of this type are stacked on one another. */
    public boolean isStacked() {
        return false;
    }

    /** Draws the series. */
    abstract void draw(ChartRenderArgs args);

    /** Draws the markers of the series, above the axes. */
    void drawMarkers(ChartRenderArgs args) {
    }

    /** @return how the values of a point are used. */
    ChartPointDeclaration getPointDeclaration() {
        return c_pointDeclaration;
    }

    /** @return the X range of the series; Minimum exceeds Maximum when there are no points. */
    DoubleRange getXRange(ChartSeries series) {
        DoubleRange range = new DoubleRange(Double.MAX_VALUE, -Double.MAX_VALUE);

        for (ChartPoint point : series.getPointsCache()) {
            range.Minimum = Math.min(range.Minimum, point.m_x);
            range.Maximum = Math.max(range.Maximum, point.m_x);
        }

        return range;
    }

    /** @return the Y range of the series; Minimum exceeds Maximum when there are no points. */
    DoubleRange getYRange(ChartSeries series) {
        DoubleRange range = new DoubleRange(Double.MAX_VALUE, -Double.MAX_VALUE);
        int yIndex = getPointDeclaration().YValueIndex;

        for (ChartPoint point : series.getPointsCache()) {
            range.Minimum = Math.min(range.Minimum, point.getY(yIndex));
            range.Maximum = Math.max(range.Maximum, point.getY(yIndex));
        }

        return range;
    }
}
