package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.AreaChartType;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.SplineChartType;
import com.soldario.aiCharts.Base.StackedColumnChartType;

/**
 * The chart types a series can be drawn with.
 */
public final class ChartTypes {
    /** straight lines with the space below filled. */
    public static final ChartType Area = new AreaChartType();
    /** a smooth line through the points. */
    public static final ChartType Spline = new SplineChartType();
    /** bars stacked on one another. */
    public static final ChartType StackedColumn = new StackedColumnChartType();

    private ChartTypes() {
    }
}
