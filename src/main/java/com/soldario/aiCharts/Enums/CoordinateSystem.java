package com.soldario.aiCharts.Enums;

/**
 * Coordinate system a chart type is plotted in.
 */
public enum CoordinateSystem {
    /** no axes. */
    None,
    /** X and Y axes at right angles. */
    Cartesian,
    /** angle and radius. */
    Polar
}
