package com.soldario.aiCharts.Base;

import java.text.MessageFormat;

/**
 * Formats a series or a point by a {@link MessageFormat} pattern. The arguments are {0} the name
 * (series name, or the name of the point's series), {1} the X value and {2} the Y value of a point.
 */
final class ChartStringFormat {
    private final MessageFormat m_format;

    ChartStringFormat(String format) {
        m_format = new MessageFormat(format);
    }

    /**
     * @param item a ChartSeries or a ChartPoint; anything else is formatted as {0}.
     * @return the formatted text.
     */
    public String toString(Object item) {
        Object[] args;

        if (item instanceof ChartSeries) {
            args = new Object[] { ((ChartSeries) item).getName() };
        } else if (item instanceof ChartPoint) {
            ChartPoint point = (ChartPoint) item;
            ChartSeries series = point.getSeries();
            int yIndex = series == null ? 0 : series.getPointDeclaration().YValueIndex;

            args = new Object[] { series == null ? null : series.getName(), point.getX(), point.getY(yIndex) };
        } else {
            args = new Object[] { item };
        }

        return m_format.format(args);
    }
}
