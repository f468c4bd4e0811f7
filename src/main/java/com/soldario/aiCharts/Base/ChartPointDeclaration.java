package com.soldario.aiCharts.Base;

/**
 * Describes the values of the points of a chart type.
 */
public final class ChartPointDeclaration {
    /** the index of the Y value that is plotted. */
    public final int YValueIndex;

    ChartPointDeclaration(int yValueIndex) {
        YValueIndex = yValueIndex;
    }
}
