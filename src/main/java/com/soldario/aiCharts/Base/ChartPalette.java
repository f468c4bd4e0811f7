package com.soldario.aiCharts.Base;

/**
 * Colours given to the series of a chart: series i takes colour i, repeating when there are more
 * series than colours.
 */
public final class ChartPalette {
    private final int[] m_colors;

    /**
     * @param colors one or more ARGB colours.
     */
    public ChartPalette(int... colors) {
        if (colors == null || colors.length == 0) {
            throw new IllegalArgumentException("colors");
        }

        m_colors = colors.clone();
    }

    /**
     * @param index the series index.
     * @return the colour for that index.
     */
    public int getColor(int index) {
        return m_colors[Math.max(index, 0) % m_colors.length];
    }
}
