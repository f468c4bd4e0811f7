package com.soldario.aiCharts.Base;

/**
 * A closed range of double values.
 */
public final class DoubleRange {
    /** lower end. */
    public double Minimum;
    /** upper end. */
    public double Maximum;

    public DoubleRange(double minimum, double maximum) {
        Minimum = minimum;
        Maximum = maximum;
    }
}
